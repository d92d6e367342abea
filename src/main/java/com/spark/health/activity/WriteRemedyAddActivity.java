/*
 * Builds a medication reminder plan for one medicine. The user picks the medicine on
 * SelectNameActivity, and onStart reads its name, id and unit back from the flagMessage
 * preferences. The user then adds rows of time and dose, which are held in drugdata and shown
 * through UseDrugAda. The adapter calls clickTime, clickDose and setDelete to edit a row through
 * number-picker popups. Saving posts one request per row; each reply with code "0" schedules an
 * alarm keyed by the record id the server returns, then closes the screen. The stored name is
 * cleared on create and on back, so a later visit starts with the placeholder.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.UseDrugAda;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.DrugInfo;
import com.spark.health.utils.AlarmUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.PopupWindowUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加用药
 */

public class WriteRemedyAddActivity extends BaseActivity implements View.OnClickListener, UseDrugAda.setCheck {

    private static final String TAG = WriteRemedyAddActivity.class.getSimpleName();
    private TitleBar titleBar;
    private TextView tv_drug_dose;//用药的剂量
    private TextView tv_name_remedy_add;//用药的名字

    /**
     * Reassigned each time a popup opens, so each confirm listener reads the pickers of the popup
     * currently shown.
     */
    private NumberPickerView nbv_drug_dose1_select, nbv_drug_dose_select, nbv_eat_drug_hour, nbv_eat_drug_minute;
    /**
     * The most recently shown popup; both the cancel case in onClick and every confirm listener
     * dismiss whatever this holds.
     */
    private PopupWindowUtils windowUtils;
    private LinearLayout llt_add_use_drug;

    private TextView tv_select_no, tv_select_yes;

    private int year, month, day;

    private ListView listView;
    private UseDrugAda adapter;
    /**
     * Plan rows, each a time "HH:mm" and a dose "amount unit"; positions passed in by the adapter
     * index into this list.
     */
    private ArrayList<DrugInfo> drugdata;//用药
    /**
     * Read from preferences in initData and appended after a space to every dose label built on
     * this screen.
     */
    private String unit;

    /**
     * Medicine id from preferences, sent with every row as medicinesId.
     */
    private String ids;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_remedy_add);
        // Clearing the name before initData runs makes the name view show the placeholder until a
        // medicine is picked.
        MyApp.flagMessage.edit().putString("selectName", "").apply();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so a name chosen in SelectNameActivity appears when the user
        // comes back.
        initData();
    }

    private void initData() {
        Calendar instance = Calendar.getInstance();
        //获取时间
        year = instance.get(Calendar.YEAR);//年
        month = instance.get(Calendar.MONTH) + 1;//月份   0开始
        day = instance.get(Calendar.DAY_OF_MONTH);
        // The default is the placeholder itself. With no stored key, the name view shows the
        // placeholder but the dose still becomes "1.0" plus the unit, for example "1.0mg" with no
        // space for a unit such as "mg".
        String selectName = MyApp.flagMessage.getString("selectName", "点击选择用药名称");
        ids = MyApp.flagMessage.getString("id", "");
        unit = MyApp.flagMessage.getString("unit", "");
        // The literal string "null" is treated the same as an empty name.
        if (!selectName.equals("") && !selectName.equals("null")) {
            tv_name_remedy_add.setText(selectName);
            tv_drug_dose.setText("1.0" + unit);
        } else {
            tv_name_remedy_add.setText("点击选择用药名称");
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.titleBar_add_remedy_write);
        titleBar.setTvTitle("添加用药");
        titleBar.setRbBack(this);
        titleBar.setRbMessage(0, this, "保存");
        tv_drug_dose = findViewById(R.id.tv_drug_dose);//用药剂量
        tv_name_remedy_add = findViewById(R.id.tv_name_remedy_add);//用药名字设置

        tv_drug_dose.setOnClickListener(this);
        tv_name_remedy_add.setOnClickListener(this);
        drugdata = new ArrayList<>();
        listView = findViewById(R.id.lv_eat_drug_time);
        adapter = new UseDrugAda(WriteRemedyAddActivity.this, R.layout.add_drug_time_lv, null);
        listView.setAdapter(adapter);

        llt_add_use_drug = (LinearLayout) findViewById(R.id.llt_add_use_drug);
        llt_add_use_drug.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llt_add_use_drug:
                // The placeholder text doubles as the nothing-selected marker, so rows can be
                // added only once a real name is shown.
                String name = tv_name_remedy_add.getText().toString().trim();
                if ("点击选择用药名称".equals(name)) {
                    ToastUtils.makeToastShort("请添加药物名称");
                    return;
                }
                // Every new row starts at 08:00 with dose 1.0 and the unit, separated by a space
                // so save can split the amount off.
                DrugInfo drugInfo = new DrugInfo("08:00", "1.0 " + unit);
                drugdata.add(drugInfo);
                adapter.updateRes(drugdata);

                break;

            case R.id.rb_back_titleBar:
                //返回上一级，并清除已选择的药名
                MyApp.flagMessage.edit().putString("selectName", "").apply();
                finish();
                break;
            case R.id.rb_message_titleBar:
                //保存添加的数据
                if (drugdata.size() > 0) {//逐条提交服药时间和剂量
                    for (int i = 0; i < drugdata.size(); i++) {
                        String medicationTime = drugdata.get(i).getMedicationTime();
                        String drugDose = drugdata.get(i).getDrugDose();
                        save(medicationTime, drugDose);
                    }
                } else {
                    ToastUtils.makeToastShort("请添加服药时间");
                }
                break;
            case R.id.tv_drug_dose:
                String name1 = tv_name_remedy_add.getText().toString().trim();
                if ("点击选择用药名称".equals(name1)) {
                    ToastUtils.makeToastShort("请添加药物名称");
                    return;
                }
                // A new popup replaces windowUtils, so the shared cancel handler in this switch
                // dismisses this one.
                windowUtils = new PopupWindowUtils(WriteRemedyAddActivity.this);
                View contentView = windowUtils.show(R.layout.drug_dose_numberpicker_popu, v);

                nbv_drug_dose1_select = (NumberPickerView) contentView.findViewById(R.id.nbv_drug_dose1_select);
                nbv_drug_dose_select = (NumberPickerView) contentView.findViewById(R.id.nbv_drug_dose_select);
                nbv_drug_dose1_select.setHintText(unit);

                // Whole-number part of the dose, with 51 labels "0" to "50"; the picker starts at
                // 1.
                String[] arr = new String[51];
                for (int i = 0, j = 0; i <= 50; i++, j++) {
                    arr[j] = i + "";
                }
                nbv_drug_dose_select.refreshByNewDisplayedValues(arr);
                nbv_drug_dose_select.setValue(1);

                tv_select_no = (TextView) contentView.findViewById(R.id.tv_select_no);
                tv_select_yes = (TextView) contentView.findViewById(R.id.tv_select_yes);
                tv_select_no.setOnClickListener(this);
                tv_select_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins the two pickers with a dot, so "2" and "5" give "2.5", followed by
                        // a space and the unit. This changes only the tv_drug_dose label and no
                        // row in drugdata.
                        String number = nbv_drug_dose_select.getContentByCurrValue();
                        String number1 = nbv_drug_dose1_select.getContentByCurrValue();
                        String dose = number + "." + number1;
                        tv_drug_dose.setText(dose + " " + unit);
                        windowUtils.dismiss();
                    }
                });
                break;
            case R.id.tv_name_remedy_add:
                Intent intent = new Intent(WriteRemedyAddActivity.this, SelectNameActivity.class);
                intent.putExtra("jumpTag", "2");//随意写一个,判断跳转的界面
                startActivity(intent);
                break;
            // Reached through the cancel button of whichever popup is open, because every popup
            // wires its tv_select_no to this listener.
            case R.id.tv_select_no:
                windowUtils.dismiss();
                break;


        }
    }

    private void save(String medicationTime, String drugDose) {
        // The save button stays disabled while a request is out; success, error and onFinished all
        // enable it again.
        titleBar.getRbMessage().setEnabled(false);
        String drug = tv_drug_dose.getText().toString().trim();
        String name = tv_name_remedy_add.getText().toString().trim();

        // The label and name are only checked for emptiness here; the amount actually sent comes
        // from the row's dose string.
        if (TextUtils.isEmpty(drug) || TextUtils.isEmpty(name) || name.equals("点击选择用药名称")) {
            ToastUtils.makeToastShort("请添写完整信息");
        } else {

            // Splitting "1.0 mg" on the space leaves "1.0" in doseParts[0]; a dose with no space
            // sends the whole string.
            String[] doseParts = drugDose.split(" ");

            //获取用户的登录token
            String token = MyApp.loginMessage.getString("token", "");
            //获取当前时间的时间戳
            String timestamp = "" + new Date().getTime();
            RequestParams params = new RequestParams("https://www.remedy-service.example/app/uc/updateMbMedicinesRecord.do");
            params.addHeader("X-Requested-With", "XMLHttpRequest");
            params.addHeader("token", token);

            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("amount", doseParts[0]);//剂量,
            params.addBodyParameter("medicinesId", ids);
            params.addBodyParameter("reminderTime", medicationTime);//提示时间

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    titleBar.getRbMessage().setEnabled(true);
                    LogUtils.e(TAG, "--result-----" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.optString("message");
                        // getString throws when "data" is absent, which jumps to the catch and
                        // skips both the alarm and the toast. The value is parsed below as the
                        // integer alarm key.
                        String id = object.getString("data");
                        if (object.optString("code").equals("0")) {

                            //按服药时间 "HH:mm" 设置闹钟
                            String[] hourMinute = medicationTime.split(":");
                            int hour = Integer.parseInt(hourMinute[0]);
                            int minute = Integer.parseInt(hourMinute[1]);

                            // Builds today's date at the chosen hour and minute, with 10 seconds.
                            // At 09:30, for example, "08:00" gives an alarm time earlier than now
                            // and takes setAlarmTwo, while "20:15" takes setAlarm.
                            Calendar c = Calendar.getInstance();
                            long nowTime = new Date().getTime();
                            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 10);
                            long alarmTime = c.getTimeInMillis();

                            if (nowTime > alarmTime) {
                                AlarmUtils.setAlarmTwo(getApplicationContext(), Integer.parseInt(id), hour, minute, true);
                            } else {
                                AlarmUtils.setAlarm(getApplicationContext(), Integer.parseInt(id), hour, minute, true);
                            }
                            // The screen closes on the first reply whose code is "0".
                            finish();
                        }
                        // The server's message is shown for success and failure codes alike.
                        ToastUtils.makeToastShort(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    titleBar.getRbMessage().setEnabled(true);
                    LogUtils.e(TAG, "---onError----" + ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    titleBar.getRbMessage().setEnabled(true);
                }
            });
        }
    }


    @Override
    public void clickTime(final TextView tv_time, final int position) {
        windowUtils = new PopupWindowUtils(WriteRemedyAddActivity.this);
        View conView = windowUtils.show(R.layout.eat_drug_time_numberpicker_popu, tv_time);
        // Minute labels run from "00" to "59", zero-padded so 5 shows as "05".
        String[] arr = new String[60];
        for (int i = 0; i < arr.length; i++) {
            if (i < 10) {
                arr[i] = "0" + i;
            } else {
                arr[i] = "" + i;
            }
        }
        nbv_eat_drug_hour = (NumberPickerView) conView.findViewById(R.id.nbv_eat_drug_hour);
        nbv_eat_drug_minute = (NumberPickerView) conView.findViewById(R.id.nbv_eat_drug_minute);
        nbv_eat_drug_minute.refreshByNewDisplayedValues(arr);
        nbv_eat_drug_minute.setValue(30);

        // Hours range from 1 to 23 and start at 12, so hour 0 cannot be picked.
        nbv_eat_drug_hour.setMaxValue(23);
        nbv_eat_drug_hour.setMinValue(1);
        nbv_eat_drug_hour.setValue(12);
        tv_select_no = (TextView) conView.findViewById(R.id.tv_select_no);
        tv_select_yes = (TextView) conView.findViewById(R.id.tv_select_yes);
        tv_select_no.setOnClickListener(this);
        tv_select_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrugInfo drugInfo = drugdata.get(position);
                String number = nbv_eat_drug_hour.getContentByCurrValue();
                String number1 = nbv_eat_drug_minute.getContentByCurrValue();
                // save later splits this string on the colon and parses both halves as integers
                // for the alarm.
                String time = number + ":" + number1;

                drugInfo.setMedicationTime(time);
                adapter.updateRes(drugdata);
                windowUtils.dismiss();
            }
        });
    }

    @Override
    public void clickDose(final TextView tv_dose, final int position) {
        windowUtils = new PopupWindowUtils(WriteRemedyAddActivity.this);
        View contentView = windowUtils.show(R.layout.drug_dose_numberpicker_popu, tv_dose);

        nbv_drug_dose1_select = (NumberPickerView) contentView.findViewById(R.id.nbv_drug_dose1_select);
        nbv_drug_dose_select = (NumberPickerView) contentView.findViewById(R.id.nbv_drug_dose_select);
        nbv_drug_dose1_select.setHintText(unit);

        String[] arr = new String[51];
        for (int i = 0, j = 0; i <= 50; i++, j++) {
            arr[j] = i + "";
        }
        nbv_drug_dose_select.refreshByNewDisplayedValues(arr);
        nbv_drug_dose_select.setValue(1);

        tv_select_no = (TextView) contentView.findViewById(R.id.tv_select_no);
        tv_select_yes = (TextView) contentView.findViewById(R.id.tv_select_yes);
        tv_select_no.setOnClickListener(this);
        tv_select_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrugInfo drugInfo = drugdata.get(position);
                String number = nbv_drug_dose_select.getContentByCurrValue();
                String number1 = nbv_drug_dose1_select.getContentByCurrValue();
                String dose = number + "." + number1;
                // The space before the unit is what lets save split the amount off this string.
                drugInfo.setDrugDose(dose + " " + unit);
                adapter.updateRes(drugdata);
                windowUtils.dismiss();
            }
        });
    }

    @Override
    public void setDelete(int position) {
        adapter.removeRes(position);
    }
}
