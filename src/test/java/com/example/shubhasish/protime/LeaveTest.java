/*
 * Robolectric tests of the leave application, leave status and leave report screens, run against
 * the server database while logged in as U1 (staff 1 at location 1). drawer opens a screen from
 * the Home drawer, and pick sets a date or time picker and confirms it. report fills a range,
 * shows the report and returns each row as its background name followed by its cell texts. ROW
 * reads staff 1's voucher back as one pipe-joined string.
 */
package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaveTest extends AppTestBase {
    /**
     * CONCAT_WS joins the columns with a pipe. With no voucher for staff 1 there is no row, so
     * value returns null.
     */
    static final String ROW = "SELECT CONCAT_WS('|', v_no, loc_cd, staf_sl, from_dt, to_dt, leave_status, leave_tp,"
            + " reason, cont_no, leave_sl) FROM lvoucher1 WHERE staf_sl = 1";

    /** Logged in as Asha, the drawer item chosen on Home: the screen it opens. */
    static <T extends Activity> T drawer(int item, Class<T> type) {
        emp_Home home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // next asserts that the started activity has the expected class before opening it.
        return next(home, type);
    }

    /** Clicks the view, sets the date (y, m, d) or time (h, m) picker it opens and confirms. */
    static void pick(Activity a, int id, int... v) {
        // click idles the main looper, so the picker dialog is already showing.
        click(a, id);
        Dialog d = ShadowDialog.getLatestDialog();
        // m is 1-based here and becomes the picker's 0-based month, so (y, 1, 5) sets the 5th of
        // January.
        if (d instanceof DatePickerDialog) ((DatePickerDialog) d).updateDate(v[0], v[1] - 1, v[2]);
        else ((TimePickerDialog) d).updateTime(v[0], v[1]);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Shows the report for the picked range: each row as its background, then its texts. */
    static List<String> report(Activity a, int y, int m, int d, int d2) {
        // Both ends fall in month m of year y, from day d to day d2.
        pick(a, R.id.tv_dt, y, m, d);
        pick(a, R.id.tv_dt_to, y, m, d2);
        click(a, R.id.bt_show);
        TableLayout t = a.findViewById(R.id.list_table1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < t.getChildCount(); i++) {
            // Same layout as the Home table: each row holds one container whose children are the
            // cells.
            ViewGroup row = (ViewGroup) t.getChildAt(i), cells = (ViewGroup) row.getChildAt(0);
            // The background is named by its resource entry, such as green, red or spinner_lyt.
            String s = a.getResources().getResourceEntryName(shadowOf(row.getBackground()).getCreatedFromResId());
            for (int j = 0; j < cells.getChildCount(); j++) s += "|" + ((TextView) cells.getChildAt(j)).getText();
            rows.add(s);
        }
        return rows;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void applyingLeaveAddsThePickedPendingVoucher() throws Exception {
        // Two rows that must not leak in. The location 2 leave type must stay out of the spinner,
        // and voucher 7 of staff 2 makes the next voucher number 8.
        sql("INSERT INTO leave_mst VALUES (3, 'OTHER LEAVE', 2)", "INSERT INTO lvoucher1 (v_no, staf_sl) VALUES (7, 2)");
        user_lv_appl a = drawer(R.id.nav_lv_apply, user_lv_appl.class);
        Spinner types = a.findViewById(R.id.sp_lv_nm);
        assertEquals(2, types.getCount());
        // Position 1 is the second location 1 type, serial 2. Mode position 1 is stored as
        // leave_tp E.
        types.setSelection(1);
        ((Spinner) a.findViewById(R.id.mode)).setSelection(1);
        pick(a, R.id.etlfrm, 2030, 1, 5);
        pick(a, R.id.etlto, 2030, 1, 7);
        type(a, R.id.etdescription, "fever");
        type(a, R.id.cntct, "98300");
        click(a, R.id.btsubmit);
        assertEquals("Leave Applied Successfully", toast());
        // The reason is stored upper-cased and both dates at midnight.
        assertEquals("8|1|1|2030-01-05 00:00:00|2030-01-07 00:00:00|P|E|FEVER|98300|2", value(ROW));
        // Dates, description and contact are cleared after a successful submit.
        assertEquals("", text(a, R.id.etlfrm) + text(a, R.id.etdescription) + text(a, R.id.cntct));
    }

    @Test
    public void anEmptyFieldIsRefusedAndDefaultsApply() throws Exception {
        user_lv_appl a = drawer(R.id.nav_lv_apply, user_lv_appl.class);
        type(a, R.id.cntct, "98300");
        // The description is still empty, so the form is refused and nothing is stored.
        click(a, R.id.btsubmit);
        assertEquals("Please fill all Fields.", toast());
        assertNull(value(ROW));
        type(a, R.id.etdescription, "fever");
        click(a, R.id.btsubmit);
        // Untouched fields take defaults: today for both dates, leave_tp N and the first type,
        // serial 1. The voucher number is 1 because the table had no vouchers.
        assertEquals("1|1|1|" + LocalDate.now() + " 00:00:00|" + LocalDate.now() + " 00:00:00|P|N|FEVER|98300|1", value(ROW));
    }

    @Test
    public void pickingALeaveTypeLooksItUpInATask() {
        user_lv_appl a = drawer(R.id.nav_lv_apply, user_lv_appl.class);
        // Tasks from here on are held, so choosing a type does not update lvsl yet.
        List<Runnable> held = holdTasks();
        ((Spinner) a.findViewById(R.id.sp_lv_nm)).setSelection(1);
        idle();
        // lvsl still holds the first type's serial until the held lookup runs.
        assertEquals(1, a.lvsl);
        for (Runnable r : held) r.run();
        idle();
        assertEquals(2, a.lvsl);
    }

    @Test
    public void applyLeaveWithoutAServerOpensWithNoTypes() {
        home();
        server.close();
        // Opened straight after the server is gone, the form loads no types and does not crash.
        user_lv_appl a = open(user_lv_appl.class);
        assertEquals(0, ((Spinner) a.findViewById(R.id.sp_lv_nm)).getCount());
    }

    @Test
    public void viewAttendanceDrawerOpensApplyLeave() {
        home();
        // The attendance screen is opened for staff 1, and its drawer must also lead to the leave
        // form.
        usr_view_attndnc v = open(usr_view_attndnc.class, new Intent(RuntimeEnvironment.getApplication(), usr_view_attndnc.class)
                .putExtra("staff_sl", 1));
        v.onNavigationItemSelected(((NavigationView) v.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_lv_apply));
        next(v, user_lv_appl.class);
    }

    @Test
    public void leaveStatusListsOwnApplicationsNewestFirst() throws Exception {
        // Three vouchers for staff 1 with voucher dates out of insert order, plus one for staff 2
        // that must not show.
        sql("INSERT INTO lvoucher1 (v_no, v_dt, staf_sl, from_dt, to_dt, leave_status, reason) VALUES"
                + " (1, '2030-01-01', 1, '2030-01-05', '2030-01-06', 'A', 'R1'), (2, '2030-01-03', 1, '2030-02-01', '2030-02-01', 'P', 'R2'),"
                + " (3, '2030-01-02', 1, '2030-03-01', '2030-03-02', 'C', 'R3'), (4, '2030-01-04', 2, '2030-01-05', '2030-01-05', 'P', 'R4')");
        ListView list = drawer(R.id.nav_lv_st, usr_lv_status.class).findViewById(R.id.li_lv_sts);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // Rows are ordered by voucher date, newest first (v_no 2, 3, 1). Status codes P, C and A
        // read as Pending, Canceled and Approved.
        assertEquals(Arrays.asList("From Date :01/02/2030\nTo Date :01/02/2030\nApplied For :R2\nStatus :Pending",
                "From Date :01/03/2030\nTo Date :02/03/2030\nApplied For :R3\nStatus :Canceled",
                "From Date :05/01/2030\nTo Date :06/01/2030\nApplied For :R1\nStatus :Approved"), shown);
    }

    @Test
    public void leaveReportShowsThePickedRangeInColour() throws Exception {
        // Voucher 4 belongs to staff 2. Vouchers 5 and 6 have voucher dates before and after the
        // picked days. All three must be left out.
        sql("INSERT INTO lvoucher1 (v_no, v_dt, staf_sl, from_dt, to_dt, leave_status, leave_sl) VALUES"
                + " (1, '2030-01-02 10:00', 1, '2030-01-05', '2030-01-06', 'A', 1), (2, '2030-01-04', 1, '2030-02-01', '2030-02-01', 'P', 2),"
                + " (3, '2030-01-03', 1, '2030-03-01', '2030-03-02', 'C', 1), (4, '2030-01-03', 2, '2030-01-05', '2030-01-05', 'A', 1),"
                + " (5, '2029-12-31', 1, '2030-01-05', '2030-01-05', 'A', 1), (6, '2030-01-06', 1, '2030-01-05', '2030-01-05', 'A', 1)");
        RptLvActivity a = drawer(R.id.nav_lv_rep, RptLvActivity.class);
        // Rows follow voucher date, numbered from 01, with two-digit years. A, C and P show as
        // green Approved, red Cancel and spinner_lyt Pending, and leave_sl selects the type name.
        assertEquals(Arrays.asList("green|01|02/01/30|CASUAL LEAVE|05/01/30|06/01/30|Approved",
                "red|02|03/01/30|CASUAL LEAVE|01/03/30|02/03/30|Cancel",
                "spinner_lyt|03|04/01/30|SICK LEAVE|01/02/30|01/02/30|Pending"), report(a, 2030, 1, 1, 5));
    }

    @Test
    public void leaveStatusAndReportCloseTheirConnections() throws Exception {
        home();
        usr_lv_status s = open(usr_lv_status.class);
        // Zero open sessions after each screen means that screen closed its connection.
        assertEquals(0, openConnections());
        RptLvActivity r = open(RptLvActivity.class);
        report(r, 2030, 1, 1, 5);
        assertEquals(0, openConnections());
    }

    @Test
    public void leaveReportShowsAFailure() throws Exception {
        RptLvActivity a = drawer(R.id.nav_lv_rep, RptLvActivity.class);
        // The server is closed after the screen has opened, so only the report query fails and its
        // message is toasted.
        server.close();
        report(a, 2030, 1, 1, 5);
        assertEquals("Check Your Internet Access!", toast());
    }
}
