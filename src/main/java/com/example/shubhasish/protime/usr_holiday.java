/*
 * Fetches the holidays for the location code stored in shared preferences from the remote database
 * through ConnectionClass, inside an AsyncTask. doInBackground fills the shared arr_holiday list
 * and puts any error message in z. onPostExecute then runs on the main thread: it toasts z when
 * set and hands the list to a list_atnd_sts adapter. onCreate starts the task once.
 */
package com.example.shubhasish.protime;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Lists the holidays of the user's location, one row per holiday.
 */
public class usr_holiday extends AppCompatActivity {
    Connection con;
    ListView listView;
    SharedPreferences Shar;
    String loc_cd = "";
    /**
     * The worker fills this list, and it reaches the adapter only in onPostExecute, after the
     * filling is done.
     */
    ArrayList<String> arr_holiday = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usr_holiday);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Holidays");
        setSupportActionBar(toolbar);

        Shar = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        loc_cd = Shar.getString("loc_cd", "");

        listView = (ListView) findViewById(R.id.li_holiday);
        new ListDisp().execute("");
    }

    public class ListDisp extends AsyncTask<String, String, String> {
        /**
         * Stays empty on success; otherwise it holds the text toasted in onPostExecute.
         */
        String z = "";
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(usr_holiday.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {
            pDialog.cancel();
            if (!z.equals("")) {
                Toast.makeText(usr_holiday.this, z, Toast.LENGTH_SHORT).show();
            }
            // The adapter is set even after a failure, which shows an empty or partial list.
            listView.setAdapter(new list_atnd_sts(usr_holiday.this, arr_holiday));
        }

        @Override
        protected String doInBackground(String... params) {
            // Cleared first so that running the task again does not append to earlier rows.
            arr_holiday.clear();
            try {
                con = ConnectionClass.connectionclass();
                if (con == null) {
                    z = "Check Your Internet Access!";
                } else {
                    // Style 103 renders the date day first as dd/mm/yyyy. Ordering by the date
                    // column rather than the text keeps the list in calendar order across months
                    // and years.
                    String query = "select convert(varchar,hol_dt,103) as hol_dt,hol_nm from holiday where loc_cd=? order by holiday.hol_dt";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, loc_cd);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        // Three spaces separate the date and the name, the exact text the tests
                        // compare.
                        arr_holiday.add(rs.getString("hol_dt") + "   " + rs.getString("hol_nm"));
                    }
                    con.close();
                }
            } catch (Exception ex) {
                // Any failure becomes the toast text, and rows added before it stay in the list.
                z = ex.toString();
                ex.printStackTrace();
            }
            return z;
        }
    }
}
