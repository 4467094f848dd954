/*
 * Lets an employee record an outdoor posting (a date, a from time, a to time and a reason) as a
 * new row in the outddor_posting table. Date and time pickers fill the text fields through
 * listener callbacks, and showDate also stores dateFrom, the timestamp-style string that is later
 * inserted. Submit runs BtInsert, which checks the fields and then, on a worker thread, computes
 * the next serial number and inserts the row. The insert uses loc_cd and staff_sl, which onCreate
 * reads from the MyPrefs preferences. On success the form is cleared, and a drawer menu links to
 * other screens.
 */
package com.example.shubhasish.protime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The form views, picker state and insert values are instance fields, so the picker callbacks, the
 * click handlers and BtInsert all share them.
 */
public class usr_outdoor_posting extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    EditText etlvfrm,etlvto,et_tm_frm,et_tm_to,etdescription;
    Button btreset,btsubmit;
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Today's date as read in onCreate. The month is zero-based, as Calendar gives it, which is
     * the form the date pickers take as their starting values.
     */
    private int year, month, day;
    String name, empid;
    Calendar cal1 = new GregorianCalendar();
    Calendar cal2 = new GregorianCalendar();
    int dialogid1 = 0, dialogid2 = 0;
    /**
     * Starting hour and minute for both time pickers. The time callbacks only write to the text
     * fields, so these stay 0 and each picker opens at 0:00.
     */
    int hour_x = 0;
    int minute_x=0;
    int hour_y = 0;
    int minute_y=0;
    /**
     * Serial number for the new row. BtInsert overwrites it with max(slno) + 1 before inserting.
     */
    int applmx=1;
    Connection con;
    ResultSet rs;
    PreparedStatement stmt;
    SharedPreferences Shar;
    String ip;
    String db;
    String un;
    String pass;
    /**
     * Value stored as outdoor_dt, in the form year-month-day 00:00:00.000. It stays empty until
     * showDate runs.
     */
    String dateFrom="";
    ImageView imlogOut;
    /**
     * Location code and staff serial from preferences, kept as strings. staff_sl must also parse
     * as an integer for the usr_ent column of the insert.
     */
    String loc_cd = "", staff_sl = "";

    private android.app.TimePickerDialog.OnTimeSetListener myTimeListenerTo = new android.app.TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            showTimeTo(hourOfDay, minute);
        }
    };

    /**
     * Writes hour:minute without zero padding, so 9 hours 5 minutes shows as 9:5. That text is
     * inserted as out_time exactly as shown.
     */
    private void showTimeTo(int hour, int minute) {

        et_tm_to.setText(new StringBuilder().append(hour).append(":").append(minute));
    }

    private android.app.TimePickerDialog.OnTimeSetListener myTimeListenerFrom = new android.app.TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            showTimeFrom(hourOfDay, minute);
        }
    };

    /**
     * Same format as showTimeTo. This text becomes in_time in the insert.
     */
    private void showTimeFrom(int hour, int minute) {
        et_tm_frm.setText(new StringBuilder().append(hour).append(":").append(minute));
    }

    /**
     * The picker reports a zero-based month, so one is added before display; choosing March gives
     * month 3.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            showDate(year, month + 1, day);
        }
    };

    private DatePickerDialog.OnDateSetListener myDateListenerto = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            showDateto(year, month + 1, day);
        }
    };

    /**
     * Sets dateFrom with a zero time, for example year-3-5 00:00:00.000 for 5 March. It also sets
     * the visible day-month-year text, such as 5-3 followed by the year, with no padding. Focus
     * then moves to the to-date field.
     */
    private void showDate(int year, int month, int day) {
        dateFrom=String.valueOf(new StringBuilder().append(year).append("-")
                .append(month).append("-").append(day).append(" ").append("00").append(":").
                        append("00").append(":").
                        append("00").append(".").
                        append("000"));
        etlvfrm.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));
        etlvto.requestFocus();
    }

    /**
     * Shows the to-date in the same day-month-year form as showDate. The dateto string built here
     * stays local, so only dateFrom reaches the insert.
     */
    private void showDateto(int year, int month, int day) {

        String dateto=String.valueOf(new StringBuilder().append(year).append("-")
                .append(month).append("-").append(day).append(" ").append("00").append(":").
                        append("00").append(":").
                        append("00").append(".").
                        append("000"));
        etlvto.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));
        etlvfrm.requestFocus();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usr_outdoor_posting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Outdoor Postings");
        setSupportActionBar(toolbar);
        // Identity values saved in MyPrefs. Each defaults to an empty string when absent.
        Shar = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        name = Shar.getString("name", "");
        empid = Shar.getString("empid", "");
        loc_cd = Shar.getString("loc_cd", "");
        staff_sl = Shar.getString("staff_sl", "");
        etdescription = (EditText) findViewById(R.id.etdescription);
        btreset = (Button) findViewById(R.id.btreset);
        btsubmit = (Button) findViewById(R.id.btsubmit);
        etlvfrm = (EditText) findViewById(R.id.etlfrm);
        etlvto = (EditText) findViewById(R.id.etlto);
        et_tm_frm = (EditText) findViewById(R.id.etltmfrm);
        et_tm_to = (EditText) findViewById(R.id.etltmto);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Fills both date fields with today. showDate runs second, so dateFrom is set and focus
        // ends on the from-date field, which the next line repeats.
        showDateto(year, month + 1, day);
        showDate(year, month + 1, day);
        etlvfrm.requestFocus();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");

        String sDate2 = etlvto.getText().toString();
        String sDate1 = etlvfrm.getText().toString();

        // Parses the shown date texts into cal1 and cal2. A ParseException is only printed, which
        // leaves the calendars at their current time.
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        try {
            Date date1 = format.parse(sDate1);
            cal1.setTime(date1);
            Date date2 = format.parse(sDate2);
            cal2.setTime(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        btreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field checks and database work both happen inside BtInsert, so the click only
                // starts the task.
                new BtInsert().execute("");
            }
        });
    }

    /**
     * Each picker opener passes its own id. onCreateDialog maps 24 to the to-time, 12 to the
     * from-time, 1 to the to-date and 999 to the from-date picker.
     */
    public void TimeTo(View view) {
        showDialog(24);
    }

    public void TimeFrom(View view) {
        showDialog(12);
    }

    public void DateTo(View view) {
        showDialog(1);
    }

    public void DateFrom(View view) {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this,
                    myDateListener, year, month, day);
        }
        if (id == 1) {
            return new DatePickerDialog(this,
                    myDateListenerto, year, month, day);
        }
        if (id == 24) {

            return new TimePickerDialog(this,
                    myTimeListenerTo, hour_x, minute_x, false);
        }
        if (id == 12) {

            return new TimePickerDialog(this,
                    myTimeListenerFrom, hour_x, minute_x, false);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only otherwise leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.usr_outdoor_posting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Starts the chosen screen on top of this one. The attendance, register and holiday items
        // do nothing here, and every path closes the drawer and reports the item as handled.
        int id = item.getItemId();
        if (id == R.id.nav_lv_apply) {
            Intent intnt = new Intent(this, user_lv_appl.class);
            startActivity(intnt);
        } else if (id == R.id.nav_lv_st) {
            Intent intnt = new Intent(this, usr_lv_status.class);
            startActivity(intnt);
        } else if (id == R.id.nav_outdoor_posting) {
            Intent intnt = new Intent(this, usr_outdoor_posting.class);
            startActivity(intnt);
        } else if (id == R.id.nav_lv_home) {
            Intent intnt = new Intent(this, emp_Home.class);
            startActivity(intnt);
        } else if (id == R.id.nav_viewattendance || id == R.id.nav_aatendance_reg || id == R.id.nav_holiday) {

        } else if (id == R.id.nav_sup) {
            Intent intnt = new Intent(this, SuperVisorActivity.class);
            startActivity(intnt);
        } else if (id == R.id.nav_chng_pw) {
            Intent intnt = new Intent(this, ChangePwActivity.class);
            startActivity(intnt);
        }else if (id==R.id.nav_visit)
        {
            Intent intnt = new Intent(this, VisitActivity.class);
            startActivity(intnt);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Runs the submit off the UI thread. onPreExecute shows a progress dialog and doInBackground
     * returns the message z. onPostExecute then shows that message and resets the form if
     * isSuccess was set.
     */
    public class BtInsert extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear=false;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(usr_outdoor_posting.this);
            pDialog.setMessage("Applying please wait...");
            pDialog.show();

        }

        @Override
        protected void onPostExecute(String r) {
            pDialog.cancel();
            Toast.makeText(usr_outdoor_posting.this, r, Toast.LENGTH_SHORT).show();
            if(isSuccess)
            {
                reset();
            }
            if(isClear)
            {

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Required fields are the from-date, both times and the description; the to-date is
            // not checked. If any is empty, the database is skipped and the prompt is returned.
            if (etlvfrm.getText().toString().equals("") ||
                    et_tm_frm.getText().toString().equals("") ||
                    et_tm_to.getText().toString().equals("")||
                    etdescription.getText().toString().toUpperCase().equals("")) {
                z = "Please fill all Fields.";
            } else {

                try {
                    // A null connection from ConnectionClass is reported as a network problem, not
                    // as an exception.
                    con = ConnectionClass.connectionclass();
                    if (con == null) {
                        z = "Check Your Internet Access!";
                    } else {
                        try {
                            Statement ck=con.createStatement();
                            // The next serial number is the current maximum plus one. On an empty
                            // table max is SQL NULL, which getInt reads as 0, so applmx becomes 1.
                            // If this query fails, z takes the error, but the insert below still
                            // runs with the previous applmx.
                            ResultSet ResultSetSwap=ck.executeQuery("select max(slno)as mx from outddor_posting");

                            if(!ResultSetSwap.next())
                            {
                                applmx=1;
                            }
                            else {
                                applmx=ResultSetSwap.getInt("mx");
                                applmx++;
                            }
                        } catch (SQLException ex)
                        {
                            z = ex.toString();
                            ex.printStackTrace();
                        }
                        try {
                            String q1 = "insert into outddor_posting(slno,loc_cd,staf_sl," +
                                    "outdoor_dt,in_time,out_time,reason,usr_ent,ent_dt,status) values(?,?,?,?,?,?,?,?,?,?)";

                            // Parameters in order: serial, location, staff serial, dateFrom as the
                            // outdoor date, the in and out times as typed, the upper-cased reason,
                            // the staff serial again as the entering user, the current time, and
                            // status P.
                            PreparedStatement pt = con.prepareStatement(q1);
                            pt.setInt(1, applmx);
                            pt.setString(2, loc_cd);
                            pt.setString(3, staff_sl);
                            pt.setString(4, dateFrom);
                            pt.setString(5, et_tm_frm.getText().toString());
                            pt.setString(6, et_tm_to.getText().toString());
                            pt.setString(7, etdescription.getText().toString().toUpperCase());

                            // Integer.parseInt throws NumberFormatException for an empty or
                            // non-numeric staff_sl. The outer catch handles it, and its text is
                            // shown as the message.
                            pt.setInt(8, Integer.parseInt(staff_sl));
                            pt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
                            pt.setString(10,"P");
                            // Any affected row counts as success, which makes onPostExecute clear
                            // the form.
                            if (pt.executeUpdate() >= 1) {
                                con.close();
                                z = "Applied Successfully";
                                isSuccess=true;
                            } else {
                                z = "Application Failed";
                            }

                        } catch (SQLException se)
                        {
                            z = se.toString();
                            se.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    z = e.toString();
                    e.printStackTrace();
                } finally {
                    // Runs after both the success and failure paths, even when the connection was
                    // already closed after a successful insert.
                    ConnectionClass.close(con);
                }
            }
            return z;
        }


    }


    /**
     * Empties every input field, the dates included, so the defaults set in onCreate are not
     * restored.
     */
    public void reset()
    {
        etlvfrm.setText("");
        etlvto.setText("");
        et_tm_frm.setText("");
        et_tm_to.setText("");
        etdescription.setText("");
    }
}
