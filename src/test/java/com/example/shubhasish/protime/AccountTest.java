/*
 * Robolectric tests of the holiday list and the change password screen, run against the database
 * AppTestBase starts with logins U1 (pw1) and U2 (pw2). Each test first logs in as U1 through
 * home(). changePw drives the form, and password reads the stored password back from the server.
 */
package com.example.shubhasish.protime;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class AccountTest extends AppTestBase {

    /**
     * Fills the three fields and clicks confirm. click idles the main looper, so the toast and the
     * database update are done when this returns.
     */
    private ChangePwActivity changePw(String current, String fresh, String confirm) {
        ChangePwActivity a = open(ChangePwActivity.class);
        type(a, R.id.et_curr_pwd, current);
        type(a, R.id.et_new_pwd, fresh);
        type(a, R.id.et_cnf_new_pwd, confirm);
        click(a, R.id.bt_cnf_change_pwd);
        return a;
    }

    private Object password(String user) throws Exception {
        // Returns null when no login has this id.
        return value("SELECT usr_pwd FROM android_login WHERE usr_id='" + user + "'");
    }

    @Test
    public void holidaysOfTheLocationAreListed() throws Exception {
        // Only the two location 1 rows may appear, and in date order although they are inserted
        // out of order. The location 2 row checks the filter.
        sql("INSERT INTO holiday VALUES ('2026-08-15', 'INDEPENDENCE DAY', 1), ('2026-01-26', 'REPUBLIC DAY', 1),"
                + " ('2026-03-01', 'ELSEWHERE', 2)");
        emp_Home home = home();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_holiday));
        ListView list = next(home, usr_holiday.class).findViewById(R.id.li_holiday);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Checks the rendered row view as well as the raw adapter item.
        assertEquals("26/01/2026   REPUBLIC DAY",
                ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_lst_cont)).getText().toString());
        assertEquals("15/08/2026   INDEPENDENCE DAY", adapter.getItem(1));
    }

    @Test
    public void passwordIsChangedAndKeptOnlyWhenRemembered() throws Exception {
        home();
        // With remember unset, the new password must not be kept in preferences.
        changePw("pw1", "new0", "new0");
        assertEquals("", prefs().getString("pswd", ""));
        prefs().edit().putString("remember", "Y").commit();
        ChangePwActivity a = changePw("new0", "new1", "new1");
        assertEquals("Password Updated Successfully", toast());
        assertEquals("new1", password("U1"));
        // Only U1's row changes, so U2 still has pw2.
        assertEquals("pw2", password("U2"));
        assertEquals("new1", prefs().getString("pswd", ""));
        assertEquals("", ((EditText) a.findViewById(R.id.et_curr_pwd)).getText().toString());
    }

    @Test
    public void mismatchOrWrongCurrentPasswordChangesNothing() throws Exception {
        home();
        changePw("pw1", "new1", "new2");
        assertEquals("New Password And Confirm Password Should Be Same ", toast());
        changePw("pw2", "new1", "new1");
        assertEquals("Invalid Credentials Provided", toast());
        // A blank current password counts as missing rather than wrong.
        changePw(" ", "new1", "new1");
        assertEquals("Please Provide Your Current Password", toast());
        // After all three refusals U1 still has pw1 and nothing was remembered.
        assertEquals("pw1", password("U1"));
        assertEquals("", prefs().getString("pswd", ""));
    }
}
