/*
 * Lists the user's collected articles with paging, pull-to-refresh and delete. Every load goes
 * through handler message 0: handleMessage posts a query for the current Page, and the reply
 * replaces the list when that page is 1 and appends to it otherwise. Stopping a scroll at the
 * bottom advances Page, and pull-to-refresh resets it to 1. A tap opens the article in
 * KnowVpActivity, and a long press deletes the item on the server, then from the adapter.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.KnowListAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.KnowFrgItem;
import com.spark.health.model.KnowFrgList;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.view.TitleBar;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CollectingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener,Handler.Callback {
    private TitleBar titleBar;
    private ListView listView;
    private static final String TAG = CollectingActivity.class.getSimpleName();
    private SwipeRefreshLayout refresh;
    private KnowListAdapter adapter;
    /**
     * True while the last row is visible, as set by onScroll; onScrollStateChanged loads the next
     * page only when scrolling stops with this true.
     */
    private boolean isBottom;
    private List<KnowFrgItem> items;
    /**
     * Next page to request, starting at 1; only onRefresh and onScrollStateChanged change it.
     */
    private int Page = 1;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collecting);
        initView();
        // Loads page 1; this must come after initView, which creates the handler.
        handler.sendEmptyMessage(0);
    }

    private void initView() {
        // Created here, before the first sendEmptyMessage in onCreate, which would otherwise hit a
        // null handler.
        handler=new Handler(this);
        titleBar = (TitleBar) findViewById(R.id.titleBar_collecting);
        titleBar.setTvTitle("收藏");
        titleBar.setRbBack(this);
        listView = (ListView) findViewById(R.id.lv_collecting);
        adapter = new KnowListAdapter(this, R.layout.knowledge_frg_list_item, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh_collecting);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, KnowVpActivity.class);
        // A tap passes getArticleId, while the long-press delete passes getId.
        intent.putExtra("id", adapter.getItem(position).getArticleId());
        intent.putExtra("title", adapter.getItem(position).getTitle());
        startActivity(intent);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        delete(adapter.getItem(position).getId(), position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * 删除收藏的文章
     */
    private void delete(String id, final int position) {
        LoadingDialogUtils.showProgress(this,"正在加载中~");
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/deleteCollection.do");
        params.addHeader("token", MyApp.loginMessage.getString("token", ""));
        params.addBodyParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                // Only code "0" removes the row, at the position captured when the long press
                // happened; any other code leaves the list unchanged.
                if (new Gson().fromJson(result, KnowFrgList.class).getCode().equals("0")) {
                    adapter.removeRes(position);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 10 rows and rows 3 to 9 visible, onScroll set isBottom because 3 + 7 = 10;
        // when the fling ends, Page goes from 1 to 2 and a load is sent. Each further idle stop at
        // the bottom requests the next page again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            Page++;
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //最后一条数据可见
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting Page makes any late reply for a higher page fail the Page < page check in the
        // callback.
        Page = 1;
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message, whatever its what value, runs one query; the loading dialog shown here is
        // dismissed in onFinished.
        LoadingDialogUtils.showProgress(this,"正在加载中~");
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryCollection.do");
        params.addHeader("token", MyApp.loginMessage.getString("token", ""));
        params.addBodyParameter("content", "article");
        // The page is copied into a final local so the callback knows which page this reply
        // answers, even if Page has changed in the meantime.
        final int page = Page;
        params.addBodyParameter("curPage", page + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                // Example: after page 3 is requested, a refresh sets Page to 1; a late reply for
                // page 3 sees 1 < 3 and is dropped, so old rows are not appended after the fresh
                // first page.
                if (Page < page) {  // 已刷新, 旧的下一页不再加入
                    return;
                }
                Gson gson = new Gson();
                KnowFrgList knowFrgList = gson.fromJson(result, KnowFrgList.class);
                if (!knowFrgList.getCode().equals("0")) {
                    return;
                }
                // items holds only the most recently loaded page, not the whole list.
                items = knowFrgList.getData().getItems();
                if(page == 1){
                    adapter.updateRes(items);
                }else{
                    adapter.addDataRes(items);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
                // Stops the pull-to-refresh spinner whether the request succeeded, failed or was
                // cancelled.
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
        return false;
    }
}
