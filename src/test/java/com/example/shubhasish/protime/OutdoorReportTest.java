/*
 * Tests two screens reached from the navigation drawer through LeaveTest helpers: the outdoor
 * posting form, which writes to the server table outddor_posting, and the attendance report. The
 * posting tests check one written row, no row on an empty field, and the toast and kept input when
 * the insert fails. The report tests compare the rendered rows for a date range and check that the
 * report leaves no connection open.
 */
package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class OutdoorReportTest extends AppTestBase {
    /**
     * ROW joins one posting's columns with '|' so a whole row compares as one string, and returns
     * null when no row matches. The filter on staf_sl 1 means the staff-2 row seeded below never
     * matches.
     */
    static final String ROW = "SELECT CONCAT_WS('|', slno, loc_cd, staf_sl, outdoor_dt, in_time, out_time, reason,"
            + " usr_ent, status) FROM outddor_posting WHERE staf_sl = 1";

    @Test
    public void outdoorPostingAddsTheNextRow() throws Exception {
        // Seeds slno 4 for another staff member, so the new row's slno of 5 shows the number is
        // the table-wide maximum plus one, not a per-staff count.
        sql("INSERT INTO outddor_posting (slno, staf_sl) VALUES (4, 2)");
        usr_outdoor_posting a = LeaveTest.drawer(R.id.nav_outdoor_posting, usr_outdoor_posting.class);
        // Picking (2030, 1, 5) is stored as 2030-01-05 00:00:00.
        LeaveTest.pick(a, R.id.etlfrm, 2030, 1, 5);
        LeaveTest.pick(a, R.id.etltmfrm, 9, 5);
        LeaveTest.pick(a, R.id.etltmto, 17, 30);
        type(a, R.id.etdescription, "client visit");
        click(a, R.id.btsubmit);
        assertEquals("Applied Successfully", toast());
        // Times are stored unpadded as picked ("9:5"), the reason is upper-cased, usr_ent is 1 and
        // the status starts as P.
        assertEquals("5|1|1|2030-01-05 00:00:00|9:5|17:30|CLIENT VISIT|1|P", value(ROW));
    }

    @Test
    public void outdoorPostingWithAnEmptyFieldAddsNoRow() throws Exception {
        usr_outdoor_posting a = LeaveTest.drawer(R.id.nav_outdoor_posting, usr_outdoor_posting.class);
        LeaveTest.pick(a, R.id.etltmfrm, 9, 5);
        LeaveTest.pick(a, R.id.etltmto, 17, 30);
        click(a, R.id.btsubmit);
        assertEquals("Please fill all Fields.", toast());
        assertNull(value(ROW));
        assertEquals("9:5", ((TextView) a.findViewById(R.id.etltmfrm)).getText().toString());
    }

    @Test
    public void outdoorPostingThatFailsSaysSoAndKeepsTheInput() throws Exception {
        usr_outdoor_posting a = LeaveTest.drawer(R.id.nav_outdoor_posting, usr_outdoor_posting.class);
        LeaveTest.pick(a, R.id.etltmfrm, 9, 5);
        LeaveTest.pick(a, R.id.etltmto, 17, 30);
        // 32 characters repeated 20 times gives 640, which the server insert rejects. The
        // exception text becomes the toast and the typed reason is kept.
        String reason = "a reason longer than its column ".repeat(20);
        type(a, R.id.etdescription, reason);
        click(a, R.id.btsubmit);
        assertTrue(toast(), toast().startsWith("java.sql.SQLException"));
        assertNull(value(ROW));
        assertEquals(reason, ((TextView) a.findViewById(R.id.etdescription)).getText().toString());
    }

    @Test
    public void attendanceReportShowsThePickedRangeInColour() throws Exception {
        // Staff 1 gets January 1 to 3 inserted out of order, plus a 2029 row outside the range. A
        // staff-2 row tests the filter, and SYSTEM_RANGE adds 1 to 10 days to January 10 to give
        // PRESENT rows for the 11th to the 20th.
        sql("INSERT INTO atnd VALUES (1, '2030-01-02', 'PRESENT', '2030-01-02 09:05', '2030-01-02 17:30'),"
                + " (1, '2030-01-01', 'ABSENT', NULL, NULL), (1, '2030-01-03', 'HALFDAY', '2030-01-03 09:00', '2030-01-03 13:00'),"
                + " (2, '2030-01-02', 'PRESENT', '2030-01-02 09:00', '2030-01-02 17:00'), (1, '2029-12-31', 'PRESENT', NULL, NULL)",
                "INSERT INTO atnd SELECT 1, DATEADD(DAY, X, '2030-01-10'), 'PRESENT', NULL, NULL FROM SYSTEM_RANGE(1, 10)");
        RptAttActivity a = LeaveTest.drawer(R.id.nav_att_rep, RptAttActivity.class);
        // Each row reads background|serial|date|status|in|out. ABSENT is red, PRESENT green and
        // HALFDAY uses spinner_lyt; rows come out in date order, times gain seconds and null times
        // are blank.
        assertEquals(Arrays.asList("red|01|01/01/2030|ABSENT||", "green|02|02/01/2030|PRESENT|09:05:00|17:30:00",
                "spinner_lyt|03|03/01/2030|HALFDAY|09:00:00|13:00:00"), LeaveTest.report(a, 2030, 1, 1, 3));
        List<String> rows = LeaveTest.report(a, 2030, 1, 11, 20);
        // The second field is a serial within the range, not the day: the tenth row of 11 to 20 is
        // serial 10 dated 20/01/2030.
        assertEquals("green|10|20/01/2030|PRESENT||", rows.get(9));
    }

    @Test
    public void attendanceReportClosesItsConnection() throws Exception {
        home();
        RptAttActivity a = open(RptAttActivity.class);
        LeaveTest.report(a, 2030, 1, 1, 3);
        // Producing a report must release the connection it opened.
        assertEquals(0, openConnections());
    }
}
