/*
 * Registration screen with phone, SMS code and two password fields. sendSMS asks the server for a
 * code and starts a countdown on its button; handleMessage drives that countdown by re-posting
 * message 0 every second. TIME is shared between the countdown and the request callbacks, which
 * set it to -1 to end it early on failure. submit posts all four fields, and on code "0" saves the
 * phone number and closes the screen.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseStartActivity;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册
 */

public class RegisterActivity extends BaseStartActivity implements View.OnClickListener, Handler.Callback {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private EditText ed_tel_register;
    private EditText ed_sms_register;
    private EditText ed_passOne_register;
    private EditText ed_passTwo_register;
    private Button tv_register_register;
    private Button bu_sendSMS_register;
    /**
     * Built with this activity as its callback, so every message, including the delayed countdown
     * ticks, arrives in handleMessage on the main thread.
     */
    private Handler handler;
    /**
     * Seconds left in the resend countdown, as in ForgetActivity.
     */
    private int TIME = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // The handler is created after the listeners are attached, but no click can arrive before
        // onCreate returns, so it exists by the time sendSMS uses it.
        handler = new Handler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bu_sendSMS_register:
                sendSMS();
                break;
            case R.id.tv_register_register:
                submit();
                break;
        }
    }

    private void initView() {
        //手机号码
        ed_tel_register = (EditText) findViewById(R.id.ed_tel_register);
        //验证码
        ed_sms_register = (EditText) findViewById(R.id.ed_sms_register);
        //密码
        ed_passOne_register = (EditText) findViewById(R.id.ed_passOne_register);
        //再次输入密码
        ed_passTwo_register = (EditText) findViewById(R.id.ed_passTwo_register);
        //注册按钮
        tv_register_register = (Button) findViewById(R.id.tv_register_register);
        //获取验证码
        bu_sendSMS_register = (Button) findViewById(R.id.bu_sendSMS_register);

        tv_register_register.setOnClickListener(this);
        bu_sendSMS_register.setOnClickListener(this);
    }

    /**
     * 发送验证码
     */

    private void sendSMS() {
        String tel = ed_tel_register.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.makeToastShort("手机号不能为空");
        } else {
            // The countdown starts right away, before any reply, so the button is disabled at once
            // and repeated taps can't send several requests.
            handler.sendEmptyMessage(0);
            // Milliseconds since the epoch, sent as a decimal string.
            String timestamp = new Date().getTime() + "";
            String url = "https://www.health-app.example/app/uc/yzcode/reg.do";
            RequestParams params = new RequestParams(url);
            params.addHeader("X-Requested-With", "XMLHttpRequest");
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("phone", tel);
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "--result--sms---" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.optString("message");
                        String code = object.optString("code");
                        // optString returns "" for a missing key, so a reply without "code" is
                        // treated as a failure instead of throwing; JSONException arises only when
                        // the body is not JSON at all.
                        if (code.equals("0")) {
                            ToastUtils.makeToastShort("发送成功");
                        } else {
                            ToastUtils.makeToastShort(message);
                            // Ends the countdown at the next tick.
                            TIME = -1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(TAG, "---onError----" + ex.toString());
                    ToastUtils.makeToastShort("网络连接失败,请稍后再试");
                    // A failed request cuts the countdown short in the same way as a server-side
                    // refusal, so the button comes back on the next tick.
                    TIME = -1;
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    /**
     * 提交注册
     */

    private void submit() {
        String sms = ed_sms_register.getText().toString().trim();
        final String tel = ed_tel_register.getText().toString().trim();
        String passOne = ed_passOne_register.getText().toString().trim();
        String passTwo = ed_passTwo_register.getText().toString().trim();
        // The server compares password and repassword.
        if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(sms) || TextUtils.isEmpty(passOne) || TextUtils.isEmpty(passTwo)) {
            ToastUtils.makeToastShort("请填写完整");
        } else {
            // The dialog is dismissed in onFinished, which runs after success, error or
            // cancellation.
            LoadingDialogUtils.showProgress(this, "正在加载,请稍后~");
            String timestamp = new Date().getTime() + "";
            String url = "https://www.health-app.example/app/uc/register.do";
            RequestParams params = new RequestParams(url);
            params.addHeader("X-Requested-With", "XMLHttpRequest");
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("phone", tel);
            params.addBodyParameter("password", passOne);
            params.addBodyParameter("repassword", passTwo);
            // The server receives the SMS verification code under "sncode".
            params.addBodyParameter("sncode", sms);
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "--result----register------" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.optString("message");
                        String code = object.optString("code");
                        // The login screen fills its phone field from this key.
                        if (code.equals("0")) {
                            // apply writes the phone number in the background, so finish does not
                            // wait for it.
                            MyApp.loginMessage.edit().putString("phone", tel).apply();
                            finish();
                        }
                        // The server's message is shown whether or not registration succeeded.
                        ToastUtils.makeToastShort(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "----data-----" + e.toString());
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

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only one ever sent, by sendSMS and by the countdown itself.
        switch (msg.what) {
            case 0:
                // Trace: the first tick with TIME 60 shows "重新获取60s", drops TIME to 59 and
                // schedules the next tick in 1000 ms. At TIME 1 it shows "1s" and drops to 0, and
                // the next tick takes the else branch. If a callback has set TIME to -1, the next
                // tick also takes the else branch and restores the button.
                if (TIME > 0) {
                    // The greyed background goes with the disabled state; the else branch puts the
                    // normal one back.
                    bu_sendSMS_register.setBackground(getResources().getDrawable(R.drawable.write_height_off_shape));
                    bu_sendSMS_register.setEnabled(false);
                    bu_sendSMS_register.setText("重新获取" + TIME + "s");
                    TIME--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    bu_sendSMS_register.setBackground(getResources().getDrawable(R.drawable.write_height_shape));
                    bu_sendSMS_register.setEnabled(true);
                    bu_sendSMS_register.setText("获取验证码");
                    // Resetting to 60 lets the next request start a full countdown again.
                    TIME = 60;
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler like this one.
        return false;
    }
}
