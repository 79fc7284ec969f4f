package com.pellavik.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: Navigation takes any action but "Avisos" as "open the Agenda", so the home screen
 * is opened with no action.
 */
public class Launcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Navigation.class));
        finish();
    }
}
