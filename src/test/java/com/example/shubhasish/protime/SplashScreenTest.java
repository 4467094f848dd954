package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void launcherOpensLoginScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(loginDisp.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(loginDisp.class, next).setup();
    }
}
