/*
 * On the broadcast it is registered for, restores the app's background state from preferences. It
 * starts the TTS service when auto-start TTS is enabled. When the ongoing-notification preference
 * is on, it builds and shows the notification with the "service off" text as its ticker. The two
 * steps are independent, and both preferences default to false.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.notification.TALTAREL_NotificationBuilder;

public class TALTAREL_AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);

        if(pref.getBoolean("pref_key_auto_start_tts", false))
        {
            Intent i=new Intent(context, TALTAREL_TTSService.class);
            context.startService(i);
        }

        if(pref.getBoolean("pref_key_notification_on_going", false))
        {
            TALTAREL_NotificationBuilder builder=new TALTAREL_NotificationBuilder(context);
            // build must come before run. The content text still follows
            // TALTAREL_VoiceService.status; only the ticker is fixed to the "off" message.
            builder.build(context.getResources().getString(R.string.n_message_service_off));
            builder.run();
        }
    }

}
