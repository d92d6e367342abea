/*
 * Lists the user's medication records from a paged POST endpoint and lets the user delete them.
 * onStart, pull-to-refresh and the scroll listener all call initData with a page number: page 1
 * replaces the adapter's rows and later pages are appended. The two scroll callbacks work together
 * through isBottom, which onScroll sets and onScrollStateChanged reads when the list comes to
 * rest. A row tap asks for confirmation, and deleteRecord then posts that row's id, removing the
 * row from the adapter only when the server reports success. The adapter calls back into
 * setDrugInfo to open a drug's detail screen.
 */
package com.spark.health.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteRemedyHAda1;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.Name_Items;
import com.spark.health.model.Remedy_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Medication history screen showing records requested with state "2". It supports pull-to-refresh,
 * loading the next page when the list stops at its last row, deleting a tapped row after
 * confirmation, and opening drug details through the adapter's DrugInfoClick callback.
 */
public class EatDrugRecordActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, WriteRemedyHAda1.DrugInfoClick {

    private static final String TAG = EatDrugRecordActivity.class.getSimpleName();
    private TextView tv_gone;
    private SwipeRefreshLayout refresh;
    private ListView lv_eat_drug_record;
    private WriteRemedyHAda1 adapter;
    /**
     * Set by onScroll whenever the last row is on screen, and read by onScrollStateChanged to
     * decide whether to fetch the next page.
     */
    private boolean isBottom;
    /**
     * Page last requested: it starts at 1, is reset to 1 on start and on refresh, and goes up by
     * one for each load at the bottom.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eat_drug_record);

        initView();
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, including on return from the drug detail
        // screen, so the list is reloaded from page 1 each time.
        super.onStart();

        // Shown here and closed in the request's onFinished.
        LoadingDialogUtils.showProgress(this, "正在加载中~");

        // Back to page 1, so the returned rows replace the list.
        curPage = 1;
        initData(curPage);
    }

    /**
     * 加载数据
     * @param curPage
     */
    private void initData(final int curPage) {
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = "" + new Date().getTime();//当前时间
        // Each request sends the stored token as a header and the current time, the page and state
        // "2" as form fields.
        RequestParams params = new RequestParams("https://www.health.example/app/uc/queryMbMedicinesRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("timestamp",timestamp);
        params.addBodyParameter("curPage",""+curPage);
        params.addBodyParameter("state","2");
        LogUtils.e(TAG,"---params----"+params.toString());
        // The callback uses the curPage parameter captured by this call, not the field, so a reply
        // is placed according to the page it was requested for.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"---result----"+result);
                Gson gson = new Gson();
                Remedy_Json remedy_json = gson.fromJson(result, Remedy_Json.class);
                // Only code "0" counts as success; any other code leaves the list unchanged and
                // shows no message.
                if (remedy_json.getCode().equals("0")) {
                    List<Name_Items> data = remedy_json.getData().getItems();
                    // A null or empty item list changes nothing. On page 1 the old rows stay, and
                    // on a later page curPage stays advanced, so the next load at the bottom asks
                    // for the page after it.
                    if (data != null && data.size() > 0) {
                        // tv_gone is made invisible once rows arrive; nothing in this class makes
                        // it visible again.
                        tv_gone.setVisibility(View.INVISIBLE);//隐藏
                        if (curPage == 1) {
                            adapter.updateRes(data);
                        } else {
                            adapter.addDataRes(data);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG,"---ex----"+ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stops the loading dialog and the pull-to-refresh spinner once the request ends,
                // whether it succeeded or failed.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });

    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_remedy_write);
        titleBar.setTvTitle("用药历史");
        titleBar.setRbBack(this);

        tv_gone = (TextView) findViewById(R.id.tv_gone);

        //下拉刷新
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh_eatDrug);

        lv_eat_drug_record = (ListView) findViewById(R.id.lv_eat_drug_record);
        // The adapter starts with no data; rows arrive only through updateRes or addDataRes.
        adapter = new WriteRemedyHAda1(this,R.layout.write_remedy_adapter,null);
        lv_eat_drug_record.setAdapter(adapter);//给ListView设置适配器
        lv_eat_drug_record.setOnItemClickListener(this);//给ListView设置条目点击事件
        lv_eat_drug_record.setOnScrollListener(this);

        //下拉刷新
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh_eatDrug);
        refresh.setColorSchemeResources(R.color.backgroundBlue); // 设置圆圈的颜色
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite); // 设置圆圈的背景
        refresh.setOnRefreshListener(this);// 下拉的监听事件
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        curPage = 1;
        initData(curPage);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //条件1，滚动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            // Example: with page 1 loaded, stopping at the bottom sets curPage to 2 and requests
            // page 2, whose rows are appended.
            curPage++;
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //滚动到最后,条件个数=第一个可见的序号+一屏显示的个数=总的数量
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // Example: first visible 12, 8 visible, 20 total gives 12 + 8 = 20, so the last row is
            // showing. With no rows all three values are 0, which also counts as the bottom.
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    /**
     * 删除用药记录
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Tapping any row offers deletion. The confirm button runs deleteRecord with the tapped
        // position, and the cancel button has no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除")
                //设置确定按钮
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord(position);
                    }
                })
                //设置取消按钮
                .setNegativeButton("取消", null)
                //开启
                .show();
    }

    /**
     * 删除记录
     * @param position
     */
    private void deleteRecord(final int position) {
        RequestParams params = new RequestParams("https://www.health.example/app/uc/deleteMedicinesRecord.do");
        params.addHeader("token", MyApp.loginMessage.getString("token",""));
        // The record id is read from the adapter when the request is built, before any reply
        // arrives.
        params.addBodyParameter("id",adapter.getItem(position).getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"---result----"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code "0" the row at the same position is removed from the adapter; any
                    // other code shows the server's message. A reply that cannot be parsed is only
                    // printed.
                    if (jsonObject.getString("code").equals("0")) {
                        adapter.removeRes(position);
                        ToastUtils.makeToastShort("删除成功");
                    } else {
                        ToastUtils.makeToastShort(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, and the row stays in the list.
                LogUtils.e(TAG,"---ex----"+ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }

    /**
     * 跳转到详情
     * @param position
     */
    @Override
    public void setDrugInfo(int position) {
        Name_Items item = adapter.getItem(position);
        // The detail screen receives the item's medicines id, not the record id that deletion
        // uses.
        String id = item.getMedicines_id();

        Intent intent = new Intent(this, DrugsDetailsActivity.class);
        intent.putExtra("id",id);
        startActivity(intent);
    }
}
