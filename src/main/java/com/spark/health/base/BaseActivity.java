/*
 * Keeps a static list of every live subclass instance, adding each in onCreate and removing it in
 * onDestroy, so finishAllActivity can finish all of them at once.
 */
package com.spark.health.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后页面的基类, 记录打开的页面以便一次全部关闭
 */
public class BaseActivity extends AppCompatActivity {

    private static final List<BaseActivity> activities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    /**
     * 关闭所有登录后的页面 (退出应用或退出登录)
     */
    protected void finishAllActivity() {
        // Iterates over a copy so that the shared list may change while the activities are being
        // finished.
        for (BaseActivity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
