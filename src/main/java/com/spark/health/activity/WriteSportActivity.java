/*
 * Shows the member's records for the bizType passed in by the launching intent as a paged list,
 * with pull-to-refresh and load-more when the list is scrolled to the bottom. onStart and
 * onRefresh reset curPage to 1, and a stop at the bottom increments it; each path calls initData,
 * which posts the query asynchronously. Its callback replaces the rows for page 1, appends rows
 * for later pages, shows the empty placeholder, or steps curPage back when a later page fails or
 * is empty. The add button opens WriteSportsAddActivity with the same bizType, and returning from
 * it reloads page 1 through onStart.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteSportsAda;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.SportsList;
import com.spark.health.model.TestData;
import com.spark.health.model.TestItem;
import com.spark.health.model.TestList;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我要记-运动
 */
public class WriteSportActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = WriteSportActivity.class.getSimpleName();

    private SwipeRefreshLayout refresh;

    private ListView lv_write_sports;
    private TextView tv_gone;
    private WriteSportsAda adapter;

    private ArrayList<SportsList> sportsLists;
    /**
     * Set by onScroll whenever the adapter's last row is on screen, and read by
     * onScrollStateChanged to decide whether to request the next page.
     */
    private boolean isBottom;

    private String bizType;
    /**
     * The page most recently requested, counted from 1; the request callbacks may move it back one
     * step.
     */
    private int curPage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sport);

        // Passed unchanged both to the query and to the add screen; if the extra is absent, null
        // is sent.
        bizType = getIntent().getStringExtra("bizType");
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on first display and again on every return, e.g. after the add screen
        // finishes, so the list always reloads from the first page.
        curPage = 1;
        initData(curPage);
    }

    //初始化数据
    private void initData(final int curPage) {
        // The parameter shadows the field and is captured by the callback, so a reply still knows
        // which page it answers even if the field changed meanwhile; the token is an empty string
        // when none is stored.
        String token = MyApp.loginMessage.getString("token", "");
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("bizType", bizType);
        params.addBodyParameter("curPage", "" + curPage);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    final String message = object.getString("message");
                    final String code = object.getString("code");
                    // Only code "0" counts as success; any other code falls to the branch that
                    // shows the server's message.
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        TestList testList = gson.fromJson(result, TestList.class);
                        TestData data = testList.getData();
                        // A non-empty page either replaces the rows (page 1) or is appended (later
                        // pages).
                        if(data.getItems() != null && data.getItems().size()>0){
                            List<TestItem> items = data.getItems();
                            tv_gone.setVisibility(View.INVISIBLE);

                            if(curPage ==1){//刷新
                                adapter.updateRes(items);
                            }else {//加载
                                adapter.addDataRes(items);
                            }
                        }else if(curPage ==1){//刷新为空
                            // An empty first page clears the list with whatever items holds,
                            // possibly null, and shows the placeholder.
                            adapter.updateRes(data.getItems());
                            tv_gone.setVisibility(View.VISIBLE);
                        }else {//没有更多, 页码退回
                            // An empty later page means no more data, so the field steps back and
                            // the next bottom scroll asks for the same page again; the equality
                            // guard keeps a reset to 1 by a refresh made meanwhile from being
                            // undone. E.g. page 3 empty with field 3 → 2; field already 1 →
                            // unchanged.
                            if (WriteSportActivity.this.curPage == curPage) WriteSportActivity.this.curPage = curPage - 1;
                        }
                    } else {
                        // A failure code rolls the page back under the same guard and stops the
                        // refresh spinner.
                        if (WriteSportActivity.this.curPage == curPage) WriteSportActivity.this.curPage = curPage - 1;
                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                        ToastUtils.makeToastShort(message);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the spinner is still cleared in
                    // onFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
                if (WriteSportActivity.this.curPage == curPage) WriteSportActivity.this.curPage = curPage - 1;
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the loading dialog
                // and spinner are cleared here in every case.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_write_sports);
        titleBar.setTvTitle("我要记-运动");

        titleBar.setRbBack(this);
        titleBar.setRbMessage(R.mipmap.write_blood_add, this, null);

        tv_gone = (TextView) findViewById(R.id.tv_gone);
        lv_write_sports = (ListView) findViewById(R.id.lv_write_sports);
        // The adapter starts without data; initData fills it.
        adapter = new WriteSportsAda(this, R.layout.sports_listview, null);
        lv_write_sports.setAdapter(adapter);
        lv_write_sports.setOnScrollListener(this);

        //下拉刷新和上拉加载更多
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        //设置刷新旋转的颜色
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        // 设置背景色
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        //下拉刷新的监听
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                Intent intent = new Intent(WriteSportActivity.this,WriteSportsAddActivity.class);
                intent.putExtra("bizType",bizType);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                isBottom ){
            //判断已经滚动到底部：
            curPage++;
            // Bottom reached and scrolling stopped: ask for the next page, e.g. curPage 2 → 3.
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. first 10 + visible 5 == total 15 means the last row is visible; an empty list gives
        // 0 + 0 == 0 and also counts as bottom.
        if(firstVisibleItem + visibleItemCount == totalItemCount ){
            //判断滚动到底部 ：
            isBottom = true;
        }else{
            isBottom = false;
        }
    }

    @Override
    public void onRefresh() {
        curPage = 1;
        initData(curPage);
    }
}
