/*
 * Android login screen that checks a user id and password against a remote SQL database over JDBC,
 * saves the matched user's profile in shared preferences and opens the employee home screen on
 * success. It also shows a license name read from the same database, and counts and uploads
 * attendance rows queued in a local SQLite table named manual_posting. All database work runs in
 * AsyncTask subclasses: onCreate starts getCompany and AsyncDisp, and the login and upload buttons
 * start CheckLogin and Asyncupld. The tasks share the activity's con field, the Shar preferences
 * and sqLiteDatabasedb; AsyncDisp opens sqLiteDatabasedb and creates the table, and Asyncupld
 * reads it, so an upload relies on AsyncDisp having opened the database first.
 */
package com.example.shubhasish.protime;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

public class loginDisp extends AppCompatActivity {
    //LOGIN, ID, PASSWORD, DISPLAY LAYOUTS

    LinearLayout ll_login,ll_logs;
    Button login,bt_upld;
    LinearLayout tv_sup;
    TextView tv_powerby,tv_pending_log;

    EditText userid, password;
    CheckBox ch1;

    //Storing the values in Shared Preference
    SharedPreferences Shar;
    /**
     * un, pass and ip take the f-prefixed defaults in onCreate.
     */
    String un, pass, db, ip;
    /**
     * Remember-me choice as 1 or 0, set on the UI thread on each login click and read later by
     * CheckLogin on its worker thread.
     */
    int ch = 0;
    //Assigning the Database Names to Variables
    String fip = "203.0.113.10:1433";
    String fun = "sa";
    String fpw = "YOUR_DB_PASSWORD";

    String fdb = "WEB_TIMETRACK_";
    String server_name = "";
    /**
     * Shared by every task: each one assigns a new connection here and hands it to
     * ConnectionClass.close in its own finally or after its loop.
     */
    Connection con;

    private String uriString = "";

    private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    SQLiteDatabase sdb;

    /**
     * Opened by AsyncDisp.doInBackground and opened again in Asyncupld.onPostExecute before the
     * local table is cleared.
     */
    SQLiteDatabase sqLiteDatabasedb;
    FloatingActionButton ftbt;

    Integer backpress = 0;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long backPressedTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);

        // All state this screen saves or restores goes through this preference file; an empty
        // server_name means no server has been set up yet.
        Shar = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        server_name = Shar.getString("server_name", "");
        tv_sup = (LinearLayout) findViewById(R.id.tv_sup);
        login = (Button) findViewById(R.id.btsnin);
        userid = (EditText) findViewById(R.id.idnm);
        password = (EditText) findViewById(R.id.pwd);
        tv_pending_log  = (TextView) findViewById(R.id.tv_pending_log);
        ll_logs = (LinearLayout) findViewById(R.id.ll_logs);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        // Tapping the login layout or the floating button opens dbSet, the server configuration
        // screen.
        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(loginDisp.this, dbSet.class);
                startActivity(i);
            }
        });
        tv_powerby = (TextView) findViewById(R.id.tv_powerby);
        ftbt = (FloatingActionButton) findViewById(R.id.ft);
        ftbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(loginDisp.this, dbSet.class);
                startActivity(i);
            }
        });
        ip = fip;
        un = fun;
        pass = fpw;

        ch1 = (CheckBox) findViewById(R.id.ch1);


        tv_sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(loginDisp.this, SuperVisorActivity.class);
                startActivity(intent);
            }
        });
        // The supervisor entry is made visible only when first_login2 is stored as "N"; in every
        // other case its visibility stays as the layout defines it.
        if (Shar.contains("first_login2")) {
            if (Shar.getString("first_login2", "").equals("N")) {
                tv_sup.setVisibility(View.VISIBLE);
            }
        }


        // With remember stored as "Y", the saved id and password refill the fields; the password
        // is saved as empty when remember-me was off, so only a login with the box ticked brings
        // it back.
        if (Shar.contains("remember")) {
            if (Shar.getString("remember", "").equals("Y")) {
                ch1.setChecked(true);
                userid.setText(Shar.getString("usr_id", ""));
                password.setText(Shar.getString("pswd", ""));
            }
        }

        //CHECK SERVER CONFIGURATION IF NOT REDIRECT TO SERVER CONFIGURATION ACTIVITY
        if (server_name.equals("")) {
            Intent i = new Intent(loginDisp.this, dbSet.class);
            startActivity(i);
        }
        //CLICK LISTENER FOR LOGIN
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // ch is copied from the checkbox here because CheckLogin reads it off the UI
                // thread.
                if (ch1.isChecked()) {
                    ch = 1;
                } else {
                    ch = 0;
                }
                new CheckLogin().execute("");
            }
        });

        bt_upld = (Button)findViewById(R.id.bt_upld);
        bt_upld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Asyncupld().execute();
            }
        });


        //CALL THE GET COMPANY FUNCION
        new getCompany().execute();

        new AsyncDisp().execute();


    }


    public void reset() {
        userid.setText("");
        password.setText("");
    }


    //CHECK LOGIN
    public class CheckLogin extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;
        ProgressDialog pDialog;
        String lavel = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(loginDisp.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();


        }

        @Override
        protected void onPostExecute(String r) {
            // On success emp_Home is started and this screen finished; z is toasted in both cases,
            // so a successful login shows two toasts.
            if (isSuccess) {
                Intent intent = new Intent(loginDisp.this, emp_Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                startActivity(intent);
                finish();
                Toast.makeText(loginDisp.this, "Login Successfull", Toast.LENGTH_LONG).show();


            }
            Toast.makeText(loginDisp.this, z, Toast.LENGTH_LONG).show();
            pDialog.cancel();

        }

        @Override
        protected String doInBackground(String... params) {
            // The id is upper-cased before matching; both checks use trimmed values, and a blank
            // password also gives the username message.
            String usr = userid.getText().toString().toUpperCase();
            String pas = password.getText().toString();

            if (usr.trim().equals("") || pas.trim().equals("")) {
                z = "Please enter Username";
            } else {
                try {
                    con = ConnectionClass.connectionclass();        //Connection Object
                    if (con == null) {
                        z = "Check Your Internet Access!";
                    } else {
                        // Bound parameters carry the user input; only the first matching row is
                        // read.
                        String query = "select * from android_login where usr_id=? and usr_pwd=?";
                        Log.d("Query", query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, usr.trim().toUpperCase());
                        stmt.setString(2, pas.trim());
                        ResultSet rs = stmt.executeQuery();
                        if (rs.next()) {

                            Log.d("<><>>>", "Exists");
                            lavel = rs.getString("lvl");
                            String name = rs.getString("name");
                            String loc_code = rs.getString("loc_cd");
                            String staf_sl = rs.getString("usr_sl");

                            // The remember flag is written whether or not the box is ticked, so an
                            // unticked login turns off a previously saved remember-me.
                            if (ch == 0) {
                                SharedPreferences.Editor editor = Shar.edit();
                                editor.putString("remember", "N");
                                editor.commit();
                            } else {
                                SharedPreferences.Editor editor = Shar.edit();
                                editor.putString("remember", "Y");
                                editor.commit();
                            }

                            //AUTHENTICATED USER
                            SharedPreferences.Editor editor1 = Shar.edit();
                            // empid keeps the upper-cased but untrimmed id while usr_id is
                            // trimmed, e.g. input " ab " gives empid " AB " and usr_id "AB".
                            editor1.putString("name", name);
                            editor1.putString("loc_cd", loc_code);
                            editor1.putString("staff_sl", staf_sl);
                            editor1.putString("empid", usr);
                            editor1.putString("usr_id", usr.trim().toUpperCase());
                            editor1.putString("pswd", ch == 1 ? pas.trim() : "");
                            editor1.commit();
                            isSuccess = true;
                            z = "Login successful";
                            isClear = true;
                            con.close();


                        } else {

                            // No matching row leaves isSuccess false and only this message is
                            // toasted.
                            z = "Invalid Credentials!";
                            isSuccess = false;

                        }

                    }
                } catch (Exception ex) {

                    // Any failure, including a failed connection call, puts the exception message
                    // into z as the toast text.
                    isClear = true;
                    isSuccess = false;
                    z = ex.getMessage();
                    ex.printStackTrace();
                } finally {
                    ConnectionClass.close(con);
                }
            }


            return z;
        }
    }




    /**
     * Reads license_to from the first row of the company table into powerby, which onPostExecute
     * writes to tv_powerby; if nothing is read it stays empty and the label is cleared.
     */
    public class getCompany extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;
        ProgressDialog pDialog;
        String powerby = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(loginDisp.this);
            pDialog.setMessage("Please wait...");
            // The dialog window gets a custom spinner background; this dialog can be cancelled by
            // the user, unlike the login one.
            pDialog.getWindow().setBackgroundDrawableResource(R.drawable.spinner_lyt);
            pDialog.show();


        }

        @Override
        protected void onPostExecute(String r) {
            tv_powerby.setText(powerby);
            pDialog.cancel();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = ConnectionClass.connectionclass();        //Connection Object
                if (con == null) {
                    z = "NoInternetAccess";
                } else {
                    String query = "select license_to from company";

                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    if (rs.next()) {

                        powerby = rs.getString("license_to");
                        Log.d("/////////log", powerby);

                    }

                }
            } catch (Exception ex) {

                isClear = true;
                isSuccess = false;
                z = ex.getMessage();
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }

    }


    @Override
    public void onBackPressed() {
        backpress = backpress + 1;

        long t = System.currentTimeMillis();
        // Two presses within 2000 ms exit; e.g. a press at 10,000 ms shows the hint, one at 11,500
        // ms (1,500 later) exits, but one at 12,500 ms (2,500 later) shows the hint again and
        // restarts the window.
        if (t - backPressedTime > 2000) {
            backPressedTime = t;
            Toast.makeText(loginDisp.this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Copies each queued local manual_posting row to the server table of the same name, deleting
     * each local row the server accepts, and sets Success when every queued row was sent.
     */
    class Asyncupld extends AsyncTask<Void, Void, Void> {
        Boolean Success = false;
        String z = "";
        android.app.ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new android.app.ProgressDialog(loginDisp.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Log.d("dibya", "Button Press");
            int result = 0;

            con = ConnectionClass.connectionclass();        // Connect to database
            // With no connection z becomes "noInternet" and Success stays false.
            if (con == null) {

                z = "noInternet";

            } else {

                int i = 0;
                String log_dt="";


                // result holds the queued row count; with no rows both result and i stay 0, so
                // Success becomes true and the success toast appears.
                Cursor c = sqLiteDatabasedb.rawQuery("SELECT * FROM manual_posting", null);

                if (c.getCount() >= 1) {
                    result = c.getCount();
                    c.moveToFirst();

                    do {


                        // Columns are read by name and must match the table created in AsyncDisp.
                        String staf_sl = c.getString(c.getColumnIndex("staf_sl"));
                        String loc_cd = c.getString(c.getColumnIndex("loc_cd"));
                        String div_sl = c.getString(c.getColumnIndex("div_sl"));
                        log_dt = c.getString(c.getColumnIndex("log_dt"));
                        String log_time = c.getString(c.getColumnIndex("log_time"));
                        String log_longitude = c.getString(c.getColumnIndex("log_longitude"));
                        String log_lattitude = c.getString(c.getColumnIndex("log_lattitude"));
                        String log_location = c.getString(c.getColumnIndex("log_location"));
                        String log_note = c.getString(c.getColumnIndex("log_note"));
                        String log_image = c.getString(c.getColumnIndex("log_img"));
                        String log_status = c.getString(c.getColumnIndex("log_status"));


                        // The eleven placeholders follow the column list, so parameter indexes 1
                        // to 11 must keep this order.
                        String query = "INSERT INTO manual_posting(staf_sl,loc_cd,div_sl,log_dt,log_time,log_longitude,log_lattitude,log_location," +
                                "log_note,log_img,log_status) values (?,?,?,?,?,?,?,?,?,?,?)";

                        Log.d("////////////",query);

                        // Failed rows are skipped and stay for the next upload; each uploaded row
                        // leaves the local table, so it is not sent again
                        try {
                            PreparedStatement preparedStatement = con.prepareStatement(query);
                            preparedStatement.setString(1, staf_sl);
                            preparedStatement.setString(2, loc_cd);
                            preparedStatement.setString(3, div_sl);
                            preparedStatement.setString(4, log_dt);
                            preparedStatement.setString(5, log_time);
                            preparedStatement.setString(6, log_longitude);
                            preparedStatement.setString(7, log_lattitude);
                            preparedStatement.setString(8, log_location);
                            preparedStatement.setString(9, log_note);
                            preparedStatement.setString(10, log_image);
                            preparedStatement.setString(11, log_status);
                            int rowsAffected = preparedStatement.executeUpdate();
                            // i counts rows the server accepted; e.g. 5 queued rows with 4
                            // inserted give i 4 against result 5, so Success is false and the
                            // failed row stays queued.
                            if (rowsAffected > 0)
                            {
                                i = i + 1;
                                // The row is deleted by its local autoincrement id, read from the
                                // current cursor position.
                                sqLiteDatabasedb.execSQL("delete from manual_posting where id=?", new Object[]{c.getInt(c.getColumnIndex("id"))});

                            }
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }

                    } while (c.moveToNext());

                }
                c.close();
                ConnectionClass.close(con);
                // Success needs every row counted in result to be inserted.
                if (i == result)
                {
                    Success = true;
                }
                else
                {
                    Success = false;
                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.cancel();
            // On success the whole local table is emptied again; both branches rerun AsyncDisp so
            // the pending count on screen matches the table.
            if (Success==true) {
/////////////////////delete local database//////////////////
                sqLiteDatabasedb = openOrCreateDatabase("protime", Context.MODE_PRIVATE, null);
                String query1 = "delete from manual_posting";
                sqLiteDatabasedb.execSQL(query1);
                new AsyncDisp().execute();
                Toast.makeText(getApplicationContext(), "Uploaded Successfully", Toast.LENGTH_SHORT).show();
            } else {
                new AsyncDisp().execute();
                Toast.makeText(getApplicationContext(), "Error Occurred While Uploading Attendance. ", Toast.LENGTH_SHORT).show();
            }

            // A failed connection also leaves Success false, so the error toast and this
            // connectivity toast both appear.
            if (z.equals("noInternet")) {
                Toast.makeText(getApplicationContext(), "Error In Connectivity", Toast.LENGTH_SHORT).show();
            }




        }
    }


    /**
     * Opens or creates the local database and the manual_posting table, then counts queued rows
     * for the pending-logs panel.
     */
    class AsyncDisp extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialog;
        int logsCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(loginDisp.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            sqLiteDatabasedb = openOrCreateDatabase("protime", Context.MODE_PRIVATE, null);
            // id is the autoincrement key Asyncupld uses to delete each uploaded row; the other
            // columns hold text values copied as-is to the server.
            sqLiteDatabasedb.execSQL("CREATE TABLE IF NOT EXISTS manual_posting(id INTEGER PRIMARY KEY AUTOINCREMENT,staf_sl VARCHAR,loc_cd VARCHAR,div_sl VARCHAR,log_dt VARCHAR,log_time VARCHAR,log_longitude VARCHAR,log_lattitude VARCHAR,log_location VARCHAR,log_note VARCHAR,log_img TEXT,log_status VARCHAR)");
            Cursor c = sqLiteDatabasedb.rawQuery("SELECT * FROM manual_posting", null);

            // Any exception in this block leaves logsCount at 0, so the pending panel is hidden.
            if (c.getCount() >= 1) {
                logsCount = c.getCount();
            }
            c.close();

        } catch (Exception x) {

        }



        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        pDialog.cancel();

        Log.d("LogsCount",String.valueOf(logsCount));

        // The panel shows only with a count above 0, e.g. 3 rows give "Total Pending Logs To
        // upload : 3"; otherwise it is removed from the layout.
        if(logsCount>0)
        {
            ll_logs.setVisibility(View.VISIBLE);
            tv_pending_log.setText("Total Pending Logs To upload : " + String.valueOf(logsCount));
        }
        else {
            ll_logs.setVisibility(View.GONE);
        }
    }
}



}
