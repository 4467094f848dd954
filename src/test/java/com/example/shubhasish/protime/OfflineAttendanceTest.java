/*
 * Tests the supervisor's offline attendance posting, where rows go to the device's SQLite table
 * manual_posting and an upload later sends them to the server. The local helper reads the device
 * copy, while value reads the rows that reached the server. A test seeds the last location fix in
 * FagTon, reaches SuperVisorActivity through home and the login screen, and posts through the
 * staff spinner, note field and save button. The upload tests check three cases: sent rows leave
 * the device and arrive on the server, a failing row stays pending and is not resent, and a closed
 * server keeps every log.
 */
package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OfflineAttendanceTest extends AppTestBase {

    /**
     * Opens the app's "protime" SQLite database, creating it if absent, and returns the cursor
     * already moved to its first row so callers can read getString straight away. On an empty
     * result moveToFirst fails and only getCount is meaningful. The cursor and the database are
     * left open.
     */
    private static Cursor local(String query) {
        SQLiteDatabase sdb = RuntimeEnvironment.getApplication().openOrCreateDatabase("protime", Context.MODE_PRIVATE, null);
        Cursor c = sdb.rawQuery(query, null);
        c.moveToFirst();
        return c;
    }

    /** Home imports the staff; the login screen then offers the supervisor posting. */
    private SuperVisorActivity supervisor() {
        home();
        loginDisp login = open(loginDisp.class);
        // Checking that tv_sup is visible first makes a missing supervisor link fail here, not at
        // the click.
        assertTrue(shown(login, R.id.tv_sup));
        click(login, R.id.tv_sup);
        return next(login, SuperVisorActivity.class);
    }

    /**
     * The staff argument is a spinner position, not a staff number: position 1 is "RAVI DAS (E2)",
     * whose posting stores staf_sl 2. Setting the selection directly avoids opening the spinner's
     * dropdown.
     */
    private static void post(SuperVisorActivity sup, int staff, String note) {
        ((Spinner) sup.findViewById(R.id.sp_staff)).setSelection(staff);
        type(sup, R.id.et_note, note);
        click(sup, R.id.bt_save);
    }

    /** The fix that the Visits screen leaves in FagTon. */
    private static void lastFix() {
        // These coordinates and this address are read back as the strings 88.25, 22.5 and "Park
        // Street.Kolkata" in the assertions on posted rows.
        CheckedData fix = new CheckedData();
        fix.setLatitude(22.5);
        fix.setLongitude(88.25);
        fix.setAddr("Park Street.Kolkata");
        FagTon.getInstance().setCheckedData(fix);
    }

    @Test
    public void supervisorPostsAttendanceOfImportedStaff() {
        lastFix();
        SuperVisorActivity sup = supervisor();
        Spinner staff = sup.findViewById(R.id.sp_staff);
        // Two imported staff, so position 1 is the second one.
        assertEquals(2, staff.getCount());
        assertEquals("RAVI DAS (E2)", staff.getItemAtPosition(1));

        // The photo button must start ACTION_IMAGE_CAPTURE for a result; the test answers with a
        // 4x4 bitmap in the "data" extra, which ends up in log_img.
        click(sup, R.id.bt_photo);
        Intent camera = shadowOf(sup).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(sup).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        post(sup, 1, "gate duty");

        // Column 6 is log_img, which is left out of the joined string below and only checked for
        // being non-empty.
        Cursor c = local("SELECT staf_sl, loc_cd, log_longitude, log_lattitude, log_location, log_note, log_img, log_status FROM manual_posting");
        assertEquals(1, c.getCount());
        // Trace: spinner position 1 gives staf_sl 2, loc_cd is 1, longitude comes before latitude
        // as in the select, then the FagTon address, the note and status P.
        assertEquals("2|1|88.25|22.5|Park Street.Kolkata|gate duty|P", c.getString(0) + "|" + c.getString(1) + "|"
                + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(7));
        assertFalse(c.getString(6).isEmpty());
        // A successful save clears the note field for the next posting.
        assertEquals("", ((TextView) sup.findViewById(R.id.et_note)).getText().toString());
    }

    @Test
    public void noStaffToPostSavesNothing() throws Exception {
        // The row is stored as U9 but the test types u9, which works because login upper-cases the
        // id, as rememberMeRefillsTheLogin shows. This user has no staff to list, so the spinner
        // is empty.
        sql("INSERT INTO android_login VALUES ('U9', 'pw9', 1, 'New Site', 9, 9)");
        next(logIn("u9", "pw9"), emp_Home.class);
        SuperVisorActivity sup = open(SuperVisorActivity.class);
        click(sup, R.id.bt_save);
        assertEquals("No Staff To Post", toast());
        assertEquals(0, local("SELECT * FROM manual_posting").getCount());
    }

    @Test
    public void uploadSendsPendingLogsToTheServer() throws Exception {
        lastFix();
        SuperVisorActivity sup = supervisor();
        post(sup, 0, "early");
        post(sup, 1, "late");

        loginDisp login = open(loginDisp.class);
        // The label counts the rows still in the local table.
        assertEquals("Total Pending Logs To upload : 2", ((TextView) login.findViewById(R.id.tv_pending_log)).getText().toString());
        click(login, R.id.bt_upld);
        assertEquals("Uploaded Successfully", toast());
        // Once nothing is pending the log panel is hidden, and the local table is emptied.
        assertFalse(shown(login, R.id.ll_logs));
        assertEquals(0, local("SELECT * FROM manual_posting").getCount());
        // count(*) comes back as a Long, hence 2L.
        assertEquals(2L, value("SELECT count(*) FROM manual_posting WHERE loc_cd = 1 AND log_status = 'P'"
                + " AND log_longitude = '88.25' AND log_lattitude = '22.5' AND log_location = 'Park Street.Kolkata'"));
        assertEquals("late", value("SELECT log_note FROM manual_posting WHERE staf_sl = 2"));
    }

    @Test
    public void aRowThatFailsStaysAndTheUploadedOnesAreNotSentAgain() throws Exception {
        SuperVisorActivity sup = supervisor();
        post(sup, 0, "early");
        post(sup, 1, "x".repeat(501));
        loginDisp login = open(loginDisp.class);
        click(login, R.id.bt_upld);
        assertEquals("Error Occurred While Uploading Attendance. ", toast());
        // The row that failed is the only one left pending.
        assertEquals("Total Pending Logs To upload : 1", ((TextView) login.findViewById(R.id.tv_pending_log)).getText().toString());
        // A second upload resends only the pending row, which fails again. The server then still
        // holds just "early", so the row already sent was not inserted twice.
        click(login, R.id.bt_upld);
        assertEquals("early", value("SELECT group_concat(log_note) FROM manual_posting"));
        assertEquals(1, local("SELECT * FROM manual_posting WHERE log_note LIKE 'xxx%'").getCount());
    }

    @Test
    public void uploadWithoutServerKeepsTheLogs() throws Exception {
        SuperVisorActivity sup = supervisor();
        post(sup, 0, "kept");
        loginDisp login = open(loginDisp.class);
        server.close();
        click(login, R.id.bt_upld);
        // Both toasts appear. showedToast finds the upload error, while toast() returns the
        // connectivity message shown after it.
        assertTrue(ShadowToast.showedToast("Error Occurred While Uploading Attendance. "));
        assertEquals("Error In Connectivity", toast());
        assertEquals(1, local("SELECT * FROM manual_posting").getCount());
        assertTrue(shown(login, R.id.ll_logs));
    }
}
