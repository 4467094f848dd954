/*
 * Shows a signed-in staff member's leave applications between two chosen dates as a colour-coded
 * table. onCreate reads the staff serial from the MyPrefs preferences and sets both dates to
 * today. The two date fields open pickers whose listeners rewrite the visible text and the query
 * strings chkdt and chkdt2. The Show button runs listDisp: its background step fills six parallel
 * lists from a SQL Server query, and its UI step turns those lists into table rows. The navigation
 * drawer starts the app's other screens.
 */
package com.example.shubhasish.protime;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

public class RptLvActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Connection con;

    SharedPreferences Shar;
    String name,empid;

    private DatePicker datePicker;
    private Calendar calendar;
    TextView tv_dt,tv_dt_to;
    private int year, month, day;
    private int HH,MM;
    /**
     * Query bounds in year-month-day form with no zero padding. Only showDate and showDate2 set
     * them, and onCreate fills both with today before any query can run.
     */
    String chkdt="";
    String chkdt2="";
    Calendar now = Calendar.getInstance();
    int dd = now.get(Calendar.DAY_OF_MONTH);
    int mm = now.get(Calendar.MONTH) + 1; // Note: zero based!
    int yyyy = now.get(Calendar.YEAR);

    TableLayout t1;
    String Sl="",dt="",sts="",in="",out = "",lv = "";
    /**
     * tbl_row counts the rows added in onPostExecute and is used for their view ids; it is reset
     * to 1 at the start of each redraw.
     */
    int rem=0,tbl_row=1,del_id=0;

    /**
     * Six index-aligned lists with one entry per result row: doInBackground writes them and
     * onPostExecute reads them. Index i in each list belongs to the same leave record; arr_lst_in
     * and arr_lst_out hold the from and to dates, and arr_lst_out1 holds the leave name.
     */
    ArrayList<String> arr_lst_Sl = new ArrayList<String>();
    ArrayList<String> arr_lst_dt = new ArrayList<String>();
    ArrayList<String> arr_lst_sts = new ArrayList<String>();
    ArrayList<String> arr_lst_in = new ArrayList<String>();
    ArrayList<String> arr_lst_out = new ArrayList<String>();
    ArrayList<String> arr_lst_out1 = new ArrayList<String>();
    String loc_cd="";
    String staff_sl="";

    Button bt_show;
    TextView tv_recent_tour;
    ImageView im_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_lv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("User Leave Report");
        setSupportActionBar(toolbar);

        Shar = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        name = Shar.getString("name", "");
        empid = Shar.getString("empid", "");
        loc_cd = Shar.getString("loc_cd", "");
        // staff_sl is the value the query filters on; if it was never stored, it is the empty
        // string.
        staff_sl = Shar.getString("staff_sl", "");

        t1 = (TableLayout) findViewById(R.id.list_table1);
        tv_dt=(TextView)findViewById(R.id.tv_dt);
        tv_dt_to=(TextView)findViewById(R.id.tv_dt_to);

        // 777 and 999 are only keys matched in onCreateDialog: 777 picks the end date and 999 the
        // start date.
        tv_dt_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                showDialog(777);
            }
        });
        tv_dt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Method for invoking calender
                showDialog(999);
            }
        });
        // Get current date by calender
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero based, so month+1 gives the calendar month that is shown and
        // queried. year, month and day keep today's values and seed both pickers.
        showDate(year, month+1, day);
        showDate2(year, month+1, day);

        bt_show=(Button) findViewById(R.id.bt_show);

        bt_show.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task is created for each click, because an AsyncTask instance can run only
                // once.
                new listDisp().execute("");
            }
        });

        //Drawer Navigation Activity
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both pickers are seeded from year, month and day as set in onCreate; a pick never
        // updates those fields. An id other than 999 or 777 gets no dialog.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        if (id == 777) {
            return new DatePickerDialog(this, myDateListener2, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int pickedYear, int pickedMonth, int pickedDay){
            // DatePicker months run from 0 to 11, hence the +1 before formatting.
            showDate(pickedYear, pickedMonth+1, pickedDay);
        }
    };
    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int pickedYear, int pickedMonth, int pickedDay){
            showDate2(pickedYear, pickedMonth+1, pickedDay);
        }
    };

    /**
     * Formats the start date twice: day-month-year for the screen and year-month-day in chkdt for
     * the query, with no zero padding. Day 5 of month 3 gives 5-3-<year> on screen and <year>-3-5
     * in chkdt.
     */
    private void showDate(int year, int month, int day){
        tv_dt.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));
        chkdt = year+"-"+month+"-"+day;
    }
    /**
     * Same as showDate, but for the end date: it writes tv_dt_to and chkdt2.
     */
    private void showDate2(int year, int month, int day){
        tv_dt_to.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));
        chkdt2 = year+"-"+month+"-"+day;
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so Back leaves the screen only when the drawer is shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_lv_apply) {
            startActivity(new Intent(RptLvActivity.this, user_lv_appl.class));
        }
        else if (id == R.id.nav_lv_st) {
            startActivity(new Intent(RptLvActivity.this, usr_lv_status.class));
        }
        else if (id == R.id.nav_lv_home) {
            startActivity(new Intent(RptLvActivity.this, emp_Home.class));
        }
        else if (id == R.id.nav_outdoor_posting) {
            startActivity(new Intent(RptLvActivity.this, usr_outdoor_posting.class));
        }
        else if (id == R.id.nav_viewattendance || id == R.id.nav_aatendance_reg) {
            // these items open no screen from here
        }
        else if (id == R.id.nav_holiday) {
            startActivity(new Intent(RptLvActivity.this, usr_holiday.class));
        }
        else if (id == R.id.nav_sup) {
            startActivity(new Intent(RptLvActivity.this, SuperVisorActivity.class));
        }
        else if (id == R.id.nav_chng_pw) {
            startActivity(new Intent(RptLvActivity.this, ChangePwActivity.class));
        }
        else if (id == R.id.nav_visit) {
            startActivity(new Intent(RptLvActivity.this, VisitActivity.class));
        }

        // The drawer closes after every choice, including ones that open nothing, and returning
        // true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Runs the leave query off the UI thread, then redraws the table on it. z carries the error
     * text and isSuccess records whether the run failed. The progress dialog cannot be cancelled,
     * so it stays on screen until onPostExecute dismisses it.
     */
    public class listDisp extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isFailed = false;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RptLvActivity.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            // Reset here so that a failure from an earlier run does not hide this run's rows or
            // show a stale message.
            isSuccess = true;
        }

        @Override
        protected void onPostExecute(String r) {

            tbl_row = 1;
            // Clears every row before drawing, so repeated Show clicks replace the table instead
            // of appending to it.
            t1.removeAllViews();
            // All TableRows except first added in TableLayout are removed, So that new TableRows with values will be inserted in table
            while (t1.getChildCount()>1)
            {
                TableRow rowdl = (TableRow)t1.getChildAt(1);
                t1.removeView(rowdl);
            }
            //display table containing records
            if(arr_lst_Sl.size()>=1) {
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT,1f);
                TableRow.LayoutParams params_lv = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,1f);
                // The serial column gets weight 0.5 and each of the five other columns gets 1.
                // These add up to the 5.5 weight sum set on the row's LinearLayout, so the serial
                // column takes 1/11 of the width and each other column 2/11.
                TableRow.LayoutParams params_sl = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,.5f);
                for (int i = 0; i <= arr_lst_Sl.size() - 1; i++) {
                    Sl = arr_lst_Sl.get(i);
                    dt = arr_lst_dt.get(i);
                    sts = arr_lst_sts.get(i);
                    in = arr_lst_in.get(i);
                    out = arr_lst_out.get(i);
                    lv = arr_lst_out1.get(i);

                    TableRow row = new TableRow(getApplicationContext());
                    // Row ids run 101, 102, ... in row order.
                    row.setId(100 + tbl_row);
                    row.setLayoutParams(params);
                    // The status text comes from the query's CASE. Cancel rows get the red
                    // background, Approved rows green, and Pending or any other text the neutral
                    // one.
                    if(sts.equals("Cancel")){
                        row.setBackgroundResource(R.drawable.red);
                    }
                    else if(sts.equals("Approved")){
                        row.setBackgroundResource(R.drawable.green);
                    }
                    else{
                        row.setBackgroundResource(R.drawable.spinner_lyt);
                    }


                    LinearLayout ll = new LinearLayout(getApplicationContext());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(params);
                    ll.setWeightSum(5.5f);
                    TextView tdyid = new TextView(getApplicationContext());
                    tdyid.setLayoutParams(params_sl);
                    // Pads serials below 10 to two digits, so 7 shows as 07 and 12 stays 12. Sl
                    // comes from row_number(), so it parses as an integer.
                    if(Integer.parseInt(Sl)<10){
                        tdyid.setText("0" + Sl);
                    }
                    else{
                        tdyid.setText(Sl);
                    }
                    tdyid.setPadding(3, 0, 0, 0);
                    ll.addView(tdyid);

                    // On screen the columns run serial, application date, leave name, from, to,
                    // status. This differs from the order in which doInBackground fills the lists.
                    TextView tdmyid = new TextView(getApplicationContext());
                    tdmyid.setLayoutParams(params_lv);
                    tdmyid.setText(dt);
                    ll.addView(tdmyid);
                    TextView tddt = new TextView(getApplicationContext());
                    tddt.setLayoutParams(params_lv);
                    tddt.setText(lv);
                    ll.addView(tddt);

                    TextView tduaid = new TextView(getApplicationContext());
                    tduaid.setLayoutParams(params_lv);
                    tduaid.setText(in);
                    ll.addView(tduaid);

                    TextView tdndt = new TextView(getApplicationContext());
                    tdndt.setLayoutParams(params_lv);
                    tdndt.setText(out);
                    ll.addView(tdndt);
                    TextView tdpdt = new TextView(getApplicationContext());
                    tdpdt.setLayoutParams(params_lv);
                    tdpdt.setText(sts);
                    ll.addView(tdpdt);
                    row.addView(ll);
                    t1.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    tbl_row++;
                }
            }
            // Only failures show a toast; z holds the connection, SQL or other error text.
            if (!isSuccess) {
                Toast.makeText(RptLvActivity.this, z, Toast.LENGTH_SHORT).show();
            }
            // Dismissed last, after the table is built, whether or not the query succeeded.
            pDialog.cancel();
        }

        @Override
        protected String doInBackground(String... params) {
            // The lists are emptied before the query, so a failed query leaves an empty table
            // instead of the previous results.
            arr_lst_Sl.clear();
            arr_lst_dt.clear();
            arr_lst_sts.clear();
            arr_lst_in.clear();
            arr_lst_out.clear();
            arr_lst_out1.clear();
            try{
                con = ConnectionClass.connectionclass();        // Connect to database
                // A null connection from ConnectionClass is reported to the user as missing
                // internet access.
                if (con == null) {
                    z = "Check Your Internet Access!";
                    isSuccess = false;
                }
                else{
                    // Returns the staff member's leave vouchers with v_dt between the two bounds,
                    // both inclusive, oldest first, and row_number numbers them 1, 2, ... in that
                    // order. CONVERT style 3 renders dates as dd/mm/yy, and the CASE turns status
                    // codes A, C and P into Approved, Cancel and Pending. The LEFT OUTER JOIN
                    // keeps vouchers whose leave type has no leave_mst row, giving them a null
                    // leave name.
                    String query = "SELECT row_number() OVER(ORDER BY lvoucher1.v_dt) AS 'Sl',  CONVERT(varchar, lvoucher1.v_dt, 3) AS Date, leave_mst.leave_nm as 'Leave', CONVERT(varchar, lvoucher1.from_dt, 3) AS 'From', CONVERT(varchar, lvoucher1.to_dt, 3) AS 'To', (CASE WHEN leave_status = 'A' THEN 'Approved' WHEN leave_status = 'C' THEN 'Cancel' WHEN leave_status = 'P' THEN 'Pending' END) AS 'Status' FROM lvoucher1 LEFT OUTER JOIN leave_mst ON lvoucher1.leave_sl = leave_mst.leave_sl WHERE staf_sl=?  and v_dt >=? AND v_dt <=? order by lvoucher1.v_dt";
                    try{
                        PreparedStatement stmt = con.prepareStatement(query);
                        // Parameters bind in order: the staff serial, then the start and end date
                        // strings built by showDate and showDate2, which the server converts for
                        // the comparison with v_dt.
                        stmt.setString(1, staff_sl);
                        stmt.setString(2, chkdt);
                        stmt.setString(3, chkdt2);
                        ResultSet rs = stmt.executeQuery();
                        while (rs.next())
                        {
                            // Result columns go into the lists by position: 1 serial, 2 voucher
                            // date, 6 status, 4 from, 5 to, 3 leave name.
                            arr_lst_Sl.add(rs.getString(1));
                            arr_lst_dt.add(rs.getString(2));
                            arr_lst_sts.add(rs.getString(6));
                            arr_lst_in.add(rs.getString(4));
                            arr_lst_out.add(rs.getString(5));
                            arr_lst_out1.add(rs.getString(3));
                        }
                    }catch (SQLException e)
                    {
                        e.printStackTrace();
                        isSuccess = false;
                        z =e.getMessage();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                isSuccess = false;
                z = ex.toString();
            }finally {
                // Runs on every path, including when con is null.
                ConnectionClass.close(con);
            }
            return z;
        }
    }
}
