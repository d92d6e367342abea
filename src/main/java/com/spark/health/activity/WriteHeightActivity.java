/*
 * Form that posts a height and weight for the given bizType and shows the returned description and
 * BMI. One button toggles between two modes through flag: in submit mode it validates and posts
 * the values, and after a code "0" reply it shows the result, stores both values in loginMessage
 * and switches to reset mode; in reset mode it clears the inputs and returns to submit mode. The
 * title bar's record button opens WriteHeightRecordActivity with the same bizType.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * des:身高体重测评
 */
public class WriteHeightActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WriteHeightActivity.class.getSimpleName();
    private TextView tv_body_height_write;
    private TextView tv_weight_write;
    private EditText ettxt_height_my;
    private EditText ettxt_weight_my;
    private Button btn_shape_yes;
    private String height;
    private String weight;
    /**
     * Taken from the launching intent and passed both to the server and to the record screen.
     */
    private String bizType;
    /**
     * False means the button submits; true means a result is shown and the next tap clears the
     * form.
     */
    private boolean flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_height);
        bizType = getIntent().getStringExtra("bizType");
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_height_write);
        titleBar.setTvTitle("身高体重");
        titleBar.setRbBack(this);
        // The right-hand title button opens the record list.
        titleBar.setRbMessage(0, this, "记录");

        tv_body_height_write = (TextView) findViewById(R.id.tv_body_height_write);
        tv_weight_write = (TextView) findViewById(R.id.tv_weight_write);

        ettxt_height_my = (EditText) findViewById(R.id.ettxt_height_my);
        ettxt_weight_my = (EditText) findViewById(R.id.ettxt_weight_my);
        btn_shape_yes = (Button) findViewById(R.id.btn_shape_yes);
        btn_shape_yes.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Token and timestamp are built on every click, though only the submit branch uses them.
        String token = MyApp.loginMessage.getString("token","");
        String timestamp=new Date().getTime()+"";
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
            case R.id.rb_message_titleBar:
                Intent intent = new Intent(this, WriteHeightRecordActivity.class);
                intent.putExtra("bizType",bizType);
                startActivity(intent);
                break;
            case R.id.btn_shape_yes:
                if (!flag){
                    // Trimmed first, so input of only spaces counts as empty and triggers the
                    // incomplete-form toast.
                    height = ettxt_height_my.getText().toString().trim();
                    weight = ettxt_weight_my.getText().toString().trim();
                    if (!TextUtils.isEmpty(height)&&!TextUtils.isEmpty(weight)){
                        JSONObject json=new JSONObject();
                        try {
                            // Both values are sent as strings, for example
                            // {"height":"170","weight":"60"}, with no numeric check here.
                            json.put("height",height);
                            json.put("weight",weight);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        RequestParams params=new RequestParams("https://www.service.example/app/uc/updateMemberRecord.do");
                        params.addHeader("X-Requested-With", "XMLHttpRequest");
                        params.addHeader("token",token);
                        params.addBodyParameter("timestamp", timestamp);
                        params.addBodyParameter("bizType", bizType);
                        params.addBodyParameter("details", json.toString());
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.e(TAG,"----result-----"+result);
                                try {
                                    JSONObject object=new JSONObject(result);
                                    // getString throws if message is missing, which skips every
                                    // branch below and only prints the exception.
                                    String message = object.getString("message");
                                    // optString returns "" when code is absent, so the equals
                                    // check below cannot throw.
                                    String code = object.optString("code");
                                    if (code.equals("0")){
                                        // Stored only after a code "0" reply, so failed
                                        // submissions leave the saved values unchanged.
                                        MyApp.loginMessage.edit().putString("height",height).apply();
                                        MyApp.loginMessage.edit().putString("weight",weight).apply();
                                        // data and its bmi field are required; if either is
                                        // missing the JSONException skips the display and mode
                                        // change.
                                        JSONObject data = object.getJSONObject("data");
                                        String desc = data.optString("desc");
                                        String bmi = data.getString("bmi");
                                        tv_body_height_write.setText(desc);
                                        // Parsing to Float normalises the text, so "22.50" is
                                        // shown as "BMI:22.5".
                                        Float bmiValue = Float.parseFloat(bmi);
                                        tv_weight_write.setText("BMI:"+bmiValue);
                                        ToastUtils.makeToastShort("测评成功");
                                        btn_shape_yes.setText("重新测试");
                                        // Switches to reset mode only after a successful result is
                                        // displayed.
                                        flag=true;
                                    }else if (object.getString("code").equals("4101")||object.getString("code").equals("4102")){
                                        ToastUtils.makeToastShort("账号过期，请重新登录");
                                    }else {
                                        ToastUtils.makeToastShort(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtils.e(TAG,"---onError----"+ex.toString());
                                ToastUtils.makeToastShort("网络连接失败,请稍后再试");
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }else {
                        ToastUtils.makeToastShort("请填写完整信息");
                    }
                }else {
                    // Reset clears only the inputs and button text; the last description and BMI
                    // stay on screen.
                    ettxt_height_my.setText("");
                    ettxt_weight_my.setText("");
                    btn_shape_yes.setText("确认");
                    flag=false;
                }
                break;
        }
    }
}
