/*
 * Resets a forgotten password by phone number: the user first asks for an SMS code, then submits
 * that code with the new password entered twice. Sending the code starts a countdown of 60
 * one-second ticks on a Handler, and this activity is that Handler's callback. The shared TIME
 * field is both the countdown counter and the way the network callbacks end the countdown early.
 * Submitting shows a loading dialog while the request runs and closes the screen when the server
 * answers with code "0".
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 忘记密码
 */

public class ForgetActivity extends BaseStartActivity implements View.OnClickListener, Handler.Callback {
    private static final String TAG = ForgetActivity.class.getSimpleName();
    private EditText ed_tel_forget;
    private EditText ed_sms_forget;
    private EditText ed_passOne_forget;
    private EditText ed_passTwo_forget;
    private Button tv_register_forget;
    private Button bu_sendSMS_forget;
    /**
     * Created in onCreate after initView; no click can reach sendSMS before then, because user
     * input only arrives after onCreate returns.
     */
    private Handler handler;
    /**
     * Seconds left on the resend button. The countdown shows this value and then decrements it; 60
     * means idle, and any value of 0 or below makes the next tick restore the button and reset it
     * to 60.
     */
    private int TIME = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initView();
        handler = new Handler(this);
    }


    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initView are routed here.
        switch (v.getId()) {
            case R.id.bu_sendSMS_forget:
                sendSMS();
                break;
            case R.id.tv_register_forget:
                submit();
                break;
        }
    }

    private void initView() {
        //手机号码
        ed_tel_forget = (EditText) findViewById(R.id.ed_tel_forget);
        //验证码
        ed_sms_forget = (EditText) findViewById(R.id.ed_sms_forget);
        //密码
        ed_passOne_forget = (EditText) findViewById(R.id.ed_passOne_forget);
        //再次输入密码
        ed_passTwo_forget = (EditText) findViewById(R.id.ed_passTwo_forget);
        //提交按钮
        tv_register_forget = (Button) findViewById(R.id.tv_register_forget);
        //获取验证码
        bu_sendSMS_forget = (Button) findViewById(R.id.bu_sendSMS_forget);


        tv_register_forget.setOnClickListener(this);
        bu_sendSMS_forget.setOnClickListener(this);
    }

    /**
     * 发送验证码
     */

    private void sendSMS() {
        String tel = ed_tel_forget.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.makeToastShort("手机号不能为空");
        } else {
            // The countdown starts before the request is sent, so the first tick locks the button
            // without waiting for the server.
            handler.sendEmptyMessage(0);
            // Current time in milliseconds since the epoch, sent as text with each request.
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
                        // The server reports success as the string "0" in code. optString returns
                        // an empty string for a missing key, so such a reply counts as a failure
                        // rather than throwing.
                        if (code.equals("0")) {
                            ToastUtils.makeToastShort("发送成功");
                        } else {
                            ToastUtils.makeToastShort(message);
                            // Setting TIME to -1 makes the next pending tick take the reset
                            // branch, so the button comes back within about a second instead of
                            // after the full minute.
                            TIME = -1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON is shown as a network failure and also ends the
                        // countdown.
                        ToastUtils.makeToastShort("网络连接失败,请稍后再试");
                        TIME = -1;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.e(TAG, "---onError----" + ex.toString());
                    ToastUtils.makeToastShort("网络连接失败,请稍后再试");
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
     * 提交新密码
     */

    private void submit() {

        String sms = ed_sms_forget.getText().toString().trim();
        String tel = ed_tel_forget.getText().toString().trim();
        String passOne = ed_passOne_forget.getText().toString().trim();
        String passTwo = ed_passTwo_forget.getText().toString().trim();
        // All four fields must be non-empty after trimming. Whether the two passwords match is not
        // checked here; both are sent to the server.
        if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(sms) || TextUtils.isEmpty(passOne) || TextUtils.isEmpty(passTwo)) {
            ToastUtils.makeToastShort("请填写完整");
        } else {
            // The dialog is closed in onFinished below, which xUtils calls once the request has
            // ended, whether it succeeded, failed or was cancelled.
            LoadingDialogUtils.showProgress(this, "正在加载,请稍后~");
            String timestamp = new Date().getTime() + "";
            String url = "https://www.health-app.example/app/uc/updateUserPass.do";
            RequestParams params = new RequestParams(url);
            params.addHeader("X-Requested-With", "XMLHttpRequest");
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("phone", tel);
            params.addBodyParameter("password", passOne);
            params.addBodyParameter("repassword", passTwo);
            params.addBodyParameter("sncode", sms);
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(TAG, "--result----register------" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        String message = object.optString("message");
                        String code = object.optString("code");
                        // On code "0" the activity finishes and two toasts follow, the fixed text
                        // first and then the server's message; any other code shows only the
                        // server's message.
                        if (code.equals("0")) {
                            finish();
                            ToastUtils.makeToastShort("修改成功,请重新登录");
                        }
                        ToastUtils.makeToastShort(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "----data-----" + e.toString());
                        ToastUtils.makeToastShort("网络连接失败,请稍后再试");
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
        switch (msg.what) {
            case 0:
                // Tracing from 60: this tick shows 60s and schedules the next one. Later ticks
                // show 59s down to 1s. The tick one second after 1s finds TIME at 0, re-enables
                // the button and sets TIME back to 60, about 60 seconds after the tap.
                if (TIME > 0) {
                    bu_sendSMS_forget.setBackground(getResources().getDrawable(R.drawable.write_height_off_shape));
                    bu_sendSMS_forget.setEnabled(false);
                    bu_sendSMS_forget.setText("重新获取" + TIME + "s");
                    TIME--;
                    // Each tick posts the next one a second later, which keeps the countdown going
                    // until the else branch stops posting.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    bu_sendSMS_forget.setBackground(getResources().getDrawable(R.drawable.write_height_shape));
                    bu_sendSMS_forget.setEnabled(true);
                    bu_sendSMS_forget.setText("获取验证码");
                    TIME = 60;
                }
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
