/*
 * Collects a treatment-plan entry (drug name, manufacturer, unit dose, dosage, remark, intake time
 * and reminder time) and posts it to the server with the login token. The two times come from
 * 24-hour time pickers. Each is joined with the date captured in initData and converted by
 * DateUtil.getTimeUnix into a number sent as text. The screen closes when the server answers with
 * code "0"; otherwise the server's message is shown.
 */
package com.spark.health.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.utils.DateUtil;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeAddActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HomeAddActivity.class.getSimpleName();
    private TextView tv_time;
    /**
     * cal and the fields below it hold the moment captured once in initData. The time pickers open
     * at that hour and minute, not at the time of the click.
     */
    private Calendar cal;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private TextView tv_remind;
    private EditText edt_add_drug_name;
    private EditText edt_add_dosis;
    private EditText edt_add_manufacturer;
    private EditText edt_add_remark;
    private EditText edt_add_unit_dose;
    private String yearDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_add);
        initView();
        initData();

    }

    private void initData() {
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;// 注意：月份是从0开始的，所以应该+1
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Date part of both timestamps, built without zero padding, so month 3 and day 5 appear as
        // 3 and 5 rather than 03 and 05.
        yearDate = year + "-" + month + "-" + day;
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_add_home);
        titleBar.setTvTitle("添加治疗方案");
        // setRbBack is given this activity as its listener, and the rb_back_titleBar case in
        // onClick finishes the activity.
        titleBar.setRbBack(this);
        tv_time = (TextView) findViewById(R.id.tv_time_add_home);
        tv_time.setOnClickListener(this);
        tv_remind = (TextView) findViewById(R.id.tv_remind_add_home);
        tv_remind.setOnClickListener(this);
        edt_add_drug_name = (EditText) findViewById(R.id.edt_add_drug_name);
        edt_add_dosis = (EditText) findViewById(R.id.edt_add_dosis);
        edt_add_manufacturer = (EditText) findViewById(R.id.edt_add_manufacturer);
        edt_add_remark = (EditText) findViewById(R.id.edt_add_remark);
        edt_add_unit_dose = (EditText) findViewById(R.id.edt_add_unit_dose);
        //确定
        Button btn_add_yes = (Button) findViewById(R.id.btn_add_yes);
        btn_add_yes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_add_home:
                // The picker opens at the stored hour and minute in 24-hour mode. The chosen time
                // is written to the label without zero padding, so hour 8 and minute 5 become
                // "8:5", and the same text also becomes the activity title.
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setTitle(hourOfDay + ":" + minute);
                        String timeString = hourOfDay + ":" + minute;
                        tv_time.setText(timeString);
                    }
                }, hour, minute, true).show();
                break;
            case R.id.tv_remind_add_home:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setTitle(hourOfDay + ":" + minute);
                        String timeString = hourOfDay + ":" + minute;
                        tv_remind.setText(timeString);
                    }
                }, hour, minute, true).show();
                break;
            case R.id.btn_add_yes:
                String medicineName = edt_add_drug_name.getText().toString().trim();
                String manufactor = edt_add_manufacturer.getText().toString().trim();
                String kilobytes = edt_add_unit_dose.getText().toString().trim();
                String consumption = edt_add_dosis.getText().toString().trim();
                String remarks = edt_add_remark.getText().toString().trim();
                String eatTimeDate = tv_time.getText().toString().trim();
                String remindTimeDate = tv_remind.getText().toString().trim();

                // All seven values must be non-empty after trimming; each time label counts as
                // filled as soon as it holds any text.
                if (TextUtils.isEmpty(medicineName)
                        || TextUtils.isEmpty(manufactor)
                        || TextUtils.isEmpty(kilobytes)
                        || TextUtils.isEmpty(consumption)
                        || TextUtils.isEmpty(remarks)
                        || TextUtils.isEmpty(eatTimeDate)
                        || TextUtils.isEmpty(remindTimeDate)) {
                    ToastUtils.makeToastShort("请填写完整信息");
                } else {
                    String timestamp = new Date().getTime() + "";
                    // Token stored at login, read with an empty string as the default and sent as
                    // a request header.
                    String token = MyApp.loginMessage.getString("token", "");
                    String eatTime = null;
                    String remindTime = null;
                    try {
                        // Joins the stored date, a space and the picked time such as "8:5", then
                        // converts the result with DateUtil.getTimeUnix. On ParseException both
                        // values stay null and the request is still built.
                        eatTime = DateUtil.getTimeUnix(yearDate + " " + eatTimeDate) + "";
                        remindTime = DateUtil.getTimeUnix(yearDate + " " + remindTimeDate) + "";

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String url = "https://www.health-app.example/app/uc/insert/curePlan.do";
                    RequestParams params = new RequestParams(url);
                    params.addHeader("X-Requested-With", "XMLHttpRequest");
                    params.addHeader("token", token);
                    params.addBodyParameter("timestamp", timestamp);
                    params.addBodyParameter("medicineName", medicineName);
                    params.addBodyParameter("manufactor", manufactor);
                    params.addBodyParameter("kilobytes", kilobytes);
                    params.addBodyParameter("consumption", consumption);
                    params.addBodyParameter("remarks", remarks);
                    params.addBodyParameter("eatTime", eatTime);
                    params.addBodyParameter("remindTime", remindTime);
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // getString is used here, so a reply that lacks message or code
                                // throws into the catch below and the user sees nothing.
                                String message = object.getString("message");
                                String code = object.getString("code");
                                // Success is the string "0": the activity finishes without a
                                // toast. Any other code keeps the screen open and shows the
                                // server's message.
                                if (code.equals("0")) {
                                    finish();
                                } else {
                                    ToastUtils.makeToastShort(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Network errors are only logged; the user gets no toast and the form
                            // keeps its contents.
                            LogUtils.e(TAG, "----onError-----" + ex.toString());
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
                break;
            case R.id.rb_back_titleBar:
                finish();
                break;
        }
    }
}
