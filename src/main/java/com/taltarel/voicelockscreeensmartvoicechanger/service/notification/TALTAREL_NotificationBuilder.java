/*
 * Assembles the app's single status-bar notification from the static TALTAREL_VoiceService.status
 * value and the default shared preferences, then shows it or removes it. build must run before run
 * or cancel, because only build creates the builder and fetches the NotificationManager; without
 * it both fields are null. run and cancel both use id 0, so each run replaces the notification
 * already shown instead of adding another. Tapping the notification either opens the main activity
 * or broadcasts a start or stop action. Three action buttons broadcast their own actions, which
 * TALTAREL_NotificationButtonReceiver answers.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityMain;

/*
* builds and displays a notification according to the service state
* */
public class TALTAREL_NotificationBuilder {
    Context context;

    /**
     * Created anew on every build call. A change to the settings or to the service status shows up
     * only after the next build followed by run.
     */
    private NotificationCompat.Builder nb;
    private NotificationManager nm;


    public TALTAREL_NotificationBuilder(Context context) {
        this.context=context;
    }

    /**
     * tickerText must not be null, and an empty string leaves the ticker unset. A status of 1
     * picks the "service on" texts, and every other value picks the "off" texts.
     */
    public void build(String tickerText) {
        nb = new NotificationCompat.Builder(this.context);

        nb.setContentTitle(this.context.getResources().getString(R.string.notification_title));
        if (TALTAREL_VoiceService.status ==1)
            nb.setSmallIcon(R.mipmap.ic_launcher);
        else
            nb.setSmallIcon(R.mipmap.ic_launcher);

        if (!tickerText.equals("")) {
            nb.setTicker(tickerText);
        }

        // On API 16 and later, the same status line is also added as the single line of an
        // inbox-style expanded view. Older versions get only the plain content text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.InboxStyle is = new NotificationCompat.InboxStyle();
            is.setBigContentTitle(this.context.getResources().getString(R.string.notification_title));


            if (TALTAREL_VoiceService.status ==1) {
                nb.setContentText(this.context.getResources().getString(R.string.n_message_service_on));
                is.addLine(this.context.getResources().getString(R.string.n_message_service_on));
            } else {
                nb.setContentText(this.context.getResources().getString(R.string.n_message_service_off));
                is.addLine(this.context.getResources().getString(R.string.n_message_service_off));
            }

            nb.setStyle(is);

        } else {

            if (TALTAREL_VoiceService.status ==1)
                nb.setContentText(this.context.getResources().getString(R.string.n_message_service_on));
            else
                nb.setContentText(this.context.getResources().getString(R.string.n_message_service_off));
        }

        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this.context);

        PendingIntent piMain;
        // When this preference is true, a tap broadcasts the opposite of the current state: status
        // 0 sends the start action and any other value sends the stop action, both handled by
        // TALTAREL_ServiceReceiver. The direction is fixed when build runs, so the notification
        // keeps it until it is rebuilt.
        if (pref.getBoolean("pref_key_notification_click", false))         //clicking toggles the service instead of launching the activity
        {
            Intent i;
            if (TALTAREL_VoiceService.status == 0)
                i = new Intent("com.cal_tech.smartvoiceassistant.startservice");
            else
                i = new Intent("com.cal_tech.smartvoiceassistant.stopservice");
            piMain = PendingIntent.getBroadcast(this.context,0,i,0);

        }
        else
        {
            Intent i=new Intent(this.context,TALTAREL_ActivityMain.class);
            piMain= PendingIntent.getActivity(this.context,0,i,0);
        }

        nb.setContentIntent(piMain);

        // start, stop and settings buttons, answered by TALTAREL_NotificationButtonReceiver
        nb.addAction(R.mipmap.ic_launcher, this.context.getResources().getString(R.string.notification_button_start),
                PendingIntent.getBroadcast(this.context, 1, new Intent("com.cal_tech.smartvoiceassistant.buttonOne"), 0));
        nb.addAction(R.mipmap.ic_launcher, this.context.getResources().getString(R.string.notification_button_stop),
                PendingIntent.getBroadcast(this.context, 2, new Intent("com.cal_tech.smartvoiceassistant.buttonTwo"), 0));
        nb.addAction(R.mipmap.ic_launcher, this.context.getResources().getString(R.string.notification_button_settings),
                PendingIntent.getBroadcast(this.context, 3, new Intent("com.cal_tech.smartvoiceassistant.buttonThree"), 0));

        // Ongoing is only ever switched on here. When the preference is false, the builder keeps
        // its default.
        if(pref.getBoolean("pref_key_notification_on_going", false))
            nb.setOngoing(true);

        nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void run()
    {
        // The master preference defaults to true, so the notification shows unless the user turned
        // it off. When it is off, run removes any notification already shown instead.
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_notification", true))
            nm.notify(0, nb.build());
        else
            cancel();
    }

    public void cancel()
    {
        nm.cancel(0);
    }
}
