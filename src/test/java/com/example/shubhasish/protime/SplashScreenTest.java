/*
 * Tests the launch path: the splash screen hands over to loginDisp, and the demo company's user
 * gets from setup through login to emp_Home.
 */
package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Paths;

public class SplashScreenTest extends AppTestBase {
    @Test
    public void launcherOpensLoginScreen() {
        // setup() takes the activity through create, start and resume.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        next(splash, loginDisp.class);
    }

    /** The README's start: company DEMO and DEMO1's login; -Dfip=HOST:PORT points it at a running stand-in. */
    @Test
    public void demoUserReachesHome() throws Exception {
        // Builds the database that the code "DEMO" resolves to, from the schema and the demo data
        // script.
        server.createDatabase("WEB_TIMETRACK_DEMO", Paths.get("src/main/sql/schema.sql"), Paths.get("stubs/sqlserver/demo.sql"));
        if (System.getProperty("fip") != null) {
            prefs().edit().putString("fip", System.getProperty("fip")).commit();
        }
        loginDisp login = next(launchAndSetUp("DEMO"), loginDisp.class);
        type(login, R.id.idnm, "demo1");
        type(login, R.id.pwd, "demo1");
        click(login, R.id.btsnin);
        emp_Home home = next(login, emp_Home.class);
        assertEquals("Asha Roy", ((TextView) home.findViewById(R.id.empnm)).getText().toString());
    }
}
