/*
 * Form for adding one sport record: the user picks a sport from a popup wheel, a date and a time
 * from dialogs, and types a number, then submits it under the bizType from the intent. initData
 * fills the date and time with the current moment, and the dialog listeners overwrite the shown
 * text. Submit reads the values back from the displayed text rather than the fields, packs them
 * into a JSON details object and posts it. Code "0" closes the screen, and the server's message is
 * toasted either way.
 */
package com.spark.health.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.PopupWindowUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WriteSportsAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WriteSportsAddActivity.class.getSimpleName();
    //选择运动
    private LinearLayout llt_sports_project;
    private TextView tv_sports_project;
    /**
     * Created only when the sport row is clicked; the popup's yes and no buttons use this and
     * change_disease, so those click cases depend on the popup having been opened first.
     */
    private PopupWindowUtils windowUtils;
    private NumberPickerView change_disease;
    //选择时间
    private TextView tv_yeardate,tv_timedate;
    //请输入数值
    private EditText et_number_spprts;

    /**
     * Captured once in initData; its zero-based month seeds the date dialog.
     */
    private Calendar cal;
    /**
     * Hold the creation moment, with month stored 1-based for display; the dialog listeners use
     * their own parameters and leave these unchanged, so both dialogs always open at the creation
     * time.
     */
    private int year,month,day,hour,minute;
    private String yearData,timeData;

    private String bizType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sports_add);

        bizType = getIntent().getStringExtra("bizType");

        initView();
        // initData writes into the views, so it must follow initView.
        initData();
    }

    private void initData() {
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so January (0) is shown as 1.
        month = cal.get(Calendar.MONTH)+1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        // No zero padding is applied: month 3, day 7 gives "-3-7", and 9:05 gives "9:5".
        yearData = year+"-"+month+"-"+day;
        timeData = hour + ":" +minute;
        tv_yeardate.setText(yearData);
        tv_timedate.setText(timeData);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_write_sports_add);
        titleBar.setTvTitle("添加记录");
        titleBar.setRbBack(this);
        //选择时间
        tv_yeardate = (TextView) findViewById(R.id.tv_yeardate_sports_add);
        tv_timedate = (TextView) findViewById(R.id.tv_timedate_sports_add);
        tv_yeardate.setOnClickListener(this);
        tv_timedate.setOnClickListener(this);
        //请选择运动项目
        llt_sports_project = (LinearLayout) findViewById(R.id.llt_sports_project);
        llt_sports_project.setOnClickListener(this);
        tv_sports_project = (TextView) findViewById(R.id.tv_sports_project);

        //请输入数值
        et_number_spprts = (EditText) findViewById(R.id.et_number_spprts);

        Button yes_add_sports_write = (Button) findViewById(R.id.yes_add_sports_write);
        yes_add_sports_write.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            //选择运动项目
            case R.id.llt_sports_project:
                // The order of this array sets the wheel order, and the chosen label is later sent
                // verbatim as the project.
                final String[] but = {"跑步", "游泳", "自行车", "快走", "慢跑", "登山","其他"};
                windowUtils = new PopupWindowUtils(this);
                // The popup is inflated and anchored at the clicked row; its root view is returned
                // so its children can be looked up.
                View show3 = windowUtils.show(R.layout.mydata_change_disease_popu, v);
                change_disease = (NumberPickerView) show3.findViewById(R.id.change_disease);
                change_disease.refreshByNewDisplayedValues(but);

                TextView yes3 = (TextView) show3.findViewById(R.id.tv_sex_select_yes);
                TextView no3 = (TextView) show3.findViewById(R.id.tv_sex_select_no);
                // Both popup buttons route back into this same onClick.
                yes3.setOnClickListener(this);
                no3.setOnClickListener(this);
                break;
            // 日期
            case R.id.tv_yeardate_sports_add:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The dialog reports a zero-based month, hence the +1.
                        yearData = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        tv_yeardate.setText(yearData);
                    }
                }, year, cal.get(Calendar.MONTH), day).show();
                break;
            //时间
            case R.id.tv_timedate_sports_add:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timeData = hourOfDay + ":" +minute;
                        tv_timedate.setText(timeData);
                    }
                }, hour, minute, true).show();
                break;

            //取消
            case R.id.tv_sex_select_no:
                windowUtils.dismiss();
                break;
            //确定
            case R.id.tv_sex_select_yes:
                // The wheel's current label replaces the project text; if the popup is never
                // confirmed, the layout's initial text is sent.
                String currValue3 = change_disease.getContentByCurrValue();
                tv_sports_project.setText(currValue3);
                windowUtils.dismiss();
                break;

            case R.id.yes_add_sports_write:
                // Joins the shown date and time with a space, e.g. "…-3-7 9:5".
                String time = tv_yeardate.getText().toString().trim() + " " + tv_timedate.getText().toString().trim();
                String project = tv_sports_project.getText().toString().trim();
                // The number is sent as a trimmed string, with no check, so an empty value is
                // posted as "".
                String calorie = et_number_spprts.getText().toString().trim();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time",time);
                    jsonObject.put("project",project);
                    jsonObject.put("calorie",calorie);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams params = new RequestParams("https://www.health-app.example/app/uc/updateMemberRecord.do");
                params.addHeader("X-Requested-With","XMLHttpRequest");
                params.addHeader("token", MyApp.loginMessage.getString("token",""));
                params.addBodyParameter("bizType",bizType);
                // The details object travels as a JSON string in a form field, next to bizType.
                params.addBodyParameter("details",jsonObject.toString());

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e(TAG,"---result----"+result);
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            String code = resultObject.getString("code");
                            if(code.equals("0")){
                                // On success the screen closes, and WriteSportActivity's onStart
                                // then reloads its first page.
                                finish();
                            }

                            // The message is toasted for success and failure codes alike;
                            // optString yields "" when it is missing.
                            ToastUtils.makeToastShort(resultObject.optString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported with the same toast as a
                            // network failure.
                            ToastUtils.makeToastShort("网络连接异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.e(TAG,"---onError---"+ex.toString());
                        ToastUtils.makeToastShort("网络连接异常，请稍后再试");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
        }
    }

}
