/*
 * Re-registers medication reminder alarms from the server's current record list. A start whose
 * extra "f" is "1" posts an authenticated request; a "0" response sends each record through
 * setAlarm, which chooses today or tomorrow as the first trigger and hands it to AlarmUtils, and
 * onFinished then stops this start.
 */
package com.spark.health.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.spark.health.MyApp;
import com.spark.health.model.Name_Items;
import com.spark.health.model.Remedy_Json;
import com.spark.health.utils.AlarmUtils;
import com.spark.health.utils.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录后 (f=1) 按当前用药记录重新设置服药闹钟, 完成后自行停止
 */
public class ClockService extends Service {

    private static final String TAG = ClockService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The constant-first equals keeps a missing "f" extra from throwing; any other value ends
        // this start at once.
        if ("1".equals(intent.getStringExtra("f"))) {
            setClock(startId);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void setClock(final int startId) {
        String token = MyApp.loginMessage.getString("token", "");
        String timestamp = "" + new Date().getTime();
        RequestParams params = new RequestParams("https://www.remedy-service.example/app/uc/queryMbMedicinesRecord.do");
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addHeader("token", token);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("state", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Remedy_Json remedy_json = new Gson().fromJson(result, Remedy_Json.class);
                // Alarms change only on code "0" with data; any other response leaves the existing
                // alarms in place.
                if ("0".equals(remedy_json.getCode()) && remedy_json.getData() != null) {
                    List<Name_Items> items = remedy_json.getData().getItems();
                    if (items != null) {
                        for (Name_Items item : items) {
                            setAlarm(item);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "---ex----" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs however the request ends; stopSelf(startId) has no effect if a newer start
                // arrived meanwhile.
                stopSelf(startId);
            }
        });
    }

    //与添加用药时相同: 今天的服药时间已过则从明天开始
    private void setAlarm(Name_Items item) {
        // Expects reminder_time as "H:m" and a numeric id; other forms throw. Example: "20:00" at
        // 09:00 is before today 20:00:10, so setAlarm schedules today; at 21:00 setAlarmTwo starts
        // from tomorrow 20:00.
        String[] op = item.getReminder_time().split(":");
        int hour = Integer.parseInt(op[0]);
        int minute = Integer.parseInt(op[1]);
        int id = Integer.parseInt(item.getId());
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 10);
        if (new Date().getTime() > c.getTimeInMillis()) {
            AlarmUtils.setAlarmTwo(getApplicationContext(), id, hour, minute, true);
        } else {
            AlarmUtils.setAlarm(getApplicationContext(), id, hour, minute, true);
        }
    }
}
