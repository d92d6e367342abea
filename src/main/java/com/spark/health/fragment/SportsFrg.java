/*
 * Shows the member's sports records as a paged list with pull-to-refresh. Every onStart and every
 * pull-to-refresh resets to page 1 and reloads. Stopping a scroll at the bottom requests the next
 * page. Page 1 replaces the adapter's rows and later pages are appended. When a page comes back
 * empty, with a non-zero code or with a network error, curPage is stepped back by one, so the next
 * bottom stop asks for the same page again, unless a newer request has already changed curPage.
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
import com.spark.health.adapter.WriteSportsAda;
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

public class SportsFrg extends Fragment implements AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = SportsFrg.class.getSimpleName();
    private View view;
    /**
     * Fixed record type sent with every request.
     */
    private String bizType="sports";
    private WriteSportsAda adapter;
    /**
     * Shared by the scroll, refresh and start paths; each callback compares it with its own
     * request's page before rolling it back.
     */
    private int curPage = 1;
    private ListView lv_write_sports;
    private boolean isBottom;
    private TextView tv_gone;
    private SwipeRefreshLayout refresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_write_sport,container,false);
        initView();
        // Shown only when the view is created; later reloads rely on the refresh spinner or on no
        // indicator at all.
        LoadingDialogUtils.showProgress(getContext(),"正在加载中~");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each return to the screen starts again from page 1, and that response replaces the rows.
        curPage = 1;
        initData(curPage);
    }

    /**
     * The final parameter hides the field so the callback can tell its own page apart from the
     * field's current value.
     */
    private void initData(final int curPage) {
        String token=MyApp.loginMessage.getString("token","");
        String uri="https://www.health-app.example/app/uc/queryMemberRecord.do";
        RequestParams params=new RequestParams(uri);
        params.addHeader("X-Requested-With","XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("bizType",bizType);
        params.addBodyParameter("curPage",curPage+"");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"---result---"+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // "message" and "code" must both be present; if either is missing,
                    // JSONException is only printed and the list is not touched.
                    String message = jsonObject.getString("message");
                    String code = jsonObject.getString("code");
                    if (code.equals("0")){
                        Gson gson=new Gson();
                        TestList testList = gson.fromJson(result,TestList.class);
                        TestData data = testList.getData();

                        // An empty page leaves the existing rows and the placeholder as they were.
                        if (data.getItems()==null || data.getItems().size()<=0){
                            // Rollback example: a bottom stop raises the field to 3 and page 3
                            // comes back empty, so the field drops to 2 and the next stop asks for
                            // 3 again. If a refresh had reset the field to 1 in the meantime, 1 !=
                            // 3 and the field is left alone.
                            if (SportsFrg.this.curPage == curPage) SportsFrg.this.curPage = curPage - 1;
                            return;
                        }
                        List<TestItem> items = data.getItems();

                        tv_gone.setVisibility(View.INVISIBLE);
                        // The page this request asked for decides between replacing and appending,
                        // whatever the field holds now.
                        if (curPage==1){
                            adapter.updateRes(items);
                        }else {
                            adapter.addDataRes(items);
                        }
                    }else {
                        if (SportsFrg.this.curPage == curPage) SportsFrg.this.curPage = curPage - 1;
                        // The spinner is stopped before the toast appears; onFinished also stops
                        // it.
                        if (refresh.isRefreshing()){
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
                LogUtils.e(TAG,"---onError---"+ex.toString());
                // A network failure rolls back in the same way as an empty page.
                if (SportsFrg.this.curPage == curPage) SportsFrg.this.curPage = curPage - 1;
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome, closing the first-load dialog and any refresh spinner.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()){
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initView() {
        TitleBar titleBar_write_sports = view.findViewById(R.id.titleBar_write_sports);
        titleBar_write_sports.setTvTitle("运动记录");
        tv_gone = view.findViewById(R.id.tv_gone);
        lv_write_sports = view.findViewById(R.id.lv_write_sports);
        adapter = new WriteSportsAda(getContext(),R.layout.sports_listview,null);
        lv_write_sports.setAdapter(adapter);
        lv_write_sports.setOnScrollListener(this);

        refresh = view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        // A pull gesture calls onRefresh, which reloads page 1.
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Only a stop with the last row visible advances the page; the page is raised first,
            // so the request carries the new number.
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

    @Override
    public void onRefresh() {
        // Resets the shared page so that later bottom stops continue from page 2.
        curPage = 1;
        initData(curPage);
    }
}
