/*
 * Checks where the launcher screen sends the user. On a first run it pages through the three-page
 * guide to the login screen. Later it routes by the stored "guided" flag, login token and height.
 */
package com.spark.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.spark.health.activity.LoginActivity;
import com.spark.health.activity.MainActivity;
import com.spark.health.activity.StartPageActivity;
import com.spark.health.activity.StartSetOneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunPagesThroughTheGuideToTheLoginScreen() throws Exception {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ViewPager pager = start.findViewById(R.id.vp_start_page);
        View enter = start.findViewById(R.id.bu_start_page);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The page change has to settle on the main looper before the enter button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        enter.performClick();
        // The login screen must show its phone field, password field and login button.
        LoginActivity login = TestSupport.follow(start);
        assertNotNull(login.findViewById(R.id.ed_tel_login));
        assertNotNull(login.findViewById(R.id.ed_pass_login));
        assertNotNull(login.findViewById(R.id.tv_login_login));
    }

    @Test
    public void laterStartsRouteByTokenAndHeight() {
        // With the guide marked as seen and no token stored, the launcher goes to login.
        MyApp.flagMessage.edit().putString("guided", "1").apply();
        assertEquals(LoginActivity.class.getName(), startedFromLauncher());
        // A token with a height of "0" counts as an unfinished setup and leads to
        // StartSetOneActivity; a real height leads to MainActivity.
        MyApp.loginMessage.edit().putString("token", "t").putString("height", "0").apply();
        assertEquals(StartSetOneActivity.class.getName(), startedFromLauncher());
        MyApp.loginMessage.edit().putString("height", "172").apply();
        assertEquals(MainActivity.class.getName(), startedFromLauncher());
    }

    private static String startedFromLauncher() {
        // A new launcher activity is built each time so that it reads the preferences as they are
        // now.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        return next.getComponent().getClassName();
    }
}
