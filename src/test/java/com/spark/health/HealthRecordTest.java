/*
 * Drives the health app's record screens end to end under Robolectric. Most tests register a
 * member, enter data through the real activities, popups, pickers and dialogs, and then check
 * three things: the toasts, the list rows and colours, and what the server kept. Earlier records
 * are seeded through post, which puts the member's stored token in front of each backend call. The
 * @After check requires that the backend logged no cleartext request during the test. The private
 * helpers at the end wrap clicks, popups, pager pages and list rows. Tests wait on toast counts,
 * adapter counts or finishing screens before asserting, because screens change only once the
 * server has answered.
 */
package com.spark.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.activity.AddLabelActivity;
import com.spark.health.activity.DiseaseTestActivity;
import com.spark.health.activity.HistoryActivity;
import com.spark.health.activity.HomeAddActivity;
import com.spark.health.activity.IconBigActivity;
import com.spark.health.activity.LoginActivity;
import com.spark.health.activity.MainActivity;
import com.spark.health.activity.MyRecordActivity;
import com.spark.health.activity.WriteBloodActivity;
import com.spark.health.activity.WriteBloodAddActivity;
import com.spark.health.activity.WriteDiagnosisActivity;
import com.spark.health.activity.WriteDiagnosisAddActivity;
import com.spark.health.activity.WriteHeightActivity;
import com.spark.health.activity.WriteHeightRecordActivity;
import com.spark.health.activity.WriteMBGActivity;
import com.spark.health.activity.WriteMBGAddActivity;
import com.spark.health.activity.WriteSportActivity;
import com.spark.health.activity.WriteSportsAddActivity;
import com.spark.health.fragment.BloodFrg;
import com.spark.health.fragment.DiagnosisFrg;
import com.spark.health.fragment.DietFrg;
import com.spark.health.fragment.LaboratoryFrg;
import com.spark.health.fragment.MGBFrg;
import com.spark.health.fragment.SportsFrg;
import com.spark.health.fragment.UseDrugFrg;
import com.spark.health.fragment.WeightFrg;
import com.spark.health.model.Blood_Items;
import com.spark.health.utils.DateUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Blood sugar, blood pressure, height and weight, sport, diagnosis, lab sheets, history, treatment plan. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {
    /**
     * One update endpoint serves every kind of member record. The bizType parameter sent with it
     * picks blood sugar, blood pressure, height and weight, sports, diagnosis or lab sheet.
     */
    private static final String RECORD = "/app/uc/updateMemberRecord.do";

    /** The test's API calls all went over HTTPS: no token, password or health record travelled in cleartext. */
    @After
    public void noApiCallWentOverPlainHttp() {
        // The backend's cleartext log must print as an empty list. A single plain-HTTP request
        // made anywhere during the test fails here, after the test body, even if every assertion
        // in the body passed.
        assertEquals("[]", TestSupport.backend().cleartext().toString());
    }

    @Test
    public void homeShowsNameLastBloodSugarAndTargetRange() throws Exception {
        TestSupport.registerAndLogin("13800000501", "secret501");
        post("/app/uc/updateMemberBaseInfo.do", "real_name", "李雷");
        // The real name is changed on the server after registration. Logging in again builds the
        // home screen from a profile fetched after that change.
        login("13800000501", "secret501");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        assertEquals("李雷", text(main, R.id.tv_name_home));
        // With no reading yet, the record label shows the placeholder. The target label shows the
        // default 4.4 to 10.0 range, which the other tests also start from.
        assertEquals("暂无数据", text(main, R.id.tv_record_home));
        assertEquals("4.4 — 10.0", text(main, R.id.tv_target_home));
        WriteMBGAddActivity add = TestSupport.follow(tap(main, R.id.tv_add_home));
        // Tab 0 with picker values 7 and 3 enters the reading 7.3. The helper returns the toast
        // shown after submitting.
        assertEquals("保存成功", record(add, 0, 7, 3));
        // Cycling the controller through pause, stop, restart and resume runs the home screen's
        // return path, and the new reading must show after it.
        home.pause().stop().restart().resume();
        assertEquals("7.3", text(main, R.id.tv_record_home));
    }

    @Test
    public void targetRangeIsSavedOnTheServerAndShown() throws Exception {
        TestSupport.registerAndLogin("13800000502", "secret502");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A low bound of 10 above a high bound of 5 is refused with a toast, and the shown range
        // keeps its default. The pair 5 and 8 is then accepted.
        assertEquals("请设置正确的血糖范围", setRange(main, 10, 5));
        assertEquals("4.4 — 10.0", text(main, R.id.tv_target_home));
        assertEquals("设置成功", setRange(main, 5, 8));
        assertEquals("5 — 8", text(main, R.id.tv_target_home));
        // Clearing the local prefs and logging in again shows that the range 5 to 8 came back from
        // the server. The pref keys are read as the app names them.
        MyApp.loginMessage.edit().clear().apply();
        login("13800000502", "secret502");
        assertEquals("5", MyApp.loginMessage.getString("lowBloodSugar", ""));
        assertEquals("8", MyApp.loginMessage.getString("heightBloodSugar", ""));
    }

    @Test
    public void readingsOfOneDayShowInOneRowColouredAgainstTheRange() throws Exception {
        TestSupport.registerAndLogin("13800000503", "secret503");
        // Position 4 of the write popup opens the blood-sugar entry screen.
        WriteMBGAddActivity add = write(4);
        // Submitting before any value is picked must only toast a prompt.
        assertEquals("请先选择血糖值", toastAfter(add.findViewById(R.id.yes_add_mbg)));
        // Each entry holds the whole part, the tenth and the status label expected against the
        // default 4.4 to 10.0 range. 4.4 and 10.0 sit on the bounds and count as healthy, 10.1 is
        // up and 4.3 is down.
        String[][] readings = {{"4", "4", "health"}, {"10", "0", "health"}, {"10", "1", "up"}, {"4", "3", "down"}};
        for (int slot = 0; slot < readings.length; slot++) {
            String[] r = readings[slot];
            assertEquals("保存成功", record(add, slot + 1, Integer.parseInt(r[0]), Integer.parseInt(r[1])));
            // Reading slot goes into tab slot+1, so tabs 1 to 4 hold today's four readings and tab
            // 0 stays free for yesterday's.
            View page = page(add.findViewById(R.id.vp_mgb_add), slot + 1);
            // The status word builds the id of the label that must be visible; for example "up"
            // resolves tv_up_add_mbg.
            int shown = add.getResources().getIdentifier("tv_" + r[2] + "_add_mbg", "id", add.getPackageName());
            assertEquals(View.VISIBLE, page.findViewById(shown).getVisibility());
            assertEquals(r[0] + "." + r[1], text(page, shown));
        }
        LocalDate yesterday = LocalDate.now().minusDays(1);
        tap(add, R.id.tv_title_titleBar);
        View date = popup();
        // The date pickers take indexes, not values: the year minus 1900, the month minus one and
        // the day minus one. Yesterday 2024-03-05 is therefore set as 124, 2 and 4.
        picker(date, R.id.start_age_year1).setValue(yesterday.getYear() - 1900);
        picker(date, R.id.start_age_month1).setValue(yesterday.getMonthValue() - 1);
        picker(date, R.id.start_age_day1).setValue(yesterday.getDayOfMonth() - 1);
        tap(date, R.id.tv_sex_select_yes1);
        // With yesterday chosen, 6.0 is saved on tab 0 of that day, which gives the history a
        // second day row.
        assertEquals("保存成功", record(add, 0, 6, 0));

        WriteMBGActivity history = TestSupport.follow(tap(add, R.id.rb_message_titleBar));
        // The history needs one row per day, and row 0 is today.
        ListView list = filled(history.findViewById(R.id.lv_mbg_write), 2);
        View today = row(list, 0);
        int green = add.getResources().getColor(R.color.home_Green), orange = add.getResources().getColor(R.color.home_Orange);
        // Colours expected for slots 1 to 4, in order: the two readings on the bounds are green,
        // and 10.1 and 4.3 are orange.
        int[] colours = {green, green, orange, orange};
        // Slot i of a day row is the view tv_time(i+1)_mbg_write. Today's readings fill slots 1 to
        // 4, and the other four stay empty.
        String[] slots = {"", "4.4", "10.0", "10.1", "4.3", "", "", ""};
        for (int i = 0; i < 8; i++) {
            TextView slot = today.findViewById(slotId(add, i));
            assertEquals(slots[i], slot.getText().toString());
            if (i >= 1 && i <= 4) assertEquals(colours[i - 1], slot.getCurrentTextColor());
        }
        // Handing today's row in as the convertView makes the adapter reuse it for yesterday.
        // Every slot but slot 0's 6.0 must then be blank, so texts left over from a recycled row
        // fail here.
        View recycled = list.getAdapter().getView(1, today, list);
        assertEquals("6.0", text(recycled, slotId(add, 0)));
        for (int i = 1; i < 8; i++) assertEquals("", text(recycled, slotId(add, i)));
        // The same empty-range check runs on the standalone history list and on the blood-sugar
        // page, at position 2, of the history pager.
        emptyRange(history.getWindow().getDecorView());
        emptyRange(page(Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.vp_history), 2));
    }

    @Test
    public void recordTabFollowsTheTimeOfDay() {
        // The original default zone is put back in finally, so later tests do not run under a
        // shifted clock.
        TimeZone zone = TimeZone.getDefault();
        // These are the start hours of the eight tabs. With the local clock at each hour, both
        // entry screens must open on the matching tab.
        int[] hours = {5, 7, 9, 11, 14, 17, 19, 21};
        try {
            for (int tab = 0; tab < hours.length; tab++) {
                // This computes the minutes that move the current UTC minute of day onto the
                // target hour, kept in 0..1439. For example, at UTC 10:00 (600) with target hour 5
                // (300): (300 - 600) % 1440 is -300, plus 1440 gives 1140, and 1140 % 1440 stays
                // 1140.
                long offset = ((hours[tab] * 60 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440;
                // An offset above half a day is taken the other way round. 1140 becomes -300, so
                // the zone is GMT-05:00 and local time is 5:00.
                if (offset > 720) offset -= 1440;
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                        Math.abs(offset) / 60, Math.abs(offset) % 60)));
                // Both entry screens use the pager id vp_mgb_add and must follow the same
                // hour-to-tab rule.
                for (Class<? extends Activity> type : Arrays.asList(WriteMBGAddActivity.class, WriteBloodAddActivity.class)) {
                    Activity add = Robolectric.buildActivity(type).setup().get();
                    assertEquals(type.getSimpleName() + " at " + hours[tab], tab, ((ViewPager) add.findViewById(R.id.vp_mgb_add)).getCurrentItem());
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void datePopupOffersTheDaysOfTheChosenMonth() {
        // Each entry is a year, a month and its last day: a 31-day month, a 30-day month, a leap
        // February, a plain February, and November 2024. November 2024 is the last case, so the
        // confirmed title is known.
        String[][] months = {{"2023", "1", "31"}, {"2023", "4", "30"}, {"2024", "2", "29"}, {"2023", "2", "28"}, {"2024", "11", "30"}};
        for (Class<? extends Activity> type : Arrays.asList(WriteMBGAddActivity.class, WriteBloodAddActivity.class)) {
            Activity add = Robolectric.buildActivity(type).setup().get();
            tap(add, R.id.tv_title_titleBar);
            View date = popup();
            NumberPickerView day = picker(date, R.id.start_age_day1);
            for (String[] m : months) {
                // 99 lies past every month's end, and the check expects the day picker then to
                // show the month's last day. Setting it first also starts each case from a high
                // day, so a day range left too short by the previous month would show.
                day.setValue(99);
                picker(date, R.id.start_age_year1).setValue(Integer.parseInt(m[0]) - 1900);
                picker(date, R.id.start_age_month1).setValue(Integer.parseInt(m[1]) - 1);
                ((NumberPickerView.OnScrollListener) add).onScrollStateChange(picker(date, R.id.start_age_month1), NumberPickerView.OnScrollListener.SCROLL_STATE_IDLE);
                day.setValue(99);
                assertEquals(type.getSimpleName() + " " + m[0] + "-" + m[1], m[2], day.getContentByCurrValue());
            }
            tap(date, R.id.tv_sex_select_yes1);
            // The title shows the confirmed date followed by the ▼ marker.
            assertEquals("2024-11-30▼", text(add, R.id.tv_title_titleBar));
        }
    }

    @Test
    public void bloodPressureIsRecordedAgainstItsRangesAndListed() throws Exception {
        TestSupport.registerAndLogin("13800000504", "secret504");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WriteBloodAddActivity add = TestSupport.follow(tap(main, R.id.lLayout_blood_home));
        // Page 3 of the blood-pressure screen's pager holds the range rows and the add button.
        View page = page(add.findViewById(R.id.vp_mgb_add), 3);
        // Confirming the preset bounds writes them into the range rows with the mmhg unit: 90 to
        // 139 for the high value and 60 to 89 for the low value.
        assertEquals("90-139mmhg", range(page, R.id.tv_high_blood, "90", "139"));
        assertEquals("60-89mmhg", range(page, R.id.tv_low_blood, "60", "89"));
        assertEquals("请先选择血压值", toastAfter(add.findViewById(R.id.yes_add_blood)));
        tap(page, R.id.img_add_blood);
        View values = popup();
        // The value popup opens on the low end of each range.
        assertEquals("90", picker(values, R.id.nbv_drug_dose_select).getContentByCurrValue());
        assertEquals("60", picker(values, R.id.nbv_drug_dose1_select).getContentByCurrValue());
        // Positions 149 and 79 appear as 150 and 80 in the saved row. 150 is above the 139 limit
        // and shows red; 80 lies within 60 to 89 and shows green.
        picker(values, R.id.nbv_drug_dose_select).setValue(149);
        picker(values, R.id.nbv_drug_dose1_select).setValue(79);
        tap(values, R.id.tv_select_yes);
        int red = add.getResources().getColor(R.color.colorR), green = add.getResources().getColor(R.color.colorG);
        assertEquals(red, ((TextView) page.findViewById(R.id.tv_add_blood)).getCurrentTextColor());
        assertEquals(green, ((TextView) page.findViewById(R.id.tv_add_blood_low)).getCurrentTextColor());
        assertEquals("保存成功", toastAfter(add.findViewById(R.id.yes_add_blood)));

        WriteBloodActivity history = TestSupport.follow(tap(add, R.id.rb_message_titleBar));
        // The one saved reading must give one row whose texts and colours match the entry screen.
        View row = row(filled(history.findViewById(R.id.lv_blood_write), 1), 0);
        assertEquals("150mmhg", text(row, R.id.tv_height_blood_write));
        assertEquals(red, ((TextView) row.findViewById(R.id.tv_height_blood_write)).getCurrentTextColor());
        assertEquals("80mmhg", text(row, R.id.tv_low_blood_write));
        assertEquals(green, ((TextView) row.findViewById(R.id.tv_low_blood_write)).getCurrentTextColor());
    }

    @Test
    public void heightAndWeightShowTheServersBmiAndAreListed() throws Exception {
        TestSupport.registerAndLogin("13800000505", "secret505");
        // Position 6 of the write popup opens the height and weight screen.
        WriteHeightActivity height = write(6);
        assertEquals("请填写完整信息", toastAfter(height.findViewById(R.id.btn_shape_yes)));
        // Each entry holds a weight, the body label and the BMI text for a height of 170 cm. BMI
        // is weight over height squared; for example 65 / 1.7² = 65 / 2.89 ≈ 22.49, shown as the
        // server returns it.
        String[][] bodies = {{"50", "偏瘦", "BMI:17.3"}, {"75", "超重", "BMI:25.95"}, {"90", "肥胖", "BMI:31.14"}, {"65", "正常", "BMI:22.49"}};
        for (String[] body : bodies) {
            TestSupport.type(height, R.id.ettxt_height_my, "170");
            TestSupport.type(height, R.id.ettxt_weight_my, body[0]);
            assertEquals("测评成功", toastAfter(height.findViewById(R.id.btn_shape_yes)));
            assertEquals(body[1], text(height, R.id.tv_body_height_write));
            assertEquals(body[2], text(height, R.id.tv_weight_write));
            // After a result the button offers a retest, and tapping it readies the form for the
            // next weight.
            assertEquals("重新测试", text(height, R.id.btn_shape_yes));
            tap(height, R.id.btn_shape_yes);
        }
        // The last weight evaluated, 65, is kept in the login prefs.
        assertEquals("65", MyApp.loginMessage.getString("weight", ""));
        WriteHeightRecordActivity records = TestSupport.follow(tap(height, R.id.rb_message_titleBar));
        // Four evaluations give four rows, and row 0 holds the last one.
        View row = row(filled(records.findViewById(R.id.lv_record_height_write), 4), 0);
        assertEquals(Arrays.asList("170", "65", "正常"), Arrays.asList(text(row, R.id.tv_height_record_write),
                text(row, R.id.tv_weight_record_write), text(row, R.id.tv_result_record_write)));
    }

    @Test
    public void sportIsAddedAndListed() throws Exception {
        TestSupport.registerAndLogin("13800000506", "secret506");
        // Position 2 of the write popup opens the sports list. next builds that screen from the
        // intent MainActivity started.
        ActivityController<WriteSportActivity> sports = next(tapPopup(2));
        WriteSportsAddActivity add = TestSupport.follow(tap(sports.get(), R.id.rb_message_titleBar));
        tap(add, R.id.llt_sports_project);
        // Project picker value 1 must come out as 游泳 in the saved row.
        picker(popup(), R.id.change_disease).setValue(1);
        tap(popup(), R.id.tv_sex_select_yes);
        TestSupport.type(add, R.id.et_number_spprts, "300");
        // The date and time the screen prefilled, joined by a space, must become the saved time.
        String when = text(add, R.id.tv_yeardate_sports_add) + " " + text(add, R.id.tv_timedate_sports_add);
        assertEquals(Arrays.asList("游泳", "300", when), savedRow(add, R.id.yes_add_sports_write, sports, R.id.lv_write_sports,
                R.id.tv_sports_way, R.id.tv_sports_consumption, R.id.tv_sports_time));
    }

    @Test
    public void diagnosisCrossComputesDurationAndDateAndIsListed() throws Exception {
        TestSupport.registerAndLogin("13800000507", "secret507");
        // Position 7 of the write popup opens the diagnosis list.
        ActivityController<WriteDiagnosisActivity> list = next(tapPopup(7));
        WriteDiagnosisAddActivity add = TestSupport.follow(tap(list.get(), R.id.rb_message_titleBar));
        TestSupport.type(add, R.id.edt_morbidityName, "2型糖尿病");
        // A name alone is refused, because duration and onset date are still unset.
        assertEquals("请填写完整信息", toastAfter(add.findViewById(R.id.tv_yes_add_diagnosis_write)));
        LocalDate today = LocalDate.now();
        // Picking n months must set the cycle to n and move the onset date back n times 30 days,
        // the rule that monthsBack mirrors.
        for (int months = 1; months <= 24; months++) {
            tap(add, R.id.llt_duration);
            picker(popup(), R.id.start_height).setValue(months);
            tap(popup(), R.id.tv_sex_select_yes);
            assertEquals("" + months, text(add, R.id.tv_cycle).trim());
            assertEquals(monthsBack(today, months), text(add, R.id.tv_date_add_diagnosis));
        }
        // Confirming the duration popup opens a text dialog. An 11-digit entry must leave 24
        // months and its date in place, which the next pass checks, and then 40 is accepted.
        for (String typed : new String[]{"12345678901", "40"}) {
            assertEquals(Arrays.asList("24", monthsBack(today, 24)), Arrays.asList(text(add, R.id.tv_cycle).trim(), text(add, R.id.tv_date_add_diagnosis)));
            tap(add, R.id.llt_duration);
            tap(popup(), R.id.tv_sex_select_yes);
            answer(typed);
        }
        assertEquals("40", text(add, R.id.tv_cycle).trim());
        assertEquals(monthsBack(today, 40), text(add, R.id.tv_date_add_diagnosis));
        tap(add, R.id.tv_date_add_diagnosis);
        // Setting the date directly works the other way round: 75 days before today gives a cycle
        // of 2, counted in whole 30-day months.
        LocalDate onset = today.minusDays(75);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(onset.getYear(), onset.getMonthValue() - 1, onset.getDayOfMonth());
        confirm(picker);
        // This date carries no zero padding, unlike the month that monthsBack formats.
        String createTime = onset.getYear() + "-" + onset.getMonthValue() + "-" + onset.getDayOfMonth();
        assertEquals("2", text(add, R.id.tv_cycle).trim());
        assertEquals(createTime, text(add, R.id.tv_date_add_diagnosis));
        assertEquals(Arrays.asList("2型糖尿病", "2", createTime), savedRow(add, R.id.tv_yes_add_diagnosis_write, list,
                R.id.lv_diagnosis_write, R.id.tv_height_diagnosis_write, R.id.tv_low_diagnosis_write, R.id.tv_time_diagnosis_write));
    }

    @Test
    public void labSheetIsUploadedNamedAndLabelled() throws Exception {
        TestSupport.registerAndLogin("13800000508", "secret508");
        // Seeds an unnamed sheet dated one day earlier, so it lists below the sheet uploaded next.
        post(RECORD, "bizType", "laboratory", "time", "" + (System.currentTimeMillis() - 86400000L), "details", "{\"relativePath\":\"/upload/lab/0.jpg\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<DiseaseTestActivity> sheets = next(tap(main, R.id.lLayout_disease_home));
        DiseaseTestActivity lab = sheets.get();
        // The title button must ask for an image with ACTION_PICK, started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(tap(lab, R.id.rb_message_titleBar)).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // The content URI is registered with a 40 by 60 PNG, so the activity can read the picked
        // image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(lab.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Returning the pick result leads to the name dialog, which names the new sheet.
        shadowOf(lab).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        answer("血常规");
        ListView list = filled(lab.findViewById(R.id.lv_disease_test), 2);
        View row = row(list, 0);
        assertEquals("血常规", text(row, R.id.tv_disease_test_name));
        // Reusing row 0 as the convertView for the unnamed sheet checks that the name is cleared
        // and not carried over.
        View unnamed = list.getAdapter().getView(1, row(list, 0), list);
        assertEquals("", text(unnamed, R.id.tv_disease_test_name));
        // On a sheet without a name, the label button leads to another image pick instead of the
        // label screen.
        tap(unnamed, R.id.btn_add_label);
        assertEquals(Intent.ACTION_PICK, shadowOf(lab).peekNextStartedActivity().getAction());

        // On the named sheet, the same button opens the label screen with the sheet's name.
        tap(row, R.id.btn_add_label);
        AddLabelActivity label = TestSupport.follow(lab);
        assertEquals("血常规", text(label, R.id.tv_name_label));
        // Tapping the image opens the full-size viewer with the uploaded path, which must lie
        // under /upload/lab/.
        Intent big = shadowOf(tap(label, R.id.img_label)).getNextStartedActivity();
        assertEquals(IconBigActivity.class.getName(), big.getComponent().getClassName());
        String path = big.getStringExtra("iconUrl");
        assertTrue(path, path.startsWith("/upload/lab/"));
        ListView lv = label.findViewById(R.id.lv_label);
        // Two label rows are added. Row 0 is named, given a value and then renamed, and row 1 is
        // deleted, so one renamed label with 5.6 must remain.
        tap(label, R.id.btn_add_label_new);
        tap(label, R.id.btn_add_label_new);
        tap(row(lv, 0), R.id.edt_label_name);
        answer("血糖");
        tap(row(lv, 0), R.id.edt_label_content);
        answer("5.6");
        tap(row(lv, 0), R.id.edt_label_name);
        answer("空腹血糖");
        tap(row(lv, 1), R.id.tv_delete_label);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(Arrays.asList("空腹血糖", "5.6"), Arrays.asList(text(row(lv, 0), R.id.edt_label_name), text(row(lv, 0), R.id.edt_label_content)));
        // The title button saves the labels and closes the screen.
        tap(label, R.id.rb_message_titleBar);
        TestSupport.waitFor(label::isFinishing);

        // Resuming the sheet list reloads it. The wait ends once the first sheet's details carry
        // labels.
        sheets.pause().stop().restart().resume();
        TestSupport.waitFor(() -> ((Blood_Items) list.getAdapter().getItem(0)).getDetails().contains("labels"));
        String details = ((Blood_Items) list.getAdapter().getItem(0)).getDetails();
        // The details must keep the sheet's name and uploaded path and hold exactly the one
        // remaining label.
        assertTrue(details, details.contains("\"testName\":\"血常规\"") && details.contains("\"relativePath\":\"" + path + "\"")
                && details.contains("[{\"labelName\":\"空腹血糖\",\"labelContent\":\"5.6\"}]"));
    }

    @Test
    public void historyPagerShowsEveryRecordTypeInOrder() throws Exception {
        TestSupport.registerAndLogin("13800000509", "secret509");
        // Seeds one record of every type. Diet and drug go through their own endpoints, and the
        // rest through the shared record endpoint.
        post("/app/uc/updateMbFoodRecord.do", "state", "1", "dateTime", LocalDate.now().toString(),
                "details", "[{\"id\":\"1\",\"name\":\"米饭\",\"number\":\"100\",\"amount\":\"100\",\"units\":\"g\",\"calorie\":\"116\"}]");
        String drug = post("/app/uc/updateMbMedicinesRecord.do", "medicinesId", "501", "amount", "1", "reminderTime", "08:00");
        // The new drug record's id is cut from the "data" field of the create answer and passed to
        // the state endpoint.
        post("/app/uc/updateMbMedicinesRecordState.do", "id", drug.replaceAll(".*\"data\":\"(\\d+)\".*", "$1"));
        post(RECORD, "bizType", "blood_sugar", "time", "" + System.currentTimeMillis(), "details", "{\"bloodSugar\":\"7.3\",\"timeState\":\"2\"}");
        post(RECORD, "bizType", "blood_pressure", "time", "" + System.currentTimeMillis(), "details", "{\"height\":\"130\",\"low\":\"85\",\"timeState\":\"2\"}");
        post(RECORD, "bizType", "height_weight", "details", "{\"height\":\"170\",\"weight\":\"65\"}");
        post(RECORD, "bizType", "sports", "details", "{\"time\":\"2024-5-1 7:30\",\"project\":\"跑步\",\"calorie\":\"200\"}");
        post(RECORD, "bizType", "diagnostic", "details", "{\"morbidityName\":\"高血压\",\"cycle\":\"3\",\"createTime\":\"2024-1-1\"}");
        post(RECORD, "bizType", "laboratory", "details", "{\"testName\":\"尿常规\",\"relativePath\":\"/upload/lab/1.jpg\"}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryActivity history = TestSupport.follow(tap(main, R.id.tv_history_home));
        ViewPager pager = history.findViewById(R.id.vp_history);
        List<Class<?>> order = Arrays.asList(DietFrg.class, UseDrugFrg.class, MGBFrg.class, BloodFrg.class, WeightFrg.class,
                SportsFrg.class, DiagnosisFrg.class, LaboratoryFrg.class);
        // This is the text each page must show somewhere: today's date for diet, the drug name for
        // id 501, and one value of each other seeded record.
        String[] shows = {LocalDate.now().toString(), "盐酸二甲双胍片", "7.3", "130mmhg", "正常", "跑步", "高血压", "尿常规"};
        assertEquals(8, pager.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            View page = page(pager, i);
            assertEquals(order.get(i), ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
            String shown = shows[i];
            // Each page fills only after it is selected and its data arrives, so the check waits.
            TestSupport.waitFor(() -> TestSupport.visibleTexts(page).contains(shown));
        }
        MyRecordActivity mine = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        // The sports entry of the My Record screen opens the history pager.
        assertEquals(HistoryActivity.class.getName(), shadowOf(tap(mine, R.id.llt_sports)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsGoBackToPageOneOnReturn() throws Exception {
        TestSupport.registerAndLogin("13800000510", "secret510");
        // Seeds eleven records of each listed type on eleven consecutive days. That is one more
        // than a first page of 10, so page 2 adds exactly one row.
        for (int i = 0; i < 11; i++) {
            String time = "" + (System.currentTimeMillis() - i * 86400000L);
            post(RECORD, "bizType", "blood_sugar", "time", time, "details", "{\"bloodSugar\":\"6.0\",\"timeState\":\"2\"}");
            post(RECORD, "bizType", "blood_pressure", "time", time, "details", "{\"height\":\"120\",\"low\":\"80\",\"timeState\":\"2\"}");
            post(RECORD, "bizType", "diagnostic", "details", "{\"morbidityName\":\"病" + i + "\",\"cycle\":\"1\",\"createTime\":\"2024-1-1\"}");
            post(RECORD, "bizType", "laboratory", "details", "{\"testName\":\"单" + i + "\",\"relativePath\":\"/upload/lab/" + i + ".jpg\"}");
        }
        ActivityController<WriteMBGActivity> mbg = Robolectric.buildActivity(WriteMBGActivity.class).setup();
        backToPageOne(mbg, mbg.get(), mbg.get().findViewById(R.id.lv_mbg_write));
        ActivityController<WriteDiagnosisActivity> diagnosis = Robolectric.buildActivity(WriteDiagnosisActivity.class,
                new Intent().putExtra("bizType", "diagnostic")).setup();
        backToPageOne(diagnosis, diagnosis.get(), diagnosis.get().findViewById(R.id.lv_diagnosis_write));
        // The diagnosis list is also checked for retrying a refused page.
        refusedPageIsAskedAgain(diagnosis.get(), diagnosis.get().findViewById(R.id.lv_diagnosis_write));
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        ViewPager pager = history.get().findViewById(R.id.vp_history);
        // Each pair is a pager position and the id of the list on that page.
        int[][] pages = {{2, R.id.lv_mbg_write}, {3, R.id.lv_blood_write}, {6, R.id.lv_diagnosis_write}, {7, R.id.lv_disease_test}};
        for (int[] p : pages) {
            View page = page(pager, p[0]);
            Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(p[0]);
            // Each page's fragment is its list's scroll listener, while the whole history screen
            // is what gets stopped and resumed.
            backToPageOne(history, fragment, page.findViewById(p[1]));
        }
        // Only the diagnosis and lab pages are checked for the retry of a refused page.
        for (int p : new int[]{6, 7}) {
            View page = page(pager, p);
            refusedPageIsAskedAgain(((FragmentPagerAdapter) pager.getAdapter()).getItem(p), page.findViewById(p == 6 ? R.id.lv_diagnosis_write : R.id.lv_disease_test));
        }
    }

    @Test
    public void treatmentPlanIsSavedAndAnEmptyFieldRefused() throws Exception {
        TestSupport.registerAndLogin("13800000511", "secret511");
        HomeAddActivity plan = Robolectric.buildActivity(HomeAddActivity.class).setup().get();
        // The count before saving lets the new plan be found as the last one.
        int before = TestSupport.backend().curePlans().size();
        TestSupport.type(plan, R.id.edt_add_drug_name, "二甲双胍");
        TestSupport.type(plan, R.id.edt_add_manufacturer, "示例药业");
        TestSupport.type(plan, R.id.edt_add_unit_dose, "0.5g");
        TestSupport.type(plan, R.id.edt_add_dosis, "1片");
        setTime(plan, R.id.tv_time_add_home, 8, 0);
        setTime(plan, R.id.tv_remind_add_home, 7, 30);
        // Every field but the remark is filled, and the missing remark alone must refuse the save.
        assertEquals("请填写完整信息", toastAfter(plan.findViewById(R.id.btn_add_yes)));
        TestSupport.type(plan, R.id.edt_add_remark, "饭后");
        tap(plan, R.id.btn_add_yes);
        TestSupport.waitFor(plan::isFinishing);
        List<Map<String, String>> plans = TestSupport.backend().curePlans();
        assertEquals(before + 1, plans.size());
        Map<String, String> saved = plans.get(plans.size() - 1);
        // The server must receive the typed fields and both times as Unix values on today's date.
        // The times are built as hour:minute without padding, for example " 8:0".
        assertEquals("{memberId=" + MyApp.loginMessage.getString("id", "") + ", medicineName=二甲双胍, manufactor=示例药业, kilobytes=0.5g, "
                + "consumption=1片, remarks=饭后, eatTime=" + DateUtil.getTimeUnix(LocalDate.now() + " 8:0") + ", remindTime="
                + DateUtil.getTimeUnix(LocalDate.now() + " 7:30") + "}", saved.toString());
    }

    // ---- helpers

    /** Once a reload on its way has arrived, loads page 2 as an idle scroll at the bottom does, leaves the screen and comes back: page 1 alone is shown again. */
    private static void backToPageOne(ActivityController<?> screen, Object listener, ListView list) {
        // The first page of 10 must be in and settled before the scroll, so a late first-page
        // answer cannot land on top of page 2.
        filled(list, 10);
        TestSupport.settle();
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener;
        // First visible row 0, 10 visible rows and 10 in total put the last row on screen.
        // Together with the idle state that follows, this asks for page 2.
        scroll.onScroll(list, 0, 10, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
        // Returning to the screen must reload from page 1. The wait ends when the count leaves 11,
        // and it must then be exactly 10.
        screen.pause().stop().restart().resume();
        TestSupport.waitFor(() -> list.getAdapter().getCount() != 11);
        assertEquals(listener.getClass().getSimpleName(), 10, list.getAdapter().getCount());
    }

    /** With page 1 of 11 records shown, a page 2 that the server refuses (no session) is asked for again at the next stop. */
    private static void refusedPageIsAskedAgain(Object listener, ListView list) {
        // The real token is kept so the second pass can restore it.
        String token = MyApp.loginMessage.getString("token", "");
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener;
        // The first pass, with an empty token, is refused; the second, with the real token, must
        // load page 2 and give 11 rows. Had the refused request still advanced the page number,
        // the retry would ask for page 3, which is empty with 11 records, and the count would stay
        // at 10.
        for (String session : new String[]{"", token}) {
            // commit writes the token synchronously, so the request that follows reads the new
            // value.
            MyApp.loginMessage.edit().putString("token", session).commit();
            scroll.onScroll(list, 0, 10, 10);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestSupport.settle();
        }
        assertEquals(listener.getClass().getSimpleName(), 11, list.getAdapter().getCount());
    }

    /** Submits the add screen, which closes on the server's answer; back on the list, gives the first row's texts. */
    private static List<String> savedRow(Activity add, int submit, ActivityController<?> list, int listId, int... ids) {
        tap(add, submit);
        TestSupport.waitFor(add::isFinishing);
        // Restarting the list screen reloads it, so the just-saved record shows as row 0.
        list.pause().stop().restart().resume();
        View row = row(filled(list.get().findViewById(listId), 1), 0);
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(row, id));
        return texts;
    }

    /** The add screen's onset date: months of 30 days back, on today's day of month or that month's last day. */
    private static String monthsBack(LocalDate today, int months) {
        // Worked example: today 2024-03-30 with 1 month goes back 30 days to 2024-02-29. The day
        // is min(30, 29) = 29, giving "2024-02-29".
        LocalDate back = today.minusDays(30L * months);
        return String.format("%d-%02d-%d", back.getYear(), back.getMonthValue(), Math.min(today.getDayOfMonth(), back.lengthOfMonth()));
    }

    private static void login(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.ed_tel_login, phone);
        TestSupport.type(login, R.id.ed_pass_login, password);
        tap(login, R.id.tv_login_login);
        // The login screen finishes only after a successful answer, which is what the wait relies
        // on.
        TestSupport.waitFor(login::isFinishing);
    }

    /** A plain POST with the member's token, standing for a record kept earlier. */
    private static String post(String path, String... keysAndValues) throws Exception {
        // Builds a flat key/value array with the token pair first and the caller's pairs after it.
        String[] all = new String[keysAndValues.length + 2];
        all[0] = "token";
        all[1] = MyApp.loginMessage.getString("token", "");
        System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
        // The HTTPS origin keeps seeded calls out of the cleartext log checked after each test.
        return TestSupport.post("https://www.health.example" + path, all);
    }

    /** Opens the write popup of MainActivity's centre button and picks the item at the position. */
    private static MainActivity tapPopup(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.rb_writeFrg);
        GridView grid = popup().findViewById(R.id.gv_write_popupWindow);
        // No item view is passed, and the position doubles as the row id.
        grid.performItemClick(null, position, position);
        return main;
    }

    private static <T extends Activity> T write(int position) throws Exception {
        return TestSupport.follow(tapPopup(position));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // The started intent's component names the next screen, and the same intent is passed on
        // so extras such as bizType reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    private static Activity tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    private static View tap(View root, int id) {
        root.findViewById(id).performClick();
        return root;
    }

    private static String toastAfter(View view) {
        // Counting before the click keeps an earlier toast with the same text from passing as this
        // click's answer.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static View popup() {
        // Gives the content view of the most recently shown popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static NumberPickerView picker(View root, int id) {
        return root.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int slotId(Activity activity, int slot) {
        // Slot 0 resolves tv_time1_mbg_write, and slot 7 resolves tv_time8_mbg_write.
        return activity.getResources().getIdentifier("tv_time" + (slot + 1) + "_mbg_write", "id", activity.getPackageName());
    }

    /** Picks an end date before every reading: the empty label shows and no row of the earlier range stays. */
    private static void emptyRange(View screen) {
        ListView list = filled(screen.findViewById(R.id.lv_mbg_write), 1);
        tap(screen, R.id.tv_end_mbg_write);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1st 2001 (month index 0) lies before every reading the tests save or seed.
        picker.updateDate(2001, 0, 1);
        confirm(picker);
        // tv_gone is the label that must appear once the range holds no reading.
        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_gone).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Selects the pager's page (by its tab where there is one) and returns the page's view. */
    private static View page(ViewPager pager, int position) {
        TabLayout tabs = TestSupport.first(pager.getRootView(), TabLayout.class);
        // Where there are tabs, selecting a tab moves the pager the way a user would.
        if (tabs != null) tabs.getTabAt(position).select();
        else pager.setCurrentItem(position);
        // Idling the main looper lets the selected fragment create its view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static ListView filled(ListView list, int count) {
        // Waits until the adapter holds at least count rows, since rows arrive only after the
        // server answers.
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= count);
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row.
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks whole.tenth in the value popup of the tab and submits it; returns the server's toast. */
    private static String record(WriteMBGAddActivity add, int tab, int whole, int tenth) {
        View page = page(add.findViewById(R.id.vp_mgb_add), tab);
        tap(page, R.id.img_add_mbg);
        View values = popup();
        picker(values, R.id.nbv_drug_dose_select).setValue(whole);
        picker(values, R.id.nbv_drug_dose1_select).setValue(tenth);
        tap(values, R.id.tv_select_yes);
        return toastAfter(add.findViewById(R.id.yes_add_mbg));
    }

    private static String setRange(MainActivity main, int low, int high) {
        tap(main, R.id.llt_blood);
        View range = popup();
        // Both calls in the range test expect the popup to open at 4 and 10, so a refused range
        // must not leave its values in the pickers.
        assertEquals("4", picker(range, R.id.nbv_drug_dose_select).getContentByCurrValue());
        assertEquals("10", picker(range, R.id.nbv_drug_dose1_select).getContentByCurrValue());
        picker(range, R.id.nbv_drug_dose_select).setValue(low);
        picker(range, R.id.nbv_drug_dose1_select).setValue(high);
        return toastAfter(range.findViewById(R.id.tv_select_yes));
    }

    /** Opens a blood-pressure range popup, checks its preset bounds, confirms them and returns the row's text. */
    private static String range(View page, int id, String min, String max) {
        tap(page, id);
        View range = popup();
        assertEquals(min, picker(range, R.id.nbv_drug_dose_select).getContentByCurrValue());
        assertEquals(max, picker(range, R.id.nbv_drug_dose1_select).getContentByCurrValue());
        tap(range, R.id.tv_select_yes);
        // The row text is read after confirming, so it shows what the popup wrote back.
        return text(page, id);
    }

    /** Types into the open text dialog and confirms it. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_change_text_info)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirmed text reach the screen before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setTime(Activity activity, int id, int hour, int minute) {
        tap(activity, id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the dialog itself; confirm then passes it on through the positive
        // button.
        dialog.updateTime(hour, minute);
        confirm(dialog);
    }

    /** Presses the dialog's positive button; the dialog hands the press on through the main looper. */
    private static void confirm(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
