/*
 * Collects a leave application from an employee and writes it as a new row of lvoucher1. onCreate
 * reads the location and staff serial saved under MyPrefs, fills both date fields with today and
 * loads, on the calling thread, the leave names for that location into a spinner. Picking a leave
 * name starts LeaveSl, which stores the matching leave_sl in the shared field lvsl. The mode
 * spinner writes N or E into a text view, and the date dialogs rewrite both a display text and a
 * timestamp-shaped text. Submit runs ApplyLeave, which needs lvsl to be nonzero before it derives
 * the next voucher number and inserts the row.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class user_lv_appl extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * tvdatefrom and tvdateto hold the year-month-day 00:00:00.000 strings that ApplyLeave binds
     * as from_dt and to_dt; tvmodesl holds the one-letter mode bound as leave_tp.
     */
    private TextView tvdatefrom, tvdateto,tvmodesl,tvassign;
    /**
     * Today's date, captured in onCreate; onCreateDialog opens both pickers at these values, with
     * month kept zero-based as Calendar returns it.
     */
    private int year, month, day;
    SharedPreferences Shar;
    EditText etlvfrm,etlvto,etdescr,etcntct,etemail;
    Button btreset,submit;

    String description="",contact="",email="",frm="",dto="",leave_type="";
    /**
     * Voucher number for the insert; ApplyLeave replaces it with max(v_no)+1 before binding it, so
     * a stored maximum of 41 gives 42.
     */
    Integer applmx = 1 ;
    int vslmx=1;
    /**
     * Set in onCreate by parsing the two date edit texts with the ddMMyyyy pattern; when parsing
     * throws, a calendar not yet set keeps the time it was constructed with.
     */
    Calendar cal1 = new GregorianCalendar();
    Calendar cal2 = new GregorianCalendar();


    Spinner mode,sp_lv_nm;
    /**
     * Leave serial of the leave type picked in sp_lv_nm, written by LeaveSl on a background thread
     * and read by ApplyLeave; 0 blocks the insert.
     */
    int lvsl=0;
    ImageView imlogOut;
    String name, empid,loc_cd="",staff_sl="";
    /**
     * Used by leaveNamePopulation; LeaveSl and ApplyLeave work with local connections and
     * statements of their own.
     */
    Connection con;
    PreparedStatement stmt;
    ResultSet rs;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lv_appl);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("User Leave Applications");
        setSupportActionBar(toolbar);

        // A missing key yields an empty string, which is later bound unchanged into the leave_mst
        // and lvoucher1 statements.
        Shar = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        name = Shar.getString("name", "");
        empid = Shar.getString("empid", "");

        loc_cd = Shar.getString("loc_cd", "");
        staff_sl=Shar.getString("staff_sl","");

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        etlvfrm=(EditText)findViewById(R.id.etlfrm);
        etlvto=(EditText)findViewById(R.id.etlto);
        etdescr=(EditText)findViewById(R.id.etdescription);
        // Lets the description wrap over several lines instead of scrolling sideways.
        etdescr.setSingleLine(false);
        etdescr.setHorizontalScrollBarEnabled(false);
        etcntct=(EditText)findViewById(R.id.cntct);
        etemail=(EditText)findViewById(R.id.email);


        btreset=(Button)findViewById(R.id.reset);
        submit=(Button)findViewById(R.id.btsubmit);




        tvdatefrom = (TextView) findViewById(R.id.datefrom);
        tvdateto = (TextView) findViewById(R.id.dateto);
        mode=(Spinner)findViewById(R.id.mode);
        sp_lv_nm=(Spinner) findViewById(R.id.sp_lv_nm);
        tvmodesl=(TextView)findViewById(R.id.tvsp);
        // ASSIGNING CURRENT DATE INITIALLY TO THE DATE PRERENCE FIELD.
        calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1 passed to the two show methods below.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDateto(year, month + 1, day);
        showDate(year, month + 1, day);
        // Each show method moves focus to the other field, so focus is put back on the from-date
        // field last.
        etlvfrm.requestFocus();



        mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any item other than Normal maps to E.
                if(mode.getSelectedItem().toString().equals("Normal"))
                {
                    tvmodesl.setText("N");
                }else
                {
                    tvmodesl.setText("E");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SimpleDateFormat fmt=new SimpleDateFormat("dd MM yyyy");
        String d2 = etlvto.getText().toString();
        String d1 = etlvfrm.getText().toString();

        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
        try
        {
            // If the first parse throws, the second is skipped as well, and the exception is only
            // printed.
            Date date2 = dateFormat.parse(d1);
            cal1.setTime(date2);
            Date date3 = dateFormat.parse(d2);
            cal2.setTime(date3);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The spinner reports its initial selection once laid out, so LeaveSl also runs for the
        // first leave name without a user pick.
        leaveNamePopulation();


        sp_lv_nm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pick starts a fresh LeaveSl, which sets lvsl to 0 and then to the looked-up
                // serial; a submit while it runs sees whatever lvsl holds at that moment.
                new LeaveSl().execute(sp_lv_nm.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // ApplyLeave reports its own outcome through a toast; this catch only covers a
                    // failure to start the task.
                    new ApplyLeave().execute("");
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });





    }
    /**
     * Whole days from d1 to d2, truncated toward zero: 36 hours gives 1, and d2 earlier than d1
     * gives a negative count.
     */
    public int daysBetween(Date d1, Date d2){
        return (int)((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_lv_apply) {
            Intent intent=new Intent(this,user_lv_appl.class);
        } else if (id == R.id.nav_lv_st) {
            // The status, home, outdoor posting, holiday, supervisor, password and visit entries
            // each start their activity; the two attendance entries do nothing here.
            Intent intent=new Intent(this,usr_lv_status.class);
            startActivity(intent);
        } else if (id == R.id.nav_lv_home) {
            Intent intent=new Intent(this,emp_Home.class);
            startActivity(intent);
        }else if (id == R.id.nav_outdoor_posting) {
            Intent intent=new Intent(this,usr_outdoor_posting.class);
            startActivity(intent);
        }else if (id == R.id.nav_viewattendance) {
        }else if (id == R.id.nav_aatendance_reg) {
        }
        else if (id == R.id.nav_holiday) {

            Intent intent=new Intent(this,usr_holiday.class);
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

        // Runs after every branch, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //FUNCTIONS TO HANDLE DATE PICKER DIALOG
    public void DateTo(View view) {
        // Dialog id 1 is the to-date picker and 999 the from-date picker, matched in
        // onCreateDialog.
        showDialog(1);
    }
    public void DateFrom(View view) {
        showDialog(999);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity.showDialog caches the dialog it creates for each id, so each picker is built
        // once at the onCreate date and later openings reuse it.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year,
                    month, day);
        }
        if (id == 1) {
            return new DatePickerDialog(this, myDateListenerto, year,
                    month, day);
        }
        // Any other id yields no dialog.
        return null;
    }
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker's month is zero-based, so a month index of 2 is shown as 3.
            showDate(year, monthOfYear + 1, dayOfMonth);
        }
    };
    private DatePickerDialog.OnDateSetListener myDateListenerto = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int monthOfYear,
                              int dayOfMonth) {
            showDateto(year, monthOfYear + 1, dayOfMonth);
        }
    };


    /**
     * Writes the picked date twice without zero padding: year y, month 3, day 5 gives y-3-5
     * 00:00:00.000 in tvdatefrom for the insert and 5-3-y in etlvfrm for display; focus then moves
     * to the to-date field.
     */
    private void showDate(int year, int month, int day) {
        tvdatefrom.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day).append(" ").append("00").append(":")
                .append("00").append(":").append("00").append(".").append("000"));
        etlvfrm.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
        etlvto.requestFocus();
    }

    /**
     * Same as showDate for the end date, with focus moving back to the from-date field.
     */
    private void showDateto(int year, int month, int day) {
        tvdateto.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day).append(" ").append("00").append(":")
                .append("00").append(":").append("00").append(".").append("000"));
        etlvto.setText(new StringBuilder().append(day).append("-").append(month).append("-").append(year));
        etlvfrm.requestFocus();
    }

    /**
     * Clears the typed inputs and the mode spinner but leaves tvdatefrom, tvdateto, the leave type
     * and lvsl as they were; the blank date fields alone then block the next submit until dates
     * are picked again.
     */
    public void reset()
    {
        etlvfrm.setText("");
        etlvto.setText("");
        etdescr.setText("");
        etcntct.setText("");
        etemail.setText("");
        mode.setSelection(0);


    }



    public void leaveNamePopulation()
    {
        // All leave types of the user's location; only leave_nm is read, in the order the database
        // returns rows.
        String check1="select * from leave_mst Where loc_cd=? ";

        try
        {
            // Any failure here, including a null connection, is shown as a toast and leaves the
            // spinner without a new adapter.
            con = ConnectionClass.connectionclass();
            stmt = con.prepareStatement(check1);
            stmt.setString(1, loc_cd);
            rs = stmt.executeQuery();
            // An empty result still sets an adapter, giving an empty spinner with no selection, so
            // lvsl stays 0.
            List<String> arr_lv_nm = new ArrayList<String>();
            while (rs.next()) {
                arr_lv_nm.add(rs.getString("leave_nm"));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr_lv_nm);
            sp_lv_nm.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            ConnectionClass.close(con);
        }
    }

    // Looks up the leave_sl of the picked leave type; a failed lookup leaves none picked.
    public class LeaveSl extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Matches by name across all locations; when several rows share the name, the first
            // row returned wins.
            String check="select leave_sl from leave_mst Where leave_nm=?";
            Connection con = null;
            // Cleared first because ApplyLeave treats 0 as no leave type chosen.
            lvsl=0;
            try
            {
                con = ConnectionClass.connectionclass();
                PreparedStatement stmt = con.prepareStatement(check);
                stmt.setString(1, params[0]);
                ResultSet rs = stmt.executeQuery();

                if(rs.next())
                {
                    lvsl=rs.getInt("leave_sl");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ConnectionClass.close(con);
            }
            // The result is ignored; the serial reaches ApplyLeave through the lvsl field.
            return "";
        }
    }


    public class ApplyLeave extends AsyncTask<String,String,String>
    {
        /**
         * Outcome message, returned from doInBackground and compared in onPostExecute to decide
         * whether the form is reset.
         */
        String z = "";
        Boolean isSuccess = false,isClear=false;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background work and cancelled in onPostExecute
            // whatever the outcome.
            pDialog = new ProgressDialog(user_lv_appl.this);
            pDialog.setMessage("Applying please wait...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r)
        {
            pDialog.cancel();
            Toast.makeText(user_lv_appl.this, r, Toast.LENGTH_SHORT).show();
            // Only the exact success text resets the form here; validation, connection and SQL
            // messages keep the entries for correction.
            if(z.equals("Leave Applied Successfully"))
            {
                reset();

            }


            if(isClear)
            {
            }
        }

        @Override
        protected String doInBackground(String... params)
        {

            // Contact and description are required, email is not; lvsl of 0 means no leave serial
            // has been resolved yet.
            if(etlvfrm.getText().toString().equals("")||etlvto.getText().toString().equals("")||etcntct.getText().toString().equals("")
                    ||etdescr.getText().toString().equals("")||lvsl==0)
            {
                z="Please fill all Fields.";
            }
            else
            {
                Connection con = null;
                try {
                    con = ConnectionClass.connectionclass();
                    // connectionclass can return null, which is reported as a connectivity message
                    // instead of being thrown.
                    if (con == null) {
                        z = "Check Your Internet Access!";
                    } else
                    {

                        // When a row is read, the voucher number becomes the current maximum plus
                        // one; a NULL maximum reads as 0 through getInt, giving 1.
                        String query1 = "select max(v_no)as mx from lvoucher1";
                        try {

                            ResultSet rs = con.createStatement().executeQuery(query1);

                            if (rs.wasNull()) {

                                applmx = 1;
                            } else {
                                if (rs.next()) {

                                    applmx = rs.getInt("mx") ;
                                    applmx++;
                                }


                            }
                        } catch (SQLException ex) {

                            // The message is recorded, yet the insert below still runs with the
                            // applmx value held before this query.
                            z=ex.toString();
                            ex.printStackTrace();
                        }

                        try
                        {
                            // Fifteen parameters bound in order: dates come from the
                            // timestamp-shaped texts, status starts as P with status_by 0, the
                            // reason is upper-cased and s_time is empty.
                            String query = "insert into lvoucher1(v_no,v_dt,loc_cd,staf_sl,from_dt,to_dt,leave_status,status_by,leave_tp,reason,cont_no,email_id,v_time,s_time,leave_sl) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                            PreparedStatement  preparedStatement=con.prepareStatement(query);

                            preparedStatement.setInt(1,applmx);
                            // v_dt and v_time each take the current time, read separately.
                            Timestamp sdate=new Timestamp(System.currentTimeMillis());
                            preparedStatement.setTimestamp(2,sdate);
                            preparedStatement.setString(3,loc_cd);
                            preparedStatement.setString(4,staff_sl);
                            preparedStatement.setString(5,tvdatefrom.getText().toString());
                            preparedStatement.setString(6,tvdateto.getText().toString());
                            preparedStatement.setString(7,"P");
                            preparedStatement.setInt(8,0);
                            preparedStatement.setString(9,tvmodesl.getText().toString());
                            preparedStatement.setString(10,etdescr.getText().toString().toUpperCase());
                            preparedStatement.setString(11,etcntct.getText().toString());
                            preparedStatement.setString(12,etemail.getText().toString());
                            Timestamp vtim=new Timestamp(System.currentTimeMillis());
                            preparedStatement.setTimestamp(13,vtim);
                            preparedStatement.setString(14,"");
                            preparedStatement.setInt(15,lvsl);


                            int rowsAffected = preparedStatement.executeUpdate();
                            // A zero row count leaves z unchanged, so no success message is
                            // produced and the form is not reset.
                            if(rowsAffected>=1)
                            {

                                // Closed here on success; the finally block calls
                                // ConnectionClass.close on every path as well.
                                con.close();
                                z="Leave Applied Successfully";
                            }

                        } catch (SQLException e)
                        {
                            z=e.toString();
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex)
                {
                    z=ex.toString();
                    ex.printStackTrace();
                } finally
                {
                    ConnectionClass.close(con);
                }
            }
            return z;
        }
    }

}
