/*
 * Lets the user enter a company code and tests a SQL Server connection to the database named by
 * that code. On success it stores the JDBC URL and opens the login screen. A click records the
 * code in a local SQLite table and starts CheckDb, which opens and closes a connection off the UI
 * thread through connectionclass and then reports the result on the UI thread. The server address
 * comes from the fip preference, falling back to the built-in default, and the database name is
 * fdb followed by the upper-cased code.
 */
package com.example.shubhasish.protime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class dbSet extends AppCompatActivity {
    String fip = "203.0.113.10:1433";
    String fdb = "WEB_TIMETRACK_";
    String fun = "sa";
    String fpw = "YOUR_DB_PASSWORD";
    String ip,db,un,pass;
    // SQL state of the last failed connection: 08S.. when the server could not be reached
    String sqlState = "";
    Connection con;
    EditText dbcode;
    String ccode="";
    Button btsub;
    /**
     * Application context saved in onCreate and returned by getmycontext; it is null until this
     * activity has been created once.
     */
    static Context MYNEWcontext;
    SQLiteDatabase sdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_set);

        dbcode=(EditText)findViewById(R.id.dbcode);
        ccode = dbcode.getText().toString().trim().toUpperCase();
        MYNEWcontext= this.getApplicationContext();
        ip=getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("fip", fip);
        // The code field is normally empty when onCreate runs, so db holds only the prefix until a
        // click rereads the code.
        db=fdb+ccode;
        un=fun;
        pass=fpw;

        btsub=(Button)findViewById(R.id.btsub);
        btsub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // read the company code as entered at click time
                ccode = dbcode.getText().toString().trim().toUpperCase();
                db=fdb+ccode;
                if(ccode.equals("")){
                    Toast.makeText(dbSet.this, "Please Provide your company code.", Toast.LENGTH_SHORT).show();
                }
                else{
                    sdb = openOrCreateDatabase("protime", Context.MODE_PRIVATE, null);
                    sdb.execSQL("CREATE TABLE IF NOT EXISTS dbset(dbnm VARCHAR(20))");
                    // The code is stored before the connection test, so it is kept even when the
                    // test fails, and each click adds another row.
                    sdb.execSQL("INSERT INTO dbset VALUES(?)", new Object[]{ccode});
                    sdb.close();
                    new CheckDb().execute("");
                }
            }
        });
    }

    //CONNECTS TO THE COMPANY'S DATABASE OFF THE UI THREAD
    public class CheckDb extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // con is left set after close, so onPostExecute can treat a non-null con as success.
            con = connectionclass(un, pass, db, ip);
            // Only a test of the company code: the other screens connect with server_name
            ConnectionClass.close(con);
            return "";
        }

        @Override
        protected void onPostExecute(String r) {
            try {
                if (con == null) {
                    // A SQL state starting with 08S marks an unreachable server and is reported as
                    // a connectivity error; any other failure is taken as a wrong company code.
                    Toast.makeText(dbSet.this, sqlState.startsWith("08S") ? "Error In Connectivity" : "Please Provide A Valid company code.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(dbSet.this, "Now You Are Ready To Login", Toast.LENGTH_SHORT).show();
                    // commit writes synchronously, so server_name is stored before loginDisp
                    // starts. The URL carries the same server, database and credentials as the
                    // test connection.
                    getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putString("server_name", "jdbc:jtds:sqlserver://" + ip
                            + ";databaseName=" + db + ";user=" + un + ";password=" + pass + ";").commit();

                    Intent in = new Intent(dbSet.this, loginDisp.class);
                    in.putExtra("ip",ip);
                    in.putExtra("db",db);
                    in.putExtra("un",un);
                    in.putExtra("pw",pass);

                    startActivity(in);

                }
            } catch (Exception ex) {

            }
        }
    }


    @SuppressLint("NewApi")
    public Connection connectionclass(String user, String password, String database, String server)
    {
        // Allows network calls on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Properties props = new Properties();
            // The connection is built from the fields ip, db, un and pass, as last set by onCreate
            // or the click handler.
            props.setProperty("databaseName", db);
            props.setProperty("user", un);
            props.setProperty("password", pass);
            return DriverManager.getConnection("jdbc:jtds:sqlserver://" + ip + ";", props);
        }
        catch (SQLException se)
        {
            // String.valueOf turns a null SQL state into the text "null", so the startsWith check
            // in onPostExecute never meets null.
            sqlState = String.valueOf(se.getSQLState());
            Log.e("error here 1 : ", se.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            Log.e("error here 2 : ", e.getMessage());
        }
        catch (Exception e)
        {
            Log.e("error here 3 : ", e.getMessage());
        }
        return null;
    }

    public static Context getmycontext()
    {
        return MYNEWcontext;
    }
}
