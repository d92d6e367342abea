/*
 * Checks the rules that the screens rely on in the date, version, adapter and alarm helpers. It
 * covers date string and timestamp conversions in both directions, a version compare done segment
 * by segment, an adapter that works on the caller's own list, and daily alarms that are set and
 * cancelled by request code.
 */
package com.spark.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.spark.health.base.BaseAdapterEnhance;
import com.spark.health.utils.AlarmUtils;
import com.spark.health.utils.DateUtil;
import com.spark.health.version.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The rules in the base and util classes that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void dateConversionsRoundTrip() throws Exception {
        // Unpadded month, day, hour and minute are accepted, and the output comes back zero-padded
        // with seconds.
        long millis = DateUtil.getTimeUnix("2018-5-3 9:5");
        assertEquals("2018-05-03 09:05:00", DateUtil.getDate(millis));
        assertEquals("2018-05-03 09:05:00", DateUtil.getTimesDate(String.valueOf(millis)));
        assertEquals(millis, DateUtil.getTimeUnixs("2018-5-3 09:05:00"));
        long seconds = DateUtil.getTimeUnixsNo("2018-5-3");
        // getTimeUnixsNo returns seconds at midnight of the day: 9:05 is (9×60+5)×60 = 32700
        // seconds after midnight, so it is that much below millis/1000.
        assertEquals(millis / 1000 - (9 * 60 + 5) * 60, seconds);
        assertEquals("2018-05-03", DateUtil.getTimeDateNo(String.valueOf(seconds)));
    }

    @Test
    public void compareVersionIsNumericPerSegment() {
        // Segments compare as numbers, so 10 beats 9. Missing segments count as zero, which makes
        // "1.0" equal to "1.0.0" but smaller than "1.0.1".
        assertEquals(1, AppUtils.compareVersion("1.10", "1.9"));
        assertEquals(-1, AppUtils.compareVersion("1.0", "1.0.1"));
        assertEquals(0, AppUtils.compareVersion("1.0", "1.0.0"));
        assertEquals("1.0", AppUtils.getVersionName(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void adapterWorksOnTheCallersList() {
        // A null initial list gives a count of 0, not an error.
        BaseAdapterEnhance<String> adapter = new BaseAdapterEnhance<String>(RuntimeEnvironment.getApplication(),
                R.layout.my_frg_item, null) {
            @Override
            public void bindData(int position, ViewHolder holder, String item) {
            }
        };
        assertEquals(0, adapter.getCount());
        adapter.addDataRes(Arrays.asList("a"));
        assertEquals(1, adapter.getCount());
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // updateRes adopts the caller's list itself, so the later remove and add change that same
        // list.
        adapter.updateRes(list);
        adapter.removeRes(1);
        assertEquals(Arrays.asList("a", "c"), list);
        adapter.addDataRes(Arrays.asList("d"));
        assertEquals(Arrays.asList("a", "c", "d"), list);
        assertEquals("d", adapter.getItem(2));
    }

    @Test
    public void alarmsAreSetAndCancelledById() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        AlarmUtils.setAlarm(context, 7, 8, 30, true);
        AlarmUtils.setAlarmTwo(context, 9, 8, 30, true);
        // Request codes 7 and 9 give two separate scheduled alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            // Both alarms fire at 8:30 and repeat daily.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            long wait = alarm.getTriggerAtMs() - now;
            if (shadowOf(alarm.operation).getRequestCode() == 7) {
                // The first trigger of setAlarm falls within the next day.
                assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
            } else {
                // The first trigger of setAlarmTwo is always tomorrow at 8:30, even if 8:30 today
                // has not passed yet.
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            }
        }
        // Cancelling by request code 7 leaves the alarm with code 9 in place.
        AlarmUtils.stopAlarm(context, 7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(9, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }
}
