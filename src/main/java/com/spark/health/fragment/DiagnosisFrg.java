/*
 * Shows the member's paged list of diagnosis records fetched from the server, and lets the user
 * pull down to reload or scroll to the end to load more. onStart and onRefresh reset curPage to 1
 * and call initData. The scroll listener pair raises curPage when the list settles at its end.
 * initData posts that page and then either replaces or appends the adapter rows. curPage is shared
 * by these paths and is stepped back when a page brings nothing, so a later scroll asks for the
 * same page again.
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
import com.spark.health.adapter.WriteDiagnosisListAdapter;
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

public class DiagnosisFrg extends Fragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = DiagnosisFrg.class.getSimpleName();
    private View view, tv_gone;
    /**
     * Sent as the bizType body field on every request, so this screen only ever asks for this
     * record type.
     */
    private String bizType = "diagnostic";
    /**
     * Last page requested. It starts at 1, goes up by one per load-more, and goes back down in the
     * initData callbacks when that page fails or comes back empty.
     */
    private int curPage = 1;
    private SwipeRefreshLayout refresh;
    private ListView listView;
    private WriteDiagnosisListAdapter adapter;
    /**
     * Set by onScroll while the last adapter row is visible, and read by onScrollStateChanged to
     * decide whether to load the next page.
     */
    private boolean isBottom;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_write_diagnosis, container, false);
        initView();
        // The dialog shown here is closed in initData's onFinished, which runs after success or
        // error.
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start so returning to the screen reloads from the first page, which
        // initData treats as a full replacement.
        curPage = 1;
        initData(curPage);
    }

    private void initData(final int page) {

        String token = MyApp.loginMessage.getString("token", "");
        // Current time in milliseconds, sent as the timestamp body field.
        String timestamp = "" + new Date().getTime();
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("bizType", bizType);
        params.addBodyParameter("curPage", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    String code = jsonObject.getString("code");
                    // Any code other than "0" is handled in the else branch below, which toasts
                    // the server's message.
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        TestList o = gson.fromJson(result, TestList.class);
                        TestData data = o.getData();
                        if (data.getItems() != null && data.getItems().size() > 0) {
                            List<TestItem> items = data.getItems();
                            tv_gone.setVisibility(View.INVISIBLE);
                            // Page 1 replaces the adapter rows and any later page appends, so a
                            // refresh drops previously appended pages.
                            if (page == 1) {
                                adapter.updateRes(items);
                            } else {
                                adapter.addDataRes(items);
                            }
                        } else {
                            // Nothing came back for this page, so curPage is stepped back: with
                            // curPage 3 and an empty page 3, it becomes 2, and the next scroll to
                            // the end asks for page 3 again. The equality check skips this if
                            // curPage has moved since, e.g. a refresh reset it to 1 while page 3
                            // was in flight.
                            if (curPage == page) curPage = page - 1;
                        }
                    } else {
                        if (curPage == page) curPage = page - 1;
                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                        ToastUtils.makeToastShort(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
                // Same rollback as for an empty page, so the failed page is requested again on the
                // next load-more.
                if (curPage == page) curPage = page - 1;
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }


    private void initView() {
        ((TitleBar) view.findViewById(R.id.titleBar_diagnosis_write)).setTvTitle("疾病记录");
        tv_gone = view.findViewById(R.id.tv_gone);
        listView = (ListView) view.findViewById(R.id.lv_diagnosis_write);
        // Starts with no rows; initData fills it once the first page arrives.
        adapter = new WriteDiagnosisListAdapter(getContext(), R.layout.activity_write_diagnosis_item, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_diagnosis);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires each time scrolling comes to rest while the end of the list is visible, advancing
        // curPage by one and requesting that page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            curPage++;
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the visible rows reach the final adapter row, e.g. 5 first + 10 visible == 15
        // total. An empty list (0 + 0 == 0) also counts as at the bottom.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1, replacing the whole list.
        curPage = 1;
        initData(curPage);
    }
}
