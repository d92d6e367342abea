/*
 * Lets a logged-in user change their password. onClick reads three trimmed fields and checks that
 * all are non-empty and that the new and confirm entries match. It then posts the old and new
 * password, with the phone and token stored in MyApp.loginMessage. The JSON reply's code "0"
 * closes the screen, and the reply's message is shown as a toast whenever the reply parses. The
 * same click handler also serves the title bar's back button, which initView registers through
 * setRbBack.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_change_pass_old;
    private EditText ed_change_pass_new;
    private EditText ed_change_pass_confirm;
    private Button btn_change_pass_yes;
    private static final String TAG = ChangePassActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_change_password);
        titleBar.setTvTitle("修改密码");
        // Passing this activity as the listener routes the title bar's back button into onClick,
        // where the id rb_back_titleBar ends the screen.
        titleBar.setRbBack(this);
        ed_change_pass_old = (EditText) findViewById(R.id.ed_change_pass_old);
        ed_change_pass_new = (EditText) findViewById(R.id.ed_change_pass_new);
        ed_change_pass_confirm = (EditText) findViewById(R.id.ed_change_pass_confirm);
        btn_change_pass_yes = (Button) findViewById(R.id.btn_change_pass_yes);

        btn_change_pass_yes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.btn_change_pass_yes:
                // Trimming means input made only of spaces counts as empty and fails the check
                // below.
                String oldWord = ed_change_pass_old.getText().toString().trim();
                String newWord = ed_change_pass_new.getText().toString().trim();
                String passWord = ed_change_pass_confirm.getText().toString().trim();
                if (!TextUtils.isEmpty(oldWord) && !TextUtils.isEmpty(newWord) && !TextUtils.isEmpty(passWord)) {
                    // Reached only when all three fields are filled; if new and confirm differ, a
                    // toast is shown and nothing is sent.
                    if (newWord.equals(passWord)) {
                        // 修改密码
                        String token = MyApp.loginMessage.getString("token", "");
                        // Token and phone both default to an empty string when the login store
                        // lacks them, and the request is still built and sent with those values.
                        String phone = MyApp.loginMessage.getString("phone", "");
                        String timestamp = "" + new Date().getTime();
                        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/updatePass.do");
                        params.addHeader("X-Requested-With", "XMLHttpRequest");
                        params.addHeader("token", token);
                        params.addBodyParameter("timestamp", timestamp);
                        params.addBodyParameter("phone", phone);
                        params.addBodyParameter("oldPass", oldWord);
                        // The confirm field is sent as the new password; it equals newWord here
                        // because of the equality check above.
                        params.addBodyParameter("passWord", passWord);
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.e(TAG, "---result---" + result);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // getString throws JSONException if message or code is
                                    // missing; the catch below only prints the trace, so no toast
                                    // appears and the screen stays open.
                                    String message = object.getString("message");
                                    String code = object.getString("code");
                                    // Code is compared as a string; on "0" the screen finishes,
                                    // but the toast after this still shows because finish does not
                                    // return from this method.
                                    if (code.equals("0")) {
                                        finish();
                                    }
                                    ToastUtils.makeToastShort(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Network failures are only logged; no toast appears and the
                                // screen stays open for another try.
                                LogUtils.e(TAG, "---onError----" + ex.toString());
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        ToastUtils.makeToastShort("两次填写的密码不一致");
                    }
                } else {
                    ToastUtils.makeToastShort("请填写完整信息");
                }
                break;
        }
    }
}
