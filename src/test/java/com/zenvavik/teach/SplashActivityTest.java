/*
 * Checks under Robolectric that launching the splash screen starts MainActivity and finishes the
 * splash. It then sets up MainActivity from the exact intent the splash sent, so that intent alone
 * must be enough to build it.
 */
package com.zenvavik.teach;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchReachesMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
