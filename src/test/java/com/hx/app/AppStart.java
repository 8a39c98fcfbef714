package com.hx.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README), not a test: launches the manifest's LAUNCHER activity as
 * the app's host does, against the backend stand-in, follows the app to the screen it opens and
 * saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.hx.app");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = TestSupport.launch(type, launch);
        TestSupport.screenshot(splash, "1-" + type.getSimpleName());
        Activity next = TestSupport.open(splash);
        TestSupport.screenshot(next, "2-" + next.getClass().getSimpleName());
        System.out.println("Shown: " + type.getSimpleName() + ", then " + next.getClass().getSimpleName() + " (target/screens)");
    }
}
