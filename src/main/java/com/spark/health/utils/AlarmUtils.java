/*
 * Schedules and cancels one daily medication alarm per record id. Both set methods build today's
 * hour:minute with seconds zeroed, move it to a future day, and pass it to start, which registers
 * a broadcast to AlarmReceiver keyed by the id.
 */
package com.spark.health.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.spark.health.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * 服药提醒闹钟, id 为服药记录 id
 */
public class AlarmUtils {

    /**
     * 下一个 hour:minute (今天未到则今天, 否则明天) 响铃, repeat 为每天重复
     */
    public static void setAlarm(Context context, int id, int hour, int minute, boolean repeat) {
        Calendar c = getTime(hour, minute);
        // Example: at 09:00 a request for 08:30 gives today 08:30, which has passed, so it becomes
        // tomorrow 08:30; a request for exactly 09:00 also moves to tomorrow.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        start(context, id, c.getTimeInMillis(), repeat);
    }

    /**
     * 今天的时间已过, 从明天的 hour:minute 开始
     */
    public static void setAlarmTwo(Context context, int id, int hour, int minute, boolean repeat) {
        Calendar c = getTime(hour, minute);
        c.add(Calendar.DAY_OF_MONTH, 1);
        start(context, id, c.getTimeInMillis(), repeat);
    }

    public static void stopAlarm(Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(context, id));
    }

    private static Calendar getTime(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static void start(Context context, int id, long triggerAt, boolean repeat) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent(context, id);
        if (repeat) {
            // Repeats every INTERVAL_DAY from the first trigger; RTC_WAKEUP wakes the device at
            // wall-clock time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        }
    }

    /**
     * The request code is the record id, so setting the same id again replaces its alarm and
     * stopAlarm can match it; two records with equal ids share one alarm.
     */
    private static PendingIntent getPendingIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
