/*
 * Forwards error messages unchanged to android.util.Log.e under the caller's tag.
 */
package com.spark.health.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
