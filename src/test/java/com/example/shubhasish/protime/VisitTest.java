/*
 * Tests the field-visit screen: listing open visits, check-in that stores the GPS fix and a
 * geocoded address in staf_daily_visit, and check-out that closes a visit. Fixes come from
 * Robolectric's LocationManager shadow, which the Play services location classes read, and
 * addresses come from FixedGeocoder's static list, which each test sets. visits() gives the screen
 * with permission and GPS on but no fix; visitsWithFix adds a last known fix and one address.
 */
package com.example.shubhasish.protime;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every Geocoder created in these tests is served by FixedGeocoder.
 */
@Config(shadows = VisitTest.FixedGeocoder.class)
public class VisitTest extends AppTestBase {

    /** Every Geocoder answers with the same addresses. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * The list is static, so a value set in one test carries over to later tests in the same
         * JVM. A test that needs no address sets the empty list itself.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and the max argument are ignored.
            return addresses;
        }
    }

    /** Logged in as Asha, the visits screen open, GPS on and allowed, no fix yet. */
    private ActivityController<VisitActivity> visits() {
        home();
        ActivityController<VisitActivity> screen = Robolectric.buildActivity(VisitActivity.class).setup();
        // Runs the tasks the screen posted while starting, before permission and GPS are set.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(gps(screen.get())).setProviderEnabled("gps", true);
        return screen;
    }

    private static LocationManager gps(VisitActivity a) {
        return (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude) {
        Location loc = new Location("gps");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    /** Logged in as Asha, the visits screen open with a GPS fix at Park Street, Kolkata. */
    private VisitActivity visitsWithFix() {
        VisitActivity a = visits().get();
        // The last known GPS fix is what getLastLocation returns when checking in.
        shadowOf(gps(a)).setLastKnownLocation("gps", fix(22.5726, 88.3639));
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Park Street");
        address.setLocality("Kolkata");
        address.setAdminArea("West Bengal");
        address.setCountryName("India");
        // With this single address, visit_location joins the address line, locality, admin area
        // and country with '.'.
        FixedGeocoder.addresses = Collections.singletonList(address);
        return a;
    }

    private void openVisit(int id, String org, String date) throws Exception {
        // Inserts an open ('N') visit for staff 1 at location 1, with the address and contact that
        // check-out needs.
        sql("INSERT INTO staf_daily_visit (id, staf_sl, loc_cd, visit_dt, visit_stime, visit_etime, org_name, "
                + "org_address, org_cont_prsn, org_cont, org_email, visit_status, visit_closed) VALUES (" + id
                + ", 1, 1, '" + date + "', '10:00', '', '" + org + "', 'MG ROAD', 'MR SEN', '98300', 'a@b.in', 'DEMO', 'N')");
    }

    private static String text(VisitActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list's rows as "serial organisation", in table order. */
    private static List<String> rows(VisitActivity a) {
        List<String> rows = new ArrayList<>();
        // Table row n has view id 100 + n. Its first child holds the cells, where cell 0 is the
        // serial and cell 2 the organisation.
        for (int n = 1; n <= ((TableLayout) a.findViewById(R.id.list_table1)).getChildCount(); n++) {
            ViewGroup cells = (ViewGroup) ((ViewGroup) a.findViewById(100 + n)).getChildAt(0);
            rows.add(((TextView) cells.getChildAt(0)).getText() + " " + ((TextView) cells.getChildAt(2)).getText());
        }
        return rows;
    }

    private Object visit(int id, String column) throws Exception {
        // Returns the column as the server stores it, so staf_sl is not a String and the test
        // wraps it in String.valueOf.
        return value("SELECT " + column + " FROM staf_daily_visit WHERE id = " + id);
    }

    private static String now() {
        // Only minute resolution, so the check-out test accepts the minute before or after the
        // click.
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    @Test
    public void openVisitsAreListedElseTheFormShows() throws Exception {
        home();
        VisitActivity a = open(VisitActivity.class);
        // With no open visits the form shows instead of the list.
        assertTrue(shown(a, R.id.sv_visit));
        assertFalse(shown(a, R.id.cl_list));

        openVisit(1, "LATER LTD", "2026-03-02");
        openVisit(2, "EARLIER LTD", "2026-03-01");
        openVisit(3, "CLOSED LTD", "2026-03-01");
        // Visit 3 is closed and visit 4 belongs to staff 2, so neither is listed. Serials count
        // only the listed rows, 1 and 2, and the list is sorted before comparing.
        sql("UPDATE staf_daily_visit SET visit_closed = 'Y' WHERE id = 3",
                "INSERT INTO staf_daily_visit (id, staf_sl, loc_cd, visit_dt, org_name, visit_closed) VALUES (4, 2, 1, '2026-03-01', 'RAVIS LTD', 'N')");
        a = open(VisitActivity.class);
        assertTrue(shown(a, R.id.cl_list));
        assertFalse(shown(a, R.id.sv_visit));
        List<String> rows = rows(a);
        Collections.sort(rows);
        assertEquals(Arrays.asList("1 EARLIER LTD", "2 LATER LTD"), rows);
    }

    @Test
    public void checkInOpensAVisitAtTheFixAndCheckOutClosesIt() throws Exception {
        VisitActivity a = visitsWithFix();
        // The organisation is trimmed and upper-cased, so the lookup below finds "ACME TRADERS".
        type(a, R.id.et_org_nm, "acme traders ");
        type(a, R.id.et_addr, "mg road");
        type(a, R.id.et_cnt_no, "98300");
        click(a, R.id.bt_ch_in);
        assertEquals("Successful", toast());
        // The id is generated, so it is looked up by name.
        int id = (Integer) value("SELECT id FROM staf_daily_visit WHERE org_name = 'ACME TRADERS'");
        assertEquals("N", visit(id, "visit_closed"));
        assertEquals("22.5726", visit(id, "visit_lattitude"));
        assertEquals("88.3639", visit(id, "visit_longitude"));
        assertEquals("12 Park Street.Kolkata.West Bengal.India", visit(id, "visit_location"));
        assertEquals("1", String.valueOf(visit(id, "staf_sl")));
        assertTrue(shown(a, R.id.bt_ch_out));
        assertFalse(shown(a, R.id.bt_ch_in));

        String before = now();
        click(a, R.id.bt_ch_out);
        String after = now();
        assertEquals("Checked Out Successfully", toast());
        assertEquals("Y", visit(id, "visit_closed"));
        String end = (String) visit(id, "visit_etime");
        // The stored end time must match the minute on either side of the click.
        assertTrue(end, end.equals(before) || end.equals(after));
        // After check-out the screen reopens VisitActivity with the form showing, and no
        // connection is left open.
        assertTrue(shown(next(a, VisitActivity.class), R.id.sv_visit));
        assertEquals(0, openConnections());
    }

    @Test
    public void checkInBesideAnOpenVisitLoadsAndClosesTheNewOne() throws Exception {
        // A visit that is already open makes the list show first, so the fab is needed to reach
        // the form.
        sql("INSERT INTO staf_daily_visit (staf_sl, loc_cd, visit_dt, org_name, visit_closed) VALUES (1, 1, '2026-03-01', 'FIRST LTD', 'N')");
        VisitActivity a = visitsWithFix();
        click(a, R.id.fab);
        type(a, R.id.et_org_nm, "acme traders");
        click(a, R.id.bt_ch_in);
        // Checking in loads the new visit into the form, and check-out then closes only that
        // visit.
        assertEquals("ACME TRADERS", text(a, R.id.et_org_nm));
        type(a, R.id.et_addr, "mg road");
        type(a, R.id.et_cnt_no, "98300");
        click(a, R.id.bt_ch_out);
        assertEquals("Y", value("SELECT visit_closed FROM staf_daily_visit WHERE org_name = 'ACME TRADERS'"));
        assertEquals("N", value("SELECT visit_closed FROM staf_daily_visit WHERE org_name = 'FIRST LTD'"));
    }

    @Test
    public void checkInWaitsForAFixAndLeavingStopsTheUpdates() throws Exception {
        ActivityController<VisitActivity> screen = visits();
        VisitActivity a = screen.get();
        // No address, and no fix yet: the click is refused and nothing is stored.
        FixedGeocoder.addresses = Collections.emptyList();
        type(a, R.id.et_org_nm, "acme traders");
        click(a, R.id.bt_ch_in);
        click(a, R.id.bt_ch_in);
        assertEquals("Waiting For Location, Please Try Again", toast());
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM staf_daily_visit")).longValue());

        // The simulated fix is delivered to the listener on the main looper, so idle is needed
        // before checking in.
        shadowOf(gps(a)).simulateLocation(fix(22.5, 88.25));
        idle();
        click(a, R.id.bt_ch_in);
        assertEquals("Successful", toast());
        // The fix is stored even though no address was found.
        assertEquals("22.5|88.25", value("SELECT CONCAT_WS('|', visit_lattitude, visit_longitude) FROM staf_daily_visit"));

        screen.pause().stop().destroy();
        // Destroying the screen must remove its GPS listener.
        assertTrue(shadowOf(gps(a)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aRowsCheckOutLoadsThatVisitAndNeedsAddressAndContact() throws Exception {
        openVisit(7, "FIRST LTD", "2026-03-01");
        openVisit(9, "SECOND LTD", "2026-03-02");
        home();
        VisitActivity a = open(VisitActivity.class);
        // A row's check-out button has id 300 + its 1-based position in the list.
        click(a, 300 + rows(a).indexOf("2 SECOND LTD") + 1);
        assertTrue(shown(a, R.id.sv_visit));
        assertTrue(shown(a, R.id.bt_ch_out));
        assertFalse(shown(a, R.id.bt_ch_in));
        assertEquals("SECOND LTD", text(a, R.id.et_org_nm));
        assertEquals("MG ROAD", text(a, R.id.et_addr));
        assertEquals("98300", text(a, R.id.et_cnt_no));

        // A blank contact refuses the check-out, and the visit stays open.
        type(a, R.id.et_cnt_no, " ");
        click(a, R.id.bt_ch_out);
        assertEquals("Organisation Name,Address And Contact Number is Required For Check-Out", toast());
        assertEquals("N", visit(9, "visit_closed"));

        type(a, R.id.et_cnt_no, "98311");
        click(a, R.id.bt_ch_out);
        assertEquals("Checked Out Successfully", toast());
        assertEquals("Y", visit(9, "visit_closed"));
        // The changed contact is saved at check-out, and the other open visit is left alone.
        assertEquals("98311", visit(9, "org_cont"));
        assertEquals("N", visit(7, "visit_closed"));
    }

    @Test
    public void closedAtOnceNeedsAnOrganisationAndStoresThePickedEnd() throws Exception {
        VisitActivity a = visitsWithFix();
        click(a, R.id.bt_ch_in);
        // Check-in needs an organisation, and nothing is stored without one.
        assertEquals("Organisation Name is Required For Check-In", toast());
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM staf_daily_visit")).longValue());

        type(a, R.id.et_org_nm, "Quick Visit");
        LeaveTest.pick(a, R.id.tv_vst_dt, 2030, 1, 5);
        click(a, R.id.tv_etm);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(17, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked end time is shown unpadded, as 17:5.
        assertEquals("17:5", text(a, R.id.tv_etm));
        // Ticking ch1 saves the visit as closed at once, with the picked date and end time, and
        // then resets the form for a new check-in.
        click(a, R.id.ch1);
        click(a, R.id.bt_ch_in);
        assertEquals("Successful", toast());
        assertEquals("Y", value("SELECT visit_closed FROM staf_daily_visit WHERE org_name = 'QUICK VISIT'"));
        assertEquals("17:5", value("SELECT visit_etime FROM staf_daily_visit WHERE org_name = 'QUICK VISIT'"));
        assertEquals("2030-01-05", value("SELECT visit_dt FROM staf_daily_visit WHERE org_name = 'QUICK VISIT'"));
        assertEquals("", text(a, R.id.et_org_nm));
        assertFalse(((CheckBox) a.findViewById(R.id.ch1)).isChecked());
        assertTrue(shown(a, R.id.bt_ch_in));
    }

    @Test
    public void drawerApplyLeaveOpensTheLeaveForm() {
        home();
        VisitActivity a = open(VisitActivity.class);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_lv_apply, 0);
        next(a, user_lv_appl.class);
    }
}
