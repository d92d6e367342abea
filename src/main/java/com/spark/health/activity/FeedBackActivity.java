/*
 * Collects free-text feedback and posts it to the server with the stored login token and a
 * millisecond timestamp. The back button and the submit button both report to onClick. Blank input
 * stops there with a toast; otherwise send shows a loading dialog, and onFinished dismisses it. A
 * reply with code "0" closes the screen, and the server's message is shown as a toast in either
 * case.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.utils.LoadingDialogUtils;
import com.spark.health.utils.LogUtils;
import com.spark.health.utils.ToastUtils;
import com.spark.health.view.TitleBar;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈: sends the typed text to the server.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FeedBackActivity.class.getSimpleName();
    /**
     * The feedback text box; it is read only when submit is tapped, so whatever is typed up to
     * that moment is sent.
     */
    private EditText edt_feed_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_feed_back);
        titleBar.setTvTitle("意见反馈");
        // Registers this activity as the title bar's back listener, which is why onClick handles
        // rb_back_titleBar.
        titleBar.setRbBack(this);
        edt_feed_back = (EditText) findViewById(R.id.edt_feed_back);
        findViewById(R.id.btn_feed_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.btn_feed_back:
                // Trimming makes whitespace-only input count as empty: "   " becomes "",
                // TextUtils.isEmpty returns true, and the toast shows instead of a request.
                String content = edt_feed_back.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.makeToastShort("请填写反馈内容");
                } else {
                    send(content);
                }
                break;
        }
    }

    private void send(String content) {
        // Only onFinished dismisses this dialog, and xUtils calls onFinished after success, error
        // or cancellation alike.
        LoadingDialogUtils.showProgress(this, "正在提交~");
        // An empty string stands in when no token has been saved; it is sent as the "token" header
        // either way.
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = "" + new Date().getTime();
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/feedback.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("content", content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "---result---" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException when "message" is absent, so such a reply
                    // ends in the catch block with no toast and the screen stays open.
                    String message = object.getString("message");
                    // Only code "0" closes the screen; any other code keeps the typed text so the
                    // user can edit and resend.
                    if (object.getString("code").equals("0")) {
                        finish();
                    }
                    ToastUtils.makeToastShort(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError----" + ex.toString());
                // A network-level failure keeps the screen and its text; only the toast tells the
                // user.
                ToastUtils.makeToastShort("提交失败,请查看网络");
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
