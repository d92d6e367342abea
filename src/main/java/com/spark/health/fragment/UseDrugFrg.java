/*
 * Shows the member's medicine-taking records as a paged list with pull-to-refresh. Each onStart
 * shows the loading dialog and reloads page 1. Pull-to-refresh also reloads page 1, but without
 * the dialog. Stopping a scroll at the bottom requests the next page. Page 1 replaces the
 * adapter's rows and later pages are appended. Every request sends the fixed state "2", and an
 * empty page or a non-zero code leaves the rows unchanged.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteRemedyHAda;
import com.spark.health.model.Name_Items;
import com.spark.health.model.Remedy_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UseDrugFrg extends Fragment implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = UseDrugFrg.class.getSimpleName();
    private View view;
    private ListView lv_eat_drug_record;
    private WriteRemedyHAda adapter;
    /**
     * Shared by the start, refresh and scroll paths; it grows by one for each bottom stop and is
     * reset to 1 only by onStart and onRefresh.
     */
    private int curPage=1;
    private boolean isBottom;
    private TextView tv_gone;
    private SwipeRefreshLayout refresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_eat_drug_record,container,false);
        initView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog appears on every return to the screen and is closed in onFinished.
        LoadingDialogUtils.showProgress(getContext(),"正在加载中~");
        curPage=1;
        initData(curPage);
    }

    /**
     * 数据加载
     */
    private void initData(final int curPage) {
        String token=MyApp.loginMessage.getString("token","");
        String timestamp=""+new Date().getTime();
        String uri="https://www.health-app.example/app/uc/queryMbMedicinesRecord.do";
        RequestParams params=new RequestParams(uri);
        params.addHeader("X-Requested-With","XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("timestamp",timestamp);//时间戳
        params.addBodyParameter("curPage",curPage+"");//页数
        // A fixed filter value sent with every page.
        params.addBodyParameter("state","2");//状态
        LogUtils.e(TAG,"---params----"+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"---result----"+ result);
                Gson gson=new Gson();
                // Gson parses straight into Remedy_Json, so no JSONException needs catching here,
                // unlike the org.json parsing in the other lists.
                Remedy_Json remedy_json=gson.fromJson(result,Remedy_Json.class);
                if (remedy_json.getCode().equals("0")){
                    List<Name_Items> data = remedy_json.getData().getItems();
                    // An empty page changes nothing, so the rows from earlier pages stay and the
                    // placeholder keeps its visibility.
                    if (data!=null && data.size()>0){
                        tv_gone.setVisibility(View.INVISIBLE);
                        // Page 1 replaces the rows, for example after a refresh; higher pages are
                        // appended below.
                        if (curPage==1){
                            adapter.updateRes(data);
                        }else {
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
                // Runs after every outcome, closing the dialog and stopping the spinner started by
                // a pull.
                if (refresh.isRefreshing()){
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
        TitleBar titleBar_remedy_write = view.findViewById(R.id.titleBar_remedy_write);
        titleBar_remedy_write.setTvTitle("用药记录");

        tv_gone = view.findViewById(R.id.tv_gone);
        refresh = view.findViewById(R.id.refresh_eatDrug);
        lv_eat_drug_record = view.findViewById(R.id.lv_eat_drug_record);
        // The adapter starts with no data; rows arrive through updateRes or addDataRes.
        adapter = new WriteRemedyHAda(getContext(),R.layout.write_remedy_adapter,null);
        lv_eat_drug_record.setAdapter(adapter);
        lv_eat_drug_record.setOnScrollListener(this);

        refresh = view.findViewById(R.id.refresh_eatDrug);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The field is reset first, so the call passes 1 and the response replaces the rows.
        this.curPage=1;
        initData(curPage);
    }

    /**
     * 滚动监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading waits until scrolling stops at the bottom; the page is raised first, so the
        // request carries the new number.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isBottom) {
                curPage++;
                initData(curPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible, for example 10 + 8 == 18, or when the list is empty.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 滚动到底部了
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

}
