/*
 * Shows the phone's model name from Build.MODEL under a title bar whose back button closes the
 * screen. initView must run before initData, because initData writes into the text view that
 * initView looks up.
 */
package com.spark.health.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.view.TitleBar;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = MyDeviceActivity.class.getSimpleName();

    private TextView myDevice;

    private String model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);

        initView();
        initData();
    }

    private void initData() {
        // The model string comes from the system build properties, not from the server.
        model = Build.MODEL;

        myDevice.setText(model);
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_device_my);
        titleBar.setTvTitle("我的设备");
        titleBar.setRbBack(this);

        myDevice = (TextView) findViewById(R.id.tv_device_my);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rb_back_titleBar:
                finish();
                break;
        }
    }
}
