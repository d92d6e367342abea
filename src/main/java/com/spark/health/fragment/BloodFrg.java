/*
 * Shows the member's blood pressure records as a paged list. The list reloads from page 1 on start
 * and on pull-to-refresh, and it requests the next page when a scroll stops at the end of the
 * list. initData posts the token, a timestamp, bizType and the page number. On code "0" it parses
 * the reply with Gson into TestList, then either replaces the adapter's rows for page 1 or appends
 * them. The loading dialog shown when the view is built and the refresh spinner are both cleared
 * in onFinished.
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
import com.spark.health.adapter.WriteBloodListAdapter;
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

public class BloodFrg extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private static final String TAG = BloodFrg.class.getSimpleName();
    private String bizType = "blood_pressure";
    /**
     * Next page to request. It is reset to 1 on start and on refresh, and advanced by one each
     * time a scroll stops at the bottom.
     */
    private int curPage = 1;
    private ListView listView;
    private WriteBloodListAdapter adapter;
    private View view;
    private SwipeRefreshLayout refresh;
    private View tv_gone;
    /**
     * Set by onScroll while the last item is on screen, and read when scrolling stops.
     */
    private boolean isBottom;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_write_blood, container, false);
        initView();
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading page 1 on every start replaces the rows already shown.
        curPage = 1;
        initData(curPage);
    }

    /**
     * The parameter shadows the field, so the callback checks the page this request was sent for,
     * not any later value of the field.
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
                    String message = object.getString("message");
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        TestList testList = gson.fromJson(result, TestList.class);
                        TestData data = testList.getData();
                        // An empty or missing item list leaves the rows and tv_gone as they are;
                        // tv_gone is hidden only when items arrive.
                        if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                            List<TestItem> items = data.getItems();
                            tv_gone.setVisibility(View.INVISIBLE);
                            if (curPage == 1) {
                                adapter.updateRes(items);
                            } else {
                                adapter.addDataRes(items);
                            }
                        }
                    } else {
                        // Any code other than "0" shows the server's message instead.
                        ToastUtils.makeToastShort(message);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON only prints a stack trace; no toast is shown.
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
                // Runs once the request ends, after success or error, so the dialog shown in
                // onCreateView and the refresh spinner are cleared for a finished request.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar_blood_write);
        titleBar.setTvTitle("血压记录");
        tv_gone = view.findViewById(R.id.tv_gone);

        listView = (ListView) view.findViewById(R.id.lv_blood_write);
        // The adapter starts with null data; rows arrive through updateRes or addDataRes.
        adapter = new WriteBloodListAdapter(getContext(), R.layout.activity_write_blood_item, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_blood);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        curPage = 1;
        initData(curPage);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && isBottom) {
            curPage++;
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Bottom means the last item is visible. With an empty list, 0 + 0 == 0 also sets it.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }
}
