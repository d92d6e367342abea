/*
 * Shows short or long toasts through the application Context MyApp.context, so callers need no
 * Activity reference.
 */
package com.spark.health.utils;

import android.widget.Toast;

import com.spark.health.MyApp;

/**
 * 吐司 (使用应用的 Context)
 */
public class ToastUtils {

    public static void makeToastShort(String msg) {
        Toast.makeText(MyApp.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void makeToastLong(String msg) {
        Toast.makeText(MyApp.context, msg, Toast.LENGTH_LONG).show();
    }
}
