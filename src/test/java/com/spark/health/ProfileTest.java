/*
 * Drives the "my" tab of a logged-in member through Robolectric and checks what each of its rows
 * opens, shows and saves. Each test starts a fresh member with its own phone number through
 * AccountTest.setUpMember, reaches screens with the helpers below, and then checks the result on
 * screen or in the records kept by TestSupport.backend(). myTab switches to the tab and waits for
 * its fragment view, openRow clicks a list row and follows the activity that starts, and editText
 * fills and confirms one field's dialog. After every test, the @After check requires that the
 * backend recorded no cleartext call.
 */
package com.spark.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.spark.health.activity.MainActivity;
import com.spark.health.activity.MyInfoActivity;
import com.spark.health.fragment.MyFrg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "my" tab's profile, avatar, record, QR code and other rows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** The "my" tab of the main screen. */
    static View myTab(MainActivity main) {
        // The fragment is looked up by MyFrg.TAG only after the tab button is clicked, and the
        // wait covers both the fragment being added and its view being created.
        main.findViewById(R.id.rb_myFrg).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MyFrg.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(MyFrg.TAG).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(MyFrg.TAG).getView();
    }

    /** Clicks a row of the "my" tab and opens what it starts. */
    static <T extends Activity> T openRow(MainActivity main, int position) throws Exception {
        ListView rows = myTab(main).findViewById(R.id.lv_my);
        // The position is passed as both the position and the id, and the view is null, so the
        // row's click listener must not depend on either.
        rows.performItemClick(null, position, position);
        return TestSupport.follow(main);
    }

    /**
     * Returns the content of the newest popup window in the whole application, so call it only
     * after the click that opens the sex, height or weight picker.
     */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void editText(MyInfoActivity info, int row, String text) {
        info.findViewById(row).performClick();
        // The field's click must open an AlertDialog at once, because the dialog is read back as
        // the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types into the first EditText in the dialog's view tree, so the dialog is expected to
        // hold exactly one input.
        TestSupport.first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the positive button's work to finish before the next field is edited.
        TestSupport.settle();
    }

    static List<String> texts(Activity activity) {
        return TestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The test's API calls all went over HTTPS: no token, password or health record travelled in cleartext. */
    @After
    public void noApiCallWentOverPlainHttp() {
        // The backend's record of cleartext calls is printed as a list, so "[]" means no call over
        // plain HTTP was seen.
        assertEquals("[]", TestSupport.backend().cleartext().toString());
    }

    @Test
    public void editedProfileIsSavedAndShownAfterANewLogin() throws Exception {
        String phone = "13800004101";
        MainActivity main = AccountTest.setUpMember(phone);
        // Row 0 of the "my" list opens MyInfoActivity.
        MyInfoActivity info = openRow(main, 0);
        editText(info, R.id.my_name, "张小明");
        editText(info, R.id.my_province, "浙江");
        editText(info, R.id.my_city, "杭州");
        info.findViewById(R.id.my_sex).performClick();
        ((NumberPickerView) popup().findViewById(R.id.nbv_sex_select)).setValue(1);
        popup().findViewById(R.id.tv_sex_select_yes).performClick();
        info.findViewById(R.id.my_height).performClick();
        NumberPickerView height = popup().findViewById(R.id.start_height);
        height.setValue(Integer.MAX_VALUE);
        assertEquals("250", height.getContentByCurrValue());
        height.setValue(152);
        popup().findViewById(R.id.tv_sex_select_yes).performClick();
        info.findViewById(R.id.my_weight).performClick();
        NumberPickerView weight = popup().findViewById(R.id.start_height);
        weight.setValue(Integer.MAX_VALUE);
        assertEquals("250", weight.getContentByCurrValue());
        // The weight popup is closed with the other button instead of being confirmed.
        popup().findViewById(R.id.tv_sex_select_no).performClick();
        // A second account is registered straight through the backend, with the SMS code the
        // backend issued, so that the phone number taken is already in use when the profile tries
        // to claim it.
        String taken = "13800004191", newPhone = "13800004192";
        TestSupport.post("https://www.health-app.example/app/uc/yzcode/reg.do", "phone", taken);
        TestSupport.post("https://www.health-app.example/app/uc/register.do", "phone", taken, "password", "other1",
                "repassword", "other1", "sncode", TestSupport.backend().smsCode(taken));
        editText(info, R.id.my_tel, taken);
        info.findViewById(R.id.rb_message_titleBar).performClick();
        // Saving with a phone number that belongs to another account must end in this toast.
        TestSupport.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected save keeps the screen open, so the profile can be edited and saved again.
        assertFalse(info.isFinishing());
        editText(info, R.id.my_tel, newPhone);
        info.findViewById(R.id.rb_message_titleBar).performClick();
        // A successful save closes MyInfoActivity.
        TestSupport.waitFor(info::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        // Clearing the stored login forces the next screens to load the profile from the server
        // instead of from local storage.
        MyApp.loginMessage.edit().clear().apply();
        // The old phone number no longer logs in, so the login screen stays open; the changed
        // phone number then logs in with the same password.
        assertFalse(AccountTest.login(phone, AccountTest.PASS).isFinishing());
        Activity login = AccountTest.login(newPhone, AccountTest.PASS);
        MyInfoActivity again = openRow(TestSupport.follow(login), 0);
        List<String> shown = texts(again);
        // "女" comes from picker value 1. The diagnosis and the birth date were not edited here, so
        // they check that the save kept the rest of the profile.
        for (String value : new String[]{newPhone, "张小明", "女", "172", "浙江", "杭州", "2型糖尿病", "1966-5-16"}) {
            assertTrue(value + " in " + shown, shown.contains(value));
        }
    }

    /**
     * Writes a solid 200×100 PNG and closes the given stream, so the caller hands the stream over
     * and must not close it again.
     */
    private static void picture(OutputStream stream) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A8EE6);
        try (OutputStream out = stream) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Index 0 of the avatar source dialog is the camera and index 1 is the album, as the two
     * avatar tests use them.
     */
    private static void chooseAvatarSource(MyInfoActivity info, int which) {
        info.findViewById(R.id.my_icon).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view comes from the adapter itself, so the list's click handler gets a real view
        // for that position.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        TestSupport.settle();
    }

    /** The server's copy of the uploaded picture, once the member's profile names it. */
    private static Bitmap savedAvatar(MyInfoActivity info, String phone) throws Exception {
        // Saves and waits for the screen to close, then logs in again so that the stored headPic
        // comes from the server's profile.
        info.findViewById(R.id.rb_message_titleBar).performClick();
        TestSupport.waitFor(info::isFinishing);
        MyApp.loginMessage.edit().clear().apply();
        TestSupport.follow(AccountTest.login(phone, AccountTest.PASS));
        String path = MyApp.loginMessage.getString("headPic", "");
        // The path must point into the server's head-picture upload folder, and the path itself is
        // printed as the message if the check fails.
        assertTrue(path, path.startsWith("/upload/head/"));
        // The relative path is resolved against the API host and decoded from what the server
        // returns.
        try (InputStream in = new URL("https://www.health-app.example" + path).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void avatarFromTheAlbumIsCompressedUploadedAndSaved() throws Exception {
        String phone = "13800004102";
        MainActivity main = AccountTest.setUpMember(phone);
        myTab(main).findViewById(R.id.img_my_frg).performClick();
        MyInfoActivity info = TestSupport.follow(main);
        ImageView icon = info.findViewById(R.id.img_my);
        // The current drawable is kept so that a change can be detected by object identity.
        Object before = icon.getDrawable();
        chooseAvatarSource(info, 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File album = new File(info.getFilesDir(), "album.png");
        picture(new FileOutputStream(album));
        Uri chosen = Uri.fromFile(album);
        // Robolectric does not read real image sizes, so the 200×100 size of the URI is supplied
        // to ShadowBitmapFactory for any bounds decode.
        ShadowBitmapFactory.provideWidthAndHeightHints(chosen, 200, 100);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        TestSupport.waitFor(() -> icon.getDrawable() != before);
        Bitmap saved = savedAvatar(info, phone);
        // The 200×100 album picture arrives at the server as 40×20. Each side is divided by 5, so
        // the aspect ratio is kept.
        assertEquals(40, saved.getWidth());
        assertEquals(20, saved.getHeight());
    }

    @Test
    public void avatarFromTheCameraIsPreviewedUploadedAndSaved() throws Exception {
        String phone = "13800004103";
        MainActivity main = AccountTest.setUpMember(phone);
        MyInfoActivity info = openRow(main, 0);
        TestSupport.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooseAvatarSource(info, 0);
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture must write to a content URI under the app's own FileProvider authority, with
        // write permission granted to the camera app.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.spark.health.fileprovider", output.getScheme() + "://" + output.getAuthority());
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test plays the camera app by writing the picture to the promised URI before
        // returning RESULT_OK.
        picture(info.getContentResolver().openOutputStream(output));
        // The result data is null because a camera capture delivers its picture through
        // EXTRA_OUTPUT.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView icon = info.findViewById(R.id.img_my);
        Object preview = icon.getDrawable();
        // The preview is already scaled to 40 pixels wide as soon as the result arrives, before
        // any upload.
        assertEquals(40, ((BitmapDrawable) preview).getBitmap().getWidth());
        // The icon is replaced again once the upload finishes.
        TestSupport.waitFor(() -> icon.getDrawable() != preview);
        assertEquals(40, savedAvatar(info, phone).getWidth());
    }

    @Test
    public void healthRecordShowsTheMemberKcalAndMedications() throws Exception {
        MainActivity main = AccountTest.setUpMember("13800004104");
        // The stored login token authorises seeding one medication record and one food record for
        // today.
        String token = MyApp.loginMessage.getString("token", "");
        TestSupport.post("https://www.health-app.example/app/uc/updateMbMedicinesRecord.do", "token", token,
                "medicinesId", "501", "amount", "1", "reminderTime", "08:00");
        // The food line is 200 g of an item worth 52 kcal per 100 g, so the record screen should
        // show 200 / 100 × 52 = 104 kcal.
        TestSupport.post("https://www.health-app.example/app/uc/updateMbFoodRecord.do", "token", token, "state", "1",
                "dateTime", com.spark.health.utils.DateUtil.getDate(System.currentTimeMillis()),
                "details", "[{\"number\":\"200\",\"units\":\"g\",\"name\":\"苹果\",\"cover\":\"\",\"amount\":\"100\",\"calorie\":\"52\",\"id\":\"2001\"}]");
        Activity record = openRow(main, 1);
        TestSupport.waitFor(() -> texts(record).contains("104千卡"));
        ListView medications = record.findViewById(R.id.lv_eat_drug_my);
        // The medication list fills in a separate step from the kcal text, so it has its own wait
        // for its single row.
        TestSupport.waitFor(() -> medications.getAdapter().getCount() == 1);
        List<String> shown = texts(record);
        // The age is the current year minus the birth year 1966; month and day are not taken into
        // account.
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1966;
        for (String value : new String[]{"男", "2型糖尿病", String.valueOf(age), "1620千卡"}) {
            assertTrue(value + " in " + shown, shown.contains(value));
        }
    }

    @Test
    public void qrCodeShowsAndRefreshes() throws Exception {
        MainActivity main = AccountTest.setUpMember("13800004105");
        myTab(main).findViewById(R.id.img_code_my_frg).performClick();
        Activity code = TestSupport.follow(main);
        ImageView image = code.findViewById(R.id.img_code);
        // The QR code loads asynchronously, so its first drawable is awaited before it is
        // compared.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        Object first = image.getDrawable();
        code.findViewById(R.id.rb_message_titleBar).performClick();
        // The title-bar button must fetch a new code, which shows up as a different drawable
        // object.
        TestSupport.waitFor(() -> image.getDrawable() != null && image.getDrawable() != first);
    }

    @Test
    public void deviceAboutFeedbackAndCustomerServiceRows() throws Exception {
        MainActivity main = AccountTest.setUpMember("13800004106");
        // Row 3 shows the device model, and row 5 shows the app name and version.
        assertTrue(texts(openRow(main, 3)).contains(android.os.Build.MODEL));
        List<String> about = texts(openRow(main, 5));
        assertTrue(about.contains(main.getString(R.string.app_name)));
        assertTrue(about.contains("版本:1.0"));

        Activity feedback = openRow(main, 6);
        feedback.findViewById(R.id.btn_feed_back).performClick();
        // Empty feedback is refused with a toast, and the screen stays open.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        TestSupport.type(feedback, R.id.edt_feed_back, "希望增加血糖曲线");
        feedback.findViewById(R.id.btn_feed_back).performClick();
        TestSupport.waitFor(feedback::isFinishing);
        // The backend's feedback store must hold an entry with this member's stored id and exactly
        // the typed text.
        String memberId = MyApp.loginMessage.getString("id", "");
        assertTrue(TestSupport.backend().feedback().stream()
                .anyMatch(f -> f.get("memberId").equals(memberId) && f.get("content").equals("希望增加血糖曲线")));

        ((ListView) myTab(main).findViewById(R.id.lv_my)).performItemClick(null, 7, 7);
        // Row 7 starts the dialer from the main activity directly, not for a result. ACTION_DIAL
        // opens the dialer with the number filled in; it does not place the call.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }
}
