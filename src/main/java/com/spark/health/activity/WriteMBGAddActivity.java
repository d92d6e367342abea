/*
 * Records one blood sugar reading. A tab picks the time-of-day slot, a fragment hands back the
 * value through setValue, and the confirm button posts both with the chosen date to the server.
 * initData reads today's date and time, builds one AddMGBFrg per entry of the titles array, and
 * selects the tab for the current time of day. Tapping the title opens a popup with year, month
 * and day wheels; onScrollStateChange resizes the day wheel to fit the chosen month, and the
 * popup's confirm writes the date into yearData. A submit needs bloodSugar to be set first, and it
 * uses the hour and minute read in initData.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.KnowTabAdapter;
import com.spark.health.base.BaseActivity;
import com.spark.health.fragment.AddMGBFrg;
import com.spark.health.utils.DateUtil;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.PopupWindowUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WriteMBGAddActivity extends BaseActivity implements View.OnClickListener, NumberPickerView.OnScrollListener,AddMGBFrg.OnSet {
    private static final String TAG = WriteMBGAddActivity.class.getSimpleName();
    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private KnowTabAdapter tabAdapter;
    /**
     * Today's values, read once in initData. month is 1-based and hour runs 0–23. They position
     * the wheels each time the popup opens, and hour and minute make up the submitted time.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private PopupWindowUtils windowUtils;
    private NumberPickerView yearDate;
    private NumberPickerView monthDate;
    private NumberPickerView dayDate;
    /**
     * Scratch array that initArr fills and the next refreshByNewDisplayedValues call reads. Each
     * initArr call replaces it.
     */
    private String[] arr;
    private Calendar cal;
    private Button yes_add_mbg;
    /**
     * Chosen date as unpadded year-month-day text. It is shown in the title and parsed when
     * submitting.
     */
    private String yearData;
    /**
     * Taken from the launching intent and sent unchanged as the bizType body parameter. It is null
     * when the extra is absent.
     */
    private String bizType;
    /**
     * Set only through setValue, and cleared after any parsed server reply, so a second submit
     * needs a fresh value from a fragment.
     */
    private String bloodSugar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_mbgadd);
        bizType = getIntent().getStringExtra("bizType");
        initView();
        initData();
    }

    /**
     * 获取今天的日期，
     */
    private void initData() {
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DATE);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        yearData = year + "-" + month + "-" + day;
        // The title shows the date with a triangle mark. A tap on it arrives in onClick as
        // tv_title_titleBar and opens the date popup.
        titleBar.setBuTitle(this, yearData + "▼");
        // Minutes since midnight, used to pick the starting tab. For example, 7:30 gives 450,
        // which falls in the 6–8 range and selects tab 1.
        int time = hour * 60 + minute;
        String[] titles = getResources().getStringArray(R.array.titles);
        ArrayList<String> strs = new ArrayList<>();
        ArrayList<Fragment> frgData = new ArrayList<>();
        // Every title gets its own fragment, so the tab count always equals the length of the
        // titles array.
        for (int i = 0; i < titles.length; i++) {
            AddMGBFrg addMGBFrg = new AddMGBFrg();
            strs.add(titles[i]);
            frgData.add(addMGBFrg);
        }
        tabAdapter = new KnowTabAdapter(getSupportFragmentManager(), frgData, strs);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Each range includes its start hour, so 6:00 (360) selects tab 1. Times before 4:00 or
        // from 23:00 match none, and the pager then stays on its first tab.
        if ((time >= 4 * 60) && (time < 6 * 60)) {
            viewPager.setCurrentItem(0);
        }
        if (time >= 6 * 60 && time < 8 * 60) {
            viewPager.setCurrentItem(1);
        }
        if (time >= 8 * 60 && time < 10 * 60) {
            viewPager.setCurrentItem(2);
        }
        if (time >= 10 * 60 && time < 12 * 60) {
            viewPager.setCurrentItem(3);
        }
        if (time >= 12 * 60 && time < 16 * 60) {
            viewPager.setCurrentItem(4);
        }
        if (time >= 16 * 60 && time < 18 * 60) {
            viewPager.setCurrentItem(5);
        }
        if (time >= 18 * 60 && time < 20 * 60) {
            viewPager.setCurrentItem(6);
        }
        if (time >= 20 * 60 && time < 23 * 60) {
            viewPager.setCurrentItem(7);
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar_add_mbg_write);
        // The title bar's message button is labelled as history and opens the record list in
        // WriteMBGActivity.
        titleBar.setRbMessage(0, this, "历史");
        titleBar.setRbBack(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_add_mbg);
        viewPager = (ViewPager) findViewById(R.id.vp_mgb_add);
        yes_add_mbg = (Button) findViewById(R.id.yes_add_mbg);
        yes_add_mbg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                Intent intent = new Intent(this, WriteMBGActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_title_titleBar:
                // A new popup is built on each tap. windowUtils keeps the latest one, which the
                // popup's confirm and cancel then dismiss.
                windowUtils = new PopupWindowUtils(this);
                View view = windowUtils.show(R.layout.mbg_add_time_popup, v);
                // 201 labels cover 1900 through 2100 inclusive. Each index equals year - 1900, so
                // 1900 is index 0 and 2100 is index 200.
                String[] arrYear = new String[201];
                int j = 0;
                for (int x = 1900; x <= 2100; x++) {
                    arrYear[j] = x + "";
                    j++;
                }
                yearDate = (NumberPickerView) view.findViewById(R.id.start_age_year1);
                yearDate.refreshByNewDisplayedValues(arrYear);
                yearDate.setOnScrollListener(this);
                yearDate.setValue(year - 1900);
                monthDate = (NumberPickerView) view.findViewById(R.id.start_age_month1);
                dayDate = (NumberPickerView) view.findViewById(R.id.start_age_day1);
                monthDate.setOnScrollListener(this);
                dayDate.setOnScrollListener(this);
                // Month labels run from "1" to "12", so index month - 1 selects the current month.
                // The day wheel opens with 31 labels whatever the month, and is resized only after
                // a wheel comes to rest.
                initArr(12);
                monthDate.refreshByNewDisplayedValues(arr);
                monthDate.setValue(month - 1);

                initArr(31);
                dayDate.refreshByNewDisplayedValues(arr);
                dayDate.setValue(day - 1);

                TextView tvYes = (TextView) view.findViewById(R.id.tv_sex_select_yes1);
                TextView tvNo = (TextView) view.findViewById(R.id.tv_sex_select_no1);
                tvYes.setOnClickListener(this);
                tvNo.setOnClickListener(this);
                break;
            case R.id.tv_sex_select_yes1:
                // These locals hide the fields of the same names. The fields keep today's date, so
                // the popup always reopens on today even after another date was confirmed.
                String year = yearDate.getContentByCurrValue();
                String month = monthDate.getContentByCurrValue();
                String day = dayDate.getContentByCurrValue();
                // Built from the wheel labels, so it keeps the same unpadded format that initData
                // uses.
                yearData = year + "-" + month + "-" + day;
                titleBar.setBuTitle(this, yearData + "▼");
                windowUtils.dismiss();
                break;
            case R.id.tv_sex_select_no1:
                windowUtils.dismiss();
                break;
            case R.id.yes_add_mbg:
                try {
                    // The server slot is the 1-based tab position, so the first tab sends "1".
                    String timeState = (tabLayout.getSelectedTabPosition() + 1) + "";
                    if (TextUtils.isEmpty(bloodSugar)){
                        ToastUtils.makeToastShort("请先选择血糖值");
                        return;
                    }
                    // Hour and minute are joined without padding, so five past nine becomes "9:5".
                    // A ParseException from DateUtil skips the request and only prints a stack
                    // trace.
                    long createTime = DateUtil.getTimeUnix(yearData + " " + hour + ":" + minute);
                    // The reading and its slot travel together as one JSON string in the details
                    // parameter.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bloodSugar", bloodSugar);
                    jsonObject.put("timeState", timeState);
                    String details = jsonObject.toString();
                    String token = MyApp.loginMessage.getString("token", "");
                    String timestamp = new Date().getTime() + "";
                    RequestParams params = new RequestParams("https://www.health-app.example/app/uc/updateMemberRecord.do");
                    params.addHeader("X-Requested-With", "XMLHttpRequest");
                    params.addHeader("token", token);
                    params.addBodyParameter("timestamp", timestamp);
                    params.addBodyParameter("bizType", bizType);
                    params.addBodyParameter("time", createTime + "");
                    params.addBodyParameter("details", details);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.e(TAG, "-----result-----" + result);
                            try {
                                JSONObject object = new JSONObject(result);
                                String message = object.getString("message");
                                if (object.getString("code").equals("0")) {
                                    // Only a successful code stores the submitted value in shared
                                    // preferences under "MBG".
                                    MyApp.loginMessage.edit().putString("MBG",bloodSugar).apply();
                                }
                                // Any reply that parses clears the value and shows the server
                                // message, whatever its code, so the user must pick a value again
                                // before the next submit.
                                bloodSugar = "";
                                ToastUtils.makeToastShort(message);

                            } catch (JSONException e) {
                                // If the reply cannot be parsed, no toast is shown and bloodSugar
                                // is kept.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogUtils.e(TAG, "----onError-----" + ex.toString());
                            // A network error keeps bloodSugar, so pressing the button again
                            // resends the same value.
                            ToastUtils.makeToastShort("网络连接异常，请稍后再试");
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 日期选择
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChange(NumberPickerView view, int scrollState) {
        // Only the idle scroll state rebuilds the day column for the chosen year and month.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                //计算日期
                String yearValue = yearDate.getContentByCurrValue();
                String monthValue = monthDate.getContentByCurrValue();
                String dayValue = dayDate.getContentByCurrValue();
                // This is the 0-based index of the current day label, kept so the same day can be
                // selected after the wheel is rebuilt.
                int dayIndex = Integer.parseInt(dayValue) - 1;
                int yearNum = Integer.parseInt(yearValue);
                // Gregorian leap rule: a year divisible by 4 but not by 100, or divisible by 400.
                // So 2000 is a leap year and 1900 is not.
                if ((yearNum % 4 == 0 && yearNum % 100 != 0) || (yearNum % 400 == 0)) {
                    //润年
                    if ((monthValue.equals("1")) || (monthValue.equals("3")) || (monthValue.equals("5")) || (monthValue.equals("7")) || (monthValue.equals("8")) || (monthValue.equals("10")) || (monthValue.equals("12"))) {
                        // Every index from an earlier list fits into 31 labels, so the old day is
                        // always restored.
                        initArr(31);
                        dayDate.refreshByNewDisplayedValues(arr);
                        dayDate.setValue(dayIndex);
                    } else if (monthValue.equals("2"))//判断2月
                    {
                        initArr(29);
                        dayDate.refreshByNewDisplayedValues(arr);
                        // When the old day goes past the new length, for example index 30 on
                        // moving to February, setValue is skipped and the wheel keeps the position
                        // the refresh left.
                        if (dayIndex <= 28) {
                            dayDate.setValue(dayIndex);
                        }
                    } else {
                        initArr(30);
                        dayDate.refreshByNewDisplayedValues(arr);
                        if (dayIndex <= 29) {
                            dayDate.setValue(dayIndex);
                        }
                    }

                } else {
                    //平年
                    if ((monthValue.equals("1")) || (monthValue.equals("3")) || (monthValue.equals("5")) || (monthValue.equals("7")) || (monthValue.equals("8")) || (monthValue.equals("10")) || (monthValue.equals("12"))) {
                        initArr(31);
                        dayDate.refreshByNewDisplayedValues(arr);
                        dayDate.setValue(dayIndex);
                    } else if (monthValue.equals("2"))//判断2月
                    {
                        // In a common year February gets 28 labels, so only indexes up to 27 are
                        // restored.
                        initArr(28);
                        dayDate.refreshByNewDisplayedValues(arr);
                        if (dayIndex <= 27) {
                            dayDate.setValue(dayIndex);
                        }
                    } else {
                        initArr(30);
                        dayDate.refreshByNewDisplayedValues(arr);
                        if (dayIndex <= 29) {
                            dayDate.setValue(dayIndex);
                        }
                    }
                }
                break;
        }
    }


    /**
     * Fills arr with the labels "1" to number, so index i holds i + 1. The lists are then used for
     * months and days.
     */
    private void initArr(int number) {
        arr = new String[number];
        int j = 0;
        for (int i = 1; i <= number; i++) {
            arr[j] = i + "";
            j++;
        }
    }

    /**
     * @param str ---Fragment返回的血糖数据
     */
    @Override
    public void setValue(String str) {
        // Receives the value that the fragments report through AddMGBFrg.OnSet. The latest call
        // wins, whichever tab it came from.
        this.bloodSugar = str;
    }
}
