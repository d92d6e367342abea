/*
 * Records one blood-pressure reading for a chosen day and time-of-day slot and posts it to the
 * server. On start, the title shows today's date and the pager opens on the slot that matches the
 * current clock time. Each tab is its own AddBloodFrg, which hands the two entered values back
 * through setValue. Tapping the title opens a popup of year, month and day pickers whose day list
 * is rebuilt after each scroll to fit the month and leap year, and confirming writes the choice
 * into yearData. The submit button sends yearData, the hour and minute read at start, the selected
 * tab and the two stored values; a parsable reply clears the values.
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
import com.spark.health.fragment.AddBloodFrg;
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

/**
 * Handles title bar and popup clicks, the picker scroll callback, and the fragment callback that
 * delivers the two readings.
 */
public class WriteBloodAddActivity extends BaseActivity implements View.OnClickListener,NumberPickerView.OnScrollListener,AddBloodFrg.OnSet {
    private static final String TAG = WriteBloodAddActivity.class.getSimpleName();
    /**
     * Comes from the launching Intent and is forwarded unchanged to the history screen and the
     * submit request.
     */
    private String bizType;
    private KnowTabAdapter tabAdapter;
    /**
     * Today's date and clock time, read once in initData; the confirm case in onClick uses locals
     * of the same names, so these keep today's values and the popup always reopens on today.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private Calendar cal;
    /**
     * Date text as year-month-day with no zero padding, so month 7 stays 7, not 07; shown in the
     * title and joined with hour and minute on submit.
     */
    private String yearData;
    private ViewPager viewPager;
    private TitleBar titleBar;
    private PopupWindowUtils windowUtils;
    private NumberPickerView yearDate;
    private NumberPickerView monthDate;
    private NumberPickerView dayDate;
    /**
     * Shared scratch array filled by initArr; each caller hands it to a picker before the next
     * initArr call replaces it.
     */
    private String[] arr;
    private TabLayout tabLayout;
    private Button yes_add_blood;
    /**
     * Set by setValue: number is sent as "height" and number1 as "low"; both must be non-empty
     * before submit sends anything.
     */
    private String number;
    private String number1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_blood_add);
        // initView must run first, because initData uses the title bar, pager and tab layout that
        // it looks up.
        initView();
        initData();
    }

    private void initData() {
        bizType = getIntent().getStringExtra("bizType");
        cal = Calendar.getInstance();
        //获取系统的日期
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH)+1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        //时间
        hour = cal.get(Calendar.HOUR_OF_DAY);//小时
        minute = cal.get(Calendar.MINUTE);   //分
        yearData = year + "-" + month + "-" + day;
        titleBar.setBuTitle(this,yearData+"▼");
        // Minutes since midnight; for example 7:30 gives 7*60+30 = 450, which falls in the 360 to
        // 480 range below and opens page 1.
        int time = hour*60+minute;
        //viewPager
        String[] titles = getResources().getStringArray(R.array.titles);
        ArrayList<String> strs = new ArrayList<>();
        ArrayList<android.support.v4.app.Fragment> frgData = new ArrayList<>();
        // One AddBloodFrg per entry of R.array.titles, so both the tab count and the page index
        // later sent as timeState follow that array.
        for (int i=0;i<titles.length;i++){
            AddBloodFrg addBloodFrg = new AddBloodFrg();
            strs.add(titles[i]);
            frgData.add(addBloodFrg);
        }
        tabAdapter = new KnowTabAdapter(getSupportFragmentManager(), frgData, strs);
        viewPager.setAdapter(tabAdapter);
        // setupWithViewPager takes the tab labels from the adapter, which was given strs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Each range includes its start, so 360 (6:00) selects page 1; a time before 240 or from
        // 1380 on matches none and the pager keeps its first page.
        if (time>=240 && time<360){
            viewPager.setCurrentItem(0);
        }
        if (time>=360 && time<480){
            viewPager.setCurrentItem(1);
        }
        if (time>=480 && time<600){
            viewPager.setCurrentItem(2);
        }
        if (time>=600 && time<720){
            viewPager.setCurrentItem(3);
        }
        if (time>=720 && time<960){
            viewPager.setCurrentItem(4);
        }
        if (time>=960 && time<1080){
            viewPager.setCurrentItem(5);
        }
        if (time>=1080 && time<1200){
            viewPager.setCurrentItem(6);
        }
        if (time>=1200 && time<1380){
            viewPager.setCurrentItem(7);
        }
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar_add_blood_write);
        titleBar.setRbBack(this);
        titleBar.setRbMessage(0, this, "历史");
        viewPager = (ViewPager) findViewById(R.id.vp_mgb_add);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_add_blood);
        yes_add_blood = (Button) findViewById(R.id.yes_add_blood);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        yes_add_blood.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                Intent intent = new Intent(this,WriteBloodActivity.class);
                intent.putExtra("bizType",bizType);
                startActivity(intent);
                break;
            case R.id.tv_title_titleBar:
                windowUtils = new PopupWindowUtils(this);
                View view = windowUtils.show(R.layout.mbg_add_time_popup, v);
                //年月日的取值范围
                int j = 0;
                // 201 entries, "1900" through "2100"; the picker index is year minus 1900, so 1900
                // maps to 0 and 2100 to 200.
                String[] arrYear = new String[201];
                for (int x=1900;x<=2100;x++){
                    arrYear[j]=""+x;
                    j++;
                }
                yearDate = (NumberPickerView) view.findViewById(R.id.start_age_year1);
                yearDate.refreshByNewDisplayedValues(arrYear);
                yearDate.setOnScrollListener(this);
                yearDate.setValue(year-1900);
                //month
                monthDate = (NumberPickerView) view.findViewById(R.id.start_age_month1);
                dayDate = (NumberPickerView) view.findViewById(R.id.start_age_day1);
                monthDate.setOnScrollListener(this);
                dayDate.setOnScrollListener(this);
                // Month and day pickers show "1".."12" and "1".."31", so their index is the value
                // minus one, hence month-1 and day-1; the day list holds 31 whatever the month
                // until the first idle scroll trims it.
                initArr(12);
                monthDate.refreshByNewDisplayedValues(arr);
                monthDate.setValue(month-1);

                initArr(31);
                dayDate.refreshByNewDisplayedValues(arr);
                dayDate.setValue(day-1);

                TextView tvYes = (TextView) view.findViewById(R.id.tv_sex_select_yes1);
                TextView tvNo = (TextView) view.findViewById(R.id.tv_sex_select_no1);
                tvYes.setOnClickListener(this);
                tvNo.setOnClickListener(this);
                break;
            case R.id.tv_sex_select_yes1:
                // These locals shadow the fields, so only yearData changes; the picker contents
                // are the displayed strings, giving the same unpadded format that initData builds.
                String year = yearDate.getContentByCurrValue();
                String month = monthDate.getContentByCurrValue();
                String day = dayDate.getContentByCurrValue();
                yearData = year+"-"+month+"-"+day;
                titleBar.setBuTitle(this,yearData+"▼");
                windowUtils.dismiss();
                break;
            case R.id.tv_sex_select_no1:
                windowUtils.dismiss();
                break;
            case R.id.yes_add_blood:
                submit();
                break;
        }
    }

    /**
     * Fills arr with "1" up to the given count, one string per day or month.
     */
    private void initArr(int number){
        int j = 0;
        arr = new String[number];
        for (int i=1;i<=number;i++){
            arr[j]=""+i;
            j++;
        }
    }

    @Override
    public void setValue(String height, String low) {
        // Called by the fragments; the last call wins, whichever tab sent it.
        number = height;
        number1 = low;
    }

    private void submit() {
        try {
            // Tab position plus one, so the first tab is sent as "1"; the hour and minute joined
            // below are still those read in initData, whatever tab or date is chosen.
            String timeState = ""+(tabLayout.getSelectedTabPosition()+1);
            if (!TextUtils.isEmpty(number)&&!TextUtils.isEmpty(number1)){
                // getTimeUnix parses the joined text and can throw ParseException; the catch below
                // only prints the stack trace, and nothing is sent.
                long time = DateUtil.getTimeUnix(yearData + " " + hour + ":" + minute);
                String token = MyApp.loginMessage.getString("token","");
                String timestamp=""+new Date().getTime();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("height",number);
                jsonObject.put("low",number1);
                jsonObject.put("timeState",timeState);
                // details carries the readings and the slot as one JSON string inside a form
                // field, next to the plain timestamp, time and bizType fields.
                String details = jsonObject.toString();

                RequestParams params = new RequestParams("https://www.health-app.example/app/uc/updateMemberRecord.do");
                params.addHeader("X-Requested-With","XMLHttpRequest");
                params.addHeader("token",token);
                params.addBodyParameter("timestamp",timestamp);
                params.addBodyParameter("time",time+"");
                params.addBodyParameter("bizType",bizType);
                params.addBodyParameter("details",details);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e(TAG,"--result-----"+result);
                        try {
                            JSONObject object = new JSONObject(result);
                            String message = object.optString("message");
                            if (object.optString("code").equals("0")){
                            }
                            // The stored values are cleared after any reply that parses as JSON,
                            // whatever its code, so another submit needs fresh values from a
                            // fragment.
                            number = "";
                            number1 = "";
                            ToastUtils.makeToastShort(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.e(TAG,"---onError----"+ex.toString());
                        ToastUtils.makeToastShort("网络连接失败,请稍后再试");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }else {
                ToastUtils.makeToastShort("请先选择血压值");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onScrollStateChange(NumberPickerView view, int scrollState) {
        switch (scrollState){
            // Only the idle state rebuilds the day list; other states are ignored.
            case SCROLL_STATE_IDLE:
                String yearValue = yearDate.getContentByCurrValue();
                String monthValue = monthDate.getContentByCurrValue();
                String dayValue = dayDate.getContentByCurrValue();
                // Index of the day before the list is rebuilt, used to put the selection back
                // afterwards.
                int dayIndex = Integer.parseInt(dayValue)-1;
                int yearNum = Integer.parseInt(yearValue);
                //闰年
                if ((yearNum%4==0&&yearNum%100!=0)||yearNum%400==0){
                    if (monthValue.equals("1")||monthValue.equals("3")||monthValue.equals("5")
                            ||monthValue.equals("7")||monthValue.equals("8")||monthValue.equals("10")
                            ||monthValue.equals("12")){
                        initArr(31);
                        dayDate.refreshByNewDisplayedValues(arr);
                        // Any old index up to 30 fits a 31-day list, so it is restored without a
                        // check.
                        dayDate.setValue(dayIndex);
                    }else if (monthValue.equals("2")){
                        initArr(29);
                        dayDate.refreshByNewDisplayedValues(arr);
                        // The old day is restored only if it exists in the new list; day 30 (index
                        // 29) is not reapplied to a 29-day February.
                        if (dayIndex<=28){
                            dayDate.setValue(dayIndex);
                        }
                    }else {
                        initArr(30);
                        dayDate.refreshByNewDisplayedValues(arr);
                        if (dayIndex<=29){
                            dayDate.setValue(dayIndex);
                        }
                    }
                }else {
                    if (monthValue.equals("1")||monthValue.equals("3")||monthValue.equals("5")
                            ||monthValue.equals("7")||monthValue.equals("8")||monthValue.equals("10")
                            ||monthValue.equals("12")){
                        initArr(31);
                        dayDate.refreshByNewDisplayedValues(arr);
                        dayDate.setValue(dayIndex);
                    }else if (monthValue.equals("2")){
                        initArr(28);
                        dayDate.refreshByNewDisplayedValues(arr);
                        if (dayIndex<=27){
                            dayDate.setValue(dayIndex);
                        }
                    }else {
                        initArr(30);
                        dayDate.refreshByNewDisplayedValues(arr);
                        if (dayIndex<=29){
                            dayDate.setValue(dayIndex);
                        }
                    }
                }
                break;
        }
    }
}
