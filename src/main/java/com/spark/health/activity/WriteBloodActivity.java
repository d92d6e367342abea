/*
 * Shows the member's records for the bizType given in the starting intent as a paged list fetched
 * from queryMemberRecord.do. Page 1 is reloaded on every onStart and on pull-to-refresh and
 * replaces the rows. When a scroll comes to rest with the last row visible, the next page is
 * requested and appended. onScroll and onScrollStateChanged share isBottom, and the curPage field
 * counts the pages requested so far.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteBloodListAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.TestData;
import com.spark.health.model.TestItem;
import com.spark.health.model.TestList;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 血压记录: the activity counterpart of BloodFrg, for the bizType it was started with.
 */
public class WriteBloodActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String TAG = WriteBloodActivity.class.getSimpleName();
    /**
     * Sent unchanged with every page request; null when the intent has no such extra.
     */
    private String bizType;
    /**
     * Page number of the latest request, counted from 1, and reset to 1 by onStart and onRefresh.
     */
    private int curPage = 1;
    private ListView listView;
    private WriteBloodListAdapter adapter;
    private SwipeRefreshLayout refresh;
    /**
     * Placeholder that is hidden once a page with rows arrives and is not shown again here.
     */
    private View tv_gone;
    /**
     * Set by onScroll and read by onScrollStateChanged.
     */
    private boolean isBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_blood);
        bizType = getIntent().getStringExtra("bizType");
        initView();
        // Only the first load shows this dialog; onFinished dismisses it, and reloads from later
        // onStart calls run without one.
        LoadingDialogUtils.showProgress(this, "正在加载中~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        curPage = 1;
        // onStart also runs when returning from another screen, so the list is fetched again from
        // page 1 each time.
        initData(curPage);
    }

    /**
     * The parameter shadows the field, so the callback sees the page of its own request even if
     * the field has moved on.
     */
    private void initData(final int curPage) {
        String token = MyApp.loginMessage.getString("token", "");
        String time_stamp = System.currentTimeMillis() + "";
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", time_stamp);
        params.addBodyParameter("bizType", bizType);
        params.addBodyParameter("curPage", curPage + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Read before the code check; a response lacking message or code throws
                    // JSONException, which is caught below.
                    String message = object.getString("message");
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        TestList testList = gson.fromJson(result, TestList.class);
                        TestData data = testList.getData();
                        // An empty or absent page changes nothing: on page 1 the old rows stay,
                        // and on later pages nothing is appended.
                        if (data.getItems() != null && data.getItems().size() > 0) {
                            List<TestItem> items = data.getItems();
                            tv_gone.setVisibility(View.INVISIBLE);
                            // Page 1 replaces the rows, for example after a refresh; pages 2 and
                            // later are appended after the rows already shown.
                            if (curPage == 1) {
                                adapter.updateRes(items);
                            } else {
                                adapter.addDataRes(items);
                            }
                        }
                    } else {
                        ToastUtils.makeToastShort(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
                // Stops the pull-to-refresh spinner after success, error or cancel alike.
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_blood_write);
        titleBar.setTvTitle("血压记录");
        titleBar.setRbBack(this);
        tv_gone = findViewById(R.id.tv_gone);

        listView = (ListView) findViewById(R.id.lv_blood_write);
        adapter = new WriteBloodListAdapter(this, R.layout.activity_write_blood_item, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh_blood);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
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
        // Requests a page only when the list stops moving at the bottom, not on every scroll
        // frame, so one fling gives one request.
        if (scrollState == SCROLL_STATE_IDLE && isBottom) {
            curPage++;
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last adapter row is on screen, for example when first visible 10 plus 8
        // visible equals 18 rows.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }
}
