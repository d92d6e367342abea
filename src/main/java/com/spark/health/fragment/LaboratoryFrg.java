/*
 * Shows the logged-in member's laboratory records in a paged list with pull-to-refresh and
 * load-more on scroll. onCreateView inflates the layout, reads the member id and shows a loading
 * dialog. onStart then requests page 1. The swipe and scroll callbacks reach the server through
 * the same initData call. The shared curPage field tracks the last page asked for and is stepped
 * back when a page comes back empty or fails. Tapping a row's button opens AddLabelActivity with
 * that record.
 */
package com.spark.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.activity.AddLabelActivity;
import com.spark.health.adapter.DiseaseTestAdapter;
import com.spark.health.model.Blood_Data;
import com.spark.health.model.Blood_Items;
import com.spark.health.model.Blood_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LaboratoryFrg extends Fragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, DiseaseTestAdapter.IconClick {
    private static final String TAG = LaboratoryFrg.class.getSimpleName();
    /**
     * Page number of the latest request: it starts at 1, is raised by bottom scrolls and is reset
     * to 1 by onStart and pull-to-refresh.
     */
    private int curPage=1;
    private String memberId;
    private ListView lv_disease_test;
    private SwipeRefreshLayout refresh;
    private DiseaseTestAdapter adapter;
    private TextView tv_gone;
    private View view;
    /**
     * True while the last row is on screen; set by onScroll and read when scrolling stops.
     */
    private boolean isBottom;
    /**
     * Holds only the page most recently returned by the server, not every row the list shows.
     */
    private List<Blood_Items> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        view = inflater.inflate(R.layout.activity_disease_test, container, false);
        // Read here so it is set before onStart sends the first request; with no saved id an empty
        // string is sent.
        memberId = MyApp.loginMessage.getString("id", "");
        initView();
        // Dismissed in the request's onFinished, whatever the outcome.
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from the first page, so the list is rebuilt rather than extended.
        curPage = 1;
        initData(curPage);
    }

    /**
     * The parameter shadows the curPage field, so the callbacks can tell the page this request
     * asked for from the page the fragment is on now.
     */
    private void initData(final int curPage) {
        String token = MyApp.loginMessage.getString("token", "");
        //时间戳
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health.example/app/uc/queryMemberRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("memberId", memberId);//病人id
        params.addBodyParameter("curPage", curPage + "");//当前页码
        params.addBodyParameter("bizType", "laboratory");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                Gson gson = new Gson();
                Blood_Json blood_json = gson.fromJson(result, Blood_Json.class);
                if (blood_json.getCode().equals("0")) {
                    Blood_Data data = blood_json.getData();
                    items = data.getItems();
                    if (items != null && items.size() > 0) {
                        tv_gone.setVisibility(View.GONE);
                        if (curPage == 1) {
                            // The first page flags its first record before going to updateRes;
                            // later pages go to addDataRes unflagged.
                            items.get(0).setFalg(true);
                            adapter.updateRes(items);
                        } else {
                            adapter.addDataRes(items);
                        }
                    } else {
                        // The counter steps back only if nothing has moved it since. If a request
                        // for page 3 returns no items while curPage is still 3, curPage becomes 2
                        // and the next bottom scroll asks for page 3 again. If a refresh has
                        // already set it to 1, it stays 1.
                        if (LaboratoryFrg.this.curPage == curPage) LaboratoryFrg.this.curPage = curPage - 1;
                    }
                } else {
                    // A reply whose code is not 0 is handled like an empty page.
                    if (LaboratoryFrg.this.curPage == curPage) LaboratoryFrg.this.curPage = curPage - 1;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
                if (LaboratoryFrg.this.curPage == curPage) LaboratoryFrg.this.curPage = curPage - 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after each outcome, so the dialog and the refresh spinner are cleared on
                // success and on error.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
    	TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar_write_disease_test);
        titleBar.setTvTitle("化验单");
        tv_gone = (TextView) view.findViewById(R.id.tv_gone);
        lv_disease_test = (ListView) view.findViewById(R.id.lv_disease_test);
        // The adapter starts with no rows. Passing this registers the fragment for the adapter's
        // icon and button callbacks.
        adapter = new DiseaseTestAdapter(getContext(), R.layout.activity_disease_test_item, null, this);
        lv_disease_test.setAdapter(adapter);
        lv_disease_test.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only once scrolling has stopped with the last row visible, so one
        // fling past the end sends one request.
        if (scrollState == SCROLL_STATE_IDLE && isBottom) {
            curPage++;
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 10 rows, first visible index 6 and 4 rows visible, 6 + 4 equals 10, so the bottom
        // is reached; an empty list (0 + 0 == 0) also counts.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onRefresh() {
        curPage = 1;
        initData(curPage);
    }

    @Override
    public void setIconClick(String str) {

    }

    @Override
    public void setButtonClick(String testname,String str,int position) {
        // The tapped record goes as a Parcelable in a bundle stored under the extra key bu, with
        // the test name and icon URL beside it.
        Blood_Items item = adapter.getItem(position);
        Intent intent = new Intent(getContext(), AddLabelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("blood_Items",item);
        bundle.putString("name",testname);
        bundle.putString("iconUrl",str);
        intent.putExtra("bu",bundle);
        startActivity(intent);
    }
}
