/*
 * Drives the app's knowledge and exchange screens under Robolectric against a test backend reached
 * through TestSupport, with each test logging in under its own phone number. Helpers cover the
 * repeated steps: login keeps the token and member id that bind, reply and direct posts reuse;
 * mainOn builds MainActivity and picks a tab; list, row and texts find list rows by view id;
 * article opens an article page and shows its share and favourite bar. Asynchronous loads are
 * awaited with waitFor rather than asserted at once, and an @After check reads the backend's
 * cleartext log after every test.
 */
package com.spark.health;

import static com.spark.health.TestSupport.backend;
import static com.spark.health.TestSupport.follow;
import static com.spark.health.TestSupport.settle;
import static com.spark.health.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.spark.health.activity.ChatActivity;
import com.spark.health.activity.CollectingActivity;
import com.spark.health.activity.DoctorInfoActivity;
import com.spark.health.activity.KnowVpActivity;
import com.spark.health.activity.MainActivity;
import com.spark.health.db.MyOpenHelper;
import com.spark.health.fragment.KnowViewPagerFrg;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Knowledge tab (articles, favourites, sharing) and exchange tab (doctors, chat, inbox), run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeExchangeTest {
    /**
     * Base address for the test's own direct posts; the links the app puts into shared text use
     * another host, so those assertions spell it out in full.
     */
    private static final String HOST = "https://www.health-app.example";
    /**
     * The two titles the first knowledge tab must list, in this order; several tests compare whole
     * row lists against them.
     */
    private static final String FRUIT = "糖尿病患者如何吃水果", STAPLE = "控制主食的三个小方法";

    /**
     * Set by login and read by bind, reply and the favourites query, so login must run before any
     * of those helpers.
     */
    private String token, memberId;

    /**
     * registerAndLogin leaves the session in MyApp.loginMessage; token and id are copied from it,
     * falling back to an empty string when a key is absent.
     */
    private void login(String phone) throws Exception {
        TestSupport.registerAndLogin(phone, "secret7");
        token = MyApp.loginMessage.getString("token", "");
        memberId = MyApp.loginMessage.getString("id", "");
    }

    /** Binds doctors as the scanner would (the scanner's own path is taken in scanAddsDoctor). */
    private void bind(String... codes) throws Exception {
        // Each code is posted on its own with the current token, in the order given; calling bind
        // with no codes posts nothing.
        for (String code : codes) TestSupport.post(HOST + "/app/uc/addDoctorByCode.do", "token", token, "code", code);
    }

    /**
     * Posts from the doctor side to the logged-in member, so the app only sees the message through
     * its own polling or a refresh.
     */
    private void reply(String doctorId, String details) throws Exception {
        TestSupport.post(HOST + "/doctor/reply.do", "doctorId", doctorId, "memberId", memberId, "details", details);
    }

    private static ActivityController<MainActivity> mainOn(int tab) {
        // setup runs create, start and resume, so the tab click lands on a resumed activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(tab).performClick();
        return main;
    }

    private static ListView list(Activity activity, int id) {
        // Tab fragments inflate their lists after the activity is set up, so the lookup waits
        // until the id resolves instead of returning null.
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** The texts of the view `id` in the rows the list shows. */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Only the child views currently laid out are read, not the whole adapter; children
        // without the view id are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static View row(ListView list, int id, String text) {
        // Waiting first means the loop below is sure to find a match; it returns the first child
        // whose text matches, so with duplicate texts the topmost row wins.
        waitFor(() -> texts(list, id).contains(text));
        for (int i = 0; ; i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) return list.getChildAt(i);
        }
    }

    private static void click(ListView list, View row) {
        // The adapter position is taken from the row view so the item click reports the same
        // position a touch would; the position is passed as the id too.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    private static KnowVpActivity article(String id, String title) {
        // The intent carries the article id and title that KnowVpActivity reads when it loads the
        // page.
        KnowVpActivity vp = Robolectric.buildActivity(KnowVpActivity.class,
                new Intent().putExtra("id", id).putExtra("title", title)).setup().get();
        WebView web = vp.findViewById(R.id.webView_vp_knowledge);
        // The HTML must be loaded into the WebView before the title bar is used.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // This title-bar button reveals the bar with the share and favourite buttons, whose
        // visibility the share test checks.
        vp.findViewById(R.id.rb_message_titleBar).performClick();
        return vp;
    }

    /** The test's API calls all went over HTTPS: no token, password or health record travelled in cleartext. */
    @After
    public void noApiCallWentOverPlainHttp() {
        // cleartext() holds the calls the backend saw over plain HTTP; its string form must be the
        // empty list.
        assertEquals("[]", TestSupport.backend().cleartext().toString());
    }

    @Test
    public void articlesBrowsePageAndSearch() throws Exception {
        login("13800007001");
        MainActivity main = mainOn(R.id.rb_knowledgeFrg).get();
        waitFor(() -> main.findViewById(R.id.vp_knowledge) != null);
        ViewPager pager = main.findViewById(R.id.vp_knowledge);
        waitFor(() -> pager.getAdapter() != null);
        // Titles come from the pager adapter; index 2 is the third category tab.
        assertEquals("用药常识", pager.getAdapter().getPageTitle(2));
        // The first tab's fragment is taken from the adapter so its scroll and refresh callbacks
        // can be called directly.
        KnowViewPagerFrg tab = (KnowViewPagerFrg) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView list = list(main, R.id.lv_knowledge);
        waitFor(() -> texts(list, R.id.tv_body_knowledge).equals(List.of(FRUIT, STAPLE)));
        // Both tabs reuse the list id, and main.findViewById returns only the first match, so the
        // second list is looked up inside that fragment's own view.
        ListView second = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.lv_knowledge);
        waitFor(() -> texts(second, R.id.tv_body_knowledge).equals(List.of("餐后运动有助于平稳血糖", "低血糖的识别与处理")));

        // the end of the list loads the next page and appends it (here empty), without repeating page 1
        tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // settle lets the next-page request finish, so a page appended late, or page 1 appended
        // again, would still show up in the comparison.
        settle();
        assertEquals(List.of(FRUIT, STAPLE), texts(list, R.id.tv_body_knowledge));
        // pull-to-refresh and search start again from page 1
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.refresh_knowledge);
        // Setting the indicator mimics the pull gesture; waiting for it to turn off confirms the
        // refresh path finished and reset it.
        refresh.setRefreshing(true);
        tab.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(List.of(FRUIT, STAPLE), texts(list, R.id.tv_body_knowledge));
        // Scrolling to the end again after the refresh checks that paging restarted cleanly before
        // the search is tried.
        tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        ((EditText) tab.getView().findViewById(R.id.et_search)).setText("主食");
        // Typing alone triggers the search, with no submit; the list narrows to the single title
        // containing the query.
        waitFor(() -> texts(list, R.id.tv_body_knowledge).equals(List.of(STAPLE)));
        // The clear button empties the query and the list goes back to the full first page.
        tab.getView().findViewById(R.id.iv_search_clear).performClick();
        waitFor(() -> texts(list, R.id.tv_body_knowledge).equals(List.of(FRUIT, STAPLE)));
    }

    @Test
    public void articleOpensInTheWebView() throws Exception {
        login("13800007002");
        MainActivity main = mainOn(R.id.rb_knowledgeFrg).get();
        ListView list = list(main, R.id.lv_knowledge);
        click(list, row(list, R.id.tv_body_knowledge, FRUIT));
        // follow(main) picks up the activity the row click started.
        KnowVpActivity vp = follow(main);
        WebView web = vp.findViewById(R.id.webView_vp_knowledge);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The HTML handed to loadDataWithBaseURL must carry the article body and a full-width
        // attribute.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("可吃苹果、梨、柚子等低升糖水果"));
        assertTrue(page, page.contains("width=\"100%\""));
    }

    @Test
    public void favouriteAddedListedOpenedAndDeleted() throws Exception {
        login("13800007003");
        KnowVpActivity vp = article("1001", FRUIT);
        vp.findViewById(R.id.ll_collect).performClick();
        // The favourite button opens a dialog pre-filled with the article title; the test renames
        // it before confirming.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.edt_title);
        assertEquals(FRUIT, title.getText().toString());
        title.setText("水果怎么吃");
        dialog.findViewById(R.id.btn_dialog_yes).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity main = mainOn(R.id.rb_myFrg).get();
        ListView my = list(main, R.id.lv_my);
        // The my-tab list needs at least three rows, since row 2 is the entry that opens the
        // favourites screen.
        waitFor(() -> my.getChildCount() > 2);
        my.performItemClick(my.getChildAt(2), 2, 2);
        CollectingActivity collecting = follow(main);
        ListView list = collecting.findViewById(R.id.lv_collecting);
        click(list, row(list, R.id.tv_body_knowledge, "水果怎么吃"));
        KnowVpActivity opened = follow(collecting);
        // The renamed favourite still opens the original article id.
        assertEquals("1001", opened.getIntent().getStringExtra("id"));

        // a long press deletes the favourite on the server and removes its row
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Page 1 of article favourites is asked of the server; an empty items array shows the
        // delete reached the server and not only the adapter.
        String left = TestSupport.post(HOST + "/app/uc/queryCollection.do", "token", token, "content", "article", "curPage", "1");
        assertTrue(left, left.contains("\"items\":[]"));
    }

    @Test
    public void shareHandsTitleSummaryAndUrlToTheShareSheet() throws Exception {
        login("13800007004");
        KnowVpActivity vp = article("1001", FRUIT);
        assertEquals(View.VISIBLE, vp.findViewById(R.id.ll_share_colect).getVisibility());
        vp.findViewById(R.id.ll_share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent; the application shadow
        // returns that chooser as the next started activity.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FRUIT, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // the summary is the body's first 51 Chinese characters and marks, none skipped
        assertEquals("血糖平稳空腹低于、餐后小时低于时可吃苹果、梨、柚子等低升糖水果，两餐之间吃，每天约克，同时减少主食克。...\n"
                + "http://www.healthapp.example/mobile/article/1001.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // an article that did not load still shares its title and link
        KnowVpActivity gone = Robolectric.buildActivity(KnowVpActivity.class,
                new Intent().putExtra("id", "9999").putExtra("title", "已下线的文章")).setup().get();
        // An id the backend does not know gives the missing-content toast; the title bar and share
        // button must still work.
        waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.rb_message_titleBar).performClick();
        gone.findViewById(R.id.ll_share).performClick();
        send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("已下线的文章", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no body loaded the summary is empty, leaving just the ellipsis, a newline and the
        // article link.
        assertEquals("...\nhttp://www.healthapp.example/mobile/article/9999.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scanAddsDoctorAndRefusesUnknownCode() throws Exception {
        login("13800007005");
        // The controller is kept so MainActivity can be paused and stopped while the scanner is in
        // front, then brought back.
        ActivityController<MainActivity> controller = mainOn(R.id.rb_exchangeFrg);
        MainActivity main = controller.get();
        // The doctors list is captured before switching tabs so the same view can be checked after
        // returning.
        ListView doctors = list(main, R.id.lv_send_exchange);
        main.findViewById(R.id.rb_myFrg).performClick();
        waitFor(() -> main.findViewById(R.id.img_sao_my_frgs) != null);
        main.findViewById(R.id.img_sao_my_frgs).performClick();
        CaptureActivity capture = follow(main);
        // Robolectric does not move the covered activity through its lifecycle by itself, so pause
        // and stop are driven here.
        controller.pause().stop();
        // The scanner screen's first EditText and first Button serve as manual code entry.
        EditText code = TestSupport.first(capture.getWindow().getDecorView(), EditText.class);
        Button ok = TestSupport.first(capture.getWindow().getDecorView(), Button.class);
        code.setText("D9999");
        ok.performClick();
        waitFor(() -> "未找到该医生，请核对医生编码".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code leaves the scanner open; only the known code below makes it finish.
        assertFalse(capture.isFinishing());
        code.setText("D1002");
        ok.performClick();
        waitFor(capture::isFinishing);

        // After restart and resume the exchange tab must reload and show the newly bound doctor.
        controller.restart().resume();
        main.findViewById(R.id.rb_exchangeFrg).performClick();
        row(doctors, R.id.tv_title_send_exchange, "王芳");
        // Exactly one hospital line is shown, since this account bound a single doctor.
        assertEquals(List.of("市第二医院"), texts(doctors, R.id.tv_body_send_exchange));
    }

    @Test
    public void doctorProfileShowsHisData() throws Exception {
        login("13800007006");
        bind("D1002");
        MainActivity main = mainOn(R.id.rb_exchangeFrg).get();
        ListView doctors = list(main, R.id.lv_send_exchange);
        // Tapping the row's image opens the profile, whereas the text button opens the chat, as
        // the next test uses.
        row(doctors, R.id.tv_title_send_exchange, "王芳").findViewById(R.id.img_send_exchange).performClick();
        DoctorInfoActivity info = follow(main);
        List<String> shown = TestSupport.visibleTexts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("王芳", "女", "市第二医院")));
        ImageView picture = info.findViewById(R.id.img_doctor_info);
        // The same image the app loads is fetched and decoded; matching the pixel at (10, 10)
        // shows the ImageView holds that image and not a placeholder.
        try (InputStream in = new URL("http://www.health-server.example/asset/head/doctor_2.png").openStream()) {
            int served = BitmapFactory.decodeStream(in).getPixel(10, 10);
            waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(10, 10) == served);
        }
    }

    @Test
    public void chatShowsMineOnTheRightAndTheDoctorsReplyOnceOnTheLeft() throws Exception {
        login("13800007007");
        bind("D1001");
        MainActivity main = mainOn(R.id.rb_exchangeFrg).get();
        ListView doctors = list(main, R.id.lv_send_exchange);
        row(doctors, R.id.tv_title_send_exchange, "李明").findViewById(R.id.tv_button_send_exchange).performClick();
        // The chat is built from the intent main started, with a controller so its lifecycle can
        // be driven later.
        ActivityController<ChatActivity> talk = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity chat = talk.get();
        assertTrue(TestSupport.visibleTexts(chat.findViewById(R.id.titleBar_chat_news)).contains("李明"));
        ListView list = chat.findViewById(R.id.lv_chat_news);
        TestSupport.type(chat, R.id.ed_chat_news, "最近血糖偏高");
        chat.findViewById(R.id.bu_chat_news).performClick();
        waitFor(() -> texts(list, R.id.tv_right_chat).contains("最近血糖偏高"));
        // Role "1" marks the member's own message; the table rows below show role 2 on the
        // doctor's replies.
        assertTrue(backend().chat().contains(Map.of("doctorId", "1", "memberId", memberId, "role", "1", "details", "最近血糖偏高")));

        reply("1", "请按时测量血糖");
        waitFor(() -> texts(list, R.id.tv_left_chat).contains("请按时测量血糖"));
        reply("1", "饭后散步半小时");
        waitFor(() -> texts(list, R.id.tv_left_chat).contains("饭后散步半小时"));
        // Each reply appears exactly once on the left, in arrival order, however many times
        // polling ran.
        assertEquals(List.of("请按时测量血糖", "饭后散步半小时"), texts(list, R.id.tv_left_chat));
        assertEquals(List.of("最近血糖偏高"), texts(list, R.id.tv_right_chat));
        // the chat table keeps both sides, the reply under the doctor's real name
        try (Cursor c = new MyOpenHelper(chat).query("chat", new String[]{"role", "status", "doctorRealName", "details"},
                "doctor_id=?", new String[]{"1"}, "_id")) {
            List<String> rows = new ArrayList<>();
            while (c.moveToNext()) rows.add(c.getString(0) + c.getString(1) + c.getString(2) + c.getString(3));
            assertEquals(List.of("12李明最近血糖偏高", "22李明请按时测量血糖", "22李明饭后散步半小时"), rows);
        }

        // the chat stops asking for replies while it is out of sight (home), and asks again when it comes back
        talk.pause().stop();
        settle();
        reply("1", "明早空腹抽血");
        // Nine seconds on the main looper give any scheduled poll the chance to fire; the reply
        // must still not reach the chat table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        settle();
        try (Cursor c = new MyOpenHelper(chat).query("chat", null, "details=?", new String[]{"明早空腹抽血"}, null)) {
            assertEquals(0, c.getCount());
        }
        // Once resumed, polling starts again and the waiting reply is shown.
        talk.restart().resume();
        waitFor(() -> texts(list, R.id.tv_left_chat).contains("明早空腹抽血"));
    }

    @Test
    public void inboxMarksUnreadPerDoctorAndRefreshes() throws Exception {
        login("13800007008");
        bind("D1001", "D1002", "D1003");
        // Two back presses must finish MainActivity; replies are then sent while no MainActivity
        // exists, and a new one is built in the same process.
        MainActivity left = mainOn(R.id.rb_homeFrg).get(); // left with back twice, then opened again in the same process
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        left.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        left.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(left.isFinishing());
        reply("1", "记得复查");
        reply("3", "少吃油炸");
        ActivityController<MainActivity> controller = mainOn(R.id.rb_exchangeFrg);
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.rb_receive_exchange) != null);
        main.findViewById(R.id.rb_receive_exchange).performClick();
        ListView inbox = list(main, R.id.lv_receive_exchange);
        View li = row(inbox, R.id.tv_name_news, "李明");
        // Each doctor with an unanswered reply shows the unread dot.
        assertEquals(View.VISIBLE, li.findViewById(R.id.img_dot_news).getVisibility());
        assertEquals(View.VISIBLE, row(inbox, R.id.tv_name_news, "赵强").findViewById(R.id.img_dot_news).getVisibility());

        click(inbox, li);
        ChatActivity chat = follow(main);
        // MainActivity is stopped while the chat is in front, as in the scan test.
        controller.pause().stop();
        waitFor(() -> texts(chat.findViewById(R.id.lv_chat_news), R.id.tv_left_chat).equals(List.of("记得复查")));
        // Returning from the chat must hide the dot of the doctor just read while the other
        // doctor's dot stays.
        chat.findViewById(R.id.rb_back_titleBar).performClick();
        controller.restart().resume();
        waitFor(() -> row(inbox, R.id.tv_name_news, "李明").findViewById(R.id.img_dot_news).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(inbox, R.id.tv_name_news, "赵强").findViewById(R.id.img_dot_news).getVisibility());

        reply("2", "明早空腹抽血");
        // The title-bar button on the exchange tab refreshes the inbox, so a reply sent after it
        // loaded marks that doctor unread.
        main.findViewById(R.id.titleBar_exchange).findViewById(R.id.rb_message_titleBar).performClick();
        assertEquals(View.VISIBLE, row(inbox, R.id.tv_name_news, "王芳").findViewById(R.id.img_dot_news).getVisibility());
        // Three bound doctors give three inbox rows; refreshing must not add duplicate rows.
        assertEquals(3, inbox.getAdapter().getCount());
    }
}
