/*
 * Launcher that keeps the application context in a static field, read later through getmycontext.
 * It then starts loginDisp and finishes itself, so Back does not return here.
 */
package com.example.shubhasish.protime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher. Keeps the application context for ConnectionClass and opens the login screen.
 */
public class SplashScreen extends AppCompatActivity {
    static Context MYNEWcontext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the application context, not the activity, so the static field does not keep
        // this finished activity alive.
        MYNEWcontext = this.getApplicationContext();

        Intent intent = new Intent(SplashScreen.this, loginDisp.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns null until a SplashScreen onCreate has run.
     */
    public static Context getmycontext()
    {
        return MYNEWcontext;
    }
}
