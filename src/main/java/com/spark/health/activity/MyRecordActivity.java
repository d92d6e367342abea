/*
 * Shows the signed-in user's health record: profile fields from the stored login values, a
 * recommended daily calorie figure, today's eaten calories against it, and a list of medicine
 * records. initView must run first, because it fills the views and the adapter and builds the
 * startTime date string that the later requests read. initData then starts two independent POST
 * requests. When the first request finishes, its callback chains into getTheDayKcal. The calorie
 * field is written by that first request and read when the food request finishes. The eatenKcal
 * field is summed by the food request.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.WriteRemedyAda;
import com.spark.health.base.BaseActivity;
import com.spark.health.model.EatTime_Data;
import com.spark.health.model.EatTime_Json;
import com.spark.health.model.EatTime_Value;
import com.spark.health.model.Name_Items;
import com.spark.health.model.Remedy_Json;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.MeasureListView;
import com.spark.health.view.TitleBar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyRecordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyRecordActivity.class.getSimpleName();
    private MeasureListView lv_eat_drug_my;
    private WriteRemedyAda adapter;
    private List<Name_Items> datas;
    private TextView tv_disease_home, tv_record_name, tv_record_sex, tv_record_age;
    private TextView tv_jianyika_record, tv_sheruka_record;
    private ProgressBar pb_advise, pb_yet;
    private LinearLayout llt_blood, llt_weight, llt_mgb;
    private LinearLayout llt_sports;
    /**
     * Today's date as year-month-day, built once in initView and sent as both bounds of the food
     * record query.
     */
    private String startTime;
    private int theYear, month, day;
    /**
     * Running total of calories eaten today; each food item adds to it, and it is only read once
     * the food request has finished.
     */
    private int eatenKcal;
    /**
     * Recommended intake text from the server; it stays null if that request fails or returns a
     * non-zero code.
     */
    private String calorie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record);
        // initView has to come before initData, because the request callbacks write into views and
        // the adapter that initView creates.
        initView();
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        initData();

    }

    /**
     * Sends the recommended-calorie request and the medicine-record request at the same time, so
     * their callbacks may arrive in either order.
     */
    private void initData() {
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://health-service.example/app/uc/calculationStandardWeight.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0" counts as success; any other code leaves calorie unset.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        calorie = data.getString("calorie");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError---" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after either success or error, so the food request is always
                // started, even when calorie is missing.
                tv_jianyika_record.setText(calorie + "千卡");
                LoadingDialogUtils.dismiss();
                // The food request is chained here rather than started in initData, so that its
                // onFinished can compare the eaten total against a calorie value that has already
                // settled.
                getTheDayKcal();

            }
        });

        RequestParams paramss = new RequestParams("https://health-service.example/app/uc/queryMbMedicinesRecord.do");
        paramss.addHeader("X-Requested-With", "XMLHttpRequest");
        paramss.addHeader("token", token);
        paramss.addBodyParameter("timestamp", timestamp);
        paramss.addBodyParameter("state", "1");
        LogUtils.e(TAG, "---paramss----" + paramss.toString());
        x.http().post(paramss, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result----" + result);
                Gson gson = new Gson();
                Remedy_Json remedy_json = gson.fromJson(result, Remedy_Json.class);
                // A non-zero code, or an empty or null item list, leaves the adapter with its
                // initial null data.
                if (remedy_json.getCode().equals("0")) {
                    datas = remedy_json.getData().getItems();
                    if (datas != null && datas.size() > 0) {
                        adapter.updateRes(datas);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both requests dismiss the same loading dialog, so it closes when the first of
                // them finishes.
                LoadingDialogUtils.dismiss();

            }
        });
    }

    /**
     * Loads today's food records and adds number × calorie ÷ amount for every item in every meal's
     * details, then shows the total and fills pb_yet relative to the recommended intake.
     */
    private void getTheDayKcal() {
        String timestamp = new Date().getTime() + "";
        String token = MyApp.loginMessage.getString("token", "");
        RequestParams params = new RequestParams("https://health-service.example/app/uc/queryMbFoodRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("startTime", startTime);
        // The start and end dates are the same, which limits the query to the current day.
        params.addBodyParameter("endTime", startTime);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG + "54543", "---result----" + result);
                Gson gson = new Gson();
                EatTime_Json eatTime_json = gson.fromJson(result, EatTime_Json.class);
                if (eatTime_json.getCode().equals("0")) {
                    List<EatTime_Data> data = eatTime_json.getData();
                    if (data != null && data.size() > 0) {
                        // Only the first element of the data list is read; any further elements
                        // are ignored.
                        EatTime_Data eatTime_data = data.get(0);
                        List<EatTime_Value> value = eatTime_data.getValue();
                        if (value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                String details = value.get(i).getDetails();
                                try {
                                    // Each value's details field is itself a JSON array in text
                                    // form; if one fails to parse, only that meal is skipped and
                                    // the loop goes on.
                                    JSONArray jsonArray = new JSONArray(details);
                                    if (jsonArray.length() > 0) {
                                        for (int k = 0; k < jsonArray.length(); k++) {
                                            JSONObject js = (JSONObject) jsonArray.get(k);
                                            float number = Float.parseFloat(js.getString("number"));
                                            float calorie = Float.parseFloat(js.getString("calorie"));
                                            float amount = Float.parseFloat(js.getString("amount"));
                                            // Items with an amount of zero or less are skipped
                                            // rather than divided by. For example, number 200,
                                            // calorie 100 and amount 100 add (int)(200 × 100 /
                                            // 100) = 200 kcal, and each item is truncated to an
                                            // int separately.
                                            if (amount > 0) {
                                                eatenKcal = eatenKcal + (int) (number * calorie / amount);
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError11111----" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                int recommendedKcal;
                try {
                    // Integer.parseInt throws NumberFormatException for both null and non-integer
                    // text, so a missing recommendation leaves the eaten text and pb_yet
                    // untouched.
                    recommendedKcal = Integer.parseInt(calorie);
                } catch (NumberFormatException e) {
                    // the recommended intake was not loaded
                    return;
                }
                if (eatenKcal < recommendedKcal) {
                    // This works out to eaten × 100 ÷ recommended. For example, 900 eaten against
                    // 1800 recommended gives 0.1 × 900 = 90, then 90 ÷ 1800 = 0.05, then × 1000 =
                    // 50.
                    int i = (int) ((((eatenKcal * 0.1) / recommendedKcal) * 1000));
                    tv_sheruka_record.setText(eatenKcal + "千卡");
                    pb_yet.setProgress(i);
                } else {
                    tv_sheruka_record.setText(eatenKcal + "千卡");
                    // At or above the recommendation the bar is pinned at 100, the same value
                    // pb_advise is given as its full level.
                    pb_yet.setProgress(100);
                }
            }

        });
    }

    /**
     * Binds the views and fills the profile fields from the stored login values. It also computes
     * the date string and the age that the rest of the screen relies on.
     */
    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_record_my);
        titleBar.setTvTitle("电子档案");
        titleBar.setRbBack(this);
        String realName = MyApp.loginMessage.getString("realName", "");
        String sex = MyApp.loginMessage.getString("sex", "");
        String birthday = MyApp.loginMessage.getString("birthday", "");
        String disease = MyApp.loginMessage.getString("disease", "");

        lv_eat_drug_my = (MeasureListView) findViewById(R.id.lv_eat_drug_my);
        // The adapter starts with no data; the medicine request later supplies the rows through
        // updateRes.
        adapter = new WriteRemedyAda(this, R.layout.write_remedy_adapter_items, null);
        lv_eat_drug_my.setAdapter(adapter);
        llt_sports = (LinearLayout) findViewById(R.id.llt_sports);
        llt_sports.setOnClickListener(this);


        tv_disease_home = (TextView) findViewById(R.id.tv_disease_home);
        tv_disease_home.setText(disease);
        tv_record_name = (TextView) findViewById(R.id.tv_record_name);
        tv_record_name.setText(realName);
        tv_record_sex = (TextView) findViewById(R.id.tv_record_sex);
        tv_record_sex.setText(sex);
        tv_record_age = (TextView) findViewById(R.id.tv_record_age);
        theYear = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Month and day are not zero-padded, so single-digit values appear as one digit;
        // Calendar.MONTH is zero-based, hence the +1.
        startTime = theYear + "-" + month + "-" + day;
        // Requires birthday to begin with a four-digit year. The age is a plain difference of
        // years, so it ignores whether this year's birthday has passed yet.
        int i = theYear - Integer.parseInt(birthday.substring(0, 4));
        tv_record_age.setText(i + "");
        tv_jianyika_record = (TextView) findViewById(R.id.tv_jianyika_record);
        tv_sheruka_record = (TextView) findViewById(R.id.tv_sheruka_record);
        pb_advise = (ProgressBar) findViewById(R.id.pb_advise_record_my);
        // The recommended bar is always shown full, and pb_yet is scaled against it.
        pb_advise.setProgress(100);
        pb_yet = (ProgressBar) findViewById(R.id.pb_yet_record_my);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.llt_sports:
                Intent intent = new Intent(MyRecordActivity.this, HistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

}
