/*
 * Shows an employee's home screen: four attendance counts and a day-by-day attendance table for
 * the current month, both read from a remote SQL database through ConnectionClass, plus a
 * navigation drawer and a logout button. onCreate reads the logged-in staff identifiers from the
 * "MyPrefs" preferences and may start ImportTemplate to copy the location's staff list into a
 * local SQLite table. It then sets month and year and starts Dash and AsyncListDisp. Each task
 * queries in doInBackground and updates views in onPostExecute on the UI thread. They share the
 * con field and the staff_sl, month and year values, so those must be set before the tasks
 * execute.
 */
package com.example.shubhasish.protime;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives taps from the
 * NavigationView wired up in onCreate.
 */
public class emp_Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{

    /**
     * Each task assigns its own connection to this field and closes it in its finally block.
     */
    Connection con;
    ListView list1;
    TextView dash1, dash2, dash3, dash4, tv_staffnm;
    ImageView im_logout;
    /**
     * The "MyPrefs" preferences are read in onCreate and written on logout and after a successful
     * import.
     */
    SharedPreferences Shar;
    /**
     * name is shown in the header; empid is read but used nowhere else in this activity.
     */
    String name, empid;
    private  View navHeader;
    TableLayout t1;

    /**
     * Captured once when the activity is created; onCreate takes month and year from it.
     */
    Calendar now = Calendar.getInstance();
    /**
     * month holds the 1-based month, and year the year, that every attendance query matches.
     */
    int month=0,array_count=0, i=0, year=0;

    /**
     * The adapter-style lists below feed the table; this list is not read by any method here.
     */
    private ArrayList<String> arrdtl_lst = new ArrayList<String>();

    /**
     * loc_cd selects which staff rows ImportTemplate copies; staff_sl filters every attendance
     * query.
     */
    String loc_cd = "", staff_sl = "";

    /**
     * tbl_row counts table rows as they are added, starting at 1, and gives each row the id 100 +
     * tbl_row, so the first row gets 101.
     */
    int tbl_row = 1, del_id = 0;
    /**
     * Five parallel lists filled by AsyncListDisp, one entry per attendance day; index i in each
     * list belongs to the same day, so they must stay equal in length.
     */
    ArrayList<String> arr_lst_Sl = new ArrayList<String>();
    ArrayList<String> arr_lst_dt = new ArrayList<String>();
    ArrayList<String> arr_lst_sts = new ArrayList<String>();
    ArrayList<String> arr_lst_in = new ArrayList<String>();
    ArrayList<String> arr_lst_out = new ArrayList<String>();
    /**
     * Holders for the current row's values while onPostExecute builds the table.
     */
    String Sl="",dt="",sts="",in="",out="";
    /**
     * Opened by ImportTemplate in the background and closed in its onPostExecute.
     */
    SQLiteDatabase sqLiteDatabasedb;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp__home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Home");
        setSupportActionBar(toolbar);

        // Missing keys yield empty strings rather than null, so the later equals calls always have
        // a string to work on.
        Shar = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        name = Shar.getString("name", "");
        empid = Shar.getString("empid", "");
        loc_cd = Shar.getString("loc_cd", "");
        staff_sl = Shar.getString("staff_sl", "");

        // A stored first_login of "Y" triggers the import only when the location differs from
        // prev_loc_cd. With no first_login key at all, prev_loc_cd is recorded and the import
        // always runs. Any other first_login value skips the import.
        if (Shar.contains("first_login"))
        {
            if (Shar.getString("first_login", "").equals("Y"))
            {
                if (!Shar.getString("prev_loc_cd", "").equals(loc_cd))
                {
                    new ImportTemplate().execute("");
                }
            }
        }
        else
        {
            // commit() writes synchronously, so prev_loc_cd is stored before the import starts.
            SharedPreferences.Editor editor = Shar.edit();
            editor.putString("prev_loc_cd", loc_cd);
            editor.commit();

            new ImportTemplate().execute("");
        }

        // Calendar.MONTH is zero-based but SQL Month() is 1-based. For example, March gives 2, so
        // month becomes 3. The year is matched too, so only this month's rows are included.
        month=1+now.get(Calendar.MONTH);
        year=now.get(Calendar.YEAR);

        tv_staffnm = (TextView) findViewById(R.id.empnm);
        tv_staffnm.setText(name);

        t1 = (TableLayout)findViewById(R.id.list_table1);

        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        dash1 = (TextView) findViewById(R.id.dash1);
        dash2 = (TextView) findViewById(R.id.dash2);
        dash3 = (TextView) findViewById(R.id.dash3);
        dash4 = (TextView) findViewById(R.id.dash4);

        // On API 11 and later, execute() queues tasks on one background thread. Any import queued
        // above therefore runs first, then Dash, then AsyncListDisp.
        new Dash().execute("");

        new AsyncListDisp().execute("");

        im_logout = (ImageView) findViewById(R.id.im_logout);
        // On Yes, remember is set to N and loginDisp is opened with CLEAR_TOP and CLEAR_TASK,
        // which discards the back stack so Back cannot return here. This activity is then
        // finished.
        im_logout.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
               AlertDialog.Builder builder = new AlertDialog.Builder(emp_Home.this);
               builder.setMessage("Are you sure you want to logout").setCancelable(false)
                       .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                       {
                           public void onClick(DialogInterface dialog, int id)
                           {
                               SharedPreferences.Editor editor = Shar.edit();
                               editor.putString("remember", "N");
                               editor.commit();

                               Intent intent = new Intent(emp_Home.this, loginDisp.class);
                               intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                               startActivity(intent);
                               finish();
                           }
                       }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });

               AlertDialog alert = builder.create();
               alert.setTitle("Alert !!!");
               alert.show();
           }
       });
    }

    /**
     * Counts the staff member's attendance rows for the current month and year, one count per
     * day_status value: PRESENT, HALFDAY, LEAVEDAY and ABSENT. The results go into lavel1 to
     * lavel4 for dash1 to dash4.
     */
    public class Dash extends AsyncTask<String, String, String>
    {
        /**
         * z carries an error text and stays empty when every query succeeds.
         */
        String z = "",lavel1 = "",lavel2 = "",lavel3 = "",lavel4 = "";
        Boolean isSuccess = false, isClear = false;

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(emp_Home.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r)
        {
            // Any count not reached before a failure keeps its initial empty string, so its label
            // shows blank.
            dash1.setText(lavel1);
            dash2.setText(lavel2);
            dash3.setText(lavel3);
            dash4.setText(lavel4);

            pDialog.cancel();
            // Only the connection failure message is toasted; an SQLException text stored in z is
            // not shown.
            if (z.equals("Check Your Internet Access!"))
            {
                Toast.makeText(emp_Home.this.getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }

            if(isSuccess)
            {

            }

            if(isClear)
            {

            }

        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                con = ConnectionClass.connectionclass();        // Connect to database
                // A null connection is treated as lost network access, and no query runs.
                if (con == null)
                {
                    z = "Check Your Internet Access!";
                }
                else
                {
                    // Each count matches on staff, status, month and year; with month 3, only this
                    // year's March rows are counted. count() without GROUP BY returns exactly one
                    // row, so rs.next() is true whenever the query succeeds.
                    String query = "SELECT count(staf_sl) as lvl FROM atnd WHERE day_status='PRESENT' AND staf_sl=? AND Month(log_dt)=? AND Year(log_dt)=?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, staff_sl);
                    stmt.setInt(2, month);
                    stmt.setInt(3, year);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next())
                    {
                        lavel1 = rs.getString("lvl");
                    }

                    String query1 = "SELECT count(staf_sl) as lvl FROM atnd WHERE day_status='HALFDAY' AND staf_sl=? AND Month(log_dt)=? AND Year(log_dt)=?";
                    PreparedStatement stmt1 = con.prepareStatement(query1);
                    stmt1.setString(1, staff_sl);
                    stmt1.setInt(2, month);
                    stmt1.setInt(3, year);
                    ResultSet rs1 = stmt1.executeQuery();
                    if (rs1.next())
                    {
                        lavel2 = rs1.getString("lvl");
                    }

                    String query2 = "SELECT count(staf_sl) as lvl FROM atnd WHERE day_status='LEAVEDAY' AND staf_sl=? AND Month(log_dt)=? AND Year(log_dt)=?";
                    PreparedStatement stmt2 = con.prepareStatement(query2);
                    stmt2.setString(1, staff_sl);
                    stmt2.setInt(2, month);
                    stmt2.setInt(3, year);
                    ResultSet rs2 = stmt2.executeQuery();
                    if (rs2.next())
                    {
                        lavel3 = rs2.getString("lvl");
                    }

                    String query3 = "SELECT count(staf_sl) as lvl FROM atnd WHERE day_status='ABSENT' AND staf_sl=? AND Month(log_dt)=? AND Year(log_dt)=?";
                    PreparedStatement stmt3 = con.prepareStatement(query3);
                    stmt3.setString(1, staff_sl);
                    stmt3.setInt(2, month);
                    stmt3.setInt(3, year);
                    ResultSet rs3 = stmt3.executeQuery();
                    if (rs3.next())
                    {
                        lavel4 = rs3.getString("lvl");
                    }

                }
            }
            catch (SQLException ex)
            {
                z = ex.toString();
            }
            finally
            {
                // Closes the connection after success and failure alike.
                ConnectionClass.close(con);
            }

            return z;
        }
    }

    /**
     * Loads every attendance row for staff_sl in the current month into the five parallel lists,
     * newest date first. It then rebuilds table t1 with one coloured row per day.
     */
    public class AsyncListDisp extends AsyncTask<String, String, String>
    {
        String z = "";
        Boolean isSuccess = false, isClear = false;

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(emp_Home.this);
            pDialog.setMessage("Loading Please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r)
        {
            // Numbering restarts at 1 on each rebuild, so row ids run 101, 102 and so on.
            tbl_row = 1;

            // Previous rows are removed so a repeated run does not append duplicates.
            if (t1.getChildCount() > 0)
            {
               t1.removeAllViews();
            }

            while (t1.getChildCount()>1)
            {
                TableRow row = (TableRow) t1.getChildAt(1);
                t1.removeView(row);
            }

            // With no rows, from an empty result or a failure, the table stays empty and only the
            // message in z is shown.
            if (arr_lst_Sl.size() >= 1)
            {
                // The serial column gets weight 0.5 and the other four get 1.0 each. Their total
                // of 4.5 matches the layout's weight sum, so the five columns share the full
                // width.
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                TableRow.LayoutParams textview_params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                TableRow.LayoutParams textview_params_1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);

                for (int i=0; i<=arr_lst_Sl.size()-1; i++)
                {
                    Sl = arr_lst_Sl.get(i);
                    dt = arr_lst_dt.get(i);
                    sts = arr_lst_sts.get(i);
                    in = arr_lst_in.get(i);
                    out = arr_lst_out.get(i);

                    TableRow row = new TableRow(emp_Home.this.getApplicationContext());
                    row.setId(100 + tbl_row);
                    row.setLayoutParams(params);

                    // ABSENT rows are red and PRESENT rows green; any other status, such as
                    // HALFDAY or LEAVEDAY, uses the spinner_lyt background.
                    if (sts.equals("ABSENT"))
                    {
                        row.setBackgroundResource(R.drawable.red);
                    }
                    else if (sts.equals("PRESENT"))
                    {
                        row.setBackgroundResource(R.drawable.green);
                    }
                    else
                    {
                        row.setBackgroundResource(R.drawable.spinner_lyt);
                    }

                    LinearLayout layout = new LinearLayout(emp_Home.this.getApplicationContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setLayoutParams(params);
                    layout.setWeightSum(4.5f);

                    TextView num1= new TextView(emp_Home.this.getApplicationContext());
                    num1.setLayoutParams(textview_params_1);

                    // Pads single-digit serials, so 7 shows as 07 while 12 stays 12; Sl comes from
                    // row_number() and so always parses as an integer.
                    if (Integer.parseInt(Sl) < 10)
                    {
                        num1.setText("0"+Sl);
                    }
                    else
                    {
                        num1.setText(Sl);
                    }

                    num1.setPadding(3,0,0,0);
                    layout.addView(num1);

                    TextView num2= new TextView(emp_Home.this.getApplicationContext());
                    num2.setLayoutParams(textview_params);

                    num2.setText(dt);
                    layout.addView(num2);

                    TextView num3= new TextView(emp_Home.this.getApplicationContext());
                    num3.setLayoutParams(textview_params);

                    num3.setText(sts);
                    layout.addView(num3);

                    TextView num4= new TextView(emp_Home.this.getApplicationContext());
                    num4.setLayoutParams(textview_params);

                    num4.setText(in);
                    layout.addView(num4);

                    TextView num5= new TextView(emp_Home.this.getApplicationContext());
                    num5.setLayoutParams(textview_params);

                    num5.setText(out);
                    layout.addView(num5);

                    row.addView(layout);

                    // Rows are appended in list order, which puts the newest date at the top.
                    t1.addView(row, new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    tbl_row++;
                }
            }

            pDialog.cancel();
            // Any non-empty z is toasted: the connection message, "No items to view." or an
            // exception's text.
            if (!z.equals(""))
            {
                Toast.makeText(emp_Home.this.getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }

            if(isSuccess)
            {}

            if(isClear)
            {
            }

        }

        @Override
        protected String doInBackground(String... params)
        {
            // The lists are cleared before querying, so a rerun replaces the earlier rows instead
            // of extending them.
            arr_lst_Sl.clear();
            arr_lst_dt.clear();
            arr_lst_sts.clear();
            arr_lst_in.clear();
            arr_lst_out.clear();

            try
            {
                con = ConnectionClass.connectionclass();        // Connect to database
                if (con == null)
                {
                    z = "Check Your Internet Access!";
                }
                else
                {
                    try
                    {
                        // row_number() counts by log_dt ascending while the result is sorted
                        // descending, so the newest day carries the highest serial; with ten days
                        // logged, the first row returned is numbered 10. CONVERT style 103 gives
                        // dd/mm/yyyy dates and style 108 gives hh:mm:ss punch times.
                        String query = "SELECT row_number() OVER(ORDER BY Log_dt) AS 'Sl',convert(varchar,log_dt,103) as 'Date', day_status as 'Status', convert(varchar,first_punch,108) AS 'In', convert(varchar,last_punch,108) as 'Out' FROM atnd WHERE staf_sl=? AND Month(log_dt)=? AND Year(log_dt)=? ORDER BY log_dt DESC";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, staff_sl);
                        stmt.setInt(2, month);
                        stmt.setInt(3, year);
                        ResultSet rs = stmt.executeQuery();
                        // This first rs.next() both detects an empty result and moves to the first
                        // row, which the do-while reads before advancing.
                        if (!rs.next())
                        {
                            z = "No items to view.";
                        }
                        else
                        {
                            do
                            {
                                String dt = rs.getString("Date");
                                String sts = rs.getString("Status");
                                String in = rs.getString("In");
                                String out = rs.getString("Out");

                                // Column 1 is the Sl row number.
                                arr_lst_Sl.add(rs.getString(1));
                                arr_lst_dt.add(dt);
                                arr_lst_sts.add(sts);
                                arr_lst_in.add(in);
                                arr_lst_out.add(out);

                                i=i+1;
                            }
                            while (rs.next());



                        }
                    }
                    catch (SQLException ex)
                    {
                        z = ex.toString();
                        ex.printStackTrace();
                    }
                }
            }
            catch (Exception ex)
            {
                // The outer catch covers failures outside the inner SQL block, such as while
                // obtaining the connection.
                z = ex.toString();
                ex.printStackTrace();
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return z;
        }
    }

    /**
     * Copies the staff list for loc_cd from the remote staf table into a local SQLite table of the
     * same name, replacing its earlier contents. On success it sets first_login and first_login2
     * to N so onCreate skips the import next time.
     */
    public class ImportTemplate extends AsyncTask<String, String, String>
    {

        boolean isSuccess = false;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(emp_Home.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r)
        {
            // The flags are written only when every insert succeeded. After a failure first_login
            // keeps its old value or stays absent, so the import is tried again on the next
            // launch.
            if (isSuccess)
            {
                SharedPreferences.Editor editor = Shar.edit();
                editor.putString("first_login", "N");
                editor.putString("first_login2", "N");
                editor.commit();
            }

            pDialog.cancel();
            // Closes the local database that doInBackground opened, once the background work has
            // ended.
            sqLiteDatabasedb.close();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The connection is obtained outside the try; a null result makes prepareStatement
            // throw, which the catch absorbs, leaving isSuccess false.
            con = ConnectionClass.connectionclass();        // Connect to database

            try
            {
                // Creates the protime database file on first use; IF NOT EXISTS makes repeated
                // table creation harmless.
                sqLiteDatabasedb = openOrCreateDatabase("protime", MODE_PRIVATE, null);

                String create = "CREATE TABLE IF NOT EXISTS staf(staf_sl INTEGER,staf_nm VARCHAR(500),emp_code VARCHAR(100))";
                sqLiteDatabasedb.execSQL(create);

                String query = "select staf_sl,staf_nm,emp_code from staf where loc_cd=?";

                PreparedStatement ps = con.prepareStatement(query);
                ps.setString(1, loc_cd);
                ResultSet rs = ps.executeQuery();

                // The local table is emptied only after the remote query has returned, so a failed
                // query leaves the old local rows in place. A failure during the inserts leaves a
                // partial copy.
                sqLiteDatabasedb.execSQL("delete from staf");       // Delete Whole Table

                while (rs.next())
                {
                    String staf_sl = rs.getString("staf_sl");
                    String staf_nm = rs.getString("staf_nm");
                    String emp_code = rs.getString("emp_code");

                    Log.d("#############", staf_nm);

                    String sql = "insert into staf (staf_sl,staf_nm,emp_code) values (?,?,?)";
                    // Bound parameters keep names containing quotes from breaking the insert.
                    sqLiteDatabasedb.execSQL(sql, new Object[]{staf_sl, staf_nm, emp_code});
                }

                // Reached only when the query and every insert completed without an exception.
                isSuccess = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                ConnectionClass.close(con);
            }
            return "";
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer; only when the drawer is closed does the default
        // behaviour leave the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // action_settings is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each menu id opens its matching activity on top of this one, and unknown ids open
        // nothing. The drawer is closed in every case, and returning true marks the item as
        // selected.
        if (id == R.id.nav_lv_apply)
        {
            Intent intent = new Intent(emp_Home.this, user_lv_appl.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_lv_st)
        {
            Intent intent = new Intent(emp_Home.this, usr_lv_status.class);
             startActivity(intent);
        }

        else if (id == R.id.nav_outdoor_posting)
        {
             Intent intent = new Intent(emp_Home.this, usr_outdoor_posting.class);
             startActivity(intent);
        }

        else if (id == R.id.nav_lv_rep)
        {
            Intent intent = new Intent(emp_Home.this, RptLvActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_att_rep)
        {
            Intent intent = new Intent(emp_Home.this, RptAttActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.nav_holiday)
        {
            Intent intent = new Intent(emp_Home.this, usr_holiday.class);
             startActivity(intent);
        }

        else if (id == R.id.nav_sup)
        {
            Intent intent = new Intent(emp_Home.this, SuperVisorActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_chng_pw)
        {
            Intent intent = new Intent(emp_Home.this, ChangePwActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.nav_visit)
        {
            Intent intent = new Intent(emp_Home.this, VisitActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
