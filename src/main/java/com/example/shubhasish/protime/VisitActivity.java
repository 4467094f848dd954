/*
 * Records staff visits to organisations against a SQL database and tags each check-in with the
 * device's location. onCreate reads staff_sl and loc_cd from shared preferences and starts
 * getVisitList, which fills a table of the staff member's open visits. Picking a row runs
 * showCheckVisitInfo to fill the form and set visit_id. Check-in goes through the location chain:
 * buildGoogleApiClient and checkLocation, then onConnected, findMyLocation, startLocationUpdates
 * and onLocationChanged, each of which stores a CheckedData snapshot in FagTon for BtChkin to
 * read. BtChkOut closes the visit held in visit_id. Every AsyncTask reuses the shared con field,
 * and only the background step touches the database.
 */
package com.example.shubhasish.protime;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * The activity is its own listener for navigation drawer clicks, for the Google API client's
 * connection callbacks and for fused location updates, so all of those arrive as methods of this
 * class.
 */
public class VisitActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Each AsyncTask's doInBackground assigns this field from ConnectionClass.connectionclass()
     * and hands it to ConnectionClass.close in its finally block.
     */
    Connection con;
    Button bt_ch_in,bt_ch_out;


    EditText et_org_nm,et_addr,et_cont_prsn,et_cnt_no,et_email,et_remark;
    TextView tv_vst_dt,tv_stm,tv_etm;
    /**
     * Filled from "MyPrefs" in onCreate, with "" when a key is missing. staff_sl and loc_cd are
     * bound into the SQL that reads and writes staf_daily_visit.
     */
    String                name,empid,loc_cd="",staff_sl="";
    SharedPreferences  Shar;
    /**
     * Captured once when the activity object is constructed. today and today1 are formatted from
     * this one instant.
     */
    Date date0 = Calendar.getInstance().getTime();
    DateFormat formatter = new SimpleDateFormat("YYYY-MM-dd");
    DateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy");
    String today = formatter.format(date0);
    String today1 = formatter2.format(date0);
    /**
     * Snapshot of the form written by getTexts on the UI thread. BtChkin and BtChkOut read it in
     * the background instead of touching the EditTexts.
     */
    String st_org_nm="",st_addr="",st_cnt_per="",st_cnt="",st_mail="",st_rmrk="";
    /**
     * dateformat gives the yyyy-MM-dd visit date shown on the form. timeformat gives the HH:mm
     * default times and the end time written at check-out.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    /**
     * Hold the current date or time at the moment a picker opens, used only as that picker's
     * starting value.
     */
    private int mDay, mYear, mMonth,mHour,mMinute,mHour2,mMinute2;
    /**
     * Computed once at construction, so resetTexts brings back these values and not the current
     * moment. Open the screen at 09:05, reset at 11:30, and the time fields show 09:05.
     */
    String date = dateformat.format(new Date());
    String time = timeformat.format(new Date());
    /**
     * cl_list is the open-visit list and sv_visit the entry form. Every handler that shows one of
     * them hides the other.
     */
    ConstraintLayout cl_list;
    TableLayout t1;
    /**
     * Parallel lists filled row by row by getVisitList. Index i in all three describes the same
     * database row: its serial number, its id and its organisation name.
     */
    ArrayList<String> arr_sl_no = new ArrayList<String>();
    ArrayList<String> arr_id = new ArrayList<String>();
    ArrayList<String> arr_org = new ArrayList<String>();
    /**
     * When ticked at check-in, the visit is inserted already closed with an end time. When
     * unticked, it is inserted open.
     */
    CheckBox ch;
    /**
     * Numbers the rows while the table is built, and from it come the view ids: row 100+n, hidden
     * id text 2000+n, Ch. Out button 300+n.
     */
    int tbl_row=1;
    ScrollView sv_visit;
    private final static int REQUEST_ACESS_STORAGE = 1;
    protected final static int CAMERA_REQUEST = 0;
    FloatingActionButton fab;
    int del_id=0,id;
    String st_id="",st_sl_no="",st_org_arr="";
    /**
     * Database id of the visit that BtChkOut will update. A list button or showCheckIn sets it,
     * and a successful check-out puts it back to 0.
     */
    int visit_id =0;
    ImageButton imb_back;
    private static final int REQUEST_ACESS_CAMERA = 2015;
    private Uri uri;

    //--------------------location---------------------//
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_LOCATION = 201;
    private GoogleApiClient mGoogleApiClient;
    private static final int REQUEST_CHECK_SETTINGS = 202;
    private Location mLocation;
    private LocationRequest mLocationRequest;
    /**
     * Milliseconds. startLocationUpdates uses it for both the normal and the fastest update
     * interval, and checkLocation uses it as the fastest interval next to a 10 s normal one.
     */
    private static final int FASTEST = 5000;
    private Handler handler;
    Geocoder geocoder;
    List<Address> addresses;
    /**
     * The last successfully geocoded address. When the geocoder returns no result, the previous
     * text stays (null before the first success).
     */
    private String CompleteAdd;
    private double latitude;
    private double longitude;





    /**
     * Binds the views and preferences, wires every click handler, then starts getVisitList. That
     * task decides whether the list or the empty form is shown first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("User Visits");
        setSupportActionBar(toolbar);



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Shar = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        name = Shar.getString("name", "");


        empid = Shar.getString("empid", "");
        loc_cd = Shar.getString("loc_cd", "");
        staff_sl = Shar.getString("staff_sl", "");

        et_org_nm = (EditText) findViewById(R.id.et_org_nm);
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_cont_prsn = (EditText) findViewById(R.id.et_cont_prsn);
        et_cnt_no = (EditText) findViewById(R.id.et_cnt_no);
        et_email = (EditText) findViewById(R.id.et_email);
        et_remark = (EditText) findViewById(R.id.et_remark);

        bt_ch_in = (Button) findViewById(R.id.bt_ch_in);
        ch = (CheckBox) findViewById(R.id.ch1);


        cl_list = findViewById(R.id.cl_list);
        sv_visit = findViewById(R.id.sv_visit);
        fab = findViewById(R.id.fab);
        t1 = (TableLayout) findViewById(R.id.list_table1);

        tv_etm = (TextView) findViewById(R.id.tv_etm);
        tv_stm = (TextView) findViewById(R.id.tv_stm);
        tv_vst_dt = (TextView) findViewById(R.id.tv_vst_dt);
        // The date and both times start at the values taken when the activity was constructed.
        tv_vst_dt.setText(date);
        tv_stm.setText(time);
        tv_etm.setText(time);

        imb_back=findViewById(R.id.imb_back);

        // Goes from the form back to the list without clearing what was typed.
        imb_back.setOnClickListener(     new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sv_visit.setVisibility(View.GONE);
                cl_list.setVisibility(View.VISIBLE);
            }
        });

        // Opens the form over the list. The form keeps whatever values it last had.
        fab.setOnClickListener(     new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sv_visit.setVisibility(View.VISIBLE);
                cl_list.setVisibility(View.GONE);
            }
        });



        tv_vst_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at today's date, whatever date the field currently
                // shows.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(VisitActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox, in the same yyyy-MM-dd form as the default
                                c.set(year, monthOfYear, dayOfMonth);
                                tv_vst_dt.setText(dateformat.format(c.getTime()));

                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });



        tv_stm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog tpd = new TimePickerDialog(VisitActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The hour (0-23) and minute are joined without zero padding, so 9 and 5
                        // become "9:5", unlike the HH:mm default "09:05". The value is sent as
                        // typed text in the insert.
                        tv_stm.setText(hourOfDay + ":" + minute);
                    }
                }, mHour, mMinute, false);
                tpd.show();
            }
        });

        tv_etm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mHour2 = c.get(Calendar.HOUR_OF_DAY);
                mMinute2 = c.get(Calendar.MINUTE);

                TimePickerDialog tpd = new TimePickerDialog(VisitActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Same unpadded hour:minute text as the start-time picker, for the end
                        // time.
                        tv_etm.setText(hourOfDay + ":" + minute);
                    }
                }, mHour2, mMinute2, false);
                tpd.show();
            }
        });



        bt_ch_in.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Only the organisation name is required to check in. The contact, address
                        // and other fields may be blank.
                        if(et_org_nm.getText().toString().trim().equals("")){
                            Toast.makeText(getApplicationContext(), "Organisation Name is Required For Check-In", Toast.LENGTH_SHORT).show();
                        }


                        else {
                            FagTon.getInstance().setFlag(1);

                                // Reuses an existing fix when both coordinates are non-zero, so a
                                // real fix at exactly 0,0 counts as none. On the first press
                                // mLocation is still null, because fixes arrive only through later
                                // callbacks, so that press ends in the waiting toast below.
                                if (latitude != 0 && longitude != 0 && mLocation != null) {
                                    checkLocation();
                                } else {
                                    // Replaces any earlier client. The connect it starts finishes
                                    // asynchronously in onConnected or onConnectionFailed.
                                    buildGoogleApiClient();
                                    // Android 6.0 and later need a runtime grant. A request made
                                    // here is answered in onRequestPermissionsResult under
                                    // REQUEST_LOCATION.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        if (Utils.checkPermission(ACCESS_FINE_LOCATION, VisitActivity.this)) {
                                            checkLocation();
                                        } else {

                                            Utils.requestPermission(VisitActivity.this, new String[]{ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                                        }
                                    } else {
                                        checkLocation();
                                    }
                                }

                            // getTexts runs on the UI thread before the task starts, so the insert
                            // sends the trimmed, upper-cased values as they were at click time.
                            // Without a fix on this screen yet the check-in is refused; with one,
                            // FagTon holds its snapshot for the insert.
                            if (mLocation == null) {
                                Toast.makeText(getApplicationContext(), "Waiting For Location, Please Try Again", Toast.LENGTH_SHORT).show();
                            } else {
                                getTexts();
                                new BtChkin().execute("");
                            }
                        }
                    }
                }
        );

        bt_ch_out = (Button) findViewById(R.id.bt_ch_out);

        bt_ch_out.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Check-out needs the name, contact number and address to be non-blank
                        // after trimming. These three are written back to the row along with the
                        // other fields.
                        if(et_org_nm.getText().toString().trim().equals("")||et_cnt_no.getText().toString().trim().equals("")||et_addr.getText().toString().trim().equals("")){
                            Toast.makeText(getApplicationContext(), "Organisation Name,Address And Contact Number is Required For Check-Out", Toast.LENGTH_SHORT).show();
                        }


                        else {
                            // BtChkOut takes its snapshot of the form itself in onPreExecute.
                            new BtChkOut().execute("");
                        }
                    }
                }
        );

        // Runs on every creation of the activity, including the relaunch that follows a successful
        // check-out.
        new getVisitList().execute();

    }

    /**
     * Stops the previous client before building a new one, so only one client at a time delivers
     * updates to this listener. The client carries only the location services API.
     */
    private void buildGoogleApiClient() {
        stopLocationUpdates();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    // Removes this screen's location updates and lets its client go
    private void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates before the activity is torn down, so no later fixes are
        // delivered to this instance.
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Asks the settings API whether the device's location settings meet a high-accuracy request
     * (10 s interval, 5 s fastest). The callback then either starts the flow that reaches
     * onConnected or asks the user to change the settings.
     */
    private void checkLocation() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10 * 1000);
        mLocationRequest.setFastestInterval(FASTEST);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.

                        mGoogleApiClient.connect();


                        Log.i("A", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("dhd", "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(VisitActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("djd", "PendingIntent unable to execute request.");
                        }

                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Nothing follows on this path, so no fix arrives and check-in keeps being
                        // refused.
                        Log.i("ddj", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        break;
                    case LocationSettingsStatusCodes.CANCELED:
                        // Runs the whole settings check again, and keeps repeating for as long as
                        // the result comes back canceled.
                        checkLocation();



                        break;
                }
            }
        });
    }

    /**
     * Called for each fused update. It records the fix, geocodes it and replaces FagTon's
     * snapshot, so BtChkin always sends the latest fix that was geocoded without an error.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {

                // These fields are set before the geocoder runs. If getFromLocation throws
                // IOException, the coordinates here are updated but FagTon keeps its older
                // snapshot.
                mLocation = location;

                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                geocoder = new Geocoder(this, Locale.getDefault());
                addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the max number of results
                if (addresses != null && addresses.size() > 0) {
                    // Joins four address parts with dots. Parts "1 Main Rd", "Springfield",
                    // "State", "Country" give "1 Main Rd.Springfield.State.Country", and a missing
                    // part shows as "null" through string concatenation.
                    CompleteAdd = addresses.get(0).getAddressLine(0) + "." + addresses.get(0).getLocality() + "." +
                            addresses.get(0).getAdminArea() + "." + addresses.get(0).getCountryName();

                }
                Log.v("hgfhb",latitude+"//"+longitude);
                Log.v("LOGCAT>>", latitude + "/" + longitude + "/" + CompleteAdd);
                CheckedData check = new CheckedData();
                check.setLatitude(latitude);
                check.setLongitude(longitude);
                check.setLocation(mLocation);
                check.setAddr(CompleteAdd);
                FagTon.getInstance().setCheckedData(check);

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only REQUEST_LOCATION is handled. Any other request code falls through with no effect
        // beyond the super call.
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Only a grant of the first requested permission continues to the settings check.
                // A denial leaves the screen without a fix, so check-in stays refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocation();

                }
                break;
        }
    }

    /**
     * Both buttons share one listener, so the listener must tell OK from Cancel by the button
     * argument it receives.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }



    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // A connected client is the point at which reading the last location and registering for
        // updates can begin.
        findMyLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Starts a new connect after a suspension, and that connect ends in onConnected again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection is only logged. No fix follows, so check-in keeps showing the
        // waiting toast.
        Log.v("","");

    }


    /**
     * Registers for updates first, then takes the last known location as an immediate fix if there
     * is one. startLocationUpdates is called again in both branches below.
     */
    private void findMyLocation() {

        startLocationUpdates();

        // Without either fine or coarse permission, the method returns before reading the last
        // location, and the updates registered above went through startLocationUpdates' own
        // permission check.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // getLastLocation can return null when no recent fix exists. In that case the screen waits
        // for onLocationChanged.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation == null) {
            startLocationUpdates();
        } else {

            try {

                startLocationUpdates();
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                geocoder = new Geocoder(this, Locale.getDefault());
                addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the max number of results
                if (addresses != null && addresses.size() > 0) {
                    CompleteAdd = addresses.get(0).getAddressLine(0) + "." + addresses.get(0).getLocality() + "." +
                            addresses.get(0).getAdminArea() + "." + addresses.get(0).getCountryName();

                }
                Log.v("LOGCAT>>", latitude + "/" + longitude + "/" + CompleteAdd);
                // This snapshot in FagTon is what BtChkin reads for coordinates and address.
                // Later fixes delivered to onLocationChanged replace it.
                CheckedData check = new CheckedData();
                check.setLatitude(latitude);
                check.setLongitude(longitude);
                check.setLocation(mLocation);


                check.setAddr(CompleteAdd);
                FagTon.getInstance().setCheckedData(check);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a high-accuracy request that asks for and accepts updates every 5 s. It returns
     * without registering when fine location is not granted.
     */
    private void startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(FASTEST)
                .setFastestInterval(FASTEST);

        // Request location updates
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing this activity as listener routes every fix into onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mLocationRequest, this);
        Log.d("reque", "--->>>>");
    }


    /**
     * Runs after an open check-in to load the visit just inserted. It fills the form from the
     * stored row and switches the screen into check-out mode with visit_id pointing at that row.
     */
    public class showCheckIn extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;
        ProgressDialog pDialog;
        String db_org_nm="",db_addr="",db_cont_per="",db_cnt_no="",db_email="",db_rmark="";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(VisitActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {

            // On success the form shows the stored values and only the check-out button is
            // visible. When no open visit is found, the check-in button is shown instead.
            if (isSuccess) {
                et_org_nm.setText(db_org_nm);
                et_addr.setText(db_addr);
                et_cont_prsn.setText(db_cont_per);
                et_cnt_no.setText(db_cnt_no);
                et_email.setText(db_email);
                et_remark.setText(db_rmark);

                bt_ch_in.setVisibility(View.GONE);
                bt_ch_out.setVisibility(View.VISIBLE);

            }

           else {


                bt_ch_in.setVisibility(View.VISIBLE);
                bt_ch_out.setVisibility(View.GONE);
            }



            pDialog.cancel();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = ConnectionClass.connectionclass();        // Connect to database
                // A null connection is treated as no network. isSuccess stays false and the
                // check-in button is shown.
                if (con == null) {
                    z = "Check Your Internet Access!";
                } else {

                    // Picks the newest open visit of this staff member at this location, the one
                    // just checked in. The row's id goes into visit_id, which BtChkOut closes, and
                    // the form is filled from the remaining columns.
                    String query = "select top 1 * from staf_daily_visit where staf_sl=? and loc_cd=? and visit_closed='N' order by id desc" ;
                    Log.d("Query",query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, staff_sl);
                    stmt.setString(2, loc_cd);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        visit_id = rs.getInt("id");
                        db_org_nm = rs.getString("org_name");
                        db_addr = rs.getString("org_address");
                        db_cont_per = rs.getString("org_cont_prsn");
                        db_cnt_no = rs.getString("org_cont");
                        db_email = rs.getString("org_email");
                        db_rmark = rs.getString("visit_status");

                        isSuccess = true;
                        z = "Login successful";
                        isClear = true;
                        con.close();
                    } else {
                        // The message stays in z, but onPostExecute never displays r.
                        z = "Invalid Credentials!";
                        isSuccess = false;
                    }
                }
            }catch (Exception ex)
            {
                isSuccess = false;
                isClear = true;
                z = ex.getMessage();
                ex.printStackTrace();
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }


    /**
     * Name, address, contact person and remark are trimmed and upper-cased with the default
     * locale, so "  acme corp " becomes "ACME CORP". Contact number and email are only trimmed.
     */
    public void getTexts(){
        st_org_nm = et_org_nm.getText().toString().trim().toUpperCase();
        st_addr = et_addr.getText().toString().trim().toUpperCase();
        st_cnt_per = et_cont_prsn.getText().toString().trim().toUpperCase();
        st_cnt = et_cnt_no.getText().toString().trim();
        st_mail = et_email.getText().toString().trim();
        st_rmrk = et_remark.getText().toString().trim().toUpperCase();
    }

    /**
     * Clears the six text fields and restores the construction-time date and times. The checkbox
     * is left alone here; BtChkin unticks it itself.
     */
    public void resetTexts(){
        et_addr.setText("");
        et_org_nm.setText("");
        et_cnt_no.setText("");
        et_cont_prsn.setText("");
        et_remark.setText("");
        et_email.setText("");
        tv_etm.setText(time);
        tv_stm.setText(time);
        tv_vst_dt.setText(date);
    }


    /**
     * Inserts one staf_daily_visit row for the check-in. The date and times are read into fields
     * when the task object is constructed on the UI thread, which in the click handler is just
     * before execute.
     */
    public class BtChkin extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;

        ProgressDialog pDialog;
        String st_dt = tv_vst_dt.getText().toString();
        String st_stm = tv_stm.getText().toString();
        String st_etm = tv_etm.getText().toString();
        String st_checked = "N";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(VisitActivity.this);
            pDialog.setMessage("Applying please wait...");
            pDialog.show();
            // st_checked is fixed before doInBackground runs, so the choice of query and the
            // number of bound parameters always agree.
            if (ch.isChecked()){
                st_checked = "Y";
            }

        }

        @Override
        protected void onPostExecute(String r) {

            // A closed visit clears the form for the next one. An open visit starts showCheckIn,
            // which fetches the new row's id into visit_id and switches to check-out mode. The
            // list table is not rebuilt here.
            if (isSuccess) {
                if (st_checked.equals("Y")){
                    resetTexts();
                    ch.setChecked(false);
                    st_checked = "N";
                }
                else {
                    new showCheckIn().execute("");
                }
            }
            if (isClear) {

            }
            pDialog.cancel();
            // The toast shows z: "Successful", "Application Failed", an exception's text or the
            // internet message.
            Toast.makeText(VisitActivity.this, r, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = ConnectionClass.connectionclass();        // Connect to database
                if (con == null) {
                    z = "Check Your Internet Access!";
                } else {

                    // The closed form has 14 placeholders and binds the end time. The open form
                    // has 13 and writes '' for visit_etime. Both mark visit_closed in the literal.
                    String query = "";
                    if (st_checked.equals("Y")){
                        query = "INSERT INTO staf_daily_visit(staf_sl,loc_cd,visit_dt,visit_stime,visit_etime,visit_longitude,visit_lattitude,visit_location,org_name,org_address,org_cont_prsn,org_cont,org_email,visit_status,visit_closed) values " +
                                "\n(?,?,?,?,?,?,?,?,?,?,?,?,?,?,'Y')";
                        Log.v("^^^^^^",query);

                    }
                    else {
                       query = "INSERT INTO staf_daily_visit(staf_sl,loc_cd,visit_dt,visit_stime,visit_etime,visit_longitude,visit_lattitude,visit_location,org_name,org_address,org_cont_prsn,org_cont,org_email,visit_status,visit_closed) values " +
                                "\n(?,?,?,?,'',?,?,?,?,?,?,?,?,?,'N')";
                       Log.v("^^^^^^",query);

                    }

                    try{
                        PreparedStatement ps = con.prepareStatement(query);
                        int p = 1;
                        // p advances once per bound value. With the end time present, longitude
                        // lands at index 6; without it, at index 5. In both cases the last value,
                        // the remark, fills the final placeholder.
                        ps.setString(p++, staff_sl);
                        ps.setString(p++, loc_cd);
                        ps.setString(p++, st_dt);
                        ps.setString(p++, st_stm);
                        // the end time is only sent for a visit that is closed right away
                        if (st_checked.equals("Y")) {
                            ps.setString(p++, st_etm);
                        }
                        // The coordinates and address come from the CheckedData snapshot that the
                        // last geocoded fix stored in FagTon, not from mLocation directly.
                        // Longitude is bound before latitude to match the column order.
                        ps.setString(p++, String.valueOf(FagTon.getInstance().getCheckedData().getLongitude()));
                        ps.setString(p++, String.valueOf(FagTon.getInstance().getCheckedData().getLatitude()));
                        ps.setString(p++, String.valueOf(FagTon.getInstance().getCheckedData().getAddr()));
                        ps.setString(p++, st_org_nm);
                        ps.setString(p++, st_addr);
                        ps.setString(p++, st_cnt_per);
                        ps.setString(p++, st_cnt);
                        ps.setString(p++, st_mail);
                        ps.setString(p++, st_rmrk);
                        ps.addBatch();
                        // executeBatch returns one count per batched statement, so with a single
                        // statement added the length test passes whenever the batch returns
                        // normally.
                        if (ps.executeBatch().length >= 1) {
                            con.close();
                            isSuccess = true;
                            z = "Successful";
                        } else {
                            z = "Application Failed";
                        }
                    }
                    catch (SQLException e){
                        z = e.toString();
                        e.printStackTrace();
                    }
                }
            }catch (Exception ex)
            {
                z = ex.toString();
                ex.printStackTrace();
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.usr_holiday, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Each known drawer item starts its screen on top of this one. The nav_visit item starts a
     * fresh VisitActivity even from this screen.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_lv_apply) {

            Intent intent= new Intent(VisitActivity.this, user_lv_appl.class);
            startActivity(intent);

        } else if (id == R.id.nav_lv_st) {

            Intent intent= new Intent(VisitActivity.this, usr_lv_status.class);
            startActivity(intent);

        }

        else if (id == R.id.nav_lv_home) {

            Intent intent= new Intent(VisitActivity.this, emp_Home.class);
            startActivity(intent);


        }
        else if (id == R.id.nav_outdoor_posting) {

            Intent intent= new Intent(VisitActivity.this, usr_outdoor_posting.class);
            startActivity(intent);


        }

        else if (id == R.id.nav_holiday) {

            Intent intent= new Intent(VisitActivity.this, usr_holiday.class);
            startActivity(intent);


        }
        else if (id == R.id.nav_sup) {
            Intent intent= new Intent(VisitActivity.this, SuperVisorActivity.class);

            startActivity(intent);


        }
        else if (id == R.id.nav_sup) {
            Intent intent= new Intent(VisitActivity.this, SuperVisorActivity.class);

            startActivity(intent);


        }
        else if (id == R.id.nav_chng_pw) {


            Intent intent= new Intent(VisitActivity.this, ChangePwActivity.class);
            startActivity(intent);

        }
        else if (id == R.id.nav_visit) {


            Intent intent= new Intent(VisitActivity.this, VisitActivity.class);
            startActivity(intent);

        }



        // The drawer closes for every item, including ids that match none of the branches.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Loads the open visits of staff_sl, at any loc_cd, into the three parallel lists, then builds
     * one table row per visit with a Ch. Out button that opens that visit in the form.
     */
    public class getVisitList extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;
        ProgressDialog pDialog;

        String list = "";
        String staflist = "";



        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(VisitActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();

        }

        @Override
        protected void onPostExecute(String r) {
            // The table is emptied and the row counter reset, so the view ids start again from
            // 101, 2001 and 301.
            tbl_row = 1;
            t1.removeAllViews();
            while (t1.getChildCount() > 1) {
                TableRow row = (TableRow) t1.getChildAt(1);
                t1.removeView(row);
            }
            // With at least one open visit the list is shown. With none, the screen goes straight
            // to the empty form.
            if (arr_sl_no.size() >= 1) {
                sv_visit.setVisibility(View.GONE);
                cl_list.setVisibility(View.VISIBLE);

                // Inside each row, the serial, name and button share the width by weights 0.5, 2
                // and 0.5, so they get 1/6, 2/3 and 1/6 of it. The hidden id text is GONE and
                // takes no space.
                TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3f);
                lp.setMargins(10, 10, 10, 10);
                TableRow.LayoutParams lp1 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
                TableRow.LayoutParams lp2 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f);

                TableRow.LayoutParams lp5 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp5.height=50;
                lp5.width=50;
                lp5.setMargins(23,13,23,13);

                for (int i = 0; i < arr_sl_no.size(); i++) {

                    st_id = arr_id.get(i);
                    st_org_arr = arr_org.get(i);
                    st_sl_no = arr_sl_no.get(i);



                    final TableRow tr = new TableRow(getApplicationContext());
                    // With tbl_row 1, the row gets id 101, its hidden id text 2001 and its button
                    // 301. The click handler undoes these offsets.
                    tr.setId(100 + tbl_row);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tr.setElevation(5);
                    }
                    tr.setBackgroundResource(R.drawable.spinner_lyt);
                    tr.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    tr.setGravity(Gravity.CENTER_VERTICAL);

                    final LinearLayout ll = new LinearLayout(getApplicationContext());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(lp);
                    ll.setGravity(Gravity.CENTER_VERTICAL);

                    final TextView tv_sl = new TextView(getApplicationContext());
                    tv_sl.setLayoutParams(lp1);
                    tv_sl.setGravity(Gravity.CENTER_VERTICAL);
                    tv_sl.setTextColor(Color.parseColor("#000000"));
                    tv_sl.setText(st_sl_no);
                    tv_sl.setTypeface(null, Typeface.BOLD);
                    ll.addView(tv_sl);

                    TextView txt = new TextView(getApplicationContext());
                    // Invisible holder of the visit's database id, so the button's handler can
                    // find the id from its own view id.
                    txt.setVisibility(View.GONE);
                    txt.setId(2000 + tbl_row);
                    txt.setText(st_id);
                    ll.addView(txt);

                    final TextView tv_org = new TextView(getApplicationContext());
                    tv_org.setLayoutParams(lp2);
                    tv_org.setGravity(Gravity.LEFT);
                    tv_org.setTextColor(Color.parseColor("#000000"));
                    tv_org.setText(st_org_arr);
                    ll.addView(tv_org);



                    Button btnDyn1 = new Button(getApplicationContext());
                    btnDyn1.setId(300 + tbl_row);
                    btnDyn1.setBackground(getResources().getDrawable(R.drawable.buttonsquare));
                    btnDyn1.setText("Ch. Out");
                    btnDyn1.setAllCaps(false);
                    // The size is given in raw pixels, so it does not scale with screen density or
                    // the user's font setting.
                    btnDyn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
                    btnDyn1.setTextColor(Color.parseColor("#FFFFFF"));
                    btnDyn1.setLayoutParams(lp1);

                    ll.addView(btnDyn1);


                    btnDyn1.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            del_id = v.getId();
                            if (del_id != 0) {
                                // Recovers the row and the hidden text from the button's id.
                                // Button 302 maps to row 102 and text 2002.
                                TableRow rw = (TableRow) findViewById(del_id - 300 + 100);
                                TextView txt = (TextView) findViewById(2000 + (del_id) - 300);

                                // The chosen visit's database id is kept in visit_id.
                                // showCheckVisitInfo loads that row, and BtChkOut later closes it
                                // with "where id=?". Text that is not an integer makes parseInt
                                // throw here on the UI thread.
                                visit_id = Integer.parseInt(txt.getText().toString());

                                new showCheckVisitInfo().execute();
                            }
                        }
                    });

                    tr.addView(ll);
                    t1.addView(tr, new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Incremented after each row, so the ids stay distinct within one rebuild.
                    tbl_row++;

                }
            }
            else {
                cl_list.setVisibility(View.GONE);
                sv_visit.setVisibility(View.VISIBLE);




            }
            if (isSuccess) {


            }
            // Only a non-empty message is shown: the SQL error, the exception message or the
            // internet message. A null from getMessage is skipped.
            if (r != null && !r.equals("")) {
                Toast.makeText(VisitActivity.this, r, Toast.LENGTH_SHORT).show();
            }
            pDialog.cancel();
            pDialog.cancel();
        }

        @Override
        protected String doInBackground(String... params) {

            try {


                con = ConnectionClass.connectionclass();        // Connect to database
                if (con == null) {
                    z = "Check Your Internet Access!";
                } else {

                    // row_number over visit_dt numbers the open visits 1..n by visit date, and
                    // that number is shown as the serial. Unlike showCheckIn, loc_cd is not
                    // filtered.
                    String query = "select row_number() OVER(ORDER BY visit_dt) AS 'sl',id,org_name from staf_daily_visit where visit_closed='N' and staf_sl=?";

                    try {
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, staff_sl);
                        ResultSet rs = stmt.executeQuery();
                        {
                            while (rs.next()) {
                                arr_sl_no.add(rs.getString("sl"));
                                arr_id.add(rs.getString("id"));
                                arr_org.add(rs.getString("org_name"));

                            }

                        }
                    } catch (SQLException e) {
                        z = e.toString();
                        e.printStackTrace();
                    }


                }
            } catch (Exception ex) {
                isSuccess = false;
                isClear = true;
                z = ex.getMessage();
            } finally {
                ConnectionClass.close(con);
            }

            return z;
        }
    }




    /**
     * Loads the visit whose id is in visit_id and fills the whole form with it, dates and times
     * included, then switches the screen to check-out mode.
     */
    public class showCheckVisitInfo extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;
        ProgressDialog pDialog;
        String db_org_nm="",db_addr="",db_cont_per="",db_cnt_no="",db_email="",db_rmark="";
        String db_date="",db_stm="",db_etime="";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(VisitActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {

            // On success the list is hidden and the form shown with only the check-out button.
            // When the row is missing, the list stays as it was.
            if (isSuccess) {
                et_org_nm.setText(db_org_nm);
                et_addr.setText(db_addr);
                et_cont_prsn.setText(db_cont_per);
                et_cnt_no.setText(db_cnt_no);
                et_email.setText(db_email);
                et_remark.setText(db_rmark);
                tv_vst_dt.setText(db_date);
                tv_etm.setText(db_etime);
                tv_stm.setText(db_stm);
                bt_ch_in.setVisibility(View.GONE);
                bt_ch_out.setVisibility(View.VISIBLE);
                sv_visit.setVisibility(View.VISIBLE);
                cl_list.setVisibility(View.GONE);
            }


            pDialog.cancel();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = ConnectionClass.connectionclass();        // Connect to database
                if (con == null) {
                    z = "Check Your Internet Access!";
                } else {

                    // In SQL Server, Convert style 101 gives the date as mm/dd/yyyy and style 108
                    // gives times as hh:mi:ss, so the loaded values differ in form from the
                    // yyyy-MM-dd and HH:mm the form shows by default.
                    String query = "select Convert(varchar,visit_dt,101) as 'visit_dt'," +
                            "Convert(varchar,visit_stime,108) as 'visit_stime'," +
                            "Convert(varchar,visit_etime,108) as 'visit_etime'," +
                    "org_name,org_address,org_cont_prsn,org_cont,org_email,visit_status" +
                    " from staf_daily_visit where id=?";

                    Log.d("Query",query);

                    PreparedStatement stmt = con.prepareStatement(query);
                    // Bound as an integer, matching the id that the list button parsed out of the
                    // hidden text.
                    stmt.setInt(1, visit_id);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        db_org_nm = rs.getString("org_name");
                        db_addr = rs.getString("org_address");
                        db_cont_per = rs.getString("org_cont_prsn");
                        db_cnt_no = rs.getString("org_cont");
                        db_email = rs.getString("org_email");
                        db_rmark = rs.getString("visit_status");
                        db_date = rs.getString("visit_dt");
                        db_etime = rs.getString("visit_etime");
                        db_stm = rs.getString("visit_stime");
                        isSuccess = true;
                        isClear = true;
                        con.close();
                    } else {
                        isSuccess = false;
                    }
                }
            } catch (Exception ex) {
                isClear = true;
                isSuccess = false;
                z = ex.getMessage();
                ex.printStackTrace();
            } finally {
                ConnectionClass.close(con);
            }

            return z;
        }
    }


    /**
     * Closes the visit held in visit_id with the form's current values. On success it relaunches
     * the screen so the list is loaded again.
     */
    public class BtChkOut extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;
        Boolean isClear = false;

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(VisitActivity.this);
            pDialog.setMessage("Applying please wait...");
            pDialog.show();
            // Runs on the UI thread before the background update, so the update sends the form
            // exactly as it stood when check-out started.
            getTexts();
        }

        @Override
        protected void onPostExecute(String r) {

            if (isSuccess) {
                bt_ch_out.setVisibility(View.GONE);
                bt_ch_in.setVisibility(View.VISIBLE);
                resetTexts();
                del_id=0;
                visit_id=0;


                // With a standard launch mode, CLEAR_TOP to this same class finishes the running
                // instance and creates a new one. Its onCreate runs getVisitList again with fresh
                // lists.
                Intent intent= new Intent(VisitActivity.this, VisitActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
            if (isClear) {

            }
            pDialog.cancel();
            Toast.makeText(VisitActivity.this, r, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                con = ConnectionClass.connectionclass();        // Connect to database
                if (con == null) {
                    z = "Check Your Internet Access!";
                } else {

                    String date_to = dateformat.format(new Date());
                    // The end time written is the moment of check-out, not the value in tv_etm.
                    // Checking out at 14:07 stores "14:07".
                    String cur_time = timeformat.format(new Date());

                    String query = "update staf_daily_visit set visit_etime=?,org_name=?,org_address=?,org_cont_prsn=?,org_cont=?,org_email=?,visit_status=?,visit_closed='Y'" +
                            " where id=?";

                    PreparedStatement ps = con.prepareStatement(query);
                    // Placeholders 1-7 follow the SET clause in order, and placeholder 8 is the id
                    // in the where clause.
                    ps.setString(1,cur_time);
                    ps.setString(2,st_org_nm);
                    ps.setString(3,st_addr);
                    ps.setString(4,st_cnt_per);
                    ps.setString(5,st_cnt);
                    ps.setString(6,st_mail);
                    ps.setString(7,st_rmrk);
                    // visit_id is set by a list row's button or by showCheckIn after a check-in,
                    // and reset to 0 after a check-out. If no row matches, isSuccess stays false and the toast shows the
                    // empty message.
                    ps.setInt(8,visit_id);


                    if (ps.executeUpdate()> 0) {
                        isSuccess = true;
                        z = "Checked Out Successfully";
                    }


                }
            }catch (Exception ex)
            {
                z = ex.toString();
                ex.printStackTrace();
            } finally {
                ConnectionClass.close(con);
            }
            return z;
        }
    }



}
