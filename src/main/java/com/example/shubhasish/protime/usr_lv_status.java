/*
 * Shows the signed-in staff member's leave applications from lvoucher1, newest voucher date first.
 * onCreate reads identity values from MyPrefs, wires the navigation drawer and then calls listDisp
 * on the UI thread. listDisp makes two passes over the same rows: one query only counts them to
 * size a String array, and a second query formats the dates as day/month/year with CONVERT style
 * 103 and spells out the status codes, filling that array through the field i before handing it to
 * the list_lv_sts adapter. ListDisp performs the same two passes inside an AsyncTask and reports
 * most problems through its result string.
 */
package com.example.shubhasish.protime;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class usr_lv_status extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared by listDisp and ListDisp, each of which assigns a fresh connection to it.
     */
    Connection con;
    ListView listView;
    /**
     * staff_sl selects the rows shown; name, empid and loc_cd are read but not used in the
     * queries.
     */
    String name, empid,loc_cd="",staff_sl="";

    SharedPreferences Shar;
    /**
     * Row count from the first pass, used as the array length; it and i start at 0 when the
     * activity is created, and listDisp and ListDisp add to them without resetting.
     */
    int array_count=0;
    /**
     * Next free index in the data array, advanced once per row of the second pass.
     */
    int i=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usr_lv_status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Leave Status");
        setSupportActionBar(toolbar);

        // A missing key yields an empty string, which is then bound as the staf_sl filter.
        Shar = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        name = Shar.getString("name", "");
        empid = Shar.getString("empid", "");
        loc_cd = Shar.getString("loc_cd", "");
        staff_sl=Shar.getString("staff_sl","");

        listView=(ListView)findViewById(R.id.li_lv_sts);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Runs synchronously once the drawer is ready, so the screen waits for both queries before
        // it is shown.
        listDisp();

    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.usr_lv_status, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each recognised entry starts its activity, including nav_lv_st, which puts a new copy of
        // this screen on top of the current one.
        if (id == R.id.nav_lv_apply) {
            Intent intent=new Intent(this,user_lv_appl.class);
            startActivity(intent);
        } else if (id == R.id.nav_lv_st) {
            Intent intent=new Intent(this,usr_lv_status.class);
            startActivity(intent);
        } else if (id == R.id.nav_lv_home) {
            Intent intent=new Intent(this,emp_Home.class);
            startActivity(intent);
        }else if (id == R.id.nav_outdoor_posting) {
            Intent intent=new Intent(this,usr_outdoor_posting.class);
            startActivity(intent);
        }else if (id == R.id.nav_viewattendance) {
            Intent intent=new Intent(this,usr_view_attndnc.class);
            startActivity(intent);
        }else if (id == R.id.nav_aatendance_reg) {

            Intent intent=new Intent(this,RptAttActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_holiday) {

            Intent intent=new Intent(this,usr_holiday.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_sup) {

            Intent intent=new Intent(this,SuperVisorActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_sup) {

            Intent intent=new Intent(this,SuperVisorActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_chng_pw) {

            Intent intent=new Intent(this,ChangePwActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_visit) {
            Intent intent=new Intent(this,VisitActivity.class);
            startActivity(intent);
        }

        // Closed after any item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void listDisp()
    {

        try {
            // A null connection is reported by toast and nothing is listed; other failures are
            // caught further down and also shown as toasts.
            con = ConnectionClass.connectionclass();
            if (con == null) {
                Toast.makeText(getApplicationContext(), "Check Your Internet Access!", Toast.LENGTH_SHORT).show();
            } else
            {


                // First pass: only counts the rows for this staff serial; the selected columns are
                // never read.
                String query = "select from_dt,to_dt,leave_status,reason from lvoucher1 where staf_sl=? order by v_dt desc";
                try
                {
                    PreparedStatement countStmt = con.prepareStatement(query);
                    countStmt.setString(1, staff_sl);
                    ResultSet rs = countStmt.executeQuery();

                    while(rs.next())
                    {
                        array_count++;

                    }
                } catch (SQLException ex) {

                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }

                try
                {
                    // If the count query failed, array_count is still 0 here and the array has no
                    // slots.
                    String[] data = new String[array_count];
                    // The CASE turns P, A and C into Pending, Approved and Canceled; any other
                    // code gives NULL, which string concatenation prints as null.
                    String query1 = "select CONVERT(varchar,from_dt,103) AS frm_dt,CONVERT(varchar,to_dt,103) AS to_dt," +
                            "(case when leave_status='P' then 'Pending' WHEN leave_status='A' then 'Approved' when leave_status='C' \n" +
                            "then 'Canceled' end)as status,reason from lvoucher1 where staf_sl=? order by v_dt desc";
                    PreparedStatement listStmt = con.prepareStatement(query1);
                    listStmt.setString(1, staff_sl);
                    ResultSet rs = listStmt.executeQuery();

                    // With no rows counted, a toast is shown and the list view keeps whatever
                    // adapter it had.
                    if (array_count == 0)
                    {
                        Toast.makeText(getApplicationContext(), "No items to view.", Toast.LENGTH_SHORT).show();


                    } else
                    {
                        while (rs.next())
                        {
                            String fromdt= rs.getString("frm_dt");
                            String todt= rs.getString("to_dt");
                            String status= rs.getString("status");
                            String reason= rs.getString("reason");

                            // Each row becomes one four-line entry: from date, to date, the reason
                            // labelled Applied For, and the status.
                            data[i] = "From Date :" + fromdt +"\nTo Date :" + todt +"\nApplied For :" + reason +"\nStatus :" + status;
                            i++;



                        }
                        // The adapter is built once, after every row has been read into the array.
                        list_lv_sts adapter = new list_lv_sts(this, data);
                        listView.setAdapter(adapter);

                    }
                } catch (SQLException ex) {

                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the null-connection case.
            ConnectionClass.close(con);
        }
    }




    /**
     * Background form of listDisp: messages go into z instead of toasts, except for a failure of
     * the second query, which is still shown with a toast.
     */
    public class ListDisp extends AsyncTask<String,String,String> {

        String z = "";
        Boolean isSuccess = false;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Cancelled in onPostExecute; the returned z is not displayed there.
            pDialog = new ProgressDialog(usr_lv_status.this);
            pDialog.setMessage("Applying please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {
            pDialog.cancel();

            if (isSuccess) {

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Stores the connection in the activity's con field shared with listDisp.
                con = ConnectionClass.connectionclass();
                if (con == null) {
                    z = "Check Your Internet Access!";
                } else {
                    String query = "select from_dt,to_dt,leave_status,reason from lvoucher1 where staf_sl=? order by v_dt desc";
                    try
                    {
                        PreparedStatement countStmt = con.prepareStatement(query);
                        countStmt.setString(1, staff_sl);
                        ResultSet rs = countStmt.executeQuery();

                        while(rs.next())
                        {
                            array_count++;

                        }
                    } catch (SQLException ex) {
                        z=ex.toString();
                        ex.printStackTrace();
                    }

                    try
                    {
                        // The array length again comes from the count pass, added onto any count
                        // left from earlier runs.
                        String[] data = new String[array_count];
                        String query1 = "select CONVERT(varchar,from_dt,103) AS frm_dt,CONVERT(varchar,to_dt,103) AS to_dt," +
                                "(case when leave_status='P' then 'Pending' WHEN leave_status='A' then 'Approved' when leave_status='C' \n" +
                                "then 'Canceled' end)as status,reason from lvoucher1 where staf_sl=? order by v_dt desc";
                        PreparedStatement listStmt = con.prepareStatement(query1);
                        listStmt.setString(1, staff_sl);
                        ResultSet rs = listStmt.executeQuery();

                        if (rs.wasNull())
                        {
                            z="No items to view.";

                        } else
                        {
                            // Rows fill data starting at the current value of i, the same field
                            // listDisp advances.
                            while (rs.next())
                            {
                                String fromdt= rs.getString("frm_dt");
                                String todt= rs.getString("to_dt");
                                String status= rs.getString("status");
                                String reason= rs.getString("reason");

                                data[i] = "From Date :" + fromdt +"\nTo Date :" + todt +"\nApplied For :" + reason +"\nStatus :" + status;
                                i++;

                            }
                            // The adapter takes the activity as its context, since the task itself
                            // is not one.
                            list_lv_sts adapter = new list_lv_sts(usr_lv_status.this, data);
                            listView.setAdapter(adapter);

                        }
                    } catch (SQLException ex) {

                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                z = ex.toString();
                ex.printStackTrace();
            }

            // Empty unless the connection was null or a count or outer failure was recorded.
            return z;
        }
    }
}
