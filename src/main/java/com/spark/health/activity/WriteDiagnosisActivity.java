/*
 * Shows the member's diagnosis records page by page in a list with pull-to-refresh. Each time the
 * screen starts it reloads page 1, and a loading dialog is shown on first creation. Scrolling to
 * the bottom asks for the next page, and pulling down asks for page 1 again. Replies replace or
 * extend the adapter's rows depending on the page, and an empty first page shows a placeholder
 * view. The title bar's icon button opens the add screen with the same bizType, and coming back
 * triggers the reload in onStart.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteDiagnosisListAdapter;
import com.spark.health.base.BaseActivity;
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

public class WriteDiagnosisActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = WriteDiagnosisAddActivity.class.getSimpleName();
    private String bizType;
    private ListView listView;
    private WriteDiagnosisListAdapter adapter;
    /**
     * Page last requested: raised by the bottom scroll, reset to 1 by onStart and onRefresh, and
     * stepped back by initData when a page yields nothing.
     */
    private int curPage=1;
    /**
     * Written by onScroll and read when scrolling stops.
     */
    private boolean isBottom;
    private SwipeRefreshLayout refresh;
    private View tv_gone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_diagnosis);
        bizType = getIntent().getStringExtra("bizType");
        initView();
        // The dialog is dismissed in the request's onFinished, so the first load started from
        // onStart closes it.
        LoadingDialogUtils.showProgress(this,"正在加载中~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from the add screen, and
        // reloads from page 1.
        curPage = 1;
        initData(curPage);
    }

    /**
     * The parameter shadows the field and is final so the callback can read it. Page 1 replaces
     * the list; any other page appends. A page that fails or comes back empty sets the field to
     * the page before it, unless the field has moved on since.
     */
    private void initData(final int curPage) {
        String token = MyApp.loginMessage.getString("token","");
        // Current time in milliseconds, sent with each request.
        String timestamp=""+new Date().getTime();

        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/queryMemberRecord.do");
        params.addHeader("X-Requested-With","XMLHttpRequest");
        params.addHeader("token",token);
        params.addBodyParameter("timestamp",timestamp);
        params.addBodyParameter("bizType",bizType);
        params.addBodyParameter("curPage",curPage+"");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"---result---"+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException when "message" or "code" is missing; the
                    // catch only prints the stack trace, leaving the rows and the page counter
                    // unchanged.
                    String message = object.getString("message");
                    if (object.getString("code").equals("0")){
                        Gson gson = new Gson();
                        // Gson maps the whole reply onto TestList, whose data holds the item list.
                        TestList testList = gson.fromJson(result, TestList.class);
                        TestData data = testList.getData();
                        // An empty page 1 empties the list and shows the placeholder; an empty
                        // later page leaves the list and steps the page counter back.
                        if (data.getItems()!=null && data.getItems().size()>0){
                            List<TestItem> items = data.getItems();
                            tv_gone.setVisibility(View.INVISIBLE);
                            if (curPage==1){
                                adapter.updateRes(items);
                            }else {
                                adapter.addDataRes(items);
                            }
                        }else if (curPage==1){
                            // Passes the null or empty list on, so the existing rows are replaced.
                            adapter.updateRes(data.getItems());
                            tv_gone.setVisibility(View.VISIBLE);
                        }else {
                            if (WriteDiagnosisActivity.this.curPage == curPage) WriteDiagnosisActivity.this.curPage = curPage - 1;
                        }
                    }else {
                        if (WriteDiagnosisActivity.this.curPage == curPage) WriteDiagnosisActivity.this.curPage = curPage - 1;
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
                if (WriteDiagnosisActivity.this.curPage == curPage) WriteDiagnosisActivity.this.curPage = curPage - 1;
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs once the request has ended, so the dialog and the refresh spinner are
                // closed on every outcome.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()){
                    refresh.setRefreshing(false);
                }
            }
        });


    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_diagnosis_write);
        titleBar.setTvTitle("疾病诊断");
        titleBar.setRbBack(this);
        // This button has the rb_message_titleBar id, which onClick handles by opening the add
        // screen.
        titleBar.setRbMessage(R.mipmap.write_blood_add,this,null);
        tv_gone = findViewById(R.id.tv_gone);
        listView = (ListView) findViewById(R.id.lv_diagnosis_write);
        // Starts with no rows; the first load fills it.
        adapter = new WriteDiagnosisListAdapter(this, R.layout.activity_write_diagnosis_item, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh_diagnosis);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                Intent intent = new Intent(this,WriteDiagnosisAddActivity.class);
                intent.putExtra("bizType",bizType);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Each stop while the last row is visible requests one more page; a failed or empty
        // page steps the counter back, so the same page is asked for again.
        if (scrollState==SCROLL_STATE_IDLE&&isBottom){
            curPage++;
            initData(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is visible; for example 12 + 8 = 20 with 20 rows. An empty list
        // also counts, since 0 + 0 = 0.
        if(firstVisibleItem+visibleItemCount==totalItemCount){
            isBottom =true;
        }else {
            isBottom=false;
        }
    }

    @Override
    public void onRefresh() {
        // Back to page 1, so the reply replaces the rows instead of appending.
        curPage =1;
        initData(curPage);
    }
}
