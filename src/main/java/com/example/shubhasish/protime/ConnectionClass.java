/*
 * Opens SQL Server connections through the jTDS JDBC driver, using a connection string stored
 * under server_name in the MyPrefs preferences and reached through the context that SplashScreen
 * provides. connectionclass logs any failure and returns null, so callers test for null, and close
 * ends a connection once they are done with it.
 */
package com.example.shubhasish.protime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionClass extends dbSet {
    public static String ip = "203.0.113.34:1433";
    public static String pwd = "YOUR_DB_PASSWORD";
    public static String db = "WEB_TIMETRACK_CLIENT";
    public static String un = "sa";

    public static String con="";

    public static SharedPreferences Shar;
    private static Context mCtx;
    public ConnectionClass() {
    }

    public static Connection connectionclass() {
        mCtx = SplashScreen.getmycontext();
        Shar = mCtx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        con = Shar.getString("server_name", "");
        // The connection string carries credentials, so only its presence is logged
        Log.e("CON", con.isEmpty() ? "server_name empty" : "server_name set");
        // permitAll lifts StrictMode's checks on the calling thread, so network access there does
        // not raise NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        try {
            // Loading the driver class registers it with DriverManager. An empty server_name gives
            // no URL that any driver accepts, so the SQLException is logged and null is returned.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            connection = DriverManager.getConnection(con);
        } catch (SQLException se) {
            Log.e("error here 1 : ", se.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e("error here 2 : ", e.getMessage());
        } catch (Exception e) {
            Log.e("error here 3 : ", e.getMessage());
        }
        return connection;
    }

    /** Closes the connection and with it its statements and result sets; a null one is passed over. */
    public static void close(Connection connection) {
        try {
            if (connection != null) connection.close();
        } catch (SQLException se) {
            Log.e("error here 4 : ", se.toString());
        }
    }
}
