/*
 * Robolectric tests of the Home screen reached after logging in as U1. They cover the month
 * dashboard and attendance table, the one-time staff import into the local protime SQLite
 * database, opening without a server, the logout confirmation and drawer navigation. The helpers
 * read cell texts from table rows and the drawable resource a row background came from.
 */
package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class HomeTest extends AppTestBase {

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /**
     * Each TableRow holds one LinearLayout whose children are the cells, in this order: day, date,
     * status, in time, out time.
     */
    private static String cell(TableRow row, int i) {
        return text((TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(i));
    }

    /**
     * The drawable resource id the background was created from, so colours are compared by
     * resource instead of pixels.
     */
    private static int bg(TableRow row) {
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    /**
     * Returns the local staff as serial and name pairs joined by commas, for example 1NAME,2NAME.
     * The subquery orders them by serial so the string is stable.
     */
    private static String localStaff() {
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("protime", Context.MODE_PRIVATE, null)
                .rawQuery("select group_concat(staf_sl || staf_nm) from (select * from staf order by staf_sl)", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void homeShowsThisMonthAndImportsTheStaffOnce() throws Exception {
        // Ten days starting on the 1st of the current month, so they fall in the screen's month
        // whatever day the test runs.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // Five PRESENT, two HALFDAY, one LEAVEDAY and two ABSENT give the dashboard 5 2 1 2.
        String[] sts = {"PRESENT", "PRESENT", "PRESENT", "PRESENT", "PRESENT", "HALFDAY", "HALFDAY", "LEAVEDAY", "ABSENT", "ABSENT"};
        for (int d = 0; d < 10; d++) {
            // Check-in minutes follow the day index (09:00 to 09:09), so each row's times identify
            // it.
            sql("INSERT INTO atnd VALUES (1, '" + first.plusDays(d) + "', '" + sts[d] + "', '"
                    + first.plusDays(d) + " 09:0" + d + ":00', '" + first.plusDays(d) + " 17:30:00')");
        }
        // These three rows must be neither counted nor listed. They are the day before the 1st,
        // the 1st of the month a year back, and the same day for staff 2.
        sql("INSERT INTO atnd VALUES (1, '" + first.minusDays(1) + "', 'ABSENT', null, null)",
                "INSERT INTO atnd VALUES (1, '" + first.minusYears(1) + "', 'ABSENT', null, null)",
                "INSERT INTO atnd VALUES (2, '" + first + "', 'PRESENT', null, null)");
        emp_Home home = home();

        assertEquals("Asha Roy", text(home.findViewById(R.id.empnm)));
        assertEquals("5 2 1 2", text(home.findViewById(R.id.dash1)) + " " + text(home.findViewById(R.id.dash2))
                + " " + text(home.findViewById(R.id.dash3)) + " " + text(home.findViewById(R.id.dash4)));
        TableLayout t = home.findViewById(R.id.list_table1);
        assertEquals(10, t.getChildCount());
        // The table lists the newest row first: row 0 is day 10, row 2 is day 8 (the LEAVEDAY) and
        // row 9 is day 1.
        TableRow newest = (TableRow) t.getChildAt(0), leave = (TableRow) t.getChildAt(2), oldest = (TableRow) t.getChildAt(9);
        assertEquals("10 " + first.plusDays(9).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " ABSENT 09:09:00 17:30:00",
                cell(newest, 0) + " " + cell(newest, 1) + " " + cell(newest, 2) + " " + cell(newest, 3) + " " + cell(newest, 4));
        assertEquals("01 PRESENT", cell(oldest, 0) + " " + cell(oldest, 2));
        assertEquals("08 LEAVEDAY", cell(leave, 0) + " " + cell(leave, 2));
        // ABSENT rows use red, PRESENT rows green and LEAVEDAY rows spinner_lyt.
        assertEquals(R.drawable.red, bg(newest));
        assertEquals(R.drawable.green, bg(oldest));
        assertEquals(R.drawable.spinner_lyt, bg(leave));

        // Only the two location 1 staff are imported; staff 3 is in location 2.
        assertEquals("1ASHA ROY,2RAVI DAS", localStaff());
        assertEquals("N", prefs().getString("first_login", ""));
        assertEquals("N", prefs().getString("first_login2", ""));
        // Staff added after the first import are not fetched on a second open, since both import
        // flags are already N.
        sql("INSERT INTO staf VALUES (4, 'NEW', 'E4', 1)");
        open(emp_Home.class);
        assertEquals("1ASHA ROY,2RAVI DAS", localStaff());
    }

    @Test
    public void homeWithoutServerSaysSoAndImportsLater() {
        loginDisp login = logIn("u1", "pw1");
        // Closing the server after login but before Home opens makes Home's fetch fail.
        server.close();
        // Tasks now run on their own threads, so a crash in the failing task fails the test.
        onWorkerThreads();
        next(login, emp_Home.class);
        assertEquals("Check Your Internet Access!", toast());
        // The flag stays unset, which leaves the import for a later open that succeeds.
        assertFalse(prefs().contains("first_login"));
    }

    @Test
    public void logoutAsksAndReturnsToLogin() {
        emp_Home home = home();
        prefs().edit().putString("remember", "Y").commit();
        click(home, R.id.im_logout);
        // The negative button cancels: nothing is started and remember stays Y.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Y", prefs().getString("remember", ""));
        click(home, R.id.im_logout);
        // The positive button sets remember to N, starts the login screen and finishes Home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("N", prefs().getString("remember", ""));
        next(home, loginDisp.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        emp_Home home = home();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Parallel arrays: the drawer item at index i must start the screen at index i.
        int[] ids = {R.id.nav_lv_apply, R.id.nav_lv_st, R.id.nav_outdoor_posting, R.id.nav_visit, R.id.nav_lv_rep,
                R.id.nav_att_rep, R.id.nav_holiday, R.id.nav_sup, R.id.nav_chng_pw};
        Class<?>[] screens = {user_lv_appl.class, usr_lv_status.class, usr_outdoor_posting.class, VisitActivity.class,
                RptLvActivity.class, RptAttActivity.class, usr_holiday.class, SuperVisorActivity.class, ChangePwActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.onNavigationItemSelected(menu.findItem(ids[i]));
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The Home item starts no activity.
        home.onNavigationItemSelected(menu.findItem(R.id.nav_lv_home));
        assertNull(shadowOf(home).getNextStartedActivity());
        // The menu holds exactly these nine items plus Home, so adding a drawer item fails this
        // test until it is listed here.
        assertEquals(ids.length + 1, menu.size());
    }
}
