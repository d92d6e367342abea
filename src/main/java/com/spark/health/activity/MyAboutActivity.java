/*
 * Shows the app name from resources and the version name from AppUtils under a titled bar whose
 * back button closes the screen.
 */
package com.spark.health.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.spark.health.R;
import com.spark.health.base.BaseActivity;
import com.spark.health.version.AppUtils;
import com.spark.health.view.TitleBar;

/**
 * 关于我们: the app's name and version.
 */
public class MyAboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_about);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar_about_my);
        titleBar.setTvTitle("关于我们");
        titleBar.setRbBack(this);
        ((TextView) findViewById(R.id.tv_name_about_my)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_version_about_my)).setText("版本:" + AppUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view wired to this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.rb_back_titleBar:
                finish();
                break;
        }
    }
}
