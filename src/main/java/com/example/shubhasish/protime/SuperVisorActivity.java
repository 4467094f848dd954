/*
 * onCreate reads the location code from shared preferences and loads staff from the local protime
 * SQLite database into two parallel lists, which feed the spinner. The photo button starts the
 * camera, and onActivityResult keeps the returned thumbnail as Base64 in log_img. The save button
 * calls savePosting, which inserts one manual_posting row with status P. That row holds the
 * selected staff serial, the last fix held by FagTon, its division value, the note and the photo.
 * The form is then cleared for the next posting.
 */
package com.example.shubhasish.protime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Supervisor posting: marks the attendance of a staff member from the local staf table into the
 * local manual_posting table, which the login screen uploads later.
 */
public class SuperVisorActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    protected final static int CAMERA_REQUEST = 0;

    Spinner sp_staff;
    EditText et_note;
    ImageView iv_photo;
    Button bt_photo, bt_save;
    SharedPreferences Shar;
    /**
     * loc_cd is empty when no code is saved in preferences. log_img holds the Base64 of the last
     * photo taken, or is empty before any photo and after each save.
     */
    String loc_cd = "", log_img = "";
    SQLiteDatabase sqLiteDatabasedb;
    /**
     * These lists are filled in one pass. Index i of arr_staf_sl is the serial of the label at
     * index i of arr_staf_nm, so the spinner's selected position picks the serial.
     */
    ArrayList<String> arr_staf_sl = new ArrayList<String>();
    ArrayList<String> arr_staf_nm = new ArrayList<String>();
    private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Times are 24-hour, so a posting at half past two in the afternoon stores 14:30.
     */
    private SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_visor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Supervisor Posting");
        setSupportActionBar(toolbar);

        Shar = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        loc_cd = Shar.getString("loc_cd", "");

        sp_staff = (Spinner) findViewById(R.id.sp_staff);
        et_note = (EditText) findViewById(R.id.et_note);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        bt_photo = (Button) findViewById(R.id.bt_photo);
        bt_save = (Button) findViewById(R.id.bt_save);

        // The staff imported by emp_Home on the first launch
        sqLiteDatabasedb = openOrCreateDatabase("protime", Context.MODE_PRIVATE, null);
        // Rows come back ordered by name, so spinner positions follow alphabetical order. An empty
        // table leaves both lists empty, which the save button checks.
        Cursor c = sqLiteDatabasedb.rawQuery("SELECT staf_sl,staf_nm,emp_code FROM staf ORDER BY staf_nm", null);
        while (c.moveToNext()) {
            arr_staf_sl.add(c.getString(0));
            // Each label is the name followed by the employee code in parentheses, for example
            // NAME (E1).
            arr_staf_nm.add(c.getString(1) + " (" + c.getString(2) + ")");
        }
        c.close();
        sp_staff.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr_staf_nm));

        bt_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty adapter the spinner reports position -1, so arr_staf_sl.get would
                // throw. This check stops savePosting from being reached in that case.
                if (arr_staf_sl.isEmpty()) {
                    Toast.makeText(SuperVisorActivity.this, "No Staff To Post", Toast.LENGTH_SHORT).show();
                } else {
                    savePosting();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or missing data leaves the earlier photo and log_img unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail Bitmap in
            // the data extra. That thumbnail is what gets stored.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            iv_photo.setImageBitmap(photo);
            log_img = Utils.convertBitmapToBase64(photo);
        }
    }

    /**
     * Inserts one row per call, so pressing save twice posts twice for the same staff member.
     */
    public void savePosting() {
        // Coordinates and address of the last fix, when one was taken
        String log_longitude = "", log_lattitude = "", log_location = "";
        // Without a fix, both coordinates and the address go into the row as empty strings.
        CheckedData check = FagTon.getInstance().getCheckedData();
        if (check != null) {
            log_longitude = String.valueOf(check.getLongitude());
            log_lattitude = String.valueOf(check.getLatitude());
            log_location = check.getAddr();
        }
        // A single Date feeds both the date and the time fields, so the two cannot disagree across
        // midnight.
        Date now = new Date();

        String query = "INSERT INTO manual_posting(staf_sl,loc_cd,div_sl,log_dt,log_time,log_longitude,log_lattitude,log_location," +
                "log_note,log_img,log_status) values (?,?,?,?,?,?,?,?,?,?,'P')";
        // Parameters are bound in the order of the column list, and only log_status is fixed in
        // the SQL text.
        sqLiteDatabasedb.execSQL(query, new Object[]{arr_staf_sl.get(sp_staff.getSelectedItemPosition()), loc_cd,
                String.valueOf(FagTon.getInstance().getDivv()), dateformat.format(now), timeformat.format(now),
                log_longitude, log_lattitude, log_location, et_note.getText().toString().trim(), log_img});

        Toast.makeText(SuperVisorActivity.this, "Attendance Posted", Toast.LENGTH_SHORT).show();
        // Only the note and the photo are cleared; the spinner keeps its selection.
        et_note.setText("");
        iv_photo.setImageDrawable(null);
        log_img = "";
    }
}
