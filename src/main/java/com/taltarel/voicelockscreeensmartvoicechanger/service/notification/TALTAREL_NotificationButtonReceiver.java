/*
 * Handles the three notification buttons by their action. The first two rebroadcast the start and
 * stop service actions, and the third opens the settings activity. Each branch then broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS so the notification shade collapses after the tap. Any other action
 * is ignored.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySettingsWithActionBar;

public class TALTAREL_NotificationButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("com.cal_tech.smartvoiceassistant.buttonOne"))
        {
            Intent i = new Intent("com.cal_tech.smartvoiceassistant.startservice");
            context.sendBroadcast(i);
            Log.d("key", "button one");
            i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(i);
        }
        else if(intent.getAction().equals("com.cal_tech.smartvoiceassistant.buttonTwo"))
        {

            Intent i = new Intent("com.cal_tech.smartvoiceassistant.stopservice");
            context.sendBroadcast(i);
            Log.d("key", "button two");
            i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(i);
        }
        else if(intent.getAction().equals("com.cal_tech.smartvoiceassistant.buttonThree"))
        {

            Intent i = new Intent(context,TALTAREL_ActivitySettingsWithActionBar.class);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            Log.d("key", "button three");
            i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(i);
        }
    }
}
