package com.spark.health;

import android.app.Activity;

import com.spark.health.activity.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app at its launcher under Robolectric, against the backend stand-in, and writes
 * target/start.png and the visible texts. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Activity shown = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        if (shown.isFinishing()) shown = TestSupport.follow(shown);
        TestSupport.screenshot(shown, "target/start.png");
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (screenshot: target/start.png)");
        for (String text : TestSupport.visibleTexts(shown.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
