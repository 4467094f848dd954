/*
 * Shows the attendance screen with a list view and a navigation drawer. The database host, name,
 * user and password, the employee name and id, loc_cd and staff_sl all come from the launching
 * intent's extras. The drawer passes the same extras on to the attendance, register and holiday
 * screens, while the leave, posting and home screens start without them. connectionclass opens a
 * jTDS SQL Server connection from the stored host, database and credentials.
 */
package com.example.shubhasish.protime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class usr_view_attndnc extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    ListView listView;
    Connection con;
    int array_count = 0, i = 0;
    String db;
    String un;
    String pass;
    String ip;
    String name;
    String empid;
    DateFormat dateFormat = new SimpleDateFormat("MM");
    Date date = new Date();
    /**
     * Read with getInt, so a missing extra yields 0.
     */
    int loc_cd = 0, staff_sl = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usr_view_attndnc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("View Attendance");
        setSupportActionBar(toolbar);
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with them.
        Bundle bundle = getIntent().getExtras();
        ip = bundle.getString("ip");
        db = bundle.getString("db");
        un = bundle.getString("un");
        pass = bundle.getString("pw");
        name = bundle.getString("name");
        empid = bundle.getString("empid");
        loc_cd = bundle.getInt("loc_cd");
        staff_sl = bundle.getInt("staff_sl");
        listView = (ListView) findViewById(R.id.list1);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.usr_view_attndnc, menu);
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
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each listed item starts its screen and the drawer is then closed. Any other item only
        // closes the drawer.
        if (id == R.id.nav_lv_apply) {
            Intent intnt = new Intent(this, user_lv_appl.class);
            startActivity(intnt);
        } else if (id == R.id.nav_lv_st) {
            Intent intnt = new Intent(this, usr_lv_status.class);
            startActivity(intnt);
        } else if (id == R.id.nav_lv_home) {
            Intent intnt = new Intent(this, emp_Home.class);
            startActivity(intnt);
        }else if (id==R.id.nav_outdoor_posting)
        {
            Intent intnt = new Intent(this, usr_outdoor_posting.class);
            startActivity(intnt);
        }else if (id == R.id.nav_viewattendance) {
            // Reopens this screen with the same extras, so the new instance can read them in
            // onCreate as this one did.
            Intent intnt = new Intent(this, usr_view_attndnc.class);
            intnt.putExtra("ip", ip);
            intnt.putExtra("db", db);
            intnt.putExtra("un", un);
            intnt.putExtra("pw", pass);
            intnt.putExtra("staff_sl", staff_sl);
            intnt.putExtra("name", name);
            intnt.putExtra("empid", empid);
            intnt.putExtra("loc_cd", loc_cd);
            startActivity(intnt);
        } else if (id == R.id.nav_aatendance_reg) {
            Intent intnt = new Intent(this, RptAttActivity.class);
            intnt.putExtra("ip", ip);
            intnt.putExtra("db", db);
            intnt.putExtra("un", un);
            intnt.putExtra("pw", pass);
            intnt.putExtra("staff_sl", staff_sl);
            intnt.putExtra("name", name);
            intnt.putExtra("loc_cd", loc_cd);
            intnt.putExtra("empid", empid);
            startActivity(intnt);
        } else if (id == R.id.nav_holiday) {
            Intent intnt = new Intent(this, usr_holiday.class);
            intnt.putExtra("ip", ip);
            intnt.putExtra("db", db);
            intnt.putExtra("un", un);
            intnt.putExtra("pw", pass);
            intnt.putExtra("name", name);
            intnt.putExtra("staff_sl", staff_sl);
            intnt.putExtra("loc_cd", loc_cd);
            intnt.putExtra("empid", empid);
            startActivity(intnt);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // The connection is built from the activity's fields; the parameters are not used.
    @SuppressLint("NewApi")
    public Connection connectionclass(String host, String database, String user, String password) {
        Connection connection = null;
        // permitAll lets the network call below run on the calling thread, even the main thread,
        // without a StrictMode violation. The policy applies to the thread that calls this method.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            // Loads the jTDS driver so DriverManager can resolve the jdbc:jtds:sqlserver URL built
            // from ip, db, un and pass.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String ConnectionURL = "jdbc:jtds:sqlserver://" + ip + ";databaseName=" + db + ";user=" + un
                    + ";password=" + pass + ";";
            connection = DriverManager.getConnection(ConnectionURL);
        } catch (SQLException se) {
            Log.e("error here 1 : ", se.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e("error here 2 : ", e.getMessage());
        } catch (Exception e) {
            Log.e("error here 3 : ", e.toString());
        }
        return connection;
    }
}
