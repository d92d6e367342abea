/*
 * Shows a paged list of weight records fetched from a remote endpoint, with pull-to-refresh and
 * loading of further pages. onCreateView builds the views in initView, shows a loading dialog and
 * requests page 1. Stopping a scroll with the last row visible requests the next page, and pulling
 * down requests page 1 again. Each request posts the stored login token and the page number. On a
 * "0" code the decoded items replace the adapter contents for page 1 and are appended for any
 * later page. The curPage and isBottom fields are shared between the scroll callbacks and the
 * request, and onFinished hides the loading dialog and the refresh spinner.
 */
package com.spark.health.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteHeightListAdapter;
import com.spark.health.model.TestData;
import com.spark.health.model.TestItem;
import com.spark.health.model.TestList;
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

public class WeightFrg extends Fragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private ListView lv;
    private TitleBar titleBar;
    /**
     * Sent as the bizType body field on every request made by initData.
     */
    private String bizType = "height_weight";
    /**
     * One-based index of the last page requested; onScrollStateChanged increments it and onRefresh
     * resets it to 1.
     */
    private int curPage = 1;
    private static final String TAG = WeightFrg.class.getSimpleName();
    private WriteHeightListAdapter adapter;
    /**
     * Written by onScroll whenever the list moves and read by onScrollStateChanged to decide
     * whether to fetch another page.
     */
    private boolean isBottom;
    private SwipeRefreshLayout refresh;
    /**
     * Made invisible once any page returns items; it stays visible if no page has returned items
     * yet.
     */
    private View tv_gone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because the request callbacks use adapter, tv_gone
        // and refresh, which initView assigns.
        view = inflater.inflate(R.layout.activity_write_height_record, container, false);
        initView();
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        initData(curPage);
        return view;
    }

    /**
     * The parameter shadows the curPage field, so the callback compares against the page this call
     * requested, not whatever the field holds when the response arrives.
     */
    private void initData(final int curPage) {
        // Falls back to an empty string when no token is stored, and the request is still sent.
        String token = MyApp.loginMessage.getString("token", "");
        // Current time in milliseconds since the epoch, sent as a decimal string.
        String timestamp = new Date().getTime() + "";
        final RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("bizType", bizType);
        params.addBodyParameter("curPage", curPage + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "--result---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("message");
                    String code = object.getString("code");
                    // The code is compared as a string; any other value shows the server's message
                    // as a toast, and the list is left unchanged.
                    if (code.equals("0")) {
                        Gson gson = new Gson();

                        TestList testList = gson.fromJson(result, TestList.class);
                        TestData data = testList.getData();
                        // A null or empty items list skips the update, so the current rows and
                        // tv_gone stay as they are.
                        if (data.getItems() != null && data.getItems().size() > 0) {
                            List<TestItem> items = data.getItems();
                            tv_gone.setVisibility(View.INVISIBLE);
                            // For example, a refresh or the first load (page 1) replaces all rows,
                            // while a response for page 3 is added after the rows already shown.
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
                    // A malformed response only prints the stack trace; no message is shown to the
                    // user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
                //隐藏刷新
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
        titleBar = (TitleBar) view.findViewById(R.id.titleBar_record_height_write);
        titleBar.setTvTitle("体重记录");
        tv_gone = view.findViewById(R.id.tv_gone);
        lv = (ListView) view.findViewById(R.id.lv_record_height_write);

        // The adapter starts with no data; rows arrive through updateRes or addDataRes once a
        // response is decoded.
        adapter = new WriteHeightListAdapter(getContext(), R.layout.activity_write_height_record_item, null);
        lv.setAdapter(adapter);
        lv.setOnScrollListener(this);

        refresh = (SwipeRefreshLayout)
                view.findViewById(R.id.refresh_height);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops at the bottom. For example, if page 2 was the last one
        // loaded, curPage becomes 3 and page 3 is requested.
        if (SCROLL_STATE_IDLE == scrollState && isBottom) {
            curPage += 1;
            initData(curPage);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10 plus 5 visible equals 15 total, so the list is at the bottom. An
        // empty list gives 0 + 0 == 0, which also counts as the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response replace the rows instead of appending to them.
        curPage = 1;
        initData(curPage);
    }
}
