/*
 * Robolectric tests that drive the start, login, registration, password, first set-up and settings
 * screens by clicking their views, then check toasts, started activities and services, the values
 * cached in MyApp.loginMessage and the backend's state. Started screens are not launched for the
 * test, so TestSupport.follow and the shadows' started-intent queues are used to build each screen
 * the previous one asked for. Each test registers its own phone number. The static helpers chain
 * into one another, so setUpMember walks registration, login and all three set-up steps before a
 * test begins.
 */
package com.spark.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.spark.health.activity.ChangePassActivity;
import com.spark.health.activity.ForgetActivity;
import com.spark.health.activity.LoginActivity;
import com.spark.health.activity.MainActivity;
import com.spark.health.activity.MySetActivity;
import com.spark.health.activity.RegisterActivity;
import com.spark.health.activity.StartPageActivity;
import com.spark.health.activity.StartSetOneActivity;
import com.spark.health.db.MyDB;
import com.spark.health.db.MyOpenHelper;
import com.spark.health.receiver.ClockService;
import com.spark.health.state.AppConfig;
import com.spark.health.version.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, account, first set-up and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Password that every helper registers and logs in with; tests that change or reset it log in
     * with the new one afterwards.
     */
    static final String PASS = "secret4";

    /** Registers, logs in and walks the first set-up to its disease step, once the grid shows. */
    static Activity diseaseStep(String phone) throws Exception {
        // For a fresh account the login leads to set-up step one; each click then queues the next
        // step for follow to build.
        Activity one = TestSupport.registerAndLogin(phone, PASS);
        one.findViewById(R.id.bu_next_start_one).performClick();
        Activity two = TestSupport.follow(one);
        two.findViewById(R.id.bu_next_start_two).performClick();
        Activity three = TestSupport.follow(two);
        GridView grid = three.findViewById(R.id.gv_start_set_three);
        // The disease grid fills after a load, so waiting for more than three cells makes sure
        // positions 2 and 3, which finishSetUp uses, exist.
        TestSupport.waitFor(() -> grid.getChildCount() > 3);
        return three;
    }

    /** Picks the disease in the grid, finishes the set-up and returns the main screen it opens. */
    static MainActivity finishSetUp(Activity three, int disease) throws Exception {
        GridView grid = three.findViewById(R.id.gv_start_set_three);
        // Position and id are both the index, so 2 selects the third cell.
        grid.performItemClick(grid.getChildAt(disease), disease, disease);
        three.findViewById(R.id.bu_finish_start_three).performClick();
        // Waiting for the set-up screen to finish makes sure its save has completed before the
        // main screen it started is built.
        TestSupport.waitFor(three::isFinishing);
        return TestSupport.follow(three);
    }

    /** A member after the first set-up (sex 男, born 1966-5-16, 160 cm, 60 kg, "2型糖尿病"), on the main screen. */
    static MainActivity setUpMember(String phone) throws Exception {
        return finishSetUp(diseaseStep(phone), 2);
    }

    static Activity login(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.ed_tel_login, phone);
        TestSupport.type(login, R.id.ed_pass_login, password);
        // Cleared so an earlier wrong-password toast cannot end the wait below.
        ShadowToast.reset();
        login.findViewById(R.id.tv_login_login).performClick();
        // Either outcome ends the wait: a finishing screen means the login passed, and the toast
        // means it was refused; callers tell them apart with isFinishing.
        TestSupport.waitFor(() -> login.isFinishing() || "手机号或密码错误".equals(toast()));
        return login;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and waits for the toast that answers it. */
    static void clickFor(Activity activity, int id, String answer) {
        activity.findViewById(id).performClick();
        // No toast is reset first, so if the answer is already the latest toast the wait ends at
        // once; consecutive clickFor calls in these tests expect different texts.
        TestSupport.waitFor(() -> answer.equals(toast()));
    }

    /** The last service of this class that was started (skipping others). */
    static Intent startedService(Class<?> type) {
        Intent found = null;
        // Each getNextStartedService call removes an intent from the queue, so this drains every
        // service start so far and keeps the last one of the given class; a later call sees only
        // newer starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) found = i;
        }
        // Fails the test when no start of that class was queued.
        assertNotNull(type.getSimpleName() + " not started", found);
        return found;
    }

    /** Clicks a button of the question dialog on screen (not the loading one). */
    static void clickDialog(int which) {
        TestSupport.waitFor(() -> question() != null);
        question().getButton(which).performClick();
        // Idling the main looper runs whatever the button posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog question() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first. ProgressDialog extends AlertDialog, so it is excluded by name,
        // and dismissed dialogs remain in the shown list, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /** The test's API calls all went over HTTPS: no token, password or health record travelled in cleartext. */
    @After
    public void noApiCallWentOverPlainHttp() {
        // The printed list of cleartext calls must be empty.
        assertEquals("[]", TestSupport.backend().cleartext().toString());
    }

    @Test
    public void theGuideShowsOnlyOnFirstRun() throws Exception {
        // The first launch shows the guide, and clicking through it leads to login; the second
        // launch has no guide pager and starts login at once.
        StartPageActivity first = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        first.findViewById(R.id.bu_start_page).performClick();
        assertTrue(TestSupport.follow(first) instanceof LoginActivity);
        StartPageActivity later = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertNull(later.findViewById(R.id.vp_start_page));
        assertEquals(LoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        String phone = "13800004001";
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.tv_register_login).performClick();
        RegisterActivity register = TestSupport.follow(start);
        // An empty form is refused before any code has been requested.
        clickFor(register, R.id.tv_register_register, "请填写完整");
        TextView send = register.findViewById(R.id.bu_sendSMS_register);
        TestSupport.type(register, R.id.ed_tel_register, phone);
        send.performClick();
        // Both the stored code and the success toast are awaited before the countdown is checked.
        TestSupport.waitFor(() -> TestSupport.backend().smsCode(phone) != null && "发送成功".equals(toast()));
        // While the countdown runs, the send button is disabled and shows the seconds left.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().matches("重新获取\\d+s"));
        TestSupport.type(register, R.id.ed_sms_register, "wrong");
        TestSupport.type(register, R.id.ed_passOne_register, PASS);
        TestSupport.type(register, R.id.ed_passTwo_register, PASS);
        clickFor(register, R.id.tv_register_register, "验证码错误");
        assertFalse(register.isFinishing());
        // After a wrong code kept the screen open, the real code is read back from the backend.
        TestSupport.type(register, R.id.ed_sms_register, TestSupport.backend().smsCode(phone));
        register.findViewById(R.id.tv_register_register).performClick();
        TestSupport.waitFor(register::isFinishing);

        Activity login = login(phone, PASS);
        assertTrue(login.isFinishing());
        // A just-registered account that has not done set-up is sent to set-up step one.
        assertTrue(TestSupport.follow(login) instanceof StartSetOneActivity);
    }

    @Test
    public void loginCachesTheMemberAndOpensTheMainTabs() throws Exception {
        String phone = "13800004002";
        setUpMember(phone);
        // Clearing the cache first means every value checked below has to come from this login's
        // reply.
        MyApp.loginMessage.edit().clear().apply();
        Activity wrong = login(phone, "nope123");
        assertFalse(wrong.isFinishing());
        assertEquals("手机号或密码错误", toast());
        Activity login = login(phone, PASS);
        assertTrue(TestSupport.follow(login) instanceof MainActivity);
        // Login also starts the clock service; startedService drains the queue, which still holds
        // the starts from set-up.
        Intent clock = startedService(ClockService.class);
        assertEquals("1", clock.getStringExtra("f"));
        assertEquals("2型糖尿病", MyApp.loginMessage.getString("disease", ""));
        assertEquals("160", MyApp.loginMessage.getString("height", ""));
        assertEquals("男", MyApp.loginMessage.getString("sex", ""));
        assertEquals("4008001234", MyApp.loginMessage.getString("kefu", ""));

        ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity acts as a rotation, after which the tab container must have
        // exactly one visible child.
        tabs.recreate();
        ViewGroup pages = tabs.get().findViewById(R.id.fl_main);
        int shown = 0;
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        assertEquals("one page after a rotation", 1, shown);
    }

    @Test
    public void firstSetUpSavesTheProfileAndOpensTheMainTabs() throws Exception {
        Activity three = diseaseStep("13800004003");
        // Finishing without a choice is refused with a toast.
        clickFor(three, R.id.bu_finish_start_three, "请选择疾病类型");
        GridView grid = three.findViewById(R.id.gv_start_set_three);
        // Cell 1 is chosen first and finishSetUp then picks cell 3, so the later choice replaces
        // it: cell 1's text goes back to the unchecked grey, and cell 3's disease is the one
        // stored.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TestSupport.settle();
        assertTrue(finishSetUp(three, 3) instanceof MainActivity);
        TextView unchecked = grid.getChildAt(1).findViewById(R.id.btn_start_set);
        assertEquals(Color.parseColor("#333333"), unchecked.getCurrentTextColor());
        assertEquals("妊娠糖尿病", MyApp.loginMessage.getString("disease", ""));

        // With the cache cleared, a fresh login must read the birthday, weight and chosen disease
        // back from the server.
        MyApp.loginMessage.edit().clear().apply();
        Activity again = login("13800004003", PASS);
        assertTrue(TestSupport.follow(again) instanceof MainActivity);
        assertEquals("1966-5-16", MyApp.loginMessage.getString("birthday", ""));
        assertEquals("60", MyApp.loginMessage.getString("weight", ""));
        assertEquals("妊娠糖尿病", MyApp.loginMessage.getString("disease", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = "13800004004";
        // The account is created first, so the reset applies to a registered phone.
        TestSupport.registerAndLogin(phone, PASS);
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.tv_forget_login).performClick();
        ForgetActivity forget = TestSupport.follow(start);
        TestSupport.type(forget, R.id.ed_tel_forget, phone);
        // Sending the code must succeed before the form is checked.
        clickFor(forget, R.id.bu_sendSMS_forget, "发送成功");
        TestSupport.type(forget, R.id.ed_passOne_forget, "newpass4");
        TestSupport.type(forget, R.id.ed_passTwo_forget, "newpass4");
        // The form is checked in this order: missing code, wrong code, then passwords that differ;
        // each step changes one field so that the next toast is the one expected.
        clickFor(forget, R.id.tv_register_forget, "请填写完整");
        TestSupport.type(forget, R.id.ed_sms_forget, "wrong");
        clickFor(forget, R.id.tv_register_forget, "验证码错误");
        TestSupport.type(forget, R.id.ed_sms_forget, TestSupport.backend().smsCode(phone));
        TestSupport.type(forget, R.id.ed_passTwo_forget, "other44");
        clickFor(forget, R.id.tv_register_forget, "两次输入的密码不一致");
        TestSupport.type(forget, R.id.ed_passTwo_forget, "newpass4");
        forget.findViewById(R.id.tv_register_forget).performClick();
        TestSupport.waitFor(forget::isFinishing);

        // Afterwards the old password is refused and the new one accepted.
        assertFalse(login(phone, PASS).isFinishing());
        assertTrue(login(phone, "newpass4").isFinishing());
    }

    @Test
    public void passwordIsChangedInTheSettings() throws Exception {
        String phone = "13800004005";
        MainActivity main = setUpMember(phone);
        MySetActivity set = openSettings(main);
        set.findViewById(R.id.tv_password_set_my).performClick();
        ChangePassActivity change = TestSupport.follow(set);
        // Checked in this order: empty fields, new passwords that differ, then a wrong old
        // password.
        clickFor(change, R.id.btn_change_pass_yes, "请填写完整信息");
        TestSupport.type(change, R.id.ed_change_pass_old, "wrong44");
        TestSupport.type(change, R.id.ed_change_pass_new, "changed4");
        TestSupport.type(change, R.id.ed_change_pass_confirm, "changed5");
        clickFor(change, R.id.btn_change_pass_yes, "两次填写的密码不一致");
        TestSupport.type(change, R.id.ed_change_pass_confirm, "changed4");
        clickFor(change, R.id.btn_change_pass_yes, "原密码错误");
        TestSupport.type(change, R.id.ed_change_pass_old, PASS);
        change.findViewById(R.id.btn_change_pass_yes).performClick();
        TestSupport.waitFor(change::isFinishing);

        assertFalse(login(phone, PASS).isFinishing());
        assertTrue(login(phone, "changed4").isFinishing());
    }

    /** Opens MySetActivity from the "my" tab's settings row. */
    static MySetActivity openSettings(MainActivity main) throws Exception {
        return ProfileTest.openRow(main, 4);
    }

    @Test
    public void logoutClearsTheMemberAndReturnsToLogin() throws Exception {
        MainActivity main = setUpMember("13800004006");
        MySetActivity set = openSettings(main);
        // A local chat row is written first so the test can show that logout empties the chat
        // table too.
        MyOpenHelper db = new MyOpenHelper(set);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MyDB.Chat.Details, "hi");
        db.insert(MyDB.Chat.TABLE_NAME, null, row);
        set.findViewById(R.id.tv_login_set_my).performClick();
        // Logout starts login, finishes both the settings screen and the main screen behind it,
        // and clears the saved token.
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals("", MyApp.loginMessage.getString("token", ""));
        android.database.Cursor chat = new MyOpenHelper(set).getReadableDatabase().rawQuery("select * from " + MyDB.Chat.TABLE_NAME, null);
        assertEquals(0, chat.getCount());
    }

    @Test
    public void newerRevisionIsOfferedDownloadedAndInstalled() throws Exception {
        MainActivity main = setUpMember("13800004007");
        // The main screen reached after set-up offers the newer revision in a dialog, and
        // accepting it starts the download service with the package link.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent fromMain = startedService(DownloadService.class);
        assertEquals("https://www.health-app.example/download/health-1.1.apk", fromMain.getStringExtra("downloadUrl"));

        // The installed version name becomes 1.0.1, which is still older than the 1.1 revision the
        // package carries.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.0.1";
        MySetActivity set = openSettings(main);
        set.findViewById(R.id.lLayout_version_set_my).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting sets AppConfig.IsCheck, and while it is set a second click only answers with
        // the downloading toast.
        assertTrue(AppConfig.IsCheck);
        clickFor(set, R.id.lLayout_version_set_my, "正在下载中~");
        // The last queued download start is run directly through Robolectric's service controller.
        Intent download = startedService(DownloadService.class);
        TestSupport.forgetFileProviderRoots();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // IsCheck drops back when the download ends, after which an install intent for the package
        // type has been started.
        TestSupport.waitFor(() -> !AppConfig.IsCheck);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is a real archive whose revision asset reads 1.1.
        File apk = new File(set.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "health.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.1", new String(zip.getInputStream(zip.getEntry("assets/revision.txt")).readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void settingsShowTheVersionAndClearTheCache() throws Exception {
        MainActivity main = setUpMember("13800004008");
        // Declines the update offer that the main screen shows after set-up.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // 2048 zero bytes in the cache make the size label end in KB.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "page.bin"))) {
            out.write(new byte[2048]);
        }
        MySetActivity set = openSettings(main);
        assertEquals("当前版本:1.0", ((TextView) set.findViewById(R.id.tv_version_set_my)).getText().toString());
        TextView cache = set.findViewById(R.id.tv_cache_set_my);
        assertTrue(cache.getText().toString().endsWith("KB"));
        set.findViewById(R.id.lLayout_cache_set_my).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the label reads 0B and the file is gone.
        assertEquals("0B", cache.getText().toString());
        assertFalse(new File(main.getCacheDir(), "page.bin").exists());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainActivity main = setUpMember("13800004009");
        MySetActivity set = openSettings(main);
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse("the volume key is left to the system", main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast; the second finishes the main screen and
        // the settings screen above it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        MainActivity.isStop = false;
        assertTrue(main.isFinishing());
        assertTrue(set.isFinishing());
    }
}
