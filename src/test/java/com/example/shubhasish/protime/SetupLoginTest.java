/*
 * Tests first-run setup and login. launchAndSetUp enters a company code on dbSet; on success it
 * stores a connection string under server_name and leads to loginDisp. Logging in stores the
 * user's details in preferences and opens emp_Home. The tests check the toasts shown, the
 * preference values and whether the next activity started.
 */
package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SetupLoginTest extends AppTestBase {

    @Test
    public void companyCodeConnectsAndStoresTheServer() {
        dbSet setup = launchAndSetUp("test");
        assertEquals("Now You Are Ready To Login", toast());
        // The database name is built from the upper-cased code, so "test" becomes
        // WEB_TIMETRACK_TEST.
        assertTrue(prefs().getString("server_name", "").contains(";databaseName=WEB_TIMETRACK_TEST;"));
        loginDisp login = next(setup, loginDisp.class);
        // The login screen shows the company name that the setup fetched.
        assertEquals("Test Traders", ((TextView) login.findViewById(R.id.tv_powerby)).getText().toString());
    }

    @Test
    public void companyCodeIsCheckedInTheBackground() {
        // holdTasks keeps background work from running, so no toast appears until the held tasks
        // run and idle delivers their result to the main thread. Looping over a copy keeps the
        // loop valid if running a task adds to held.
        List<Runnable> held = holdTasks();
        launchAndSetUp("TEST");
        assertNull(toast());
        for (Runnable r : new ArrayList<>(held)) r.run();
        idle();
        assertEquals("Now You Are Ready To Login", toast());
    }

    @Test
    public void emptyOrUnknownCompanyCodeIsRefused() {
        // A code of only a space counts as empty.
        dbSet setup = launchAndSetUp(" ");
        assertEquals("Please Provide your company code.", toast());
        type(setup, R.id.dbcode, "NOSUCH");
        click(setup, R.id.btsub);
        assertEquals("Please Provide A Valid company code.", toast());
        // A refused code starts no activity and stores no server.
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertEquals("", prefs().getString("server_name", ""));
    }

    @Test
    public void loginOpensHomeAndKeepsTheUser() {
        emp_Home home = next(logIn("u1", "pw1"), emp_Home.class);
        assertEquals("Asha Roy", prefs().getString("name", ""));
        assertEquals("1", prefs().getString("loc_cd", ""));
        assertEquals("1", prefs().getString("staff_sl", ""));
        // Without "remember me", remember is N and no password is kept.
        assertEquals("N", prefs().getString("remember", ""));
        assertEquals("", prefs().getString("pswd", ""));
        assertEquals("Asha Roy", ((TextView) home.findViewById(R.id.empnm)).getText().toString());
    }

    @Test
    public void blankOrWrongCredentialsStayOnLogin() {
        loginDisp login = logIn("u1", " ");
        assertEquals("Please enter Username", toast());
        type(login, R.id.pwd, "wrong");
        click(login, R.id.btsnin);
        assertEquals("Invalid Credentials!", toast());
        // Wrong credentials leave the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberMeRefillsTheLogin() {
        loginDisp login = next(launchAndSetUp("TEST"), loginDisp.class);
        type(login, R.id.idnm, "u2");
        type(login, R.id.pwd, "pw2");
        ((CheckBox) login.findViewById(R.id.ch1)).setChecked(true);
        click(login, R.id.btsnin);
        assertEquals("Y", prefs().getString("remember", ""));

        // A reopened login refills the id in its upper-cased form, the password as typed, and the
        // checked box.
        loginDisp again = open(loginDisp.class);
        assertTrue(((CheckBox) again.findViewById(R.id.ch1)).isChecked());
        assertEquals("U2", ((EditText) again.findViewById(R.id.idnm)).getText().toString());
        assertEquals("pw2", ((EditText) again.findViewById(R.id.pwd)).getText().toString());
    }
}
