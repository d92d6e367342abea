/*
 * Helpers for Robolectric tests that drive the app's activities against the local BackendServer,
 * which runs on real HTTP threads. waitFor is the core loop: it advances the paused main looper in
 * small steps and sleeps in real time so network replies can arrive, until a condition holds or 30
 * seconds pass. settle and registerAndLogin build on it, and registerAndLogin chains the register
 * and login screens before handing over to follow for the activity that login started. The other
 * helpers fill and read views, post forms from outside the app, save screenshots and clear
 * FileProvider's cached roots between tests.
 */
package com.spark.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.spark.health.activity.LoginActivity;
import com.spark.health.activity.RegisterActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared test steps: the backend stand-in, waiting for xUtils replies, following started activities, screenshots. */
public final class TestSupport {
    private TestSupport() {
    }

    public static BackendServer backend() {
        // start() creates the server on its first call and returns the same one afterwards, so
        // every test in the JVM shares its members and SMS codes.
        return BackendServer.start();
    }

    /** Runs the main looper until the condition holds (xUtils and Picasso post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        // The 30 s deadline turns a reply that never comes into a failed assertion instead of a
        // hung test.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // idleFor moves the looper's clock ahead by 50 ms and runs whatever became due; the
            // real sleep below lets the server and HTTP threads make progress in wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets replies that are on their way arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        // The condition depends only on time, so the looper is pumped for at least 600 ms of real
        // time.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Creates and shows the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next one, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        // An explicit intent is required here; with an implicit one getComponent() is null and
        // this throws.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        // The intent is passed on so that the new activity's getIntent() carries the sender's
        // extras.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Registers a member through RegisterActivity (SMS code from the backend's log) and logs in through LoginActivity. */
    public static Activity registerAndLogin(String phone, String password) throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.ed_tel_register, phone);
        register.findViewById(R.id.bu_sendSMS_register).performClick();
        // The SMS code is read from the backend once it has one for this phone, instead of from a
        // message.
        waitFor(() -> backend().smsCode(phone) != null);
        type(register, R.id.ed_sms_register, backend().smsCode(phone));
        type(register, R.id.ed_passOne_register, password);
        type(register, R.id.ed_passTwo_register, password);
        register.findViewById(R.id.tv_register_register).performClick();
        // Success is taken to be the activity finishing itself; if registration fails it stays
        // open and waitFor fails after 30 s.
        waitFor(register::isFinishing);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_pass_login, password);
        login.findViewById(R.id.tv_login_login).performClick();
        waitFor(login::isFinishing);
        // Returns the screen that login opened, created as follow does.
        return follow(login);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A plain form POST, as another party (the doctor's app) would send it. */
    public static String post(String url, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Keys sit at even indexes and values at odd ones, and only values are URL-encoded; for
        // example ("a","1","b","x y") gives "a=1&b=x+y". An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing a body with doOutput set makes HttpURLConnection send a POST.
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // For a status of 400 or above getInputStream throws, so an error reply fails the call
        // rather than returning its text.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V first(View root, Class<V> type) {
        // Depth-first, parents before children, with the root itself checked first; returns null
        // when nothing matches.
        if (type.isInstance(root)) return (V) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, and empty TextViews are left out;
        // texts come in tree order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a width or height
        // of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** FileProvider keeps each authority's roots in a static map, while each test has new folders: forget them. */
    public static void forgetFileProviderRoots() throws Exception {
        // Clearing this cache makes the next FileProvider lookup read the paths again for the
        // current test's folders.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
