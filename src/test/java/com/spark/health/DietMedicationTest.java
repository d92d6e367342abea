/*
 * Robolectric tests for the diet plan, food and drug knowledge, medications and their reminder
 * alarms. Each test registers its own member, seeds data by calling the backend directly through
 * call(), which adds the saved token, and then drives the screens. Navigation is done by hand:
 * next() builds the activity the previous one queued, returnTo() hands back a finished child's
 * result, and cycling a controller through restart makes a screen reload what it shows. Popups,
 * pickers and list rows are reached through the latest popup window and fresh row views.
 */
package com.spark.health;

import static com.spark.health.TestSupport.registerAndLogin;
import static com.spark.health.TestSupport.settle;
import static com.spark.health.TestSupport.visibleTexts;
import static com.spark.health.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.activity.ClockActivity;
import com.spark.health.activity.DrugInfoActivity;
import com.spark.health.activity.DrugsDetailsActivity;
import com.spark.health.activity.EatDrugRecordActivity;
import com.spark.health.activity.FoodDetailsActivity;
import com.spark.health.activity.FoodInfoActivity;
import com.spark.health.activity.HistoryActivity;
import com.spark.health.activity.LoginActivity;
import com.spark.health.activity.MainActivity;
import com.spark.health.activity.SearchActivity;
import com.spark.health.activity.SelectNameActivity;
import com.spark.health.activity.WriteDietRecordActivity;
import com.spark.health.activity.WriteDietSchemeActivity;
import com.spark.health.activity.WriteDietSelectActivity;
import com.spark.health.activity.WriteRemedyActivity;
import com.spark.health.activity.WriteRemedyAddActivity;
import com.spark.health.receiver.ClockService;
import com.spark.health.utils.AlarmUtils;
import com.spark.health.utils.DateUtil;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Diet plans, food and drug knowledge, medications and their reminders, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DietMedicationTest {
    /**
     * Base address that each call() path is appended to.
     */
    private static final String API = "https://www.health-app.example";

    /** The test's API calls all went over HTTPS: no token, password or health record travelled in cleartext. */
    @After
    public void noApiCallWentOverPlainHttp() {
        assertEquals("[]", TestSupport.backend().cleartext().toString());
    }

    // ---- diet

    @Test
    public void todaysPlanSplitsTheKcalColoursAnOverrunAndPicksTheMealTab() throws Exception {
        registerAndLogin("13800000601", "secret601");
        // Base info is set first; the plan below expects a 1890 kcal target for these values.
        call("/app/uc/updateMemberBaseInfo.do", "height", "170", "weight", "60", "sex", "1");
        // The slot in state 2 is the current meal; the loop keeps the last such index, or 0 if
        // there is none.
        JSONArray slots = call("/app/findDitTime.do").getJSONArray("data");
        int current = 0;
        for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i).getString("state").equals("2")) current = i;
        // Meal states count from 1 and pager pages from 0, hence current + 1. Oats at 367 kcal/100
        // g × 400 g = 1468 and apple at 52 × 100/100 = 52 make 1520.
        eat(current + 1, "燕麦片", "367", "400");
        eat(current + 1, "苹果", "52", "100");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lLayout_diet_home).performClick();
        ActivityController<WriteDietSchemeActivity> scheme = next(main, WriteDietSchemeActivity.class);
        GridLayout grid = scheme.get().findViewById(R.id.gridLayout_scheme_diet_write);
        TextView eaten = scheme.get().findViewById(R.id.tv_kcal_shiji);
        // Cells 4, 7 and 10 split the 1890 target 60/15/25 (1134, 283.5 and 472.5, cut to whole
        // numbers); cells 5, 8 and 11 split the 1520 eaten the same way (912, 228, 380).
        waitFor(() -> cell(grid, 4).equals("1134") && eaten.getText().toString().equals("1520"));
        assertEquals("控制饮食：1890kcal", ((TextView) scheme.get().findViewById(R.id.tv_eat_food_calorie)).getText().toString());
        assertEquals("283 472", cell(grid, 7) + " " + cell(grid, 10));
        assertEquals("912 228 380", cell(grid, 5) + " " + cell(grid, 8) + " " + cell(grid, 11));
        int red = main.getResources().getColor(R.color.colorRed);
        // 1520 is under 1890, so the eaten total is not red.
        assertNotEquals(red, eaten.getCurrentTextColor());

        ViewPager pager = scheme.get().findViewById(R.id.vp_food_remedy);
        waitFor(() -> pager.getAdapter() != null);
        // There are five meal pages, and the one shown first is the current slot.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(current, pager.getCurrentItem());
        ListView foods = page(pager, current).findViewById(R.id.lv_eat_food);
        waitFor(() -> foods.getAdapter().getCount() == 2);
        assertTrue(rowTexts(foods, 0).contains("燕麦片"));
        assertTrue(rowTexts(foods, 1).containsAll(List.of("苹果", "100g", "52 kcal/100g")));

        // Banana at 93 × 500/100 = 465 lifts the total to 1985, over 1890; the restart makes the
        // screen reload and colour it red.
        eat(current + 1, "香蕉", "93", "500");
        scheme.pause().stop().restart().start().resume();
        waitFor(() -> eaten.getText().toString().equals("1985"));
        assertEquals(red, eaten.getCurrentTextColor());
    }

    @Test
    public void foodsChosenInACategoryAreAddedToTheMeal() throws Exception {
        registerAndLogin("13800000602", "secret602");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The write tab opens a popup grid whose item 0 leads to the diet plan.
        main.findViewById(R.id.rb_writeFrg).performClick();
        ((AdapterView<?>) popup().findViewById(R.id.gv_write_popupWindow)).performItemClick(null, 0, 0);
        ActivityController<WriteDietSchemeActivity> scheme = next(main, WriteDietSchemeActivity.class);
        ViewPager pager = scheme.get().findViewById(R.id.vp_food_remedy);
        waitFor(() -> pager.getAdapter() != null);
        // The page shown first is the meal the food will be added to.
        int item = pager.getCurrentItem();

        scheme.get().findViewById(R.id.img_add_scheme_diet_write).performClick();
        WriteDietSelectActivity select = next(scheme.get(), WriteDietSelectActivity.class).get();
        FoodInfoActivity info = openCategory(select, 0);
        ListView list = info.findViewById(R.id.lv_food_info);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // 12 gives 120 g, the number checked in the backend at the end.
        pickQuantity(list, 0, 12);
        info.findViewById(R.id.yes_add_food).performClick();
        // returnTo then passes this FOODINFO result back to the select screen.
        assertEquals(FoodInfoActivity.FOODINFO, shadowOf(info).getResultCode());
        returnTo(select, info);
        select.findViewById(R.id.yes_send_food).performClick();
        waitFor(select::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        scheme.pause().stop().restart().start().resume();
        TextView eaten = scheme.get().findViewById(R.id.tv_kcal_shiji);
        // Apple at 52 kcal/100 g × 120 g = 62.4 shows as 62, and it is red even so for this
        // member, whose base info was never set.
        waitFor(() -> eaten.getText().toString().equals("62"));
        assertEquals(main.getResources().getColor(R.color.colorRed), eaten.getCurrentTextColor());
        ListView foods = page(pager, item).findViewById(R.id.lv_eat_food);
        waitFor(() -> foods.getAdapter().getCount() == 1);
        assertTrue(rowTexts(foods, 0).containsAll(List.of("苹果", "120g")));
        // The backend record for meal item + 1 keeps the number as a string.
        JSONObject meal = call("/app/uc/queryMbFoodRecord.do", "state", "" + (item + 1)).getJSONArray("data").getJSONObject(0);
        assertTrue(meal.getJSONArray("value").getJSONObject(0).getString("details").contains("\"number\":\"120\""));
    }

    @Test
    public void searchReturnsFoodsToBothCallersWithTheirResultCodes() throws Exception {
        registerAndLogin("13800000603", "secret603");
        // Started as if from the plan with item 2, so the foods end up in meal state 3.
        Intent fromScheme = new Intent().putExtra("item", 2).putExtra("jumpTag", "2");
        WriteDietSelectActivity select = Robolectric.buildActivity(WriteDietSelectActivity.class, fromScheme).setup().get();
        select.findViewById(R.id.rb_message_titleBar).performClick();
        SearchActivity search = next(select, SearchActivity.class).get();
        // 5 tens is 50 g of the single food that matches the word.
        searchAndPick(search, "香", 5);
        // Search answers with 1111 when started from the select screen and with 2222 from the food
        // info screen.
        assertEquals(1111, shadowOf(search).getResultCode());
        returnTo(select, search);

        FoodInfoActivity info = openCategory(select, 0);
        info.findViewById(R.id.rb_message_titleBar).performClick();
        SearchActivity search2 = next(info, SearchActivity.class).get();
        searchAndPick(search2, "苹", 10);
        assertEquals(2222, shadowOf(search2).getResultCode());
        returnTo(info, search2);
        info.findViewById(R.id.yes_add_food).performClick();
        returnTo(select, info);
        select.findViewById(R.id.yes_send_food).performClick();
        waitFor(select::isFinishing);

        String details = call("/app/uc/queryMbFoodRecord.do", "state", "3").getJSONArray("data").getJSONObject(0)
                .getJSONArray("value").getJSONObject(0).getString("details");
        // Both foods and their gram numbers end up in the same record.
        assertTrue(details, details.contains("香蕉") && details.contains("\"number\":\"50\"")
                && details.contains("苹果") && details.contains("\"number\":\"100\""));
    }

    @Test
    public void dietHistoryShowsEachDayWithItsMeals() throws Exception {
        registerAndLogin("13800000604", "secret604");
        // Apple at 52 × 150/100 = 78 in state 1 and rice at 116 × 200/100 = 232 in state 3 make
        // 310.
        eat(1, "苹果", "52", "150");
        eat(3, "米饭", "116", "200");
        WriteDietSchemeActivity scheme = Robolectric.buildActivity(WriteDietSchemeActivity.class).setup().get();
        // The title bar's right button is pressed only once the five meal titles have loaded.
        waitFor(() -> scheme.listTitles.size() == 5);
        scheme.findViewById(R.id.rb_message_titleBar).performClick();
        WriteDietRecordActivity record = next(scheme, WriteDietRecordActivity.class).get();
        ViewPager pager = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.vp_history);
        // The record screen and page 0 of the history screen must show the same single day.
        for (View root : new View[]{record.getWindow().getDecorView(), page(pager, 0)}) {
            ListView days = root.findViewById(R.id.lv_diet_record);
            waitFor(() -> days.getAdapter().getCount() == 1);
            View day = days.getAdapter().getView(0, null, days);
            // The date is the first ten characters of DateUtil's stamp, and the recommended value
            // is 0 for a member with no height or weight.
            assertTrue(visibleTexts(day).containsAll(List.of(DateUtil.getDate(System.currentTimeMillis()).substring(0, 10),
                    "今日已摄入: 310kcal", "今日推荐值: 0kcal")));
            ListView meals = day.findViewById(R.id.lv_item_record);
            assertEquals(List.of("早餐", "苹果 150克 "), rowTexts(meals, 0));
            assertEquals(List.of("中餐", "米饭 200克 "), rowTexts(meals, 1));
        }
    }

    @Test
    public void foodKnowledgeShowsAFoodsValuesAndDetails() throws Exception {
        registerAndLogin("13800000605", "secret605");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lLayout_dietKnow_home).performClick();
        WriteDietSelectActivity select = next(main, WriteDietSelectActivity.class).get();
        // Opened from the knowledge entry, the select and info screens hide their add buttons.
        assertEquals(View.GONE, select.findViewById(R.id.yes_send_food).getVisibility());
        FoodInfoActivity info = openCategory(select, 1);
        assertEquals(View.GONE, info.findViewById(R.id.yes_add_food).getVisibility());
        ListView list = info.findViewById(R.id.lv_food_info);
        waitFor(() -> list.getAdapter().getCount() == 2);
        ((TextView) info.findViewById(R.id.et_search)).setText("燕麦");
        // The text typed above filters the two foods down to the one that matches.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        FoodDetailsActivity details = next(info, FoodDetailsActivity.class).get();
        // The details screen shows the food's name, values and unit, and its long text goes to the
        // WebView as HTML.
        assertTrue(visibleTexts(details.getWindow().getDecorView()).containsAll(List.of("燕麦片", "367", "6.7", "66.9", "15.0", "100", "g")));
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webView_details_drugs))
                .getLastLoadDataWithBaseURL().data.contains("β-葡聚糖"));
    }

    // ---- medications

    @Test
    public void drugKnowledgeListsEachCategoryAndOpensADrug() throws Exception {
        registerAndLogin("13800000606", "secret606");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lLayout_drugKnow_home).performClick();
        SelectNameActivity names = next(main, SelectNameActivity.class).get();
        ViewPager pager = names.findViewById(R.id.vp_select_name);
        waitFor(() -> pager.getAdapter() != null);
        // Page 1 is a drug category; its list has two drugs, and row 1 shows name and strength.
        assertEquals("降压药", pager.getAdapter().getPageTitle(1));
        ListView list = page(pager, 1).findViewById(R.id.lv_name_select);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("缬沙坦胶囊", "80mg/粒"), rowTexts(list, 1));
        list.performItemClick(null, 1, 1);
        DrugsDetailsActivity details = next(names, DrugsDetailsActivity.class).get();
        TextView name = details.findViewById(R.id.tv_name_drugs_details);
        waitFor(() -> name.getText().toString().equals("缬沙坦胶囊"));
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webView_drugs_details))
                .getLastLoadDataWithBaseURL().data.contains("原发性高血压"));
    }

    @Test
    public void addedMedicationIsSavedWithAnAlarmAtEachTime() throws Exception {
        registerAndLogin("13800000607", "secret607");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 1 of the write tab's popup leads to the medication list.
        main.findViewById(R.id.rb_writeFrg).performClick();
        ((AdapterView<?>) popup().findViewById(R.id.gv_write_popupWindow)).performItemClick(null, 1, 1);
        WriteRemedyActivity remedy = next(main, WriteRemedyActivity.class).get();
        remedy.findViewById(R.id.tv_add_drug).performClick();
        ActivityController<WriteRemedyAddActivity> add = next(remedy, WriteRemedyAddActivity.class);
        add.get().findViewById(R.id.tv_name_remedy_add).performClick();
        SelectNameActivity names = next(add.get(), SelectNameActivity.class).get();
        ViewPager pager = names.findViewById(R.id.vp_select_name);
        waitFor(() -> pager.getAdapter() != null);
        ListView drugs = page(pager, 0).findViewById(R.id.lv_name_select);
        waitFor(() -> drugs.getAdapter().getCount() == 2);
        // Picking a drug finishes the name screen; the add screen is then cycled through restart
        // before its name and default dose are read.
        drugs.performItemClick(null, 0, 0);
        assertTrue(names.isFinishing());
        add.pause().stop().restart().start().resume();
        assertEquals("盐酸二甲双胍片", text(add.get(), R.id.tv_name_remedy_add));
        assertEquals("1.0片", text(add.get(), R.id.tv_drug_dose));

        LocalTime now = LocalTime.now();
        // One time is two minutes past and one three minutes ahead, so one of the alarms has to be
        // moved to the next day.
        LocalTime[] times = {now.minusMinutes(2), now.plusMinutes(3)};
        ListView rows = add.get().findViewById(R.id.lv_eat_drug_time);
        for (int i = 0; i < times.length; i++) {
            add.get().findViewById(R.id.llt_add_use_drug).performClick();
            // llt_lt1 of a row opens the time picker, and each pick is confirmed in the latest
            // popup.
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.llt_lt1).performClick();
            pick(R.id.nbv_eat_drug_hour, times[i].getHour());
            pick(R.id.nbv_eat_drug_minute, times[i].getMinute());
            popup().findViewById(R.id.tv_select_yes).performClick();
        }
        // llt_lt2 of row 1 opens the dose picker, where 2 and 5 give 2.5 tablets.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.llt_lt2).performClick();
        pick(R.id.nbv_drug_dose_select, 2);
        pick(R.id.nbv_drug_dose1_select, 5);
        popup().findViewById(R.id.tv_select_yes).performClick();
        assertEquals("2.5 片", rowTexts(rows, 1).get(3));
        // The title bar's right button saves, and the screen has finished once both alarms are
        // scheduled.
        add.get().findViewById(R.id.rb_message_titleBar).performClick();
        ShadowAlarmManager alarms = alarms();
        waitFor(() -> alarms.getScheduledAlarms().size() == 2);
        assertTrue(add.get().isFinishing());

        JSONArray saved = call("/app/uc/queryMbMedicinesRecord.do", "state", "1").getJSONObject("data").getJSONArray("items");
        assertEquals(2, saved.length());
        long millis = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            JSONObject rec = saved.getJSONObject(i);
            String time = rec.getString("reminder_time");
            // The record whose time matches row 0 keeps 1.0, and the other has 2.5.
            assertEquals(time.equals(rowTexts(rows, 0).get(1)) ? "1.0" : "2.5", rec.getString("amount"));
            ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(rec.getInt("id"));
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(time, String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
            // Each alarm is set for the next time its HH:mm comes round, strictly after now and
            // within a day, so the time two minutes past is due tomorrow; both repeat daily.
            assertTrue(time, alarm.getTriggerAtMs() > millis && alarm.getTriggerAtMs() - millis <= AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
    }

    @Test
    public void currentMedicationsCountDownAndAreStoppedUntilNoneIsLeft() throws Exception {
        registerAndLogin("13800000608", "secret608");
        // One dose is due in 125 minutes and the other at 00:00; both get alarms so that stopping
        // them shows in the alarm count.
        int soon = addMedicine("501", "1.0", LocalTime.now().plusMinutes(125));
        int passed = addMedicine("511", "2.0", LocalTime.MIDNIGHT);
        Context app = RuntimeEnvironment.getApplication();
        for (int id : new int[]{soon, passed}) AlarmUtils.setAlarm(app, id, 8, 0, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lLayout_remedy_home).performClick();
        ActivityController<WriteRemedyActivity> screen = next(main, WriteRemedyActivity.class);
        WriteRemedyActivity remedy = screen.get();
        ListView list = remedy.findViewById(R.id.lv_eat_drug_record);
        waitFor(() -> list.getAdapter().getCount() == 2);
        String before = untilMidnight();
        // The midnight dose is listed first. Its countdown is computed before and after reading
        // the rows, so a minute boundary in between still matches.
        List<String> passedRow = rowTexts(list, 0), soonRow = rowTexts(list, 1);
        List<String> expected = List.of(before, untilMidnight());
        assertEquals("盐酸二甲双胍片1.0片", soonRow.get(1));
        // 125 minutes would read 2小时5分钟; 3 to 5 minutes leaves room for the time that passes
        // before the list is drawn.
        assertTrue(soonRow.get(3), soonRow.get(3).matches("2小时[345]分钟"));
        assertEquals("苯磺酸氨氯地平片2.0片", passedRow.get(1));
        assertTrue(passedRow.get(3), expected.contains(passedRow.get(3)));

        // Row 0 is stopped twice: first the midnight dose, whose details are checked, then the
        // dose that is left.
        for (int left = 1; left >= 0; left--) {
            list.performItemClick(null, 0, 0);
            DrugInfoActivity info = next(remedy, DrugInfoActivity.class).get();
            // The list screen is paused and stopped while the details screen is on top.
            screen.pause().stop();
            if (left == 1) assertTrue(visibleTexts(info.getWindow().getDecorView()).containsAll(List.of("苯磺酸氨氯地平片", "2.0片", "00:00")));
            info.findViewById(R.id.bu_stop_drug_info).performClick();
            // Stopping answers the list screen with result code 1111.
            assertEquals(1111, shadowOf(info).getResultCode());
            // Toasts are cleared so that the wait below sees only this round's delete toast.
            ShadowToast.reset();
            // Android restarts the list screen, which reloads the list, before it hands over the result
            screen.restart();
            returnTo(remedy, info);
            screen.resume();
            waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            // After the reload, the rows shown must equal the backend's current items as name +
            // amount + unit, and the alarms must drop to the number left.
            settle();
            JSONArray current = call("/app/uc/queryMbMedicinesRecord.do", "state", "1").getJSONObject("data").getJSONArray("items");
            List<String> shown = new ArrayList<>(), kept = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(rowTexts(list, i).get(1));
            for (int i = 0; i < current.length(); i++) {
                JSONObject item = current.getJSONObject(i);
                kept.add(item.getString("name") + item.getString("amount") + item.getString("unit"));
            }
            assertEquals(left, kept.size());
            assertEquals(kept, shown);
            assertEquals(left, alarms().getScheduledAlarms().size());
        }
        // Both stopped doses are now in state 2.
        JSONArray stopped = call("/app/uc/queryMbMedicinesRecord.do", "state", "2").getJSONObject("data").getJSONArray("items");
        assertEquals(2, stopped.length());
        // closing the screen ends its once-a-minute countdown refresh
        Handler ticker = ReflectionHelpers.getField(remedy, "handler");
        screen.pause().stop().destroy();
        assertFalse(ticker.hasMessages(0));
    }

    @Test
    public void reminderRingsSnoozesTwiceOpensTheListAndIsSetAgainAtLogin() throws Exception {
        registerAndLogin("13800000609", "secret609");
        int id = addMedicine("502", "1.0", LocalTime.of(7, 30));
        Application app = RuntimeEnvironment.getApplication();
        // Started services are cleared so the next one taken is the one the login starts.
        shadowOf(app).clearStartedServices();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.ed_pass_login)).setText("secret609");
        // Login starts the clock service with f = 1, and running it must set one alarm at 7:30 for
        // the dose.
        login.findViewById(R.id.tv_login_login).performClick();
        waitFor(login::isFinishing);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("1", service.getStringExtra("f"));
        Robolectric.buildService(ClockService.class, service).create().startCommand(0, 1);
        waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarmFor(id).getTriggerAtMs());
        assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // Registering the alarm ringtone with a length of 600000 ms lets the shadow media player
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        shadowOf(app).clearNextStartedActivities();
        // Firing the alarm's PendingIntent must start ClockActivity.
        alarmFor(id).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), ring.getComponent().getClassName());
        // The static snooze counter is reset so that the counts below start from zero.
        MyApp.remindLaterCount = 0;
        // Round 1 snoozes by waiting three minutes untouched, and rounds 2 and 3 by tapping
        // remind-later. Each round closes the ringing screen; three minutes later it opens again
        // after rounds 1 and 2 but not after 3, and the counter goes 1, 2, then back to 0.
        for (int snooze = 1; snooze <= 3; snooze++) {
            ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, ring).setup().get();
            assertTrue(((MediaPlayer) ReflectionHelpers.getField(clock, "mMediaPlayer")).isPlaying());
            if (snooze == 1) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            } else {
                clock.findViewById(R.id.tv_remind_later).performClick();
            }
            assertTrue(clock.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            Intent again = shadowOf(clock).getNextStartedActivity();
            assertEquals(snooze < 3, again != null);
            assertEquals(snooze % 3, MyApp.remindLaterCount);
        }
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class, ring).setup().get();
        // The check button leads to the medication list.
        clock.findViewById(R.id.tv_check).performClick();
        next(clock, WriteRemedyActivity.class);
    }

    @Test
    public void medicationHistoryReloadsFromPageOneOpensTheDrugAndDeletesARow() throws Exception {
        registerAndLogin("13800000610", "secret610");
        // Eleven medicines are added and each is moved to state 2 at once, so the history holds
        // eleven.
        for (int i = 0; i < 11; i++) {
            call("/app/uc/updateMbMedicinesRecordState.do", "id", "" + addMedicine("521", "1.0", LocalTime.of(9, i)));
        }
        WriteRemedyActivity remedy = Robolectric.buildActivity(WriteRemedyActivity.class).setup().get();
        remedy.findViewById(R.id.rb_message_titleBar).performClick();
        ActivityController<EatDrugRecordActivity> record = next(remedy, EatDrugRecordActivity.class);
        ListView list = record.get().findViewById(R.id.lv_eat_drug_record);
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        ViewPager pager = history.get().findViewById(R.id.vp_history);
        ListView used = page(pager, 1).findViewById(R.id.lv_eat_drug_record);
        Object usedFrg = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The record screen and history page 1 each act as their own scroll listener; each entry
        // holds the controller, the list and the listener.
        for (Object[] screen : new Object[][]{{record, list, record.get()}, {history, used, usedFrg}}) {
            ListView lv = (ListView) screen[1];
            AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) screen[2];
            // The first page has ten rows.
            waitFor(() -> lv.getAdapter().getCount() == 10);
            // Reporting the last of 11 rows as visible and then going idle loads the next page,
            // which brings the 11th row.
            scroll.onScroll(lv, 1, 10, 11);
            scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(() -> lv.getAdapter().getCount() == 11);
            ((ActivityController<?>) screen[0]).pause().stop().restart().start().resume();
            waitFor(() -> lv.getAdapter().getCount() != 11);
            assertEquals(10, lv.getAdapter().getCount());
        }
        assertEquals("阿托伐他汀钙片", rowTexts(list, 0).get(0));
        assertTrue(rowTexts(list, 0).contains("1.0片"));

        // Tapping the drug name opens its details, while tapping the row asks to delete it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_drug_name_h).performClick();
        DrugsDetailsActivity details = next(record.get(), DrugsDetailsActivity.class).get();
        waitFor(() -> text(details, R.id.tv_name_drugs_details).equals("阿托伐他汀钙片"));

        list.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 9);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Of the eleven, ten stay in state 2 after the deletion.
        assertEquals(10, call("/app/uc/queryMbMedicinesRecord.do", "state", "2").getJSONObject("data").getJSONArray("items").length());
    }

    // ---- helpers

    private static JSONObject call(String path, String... params) throws Exception {
        // The token goes first, followed by the caller's name/value pairs, in the order
        // TestSupport.post takes them.
        String[] all = new String[params.length + 2];
        all[0] = "token";
        all[1] = MyApp.loginMessage.getString("token", "");
        System.arraycopy(params, 0, all, 2, params.length);
        return new JSONObject(TestSupport.post(API + path, all));
    }

    private static void eat(int state, String name, String calorie, String number) throws Exception {
        // calorie is per amount, 100 g, and number is the grams eaten, so a food's kcal is calorie
        // × number / 100.
        JSONObject food = new JSONObject().put("number", number).put("units", "g").put("name", name).put("cover", "")
                .put("amount", "100").put("calorie", calorie).put("id", "1");
        JSONObject reply = call("/app/uc/updateMbFoodRecord.do", "details", new JSONArray().put(food).toString(),
                "dateTime", DateUtil.getDate(System.currentTimeMillis()), "state", "" + state);
        // Code "0" is the backend's success answer.
        assertEquals("0", reply.getString("code"));
    }

    private static int addMedicine(String drug, String amount, LocalTime time) throws Exception {
        // data in the reply is the new record's id, which the alarms use as their request code.
        return call("/app/uc/updateMbMedicinesRecord.do", "medicinesId", drug, "amount", amount,
                "reminderTime", time.format(DateTimeFormatter.ofPattern("HH:mm"))).getInt("data");
    }

    /** The time left until a dose due at 00:00, as the medication list shows it. */
    private static String untilMidnight() {
        // Milliseconds left in the day, in whole minutes: at 21:00 that is 180, shown as 3小时0分钟;
        // at 23:00:30 it is 59, shown as 59分钟.
        long minutes = (86400000L - LocalTime.now().toNanoOfDay() / 1000000) / 60000;
        return (minutes >= 60 ? minutes / 60 + "小时" : "") + minutes % 60 + "分钟";
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes, and so removes, the next activity start that from queued, and fails if it is for
        // another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished child's result to the activity that started it. */
    private static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static FoodInfoActivity openCategory(WriteDietSelectActivity select, int position) {
        AdapterView<?> grid = select.findViewById(R.id.gv_food_select);
        // Waits for all four categories to load.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, position, position);
        return next(select, FoodInfoActivity.class).get();
    }

    private static void searchAndPick(SearchActivity search, String word, int tens) {
        ListView list = search.findViewById(R.id.lv_search);
        ((TextView) search.findViewById(R.id.et_search)).setText(word);
        // Waits until the search has narrowed to one row containing the word.
        waitFor(() -> list.getAdapter().getCount() == 1 && rowTexts(list, 0).get(0).contains(word));
        pickQuantity(list, 0, tens);
        search.findViewById(R.id.yes_add_search).performClick();
    }

    private static void pickQuantity(ListView list, int row, int tens) {
        // Rows must be laid out before one can be clicked.
        waitFor(() -> list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, row);
        // The picker value is in tens of grams, so 12 means 120 g.
        pick(R.id.nbv_food_info, tens);
        popup().findViewById(R.id.tv_select_yes).performClick();
    }

    private static void pick(int picker, int value) {
        ((NumberPickerView) popup().findViewById(picker)).setValue(value);
    }

    private static View popup() {
        // The most recently shown popup, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View page(ViewPager pager, int i) {
        // A fragment's view exists only once the pager has created that page, so this waits for
        // it.
        waitFor(() -> pager.getAdapter() != null && ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView() != null);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static List<String> rowTexts(ListView list, int i) {
        // A fresh row view from the adapter, so rows that are off screen can be read too.
        return visibleTexts(list.getAdapter().getView(i, null, list));
    }

    private static String cell(GridLayout grid, int i) {
        return ((TextView) grid.getChildAt(i)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Alarms are matched by their PendingIntent request code, which is the medicine
            // record's id.
            if (shadowOf(alarm.operation).getRequestCode() == id) return alarm;
        }
        throw new AssertionError("no alarm " + id);
    }
}
