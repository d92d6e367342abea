/*
 * Shows the user's QR code image fetched from the server, with a title-bar button that reloads it.
 * onCreate sets up the title bar and image view, then calls initData with type 1. The refresh
 * button calls initData with type 2, which adds a "state" field to the same request. A successful
 * reply supplies a path that the xUtils image loader binds into the image view.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

public class MyCodeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = MyCodeActivity.class.getSimpleName();

    private TitleBar titlebar_data_my;

    private ImageView img_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);

        initView();
        initData(1);
    }

    /**
     * Type 1 sends only the timestamp; type 2, used by refresh, also sends state=2. Any other
     * value behaves like 1.
     */
    private void initData(int type) {

        LoadingDialogUtils.showProgress(this, "正在加载,请稍后~");
        // Current time in milliseconds since the epoch, sent as decimal text.
        String timestamp = new Date().getTime()+"";
        RequestParams params = new RequestParams("https://www.health-app.example/app/uc/myQRCode.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        // The token comes from MyApp.loginMessage; if none is saved, an empty token is sent.
        params.addHeader("token", MyApp.loginMessage.getString("token", ""));
        params.addBodyParameter("timestamp", timestamp);
        if (type == 2){
            params.addBodyParameter("state", "2");
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "--result-----" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any code other than "0" leaves the image as it was and shows nothing to the
                    // user.
                    if (object.optString("code").equals("0")) {

                        String message = object.optString("message");
                        // The server's message is a path joined to this host. For example, a
                        // message of "/qr/a.png" loads the image from that path on the host.
                        x.image().bind(img_code, "http://www.health-app.example" + message);

                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON gets the same network-error toast as a failed
                    // request.
                    e.printStackTrace();
                    ToastUtils.makeToastShort("数据加载失败,请查看网络");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---onError----" + ex.toString());
                ToastUtils.makeToastShort("数据加载失败,请查看网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadingDialogUtils.dismiss();
            }
        });

    }

    private void initView() {


        titlebar_data_my = (TitleBar) findViewById(R.id.titlebar_code_my);

        titlebar_data_my.setRbBack(this);
        titlebar_data_my.setTvTitle("我的二维码");
        // The right-hand title-bar button labelled "刷新" calls back into onClick, which reloads
        // with type 2.
        titlebar_data_my.setRbMessage(0, this, "刷新");

        img_code = (ImageView) findViewById(R.id.img_code);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:

                initData(2);
                break;
        }
    }
}
