/*
 * Shows a paged list of blood sugar records between a start date and an end date, fetched from a
 * server by xUtils HTTP POST. initView wires the views and listeners, initData sets the default
 * range from one month back to today and fills the two labels, and onStart loads page 1. The date
 * labels, pull-to-refresh and stopping a scroll at the end of the list all call goDown, which
 * sends the token, page number and both date strings. Its callback replaces the adapter rows for
 * page 1 and appends them for later pages. The curPage field is shared by every trigger: each
 * reset to 1 restarts paging, and each idle stop at the bottom advances it by one.
 */
package com.spark.health.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteMBGListAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.MGBRecordData;
import com.spark.health.model.MGBRecordList;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WriteMBGActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = WriteMBGActivity.class.getSimpleName();
    private ListView listView;
    private WriteMBGListAdapter adapter;
    private TextView tv_start;
    private TextView tv_end;
    /**
     * Today's date, read once in initData. month is stored 1-based, which is why the date pickers
     * read the 0-based month from cal instead of this field.
     */
    private int year;
    private int month;
    private int day;
    private Calendar cal;
    /**
     * Range sent as startTime and endTime, written year-month-day with no zero padding, so month 3
     * day 5 gives "-3-5".
     */
    private String startString;
    private String endString;
    /**
     * Page number for the next request. Every reload sets it to 1, and only onScrollStateChanged
     * increases it.
     */
    private int curPage = 1;
    /**
     * Written by onScroll when the last adapter row is on screen, and read when scrolling stops to
     * decide whether to fetch another page.
     */
    private boolean isBottom;
    private TextView tv_gone;
    private SwipeRefreshLayout refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_mbg);
        initView();
        // The dialog stays up until onFinished of the first request, which onStart sends after
        // onCreate returns.
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible and reloads from page 1.
        curPage = 1;
        goDown(curPage);
    }

    /**
     * /获取今天起前一月的日期
     */
    private void initData() {
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DATE);
        int i = month - 1;
        // In January the start date wraps to December of the previous year. Other months just drop
        // by one, so month 3, day 15 gives "-2-15"; a day that month lacks becomes its last day, so
        // March 31 gives "-2-28" or "-2-29".
        if (i == 0) {
            startString = (year - 1) + "-12-" + day;
        } else {
            startString = year + "-" + i + "-" + Math.min(day, new GregorianCalendar(year, i - 1, 1).getActualMaximum(Calendar.DATE));
        }
        tv_start.setText("自  " + startString);
        endString = year + "-" + month + "-" + day;
        tv_end.setText("至  " + endString);

    }

    /**
     * 获取血糖列表
     *
     * @param curPage
     */
    private void goDown(final int curPage) {
        // The curPage parameter hides the field. The callback uses the value passed in, so a
        // response is handled as the page it asked for even if the field has moved on. The token
        // falls back to an empty string when none is saved.
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/findMbBloodSugarRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("curPage", curPage + "");
        params.addBodyParameter("startTime", startString);
        params.addBodyParameter("endTime", endString);
        LogUtils.e(TAG, "---params---" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0" updates the list. Other codes change nothing on screen, though
                    // onFinished still clears the dialog and spinner.
                    if (jsonObject.getString("code").equals("0")) {
                        // JSONObject.getString returns the text "null" for a JSON null. An empty
                        // page 1 shows the empty-list label and clears the rows of the previous
                        // range, while a later empty page leaves the loaded rows in place.
                        if (jsonObject.getString("data").equals("null")) {
                            if (curPage == 1) {
                                tv_gone.setVisibility(View.VISIBLE);
                                adapter.updateRes(null);
                            }
                        } else {
                            Gson gson = new Gson();
                            // The full response is parsed a second time into MGBRecordList to get
                            // typed rows, and its code is checked again.
                            MGBRecordList mgbRecordList = gson.fromJson(result, MGBRecordList.class);
                            if (mgbRecordList.getCode().equals("0")) {
                                List<MGBRecordData> data = mgbRecordList.getData();
                                // A missing or empty list leaves both the rows and the empty-list
                                // label as they were.
                                if (data != null && data.size() > 0) {
                                    tv_gone.setVisibility(View.INVISIBLE);
                                    listView.removeAllViewsInLayout();
                                    if (curPage == 1) {
                                        adapter.updateRes(data);
                                    } else {
                                        adapter.addDataRes(data);
                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A response that is not valid JSON only prints a stack trace. The list is
                    // left unchanged, and onFinished still runs.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "-----ex------" + ex.toString());
                // On a network or server error the current rows stay, and a short toast reports
                // the failure.
                ToastUtils.makeToastShort("数据加载错误");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel, so the loading dialog and the
                // pull-to-refresh spinner are cleared on every outcome.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_mbg_write);
        titleBar.setTvTitle("血糖");
        titleBar.setRbBack(this);
        tv_gone = (TextView) findViewById(R.id.tv_gone);
        tv_start = (TextView) findViewById(R.id.tv_start_mbg_write);
        tv_end = (TextView) findViewById(R.id.tv_end_mbg_write);
        listView = (ListView) findViewById(R.id.lv_mbg_write);
        // The adapter starts with no rows. All rows come from goDown through updateRes or
        // addDataRes.
        adapter = new WriteMBGListAdapter(this, R.layout.activity_write_mbg_item, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh_mbg);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the back button that setRbBack(this) registers on the title bar.
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.tv_end_mbg_write:
                // The picker always opens on today's date, not on the current end date. Picking a
                // date converts the 0-based monthOfYear to 1-based, resets to page 1 and reloads.
                DatePickerDialog dialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setTitle(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        endString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        tv_end.setText("至 " + endString);
                        curPage = 1;
                        goDown(curPage);
                    }
                }, year, cal.get(Calendar.MONTH), day);
                dialog1.show();
                break;
            case R.id.tv_start_mbg_write:
                // Works the same way for the start date: it opens on today, stores the 1-based
                // month and reloads from page 1.
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setTitle(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        startString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        tv_start.setText("自 " + startString);
                        curPage = 1;
                        goDown(curPage);
                    }
                }, year, cal.get(Calendar.MONTH), day);
                dialog.show();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new page is requested only when scrolling comes to rest with the last row visible. A
        // fling that passes the end therefore asks for one page, not one per scroll callback.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isBottom) {
                curPage++;
                goDown(curPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 10 plus 8 visible equals 18 total, so the last row is
        // showing. An empty list gives 0 + 0 == 0, which also counts as the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    /**
     * implements SwipeRefreshLayout.OnRefreshListener
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1, and onFinished of that request hides the spinner.
        curPage = 1;
        goDown(curPage);
    }
}
