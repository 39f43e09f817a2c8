/*
 * An activity with no layout, plus static clearBroadcastReceiver and close hooks that do nothing,
 * matching the hooks other screens expose.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.os.Bundle;

public class TALTAREL_ActivitySocial extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void clearBroadcastReceiver()
    {
    }

    public static void close()
    {
    }
}
