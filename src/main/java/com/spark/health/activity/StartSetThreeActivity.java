/*
 * Runs the final step of first-login setup: it fetches the disease categories into a single-choice
 * grid, then posts the whole member profile and opens the main screen. initData fills data and may
 * pre-check the member's cached disease, onItemClick moves the single check and diseaseCode with
 * it, and the finish button calls save only once diseaseCode is set. Sex, birthday, height and
 * weight arrive as intent extras from the earlier steps, and every other profile field is re-sent
 * from the MyApp.loginMessage cache. On a successful save the cache is updated and RESULT_OK lets
 * the earlier steps close.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.StartThreeGvAda;
import com.spark.health.base.BaseStartActivity;
import com.spark.health.model.StartThreeGvData;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首次登录设置第三步: 疾病类型 (single choice), then saves the collected profile and opens the main tabs.
 */
public class StartSetThreeActivity extends BaseStartActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = StartSetThreeActivity.class.getSimpleName();
    /**
     * Starts with a null list, so the grid is empty and has no cells to tap until the category
     * request succeeds.
     */
    private StartThreeGvAda adapter;
    /**
     * Built by initData, where entry i gets id "i", so an item's id, its grid position and its
     * index here all match.
     */
    private List<StartThreeGvData> data;
    /**
     * The checked cell, which is also its index in the disease list; -1 while none is checked.
     */
    private int diseaseCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_set_three);
        initView();
        initData();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_start_set_three);
        titleBar.setTvTitle("疾病类型");
        titleBar.setRbBack(this);
        GridView gv_start_set_three = (GridView) findViewById(R.id.gv_start_set_three);
        adapter = new StartThreeGvAda(this, R.layout.start_three_gv_item, null);
        gv_start_set_three.setAdapter(adapter);
        gv_start_set_three.setOnItemClickListener(this);
        findViewById(R.id.bu_finish_start_three).setOnClickListener(this);
    }

    /**
     * 疾病列表, keyed "0", "1", … as in MyInfoActivity. The member's current disease starts checked.
     */
    private void initData() {
        LoadingDialogUtils.showProgress(this, "正在加载中~");
        String token = MyApp.loginMessage.getString("token", "");
        // Current time in milliseconds since the epoch, sent as a decimal string.
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/queryCateByName.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("cateName", "DISEASE_CATE");
        // The call is asynchronous, so the grid fills only after onCreate has returned.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "----result----" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than "0" shows the server message and leaves the grid empty.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        String disease = MyApp.loginMessage.getString("disease", "");
                        data = new ArrayList<>();
                        // Reads keys "0" to length-1 in order; if one of them is absent, getString
                        // throws, the catch below runs and the adapter never receives the list.
                        for (int i = 0; i < object.length(); i++) {
                            StartThreeGvData item = new StartThreeGvData(i + "", object.getString(i + ""));
                            // The cached disease is stored as a name (see save), so it is matched
                            // by name; on a match the finish button works without any tap.
                            if (item.getName().equals(disease)) {
                                item.setCheck(true);
                                diseaseCode = i;
                            }
                            data.add(item);
                        }
                        // Hands the list object itself to the adapter, so later setCheck calls on
                        // data change what the grid draws.
                        adapter.updateRes(data);
                    } else {
                        ToastUtils.makeToastShort(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "----onError----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the loading dialog is closed on every
                // path.
                LoadingDialogUtils.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every check first so that only one cell stays checked.
        for (StartThreeGvData item : data) {
            item.setCheck(false);
        }
        StartThreeGvData item = adapter.getItem(position);
        item.setCheck(true);
        // Because ids equal positions, tapping the third cell sets diseaseCode to 2, which is the
        // index save uses.
        diseaseCode = Integer.parseInt(item.getId());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.bu_finish_start_three:
                // Still -1 when no cached name matched and no cell was tapped.
                if (diseaseCode < 0) {
                    ToastUtils.makeToastShort("请选择疾病类型");
                } else {
                    save();
                }
                break;
        }
    }

    /**
     * Posts the same fields as MyInfoActivity's save: the collected ones, the rest from the cache.
     */
    private void save() {
        // These four come from the intent extras; any extra missing from the intent is null here.
        final String sex = getIntent().getStringExtra("sex");
        final String birthday = getIntent().getStringExtra("birthday");
        final String height = getIntent().getStringExtra("height");
        final String weight = getIntent().getStringExtra("weight");
        // The name is kept for the cache, while the request below sends the index.
        final String disease = data.get(diseaseCode).getName();
        SharedPreferences sp = MyApp.loginMessage;
        LoadingDialogUtils.showProgress(this, "正在保存~");
        RequestParams params = new RequestParams("https://www.healthapp.example/app/uc/updateMemberBaseInfo.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", sp.getString("token", ""));
        params.addBodyParameter("real_name", sp.getString("realName", ""));
        params.addBodyParameter("phone", sp.getString("phone", ""));
        params.addBodyParameter("birthday", birthday);
        params.addBodyParameter("height", height);
        params.addBodyParameter("weight", weight);
        // For example, the third cell is sent as "2".
        params.addBodyParameter("disease", diseaseCode + "");
        params.addBodyParameter("idCard", sp.getString("idCard", ""));
        params.addBodyParameter("qq", sp.getString("qq", ""));
        params.addBodyParameter("email", sp.getString("email", ""));
        params.addBodyParameter("wchat", sp.getString("wchat", ""));
        params.addBodyParameter("province", sp.getString("province", ""));
        params.addBodyParameter("city", sp.getString("city", ""));
        params.addBodyParameter("address", sp.getString("address", ""));
        params.addBodyParameter("emergencyContact", sp.getString("emergencyContact", ""));
        // Only the exact string "男" maps to "1"; anything else, null included, is sent as "2".
        params.addBodyParameter("sex", "男".equals(sex) ? "1" : "2");
        params.addBodyParameter("headPic", sp.getString("headPic", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "----result----" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        // The cache is written only after the server accepts the save. "disease"
                        // holds the name so the next initData can pre-check it, and
                        // "diseaseCateId" holds the index.
                        MyApp.loginMessage.edit()
                                .putString("sex", sex)
                                .putString("birthday", birthday)
                                .putString("height", height)
                                .putString("weight", weight)
                                .putString("disease", disease)
                                .putString("diseaseCateId", diseaseCode + "")
                                .apply();
                        ToastUtils.makeToastShort("保存成功！");
                        // MainActivity is started first, and finish then removes this step from
                        // the back stack.
                        startActivity(new Intent(StartSetThreeActivity.this, MainActivity.class));
                        // The earlier steps finish on this result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A rejected save keeps the screen and the selection, so the user can
                        // press finish again.
                        ToastUtils.makeToastShort(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError----" + ex.toString());
                ToastUtils.makeToastShort("网络连接失败,请稍后再试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });
    }
}
