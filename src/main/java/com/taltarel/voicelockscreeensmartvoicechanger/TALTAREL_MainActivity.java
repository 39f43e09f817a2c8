/*
 * Activity that only shows the taltarel_activity_main layout; it keeps no state and sets no
 * listeners.
 */
package com.taltarel.voicelockscreeensmartvoicechanger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TALTAREL_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taltarel_activity_main);
    }
}
