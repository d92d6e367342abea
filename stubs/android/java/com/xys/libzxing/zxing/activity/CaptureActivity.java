// Stand-in for the libzxing camera scanner (served by no registry): the code a camera would read
// is typed in, posted with xUtils to the "url" extra (header "token", param "code"), and the
// server's message is shown; code "0" closes the screen.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CaptureActivity extends Activity implements View.OnClickListener {
    private EditText edt_code;
    private Button btn_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        edt_code = new EditText(this);
        edt_code.setHint("请输入二维码内容");
        edt_code.setSingleLine(true);
        btn_ok = new Button(this);
        btn_ok.setText("确定");
        btn_ok.setOnClickListener(this);
        layout.addView(edt_code, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(btn_ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * The library's scanner reads the code with the camera and hands it back through setResult;
     * this one posts the code itself and never sets a result, so a caller waiting in
     * onActivityResult gets RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        String code = edt_code.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
            return;
        }
        btn_ok.setEnabled(false);
        RequestParams params = new RequestParams(getIntent().getStringExtra("url"));
        params.addHeader("token", getIntent().getStringExtra("token"));
        params.addBodyParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Toast.makeText(CaptureActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    if ("0".equals(jsonObject.optString("code"))) {
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(CaptureActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CaptureActivity.this, "网络连接失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                btn_ok.setEnabled(true);
            }
        });
    }
}
