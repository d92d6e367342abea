/*
 * Signs a user in by phone and password and stores the returned profile for the rest of the app.
 * submit checks both fields, builds the login request and passes it to getDiseaseThenLogin. That
 * method first fetches the disease category list into arrDisease and only then posts the login, so
 * the login reply can translate the user's disease id into a name. A code 0 reply is copied into
 * the shared login preferences; the user then goes to the main screen or the first setup screen
 * depending on the stored height, the clock service starts and this screen closes.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseStartActivity;
import com.spark.health.receiver.ClockService;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseStartActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText ed_tel_login;
    private EditText ed_pass_login;
    private TextView tv_register;
    private Button   tv_login_login;
    private TextView tv_forget_login;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }
    private void initView() {
        ed_tel_login = findViewById(R.id.ed_tel_login);
        ed_pass_login = findViewById(R.id.ed_pass_login);
        tv_register = (Button) findViewById(R.id.tv_register_login);
        tv_login_login = findViewById(R.id.tv_login_login);
        tv_forget_login = findViewById(R.id.tv_forget_login);
        // The last stored phone is prefilled; it is empty before any login.
        String mobilePhone = MyApp.loginMessage.getString("phone", "");
        ed_tel_login.setText(mobilePhone);
        ed_tel_login.setOnClickListener(this);
        ed_pass_login.setOnClickListener(this);
        tv_login_login.setOnClickListener(this);
        tv_forget_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }
    /**
     * Only the register, login and forgot-password views are handled; clicks on other views do
     * nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_login:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login_login:
                submit();
                break;
            case R.id.tv_forget_login:
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
                break;
        }
    }
    /**
     * 登录;
     */
    private void submit() {
        String tel = ed_tel_login.getText().toString().trim();
        String pass = ed_pass_login.getText().toString().trim();
        // Either empty field stops here with the same toast, before any request is sent.
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.makeToastShort("请填写完整");
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtils.makeToastShort("请填写完整");
            return;
        }
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/uc/login.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("phone", tel);
        params.addBodyParameter("password", pass);
        // The login request is not posted directly; it is queued behind the disease-list request.
        getDiseaseThenLogin(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                // 响应中含有token，不输出正文
                LogUtils.e(TAG, "--result-----" + (result == null ? 0 : result.length()));
                try {
                    JSONObject object = new JSONObject(result);
                    // optString yields an empty string for a missing key, so a reply without a
                    // code simply falls through to the toast.
                    String message = object.optString("message");
                    String code = object.optString("code");
                    if (code.equals("0")) {
                        // Each getString below throws if its key is absent. That skips the rest of
                        // this block, including apply, so nothing from an incomplete reply is
                        // saved.
                        JSONObject jsonObject = object.getJSONObject("data");
                        String token = jsonObject.getString("token");
                        String realName = jsonObject.getString("realName");
                        String phone = jsonObject.getString("phone");
                        String sex = jsonObject.getString("sex");
                        String headPic = jsonObject.getString("headPic");
                        String customerService = jsonObject.getString("kefu");
                        String height = jsonObject.getString("height");
                        String weight = jsonObject.getString("weight");
                        String idCard = jsonObject.getString("idCard");
                        String qq = jsonObject.getString("qq");
                        String wchat = jsonObject.getString("wchat");
                        String email = jsonObject.getString("email");
                        String address = jsonObject.getString("address");
                        String id = jsonObject.getString("id");
                        String emergencyContact = jsonObject.getString("emergencyContact");

                        String birthday = jsonObject.getString("birthday");

                        String diseaseCateId = jsonObject.getString("diseaseCateId");

                        String bloodSugarRange = jsonObject.getString("bloodSugarRange");
                        // The range is read as text and parsed again, which works whether the
                        // server sends a nested object or a JSON string. Its low and height keys
                        // are saved as lowBloodSugar and heightBloodSugar.
                        JSONObject object1 = new JSONObject(bloodSugarRange);
                        String low = object1.getString("low");
                        String heightBloodSugar = object1.getString("height");

                        String bloodPressureRange = jsonObject.getString("bloodPressureRange");
                        // The blood pressure range is handled the same way, and its four bounds
                        // are stored under their own key names.
                        JSONObject object2 = new JSONObject(bloodPressureRange);
                        String minLow = object2.getString("minLow");
                        String maxLow = object2.getString("maxLow");
                        String minHeight = object2.getString("minHeight");
                        String maxHeight = object2.getString("maxHeight");

                        SharedPreferences.Editor  edit         = MyApp.loginMessage.edit();
                        edit.putString("token", token);
                        edit.putString("realName", realName);
                        edit.putString("phone", phone);
                        edit.putString("height", height);
                        edit.putString("id", id);

                        edit.putString("weight", weight);
                        edit.putString("headPic", headPic);
                        edit.putString("idCard", idCard);
                        edit.putString("qq", qq);
                        edit.putString("wchat", wchat);
                        edit.putString("email", email);
                        edit.putString("address", address);
                        edit.putString("emergencyContact", emergencyContact);
                        // province and city are read inline, so a missing one also aborts the
                        // save.
                        edit.putString("province", jsonObject.getString("province"));
                        edit.putString("city", jsonObject.getString("city"));

                        edit.putString("kefu", customerService);

                        edit.putString("birthday", birthday);
                        edit.putString("lowBloodSugar", low);
                        edit.putString("heightBloodSugar", heightBloodSugar);
                        edit.putString("minLow", minLow);
                        edit.putString("maxLow", maxLow);
                        edit.putString("minHeight", minHeight);
                        edit.putString("maxHeight", maxHeight);

                        // For a JSON null, org.json returns the text null, hence the extra check.
                        // The id is used as a list index: diseaseCateId 2 picks arrDisease entry
                        // 2, filled from key 2 of the disease reply. If the list never loaded, an
                        // empty name is stored; if the id is absent, earlier disease values in the
                        // preferences stay as they were.
                        if (diseaseCateId != null && !"null".equals(diseaseCateId) && !"".equals(diseaseCateId)) {
                            String disease = arrDisease == null ? "" : arrDisease.get(Integer.parseInt(diseaseCateId));
                            edit.putString("disease", disease);
                            edit.putString("diseaseCateId", diseaseCateId);
                        }
                        // Sex codes 1 and 2 map to the two display labels; any other value is
                        // stored as an empty string.
                        if (sex.equals("1")) edit.putString("sex", "男");
                        else if (sex.equals("2")) edit.putString("sex", "女");
                        else edit.putString("sex", "");
                        // apply writes to disk asynchronously, but the in-memory preferences
                        // already hold the new values when the next screen reads them.
                        edit.apply();
                        // A positive height means the profile was already filled in. For example,
                        // height 170 opens MainActivity, while 0 sends the user to
                        // StartSetOneActivity.
                        if (Float.parseFloat(height) > 0) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }else {
                            startActivity(new Intent(LoginActivity.this, StartSetOneActivity.class));
                        }
                        // finish removes the login screen so that back does not return to it.
                        setClock();
                        finish();
                    }
                    // The toast is shown for success and failure alike, using the server's
                    // message, whenever the reply was handled without a JSON error.
                    ToastUtils.makeToastShort(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "----data-----" + e.toString());
                }
            }
            @Override public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError----" + ex.toString());
                // Network failures get a fixed toast and nothing is saved.
                ToastUtils.makeToastShort("网络连接失败,请稍后再试");
            }
            @Override public void onCancelled(Callback.CancelledException cex) {
            }
            @Override public void onFinished() {
            }
        });
    }
    /**
     * Runs only after a successful login has saved the profile.
     */
    private void setClock() {
        Intent intent = new Intent(this, ClockService.class);
        intent.putExtra("f", "1");
        startService(intent);
    }
    /**
     * Null until a disease reply with code 0 arrives. It then holds the names in key order and is
     * reused by later login attempts in this activity.
     */
    private ArrayList<String> arrDisease;
    /** Loads the disease list, then sends the login, whose reply reads the list (null if it failed). */
    private void getDiseaseThenLogin(final RequestParams loginParams, final Callback.CommonCallback<String> loginCallback) {
        // Uses any token left from an earlier session, or an empty one.
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = new Date().getTime() + "";
        RequestParams params = new RequestParams("https://www.healthapp.example/app/queryCateByName.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("cateName", "DISEASE_CATE");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                LogUtils.e(TAG, "----result----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        // Each code 0 reply replaces the previous list with a fresh one; any other
                        // code leaves the old list, or null, in place.
                        arrDisease = new ArrayList<>();
                        JSONObject data = object.getJSONObject("data");
                        if (data.length() > 0) {
                            // The data object is keyed by position strings, read from 0 up to its
                            // size minus one. For example, data {"0":"A","1":"B"} gives [A, B].
                            for (int i = 0; i < data.length(); i++) {//拿到疾病列表
                                arrDisease.add(data.getString(i + ""));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "----onError----" + ex.toString());
            }
            @Override public void onCancelled(Callback.CancelledException cex) {
            }
            @Override public void onFinished() {
                // onFinished runs after success, error or cancellation. So the login is posted
                // once whatever happened to the disease request, and always after arrDisease has
                // been updated.
                x.http().post(loginParams, loginCallback);
            }
        });
    }
}
