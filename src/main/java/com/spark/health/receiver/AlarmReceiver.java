/*
 * Turns each fired medication alarm broadcast into a launch of ClockActivity.
 */
package com.spark.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.spark.health.activity.ClockActivity;

/**
 * 服药闹钟到时, 打开提醒页面
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent clock = new Intent(context, ClockActivity.class);
        // A receiver's Context is not an Activity, so starting an activity from it needs a new
        // task.
        clock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(clock);
    }
}
