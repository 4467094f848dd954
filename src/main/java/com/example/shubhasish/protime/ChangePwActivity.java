/*
 * Lets the signed-in staff member change their login password. onCreate reads the staff serial and
 * location code from the MyPrefs preferences and wires a button whose click handler checks the
 * three password fields. Only a fully valid form starts AsyncChangePw, which confirms the current
 * password against the android_login row for that serial and location and then overwrites it. The
 * result is reported by toast on the UI thread, and the navigation drawer launches the app's other
 * screens.
 */
package com.example.shubhasish.protime;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ChangePwActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Connection con;
    SharedPreferences Shar;
    /**
     * These are read once in onCreate. staff_sl and loc_cd are later spliced into the SQL of
     * AsyncChangePw, so edits made to the preferences after this screen opens are not seen here.
     */
    String name,empid,loc_cd = "",staff_sl = "";
    Button bt_cnf_change_pwd;EditText et_curr_pwd, et_new_pwd, et_cnf_new_pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pw);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Change Password");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Shar = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        name = Shar.getString("name", "");
        empid=Shar.getString("empid", "");
        loc_cd=Shar.getString("loc_cd", "");
        staff_sl=Shar.getString("staff_sl", "");

        bt_cnf_change_pwd=(Button) findViewById(R.id.bt_cnf_change_pwd);
        et_cnf_new_pwd=(EditText) findViewById(R.id.et_cnf_new_pwd);
        et_new_pwd=(EditText) findViewById(R.id.et_new_pwd);
        et_curr_pwd=(EditText) findViewById(R.id.et_curr_pwd);

        // The checks run in order and stop at the first failure, each with its own toast. Every
        // field is compared after trimming, so a field holding only spaces counts as empty, and
        // new passwords "abc " and " abc" count as matching.
        bt_cnf_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_curr_pwd.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Please Provide Your Current Password",Toast.LENGTH_SHORT).show();
                }
                else if (et_new_pwd.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Make Sure You Have Provided Your New Password",Toast.LENGTH_SHORT).show();
                }
                else if (et_cnf_new_pwd.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(),"Please Confirm Your New Password",Toast.LENGTH_SHORT).show();
                }
                else if (!(et_new_pwd.getText().toString().trim().equals(et_cnf_new_pwd.getText().toString().trim()))){
                    Toast.makeText(getApplicationContext(),"New Password And Confirm Password Should Be Same ",Toast.LENGTH_SHORT).show();
                }
                else {
                    // doInBackground never reads this string argument; the task takes its inputs
                    // from fields captured when it is constructed.
                    new AsyncChangePw().execute("");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press; only a closed one lets the activity finish.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_lv_apply) {
            Intent int_lv_appl =new Intent(ChangePwActivity.this ,user_lv_appl.class);
            startActivity(int_lv_appl);
        } else if (id == R.id.nav_lv_st) {
            Intent int_lv_st =new Intent(ChangePwActivity.this ,usr_lv_status.class);
            startActivity(int_lv_st);
        }  else if (id == R.id.nav_outdoor_posting) {
            Intent int_lv_outdoor_posting =new Intent(ChangePwActivity.this ,usr_outdoor_posting.class);
            startActivity(int_lv_outdoor_posting);
        } else if (id == R.id.nav_lv_rep) {
            Intent int_rep =new Intent(ChangePwActivity.this ,RptLvActivity.class);
            startActivity(int_rep);
        }else if (id == R.id.nav_att_rep) {
            Intent int_att =new Intent(ChangePwActivity.this ,RptAttActivity.class);
            startActivity(int_att);
        }
        else if (id == R.id.nav_holiday) {
            Intent int_hol =new Intent(ChangePwActivity.this ,usr_holiday.class);
            startActivity(int_hol);
        }
        else if (id == R.id.nav_sup) {
            Intent int_sup =new Intent(ChangePwActivity.this ,SuperVisorActivity.class);
            startActivity(int_sup);

        }
        else if (id == R.id.nav_chng_pw) {
            // Choosing this screen from its own drawer stacks a fresh instance, with empty fields,
            // on top of the current one.
            Intent int_chng_pw =new Intent(ChangePwActivity.this ,ChangePwActivity.class);
            startActivity(int_chng_pw);
        }


        // Every selection, including an unmatched id, ends with the drawer closed, and returning
        // true lets the item show as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Background task that checks the current password and stores the new one; onPostExecute reads
     * its fields rather than the returned string.
     */
    public class AsyncChangePw extends AsyncTask<String,String,String> {
        ProgressDialog pDialog;
        /**
         * Outcome code, with one value per result. It is empty on success and holds the
         * connectivity hint when no connection opened. "InvalidCred" means the current password
         * did not match, "Invalid" means the update changed no row, and any other text is an
         * exception's text.
         */
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;
        /**
         * These initializers run when the task is built inside the click handler on the UI thread.
         * The trimmed texts are therefore captured before doInBackground starts, and the
         * background code never touches the views.
         */
        String chng_pw = et_new_pwd.getText().toString().trim();
        String pw = et_curr_pwd.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ChangePwActivity.this);
            pDialog.setMessage("Please wait...");
            // A non-cancelable dialog blocks further taps, so a second task cannot start until
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {
            pDialog.cancel();
            if (isSuccess) {
                Toast.makeText(getApplicationContext(), "Password Updated Successfully",
                        Toast.LENGTH_SHORT).show();
                // The password is kept only for a user who asked to be remembered at login
                if (Shar.getString("remember", "").equals("Y")) {
                    SharedPreferences.Editor editor = Shar.edit();
                    editor.putString("pswd", chng_pw.trim());
                    // commit writes synchronously, so the stored value is saved before the fields
                    // are cleared.
                    editor.commit();
                }

                // Clearing the fields makes a repeat tap fail validation instead of re-sending the
                // now outdated current password.
                et_new_pwd.setText("");
                et_curr_pwd.setText("");
                et_cnf_new_pwd.setText("");


            }
            // Both mismatch codes share one generic message. Any other non-success text, such as
            // the connectivity hint or an exception string, is shown as it is; on success z is
            // still empty, so nothing here fires.
            if (z.equals("Invalid") || z.equals("InvalidCred")) {
                Toast.makeText(getApplicationContext(), "Invalid Credentials Provided"
                        , Toast.LENGTH_SHORT).show();
            } else if (!isSuccess) {
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }

        }


        @Override
        protected String doInBackground(String... params) {

            try {
                // A null connection means connectionclass already caught and logged the failure.
                con = ConnectionClass.connectionclass();
                if (con == null) {
                    z = "Check Your Internet Access!";
                }
                else {
                    // Only the current password is bound as a parameter; staff_sl and loc_cd go in
                    // as bare literals. An empty value read from the preferences therefore yields
                    // invalid SQL and ends in the catch below.
                    String query = "select * from android_login where usr_pwd = ? and usr_sl=" + staff_sl + " And loc_cd=" + loc_cd;
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, pw);
                    ResultSet rs = stmt.executeQuery();
                    // Any returned row proves the current password matches; the update then uses
                    // the same staff and location filter.
                    if (rs.next()){
                        PreparedStatement insert_statement = con.prepareStatement(
                                "update android_login set usr_pwd = ? where usr_sl=" + staff_sl + " And loc_cd=" + loc_cd);
                        insert_statement.setString(1, chng_pw);
                        if (insert_statement.executeUpdate() > 0) {
                            isSuccess = true;
                        } else {
                            z = "Invalid";
                        }
                    }
                    else {
                        z = "InvalidCred";
                    }

                }

            }
            catch (Exception ex)
            {
                // Any failure, including an SQLException from either statement, replaces z with
                // the exception's text, which onPostExecute shows in a toast.
                isClear = true;
                isSuccess = false;
                z = ex.toString();
            }
            finally
            {
                // Runs on every path, including the one where con is null.
                ConnectionClass.close(con);
            }

            // onPostExecute reads z and isSuccess from the task itself and ignores this return
            // value.
            return z;
        }
    }
}
