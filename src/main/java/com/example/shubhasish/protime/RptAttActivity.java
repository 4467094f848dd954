/*
 * Shows the signed-in staff member's attendance between two chosen dates. Two date pickers fill
 * chkdt and chkdt2 as query bounds, both defaulting to today. The Show button runs listDisp, whose
 * background step queries the atnd table for the staff serial read from MyPrefs and loads each
 * result row into five parallel lists. Its UI step then clears the table and builds one colored
 * row per entry, while the navigation drawer launches the app's other screens.
 */
package com.example.shubhasish.protime;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

public class RptAttActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    Connection con;
    TextView tv_dt,tv_dt_to;
    Button bt_show;
    TableLayout t1;
    /**
     * Query bounds in year-month-day form without zero padding, so month 3 and day 5 end in
     * "-3-5". chkdt is the inclusive start and chkdt2 the inclusive end.
     */
    String chkdt = "",chkdt2="";
    private Calendar calendar;
    private int year, month, day,HH,MM;

    Calendar now = Calendar.getInstance();
    int dd = now.get(Calendar.DAY_OF_MONTH);
    int mm = now.get(Calendar.MONTH) + 1;
    int yyyy = now.get(Calendar.YEAR);
    String Sl = "", dt = "", sts = "",in = "",out = "";
    int rem = 0;
    /**
     * Numbers the rows built in one pass. It is reset to 1 each time, so the rows get ids 101, 102
     * and so on.
     */
    int tbl_row = 1;
    int del_id = 0;
    /**
     * Index i of all five lists describes the same result row, so the lists must stay the same
     * length. doInBackground clears and fills them, and onPostExecute reads them.
     */
    ArrayList<String> arr_lst_Sl = new ArrayList<>();
    ArrayList<String> arr_lst_dt = new ArrayList<>();
    ArrayList<String> arr_lst_sts = new ArrayList<>();
    ArrayList<String> arr_lst_in = new ArrayList<>();
    ArrayList<String> arr_lst_out = new ArrayList<>();
    SharedPreferences Shar;
    String name,empid,loc_cd = "",staff_sl = "";
    TextView tv_recent_tour;
    ImageView im_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_att);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("User Attendance Report");
        setSupportActionBar(toolbar);
        Shar = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        name = Shar.getString("name", "");
        empid=Shar.getString("empid", "");
        loc_cd=Shar.getString("loc_cd", "");
        staff_sl=Shar.getString("staff_sl", "");

        t1 = (TableLayout) findViewById(R.id.list_table1);
        tv_dt=(TextView)findViewById(R.id.tv_dt);
        tv_dt_to=(TextView)findViewById(R.id.tv_dt_to);

        tv_dt_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog id 777 opens the end-date picker and 999 the start-date picker;
                // onCreateDialog maps each id to its listener.
                showDialog(777);
            }
        });
        tv_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(999);
            }
        });
        // year, month and day hold today's date and are not changed by the listeners; they only
        // seed the pickers when those are created.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, so 1 is added before display. Both bounds start at today,
        // so pressing Show at once lists only today's record.
        showDate(year, month+1, day);
        showDate2(year, month+1, day);
        bt_show = (Button) findViewById(R.id.bt_show);
        bt_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new listDisp().execute("");
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }

    /**
     * showDialog creates each dialog through this method once and reuses it afterwards, so a
     * reopened picker keeps the date last chosen in it. Unknown ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        if (id == 777) {
            return new DatePickerDialog(this, myDateListener2, year,month, day);
        }

        return null;
    }

    /**
     * Pickers report a zero-based month, so each listener adds 1 before storing it.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
            showDate(pickedYear, pickedMonth+1, pickedDay);
        }
    };

    private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
            showDate2(pickedYear, pickedMonth+1, pickedDay);
        }
    };

    /**
     * Keeps the shown text and the query bound in step: day-month-year for the user,
     * year-month-day for the SQL.
     */
    private void showDate(int year, int month, int day) {
        tv_dt.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));
        chkdt = year+"-"+month+"-"+day;
    }

    private void showDate2(int year, int month, int day) {
        tv_dt_to.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));
        chkdt2 = year+"-"+month+"-"+day;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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
            Intent int_lv_appl =new Intent(RptAttActivity.this ,user_lv_appl.class);
            startActivity(int_lv_appl);
        } else if (id == R.id.nav_lv_st) {
            Intent int_lv_st =new Intent(RptAttActivity.this ,usr_lv_status.class);
            startActivity(int_lv_st);
        } else if (id == R.id.nav_lv_home) {
            Intent int_lv_home =new Intent(RptAttActivity.this ,emp_Home.class);
            startActivity(int_lv_home);
        }
        else if (id == R.id.nav_outdoor_posting) {
            Intent int_lv_outdoor_posting =new Intent(RptAttActivity.this ,usr_outdoor_posting.class);
            startActivity(int_lv_outdoor_posting);
        }
        else if (id == R.id.nav_viewattendance || id == R.id.nav_aatendance_reg) {
        }
        else if (id == R.id.nav_holiday) {
            Intent int_hol =new Intent(RptAttActivity.this ,usr_holiday.class);
            startActivity(int_hol);
        }
        else if (id == R.id.nav_sup) {
            Intent int_sup =new Intent(RptAttActivity.this ,SuperVisorActivity.class);
            startActivity(int_sup);
        }
        else if (id == R.id.nav_chng_pw) {
            Intent int_chng_pw =new Intent(RptAttActivity.this ,ChangePwActivity.class);
            startActivity(int_chng_pw);

        }
        else if (id == R.id.nav_visit) {
            Intent int_visit =new Intent(RptAttActivity.this ,VisitActivity.class);
            startActivity(int_visit);

        }


        // Every selection ends with the drawer closed, and returning true lets the item show as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads the attendance rows off the UI thread and rebuilds the table from them. isSuccess
     * starts true in onPreExecute, and each failure path sets it false along with the message in
     * z.
     */
    public class listDisp extends AsyncTask<String,String,String> {
        ProgressDialog pDialog;
        String z = "";
        Boolean isSuccess = false, isFailed = false;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(RptAttActivity.this);
            pDialog.setMessage("Please Wait...");
            // The user cannot dismiss this dialog, which blocks a second run while the shared
            // lists are being filled.
            pDialog.setCancelable(false);
            pDialog.show();
            isSuccess = true;
        }

        @SuppressLint("ResourceType")
        @Override
        protected void onPostExecute(String r) {
            tbl_row=1;

            // removeAllViews empties the table, so each run draws it from scratch.
            t1.removeAllViews();
            while (t1.getChildCount() > 1) {
                TableRow table = (TableRow) t1.getChildAt (1);
                t1.removeView (table);
            }
            // An empty result leaves the table blank with no message, since z stays empty and
            // isSuccess stays true.
            if (arr_lst_Sl.size() >= 1){
                // pm2 gives the serial column weight 0.5 and pm1 gives each of the other four
                // weight 1, which matches the weight sum of 4.5 set on each row's layout.
                TableRow.LayoutParams pm = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                TableRow.LayoutParams pm1 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                TableRow.LayoutParams pm2 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
                for (int i = 0; i <= arr_lst_Sl.size() - 1; i++) {
                    Sl = arr_lst_Sl.get(i);
                    dt = arr_lst_dt.get(i);
                    sts = arr_lst_sts.get(i);
                    in = arr_lst_in.get(i);
                    out = arr_lst_out.get(i);

                    TableRow row1 = new TableRow(getApplicationContext());
                    row1.setId(100+tbl_row);
                    row1.setLayoutParams(pm);
                    // Status text is matched exactly, so only ABSENT and PRESENT get their own
                    // color; any other value uses the default background.
                    if (sts.equals("ABSENT")){ row1.setBackgroundResource(R.drawable.red);}
                    else if (sts.equals("PRESENT")){ row1.setBackgroundResource(R.drawable.green);}
                    else { row1.setBackgroundResource(R.drawable.spinner_lyt);}

                    LinearLayout ln = new LinearLayout(getApplicationContext());
                    ln.setOrientation(LinearLayout.HORIZONTAL);
                    ln.setLayoutParams(pm);
                    ln.setWeightSum(4.5f);

                    TextView Sll = new TextView(getApplicationContext());
                    Sll.setLayoutParams(pm2);
                    // Sl comes from row_number, so it parses as a positive integer. Values below
                    // 10 gain a leading zero, so "7" becomes "07", while "12" is kept as it is.
                    if (Integer.parseInt(Sl) < 10){
                        Sll.setText("0"+Sl);
                    }
                    else {
                        Sll.setText(Sl);
                    }
                    Sll.setPadding(3,0,0,0);
                    ln.addView(Sll);

                    TextView dtt = new TextView(getApplicationContext());
                    dtt.setLayoutParams(pm1);
                    dtt.setText(dt);
                    ln.addView(dtt);

                    TextView stss = new TextView(getApplicationContext());
                    stss.setLayoutParams(pm1);
                    stss.setText(sts);
                    ln.addView(stss);

                    TextView intt = new TextView(getApplicationContext());
                    intt.setLayoutParams(pm1);
                    intt.setText(in);
                    ln.addView(intt);

                    TextView outt = new TextView(getApplicationContext());
                    outt.setLayoutParams(pm1);
                    outt.setText(out);
                    ln.addView(outt);



                    // Each row wraps one horizontal layout holding the five cells in the order of
                    // the query columns.
                    row1.addView(ln);
                    t1.addView(row1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    tbl_row++;
                }
            }
            // The error message is shown only after any rows loaded before the failure have been
            // drawn.
            if (!isSuccess) {
                Toast.makeText(RptAttActivity.this, z, Toast.LENGTH_SHORT).show();
            }
            pDialog.cancel();
        }

        @Override
        protected String doInBackground(String... params) {
            // Clearing here, before the query, means a failed run shows no stale rows from the
            // previous range.
            arr_lst_Sl.clear();
            arr_lst_dt.clear();
            arr_lst_sts.clear();
            arr_lst_in.clear();
            arr_lst_out.clear();

            try {
                con = ConnectionClass.connectionclass();
                if (con == null) {
                    z = "Check Your Internet Access!";
                    isSuccess = false;
                } else {

                    // row_number over log_dt numbers the rows 1..n in date order. SQL Server style
                    // 103 formats the date as dd/mm/yyyy, and style 108 formats the punch times as
                    // hh:mi:ss. The date bounds are quoted string literals compared inclusively,
                    // while staff_sl is inserted unquoted.
                    String selq = "Select row_number() OVER(ORDER BY Log_dt) AS 'Sl', Convert(varchar,log_dt,103) as dt," +
                            "day_status,convert(varchar,first_punch,108) as tm1 ,Convert(varchar,last_punch,108) as tm2 FROM atnd" +
                            " WHERE staf_sl="+staff_sl+"  and log_dt >='"+chkdt+"' AND log_dt <='"+chkdt2+"' Order By Log_dt";

                    Statement stmt_selq;
                    try {
                        stmt_selq = con.createStatement();
                        ResultSet Set_selq = stmt_selq.executeQuery(selq);

                        // Columns are read by position 1 to 5, matching the select list. A missing
                        // punch comes back as null and is passed to setText as it is.
                        while (Set_selq.next()){

                            arr_lst_Sl.add(Set_selq.getString(1));
                            arr_lst_dt.add(Set_selq.getString(2));
                            arr_lst_sts.add(Set_selq.getString(3));
                            arr_lst_in.add(Set_selq.getString(4));
                            arr_lst_out.add(Set_selq.getString(5));
                        }

                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                        isSuccess = false;
                        z = e.getMessage();
                    }
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                isSuccess = false;
                z = ex.toString();
            }
            finally
            {
                // The connection is closed on every path, including when it is null.
                ConnectionClass.close(con);
            }

            // onPostExecute relies on the fields z and isSuccess, not on this return value.
            return z;
        }
    }
}
