/*
 * Robolectric tests that launch activities on a simulated device. One checks that the splash
 * screen starts nothing at once and starts UserRollActivity after the main looper runs 3000 ms of
 * delayed work. The other builds every activity the package declares and checks that each comes up
 * with a window. TestSupport.startServer runs before each test.
 */
package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zalneno.vms.activities.SplashScreenActivity;
import com.zalneno.vms.activities.UserRollActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void splashOnFirstRunOpensRoleChoiceAfterItsDelay() {
        // setup() drives create, start and resume, so a delayed start is posted by then but has
        // not yet run, which the null check relies on.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // idleFor moves the paused main looper's clock forward 3000 ms and runs the tasks due in
        // that time. A longer splash delay leaves next null, and the following line then throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserRollActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Every activity of the manifest inflates its layout and starts.
     */
    @Test
    public void everyActivityOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_ACTIVITIES asks for the activities array, which lists each activity entry in the
        // manifest for this package.
        ActivityInfo[] activities = pm.getPackageInfo("com.zalneno.vms", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = Robolectric.buildActivity(cls).setup().get();
            // Runs the work each activity posted, so an exception from it is raised while that
            // activity is the one under test.
            shadowOf(Looper.getMainLooper()).idle();
            // info.name is the assertion message, so a failure names the activity whose window is
            // missing.
            assertNotNull(info.name, activity.getWindow().getDecorView());
        }
    }
}
