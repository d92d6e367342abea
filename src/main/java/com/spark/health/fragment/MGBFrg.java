/*
 * Lists the user's blood sugar records for a chosen date range, paged and with pull-to-refresh.
 * onCreateView builds the views and sets the default range from one month ago to today. onStart
 * then fetches page 1 through goDown, which every later load also uses. Picking a new start or end
 * date, pulling to refresh, or scrolling to the end reloads or adds pages. These paths share
 * curPage and the two date strings. Replies for page 1 go to the adapter's updateRes and later
 * pages to addDataRes.
 */
package com.spark.health.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteMBGListAdapter;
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

public class MGBFrg extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = MGBFrg.class.getSimpleName();
    private View view;
    private ListView listView;
    /**
     * Today's date fields, filled by initData and reused as the first selection of both date
     * pickers; month here is 1-based.
     */
    private int year;
    private int month;
    private int day;
    private TextView tv_start;
    private TextView tv_end;
    private WriteMBGListAdapter adapter;
    /**
     * Calendar captured in initData; its zero-based month field is what the pickers receive.
     */
    private Calendar cal;
    private boolean isBottom;
    private int curPage=1;
    /**
     * Range bounds sent as startTime and endTime, written year-month-day with no zero padding.
     */
    private  String startString;
    private String endString;
    private TextView tv_gone;
    private SwipeRefreshLayout refresh;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        view = inflater.inflate(R.layout.activity_write_mbg, container, false);
        initView();
        LoadingDialogUtils.showProgress(getContext(), "正在加载中~");
        // Must run before onStart's first request, because goDown sends startString and endString.
        initData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        curPage = 1;
        goDown(curPage);
    }

    private void initData() {
        cal = Calendar.getInstance();//获得当前时间
        year = cal.get(Calendar.YEAR);//获得年份
        month = cal.get(Calendar.MONTH) + 1;//获得月份
        day = cal.get(Calendar.DATE);//获得日期
        // In January the start falls in December of the previous year, and December has 31 days,
        // so the day needs no clamping.
        if (month-1 == 0) {
            startString = (year-1) + "-" + 12 + "-" + day;
        } else {
            // Otherwise the day is clamped to the length of the previous month; GregorianCalendar
            // takes a zero-based month, so month-2 is the previous month. On day 31 with a 30-day
            // previous month, the start day becomes 30.
            startString = year + "-" + (month-1) + "-" + Math.min(day, new GregorianCalendar(year, month-2, 1).getActualMaximum(Calendar.DATE));
        }
        
        tv_start.setText("自  " + startString);
        endString = year + "-" + month + "-" + day;
        tv_end.setText("至  " + endString);
    }

    /**
     * The parameter shadows the curPage field, so the callbacks see the page this request was made
     * for.
     */
    private void goDown(final int curPage) {
        String token = MyApp.loginMessage.getString("token","");
        //时间戳
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.health.example/app/uc/findMbBloodSugarRecord.do");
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
                    // JSONObject reads the reply first because getString turns a JSON null data
                    // value into the text null, which marks an empty result.
                    if (jsonObject.getString("code").equals("0")) {
                        if (jsonObject.getString("data").equals("null")) {
                        	//数据为空
                            if (curPage == 1) {
                                tv_gone.setVisibility(View.VISIBLE);
                                adapter.updateRes(null);
                            }
                            } else {
                            Gson gson = new Gson();
                            // The same text is parsed again with Gson to get typed records.
                            MGBRecordList mgbRecordList = gson.fromJson(result, MGBRecordList.class);
                            if(mgbRecordList.getCode().equals("0")){
                                List<MGBRecordData> data = mgbRecordList.getData();
                                if (data != null && data.size() > 0) {
                                    tv_gone.setVisibility(View.INVISIBLE);
                                    // Removes the list's current child views without requesting a
                                    // layout pass before the adapter data changes.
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
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "-----ex------" + ex.toString());
                // Failures only log and show a short toast.
                ToastUtils.makeToastShort("数据加载错误");

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after each outcome, so the loading dialog and the refresh spinner are
                // cleared.
                LoadingDialogUtils.dismiss();
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    
    }

    private void initView() {
    	TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar_mbg_write);
        titleBar.setTvTitle("血糖记录");
        tv_gone = (TextView) view.findViewById(R.id.tv_gone);
        
        tv_start = (TextView) view.findViewById(R.id.tv_start_mbg_write);
        tv_end = (TextView) view.findViewById(R.id.tv_end_mbg_write);
        listView = (ListView) view.findViewById(R.id.lv_mbg_write);
        adapter = new WriteMBGListAdapter(getContext(), R.layout.activity_write_mbg_item, null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_mbg);
        refresh.setColorSchemeResources(R.color.backgroundBlue);
        refresh.setProgressBackgroundColorSchemeResource(R.color.colorWhite);
        refresh.setOnRefreshListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_mbg_write:
                // Both pickers open on today's date, not on the bound chosen before. Choosing a
                // date restarts paging from page 1 with the new range.
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the plus one to match the 1-based
                        // format initData writes.
                        startString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        tv_start.setText("自 " + startString);

                        curPage = 1;
                        goDown(curPage);
                    }
                }, year, cal.get(Calendar.MONTH), day).show();
                break;
            case R.id.tv_end_mbg_write:
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        tv_end.setText("至 " + endString);
                        curPage = 1;
                        goDown(curPage);
                    }
                }, year, cal.get(Calendar.MONTH), day).show();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops with the last row on screen.
        if (scrollState == SCROLL_STATE_IDLE && isBottom) {
            curPage++;
            goDown(curPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible index plus the visible count equals the row count only when the last
        // row is shown, e.g. 7 + 3 == 10.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isBottom=true;
        }else {
            isBottom = false;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh keeps the chosen date range and reloads from page 1.
        curPage = 1;
        goDown(curPage);
    }
    
    
}
