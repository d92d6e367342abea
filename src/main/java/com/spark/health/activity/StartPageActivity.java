/*
 * Entry screen. When the "guided" flag is "1", it routes at once without showing a layout.
 * Otherwise it shows the three guide images in a pager, and its button saves the flag before
 * routing. route picks login, first set-up or the main screen from the stored token and height,
 * then finishes this activity.
 */
package com.spark.health.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.spark.health.MyApp;
import com.spark.health.R;
import com.spark.health.adapter.HistoryVpAda;
import com.spark.health.base.BaseStartActivity;
import com.spark.health.fragment.StartPageFrg;

import java.util.ArrayList;

/**
 * 启动页: the guide pages on first run, then routes to login, first set-up or the main tabs.
 */
public class StartPageActivity extends BaseStartActivity implements View.OnClickListener {
    private static final int[] IMG_IDS = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("1".equals(MyApp.flagMessage.getString("guided", ""))) {
            route();
            // Returning before setContentView means the guide layout is never built on later
            // launches.
            return;
        }
        setContentView(R.layout.activity_start_page);
        initView();
    }

    private void initView() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int imgId : IMG_IDS) {
            StartPageFrg fragment = new StartPageFrg();
            Bundle bundle = new Bundle();
            bundle.putInt("imgId", imgId);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        ViewPager vp_start_page = findViewById(R.id.vp_start_page);
        vp_start_page.setAdapter(new HistoryVpAda(getSupportFragmentManager(), fragments));
        findViewById(R.id.bu_start_page).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is written before leaving, so the guide shows only until the button is first
        // pressed.
        MyApp.flagMessage.edit().putString("guided", "1").apply();
        route();
    }

    /**
     * No token: login. Logged in without a height (as LoginActivity decides): first set-up.
     */
    private void route() {
        String token = MyApp.loginMessage.getString("token", "");
        Class<?> next;
        if (TextUtils.isEmpty(token)) {
            next = LoginActivity.class;
        } else if (Float.parseFloat(MyApp.loginMessage.getString("height", "0")) <= 0) {
            next = StartSetOneActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finishing removes this screen, so pressing back from the next one does not return here.
        finish();
    }
}
