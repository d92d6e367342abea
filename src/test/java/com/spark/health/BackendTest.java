/*
 * Robolectric tests that register a member, use the app's screens against TestSupport.backend()
 * and check that the data comes back. They cover the token and phone cached in MyApp.loginMessage
 * after login, a saved blood-sugar value in the history list, and a reply posted for a doctor in
 * the chat screen.
 */
package com.spark.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.spark.health.activity.ChatActivity;
import com.spark.health.activity.StartSetOneActivity;
import com.spark.health.activity.WriteMBGActivity;
import com.spark.health.activity.WriteMBGAddActivity;
import com.spark.health.model.MGBRecordData;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend stand-in answers the app's own screens: account, a health record and the doctor's chat. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /** The test's API calls all went over HTTPS: no token, password or health record travelled in cleartext. */
    @After
    public void noApiCallWentOverPlainHttp() {
        assertEquals("[]", TestSupport.backend().cleartext().toString());
    }

    @Test
    public void registeredMemberLogsIn() throws Exception {
        Activity next = TestSupport.registerAndLogin("13800000001", "secret1");
        assertTrue(next instanceof StartSetOneActivity);
        // A non-empty token shows that the login reply was stored.
        assertFalse(MyApp.loginMessage.getString("token", "").isEmpty());
        assertEquals("13800000001", MyApp.loginMessage.getString("phone", ""));
    }

    @Test
    public void savedBloodSugarComesBackInTheHistory() throws Exception {
        TestSupport.registerAndLogin("13800000002", "secret2");
        Intent intent = new Intent().putExtra("bizType", "blood_sugar");
        // The bizType extra selects the blood-sugar page of the add screen.
        WriteMBGAddActivity add = Robolectric.buildActivity(WriteMBGAddActivity.class, intent).setup().get();
        ViewPager pager = add.findViewById(R.id.vp_mgb_add);
        // The current page's fragment is taken from the adapter to reach the add button inside it.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        page.getView().findViewById(R.id.img_add_mbg).performClick();
        // The add button opens a picker popup, which is confirmed without changing anything.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_select_yes).performClick();
        add.findViewById(R.id.yes_add_mbg).performClick();
        // The save caches the value under MBG, so a non-empty entry shows that the save went
        // through and gives the value to look for.
        TestSupport.waitFor(() -> !MyApp.loginMessage.getString("MBG", "").isEmpty());
        String value = MyApp.loginMessage.getString("MBG", "");

        WriteMBGActivity history = Robolectric.buildActivity(WriteMBGActivity.class).setup().get();
        ListView list = history.findViewById(R.id.lv_mbg_write);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Each history item is one day, and its first record's details must contain the saved
        // value.
        MGBRecordData day = (MGBRecordData) list.getAdapter().getItem(0);
        assertTrue(day.getValue().get(0).getDetails().contains(value));
    }

    @Test
    public void doctorsReplyShowsInTheChat() throws Exception {
        TestSupport.registerAndLogin("13800000003", "secret3");
        // The scan screen gets the token and the add-doctor endpoint as extras, and the test types
        // a doctor code into its first text field instead of scanning.
        Intent scan = new Intent().putExtra("token", MyApp.loginMessage.getString("token", ""))
                .putExtra("url", "https://www.health.example/app/uc/addDoctorByCode.do");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        TestSupport.first(capture.getWindow().getDecorView(), EditText.class).setText("D1001");
        TestSupport.first(capture.getWindow().getDecorView(), Button.class).performClick();
        TestSupport.waitFor(capture::isFinishing);
        String memberId = MyApp.loginMessage.getString("id", "");
        // The reply is posted to the backend as doctor 1, and the chat with that doctor and member
        // must then show it.
        TestSupport.post("https://www.health-app.example/doctor/reply.do", "doctorId", "1", "memberId", memberId,
                "details", "请按时测量血糖");

        Intent chat = new Intent().putExtra("doctorId", "1").putExtra("member_id", memberId)
                .putExtra("doctorRealName", "医生").putExtra("doctorHeadPic", "");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        TestSupport.waitFor(() -> TestSupport.visibleTexts(activity.getWindow().getDecorView()).contains("请按时测量血糖"));
    }
}
