/*
 * One tab page listing articles for the category whose id arrives in the "cateId" argument. Loads
 * go through a Handler. Message 0 fetches a page and replaces the adapter contents; it is sent on
 * creation, on pull-to-refresh and after every edit of the search box. Message 1 fetches the next
 * page and appends it, and is sent when scrolling stops at the bottom. The fields Page and
 * searchValue are read when a message is handled, and a reply is dropped if the search text
 * changed while it was in flight. Tapping a row opens the article with its id and title.
 */
package com.spark.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.activity.KnowVpActivity;
import com.spark.health.adapter.KnowListAdapter;
import com.spark.health.model.KnowFrgItem;
import com.spark.health.model.KnowFrgList;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class KnowViewPagerFrg extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, Handler.Callback, AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {
    private View view;

    private SwipeRefreshLayout refresh;
    private ListView listView;
    /**
     * One-based page number; it is reset to 1 before replacing loads and incremented before
     * appending loads.
     */
    private int Page = 1;
    private Handler handler;
    private String cateId;
    /**
     * Set on every scroll in onScroll and read when scrolling stops.
     */
    private boolean isBottom;
    private KnowListAdapter adapter;
    /**
     * Holds only the last page received; the adapter keeps the accumulated list.
     */
    private List<KnowFrgItem> items;
    private EditText et_search;
    private String searchValue = "";
    private ImageView img_clear;
    private static final String TAG = KnowViewPagerFrg.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.knowledge_frg_list, container, false);
        initView();
        // With no cateId, no initial load is sent, though refresh and search still send requests.
        cateId = getArguments().getString("cateId");
        if (cateId != null) {
            // initView must run before this line because it creates the handler.
            handler.sendEmptyMessage(0);
        }
        return view;
    }


    private void initView() {
        // Handler(Callback) binds to the current thread's looper, here the main thread, so
        // handleMessage runs on the UI thread one message at a time.
        handler = new Handler(this);
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        img_clear = (ImageView) view.findViewById(R.id.iv_search_clear);
        img_clear.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.lv_knowledge);
        // Starts with a null list; updateRes and addDataRes fill it later.
        adapter = new KnowListAdapter(getContext(), R.layout.knowledge_frg_list_item, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_knowledge);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Shown for every load; each request's onFinished dismisses it.
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/queryContentList.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("cateId", cateId);
        params.addBodyParameter("content", "article");
        // Page is read now, so callers set it before sending the message.
        params.addBodyParameter("curPage", Page + "");
        // Captured so the reply can be checked against the current text. Typing "a" then "ab"
        // sends two requests; if the "a" reply arrives after searchValue became "ab", it is
        // ignored and cannot overwrite the "ab" results.
        final String query = searchValue;
        switch (msg.what) {
            case 0:
                //刷新或搜索:用结果替换adapter中的list
                params.addBodyParameter("searchValue", query);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e(TAG, "-------" + result);
                        if (!query.equals(searchValue)) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            if (code.equals("0")) {
                                Gson gson = new Gson();
                                KnowFrgList json1 = gson.fromJson(result, KnowFrgList.class);
                                items = json1.getData().getItems();
                                // Replaces the adapter's whole list with this page.
                                adapter.updateRes(items);
                            } else {
                                ToastUtils.makeToastShort(json.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.makeToastShort("数据加载失败,请查看网络");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after success, error or cancel, so the spinner and
                        // dialog always stop.
                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                        LoadingDialogUtils.dismiss();
                    }
                });
                break;
            case 1:
                //滑到底部加载下一页:追加到adapter中的list
                params.addBodyParameter("searchValue", query);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e(TAG, "-------" + result);
                        if (!query.equals(searchValue)) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            if (code.equals("0")) {
                                Gson gson = new Gson();
                                KnowFrgList json1 = gson.fromJson(result, KnowFrgList.class);
                                items = json1.getData().getItems();
                                // Appends this page below the rows already shown.
                                adapter.addDataRes(items);
                            } else {
                                ToastUtils.makeToastShort(json.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.makeToastShort("数据加载失败,请查看网络");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        if (refresh.isRefreshing()) {
                            refresh.setRefreshing(false);
                        }
                        LoadingDialogUtils.dismiss();
                    }
                });
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing by
        // default.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getContext(), KnowVpActivity.class);
        // No header views are added here, so position indexes the adapter directly.
        intent.putExtra("id", adapter.getItem(position).getId());
        intent.putExtra("title", adapter.getItem(position).getTitle());
        startActivity(intent);

    }

    @Override
    public void onRefresh() {
        // Back to the first page so the replacing load starts from page 1.
        Page = 1;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load happens only when scrolling settles with the last row visible; Page is raised
        // first so the request asks for the next page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
            Page++;
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible row is the last item when first plus visible equals total, for example
        // 10 + 8 == 18. An empty list gives 0 + 0 == 0 and also counts as bottom.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so text made only of spaces searches as "".
        searchValue = et_search.getText().toString().trim();
        // The clear icon only becomes visible here; it is hidden again only by onClick.
        if (!searchValue.equals("") && searchValue.length() > 0) {
            img_clear.setVisibility(View.VISIBLE);
        }
        // Every edit, including clearing the box, triggers a page-1 replacing load.
        Page = 1;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View v) {
        // setText("") fires afterTextChanged, which reloads page 1 with an empty search.
        et_search.setText("");
        img_clear.setVisibility(View.GONE);
    }

}
