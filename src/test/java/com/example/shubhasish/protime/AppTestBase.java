package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import sqlserver.TdsServer;

/**
 * Starts the SQL Server stand-in with the schema and a company TEST of its own (one location,
 * two staff, two logins, leave types), and drives the app's screens as a user would. AsyncTasks
 * run in place, their results are delivered when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected TdsServer server;
    protected Connection db;

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new TdsServer("sa", "YOUR_DB_PASSWORD");
        db = server.createDatabase("WEB_TIMETRACK_TEST", Paths.get("src/main/sql/schema.sql"));
        sql("INSERT INTO company VALUES ('Test Traders')",
                "INSERT INTO staf VALUES (1, 'ASHA ROY', 'E1', 1), (2, 'RAVI DAS', 'E2', 1), (3, 'OTHER', 'E3', 2)",
                "INSERT INTO android_login VALUES ('U1', 'pw1', 1, 'Asha Roy', 1, 1), ('U2', 'pw2', 2, 'Ravi Das', 1, 2)",
                "INSERT INTO leave_mst VALUES (1, 'CASUAL LEAVE', 1), (2, 'SICK LEAVE', 1)");
        prefs().edit().putString("fip", "127.0.0.1:" + server.start(0)).commit();
    }

    @After
    public void stopServer() {
        server.close();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    protected void sql(String... statements) throws Exception {
        try (Statement st = db.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** The first column of the first row, or null without a row. */
    protected Object value(String query) throws Exception {
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** The app's connections still open on the server (less this test's two), after a short wait for closed ones. */
    protected int openConnections() throws Exception {
        int open = 0;
        for (int i = 0; i < 100 && (open = ((Number) value("SELECT count(*) FROM INFORMATION_SCHEMA.SESSIONS")).intValue() - 2) > 0; i++) {
            Thread.sleep(20);
        }
        return open;
    }

    /**
     * From here on each AsyncTask runs on a thread of its own, as on a device; the caller waits for
     * it, and what would crash the app there fails the test.
     */
    protected static void onWorkerThreads() {
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Throwable[] crash = new Throwable[1];
            Thread t = new Thread(r);
            t.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (crash[0] != null) {
                throw new AssertionError("the app crashed", crash[0]);
            }
        });
    }

    /** From here on AsyncTasks wait in the returned list until the test runs them. */
    protected static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Starts the activity that a started next, checking that it is of the given class. */
    protected static <T extends Activity> T next(Activity a, Class<T> type) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The launcher, then the company setup with the given code: the screen that follows. */
    protected static dbSet launchAndSetUp(String code) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        loginDisp login = next(splash, loginDisp.class);
        dbSet setup = next(login, dbSet.class);
        type(setup, R.id.dbcode, code);
        click(setup, R.id.btsub);
        return setup;
    }

    /** Launch, company TEST, then the login with these credentials: the login screen. */
    protected static loginDisp logIn(String user, String password) {
        loginDisp login = next(launchAndSetUp("TEST"), loginDisp.class);
        type(login, R.id.idnm, user);
        type(login, R.id.pwd, password);
        click(login, R.id.btsnin);
        return login;
    }

    /** Logged in as Asha Roy (staff 1 of location 1), the Home screen open. */
    protected static emp_Home home() {
        return next(logIn("u1", "pw1"), emp_Home.class);
    }
}
