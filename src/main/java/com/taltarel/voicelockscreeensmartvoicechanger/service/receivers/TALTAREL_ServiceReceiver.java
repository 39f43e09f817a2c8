/*
 * Reacts to three broadcast actions by starting, stopping or restarting TALTAREL_TTSService and
 * TALTAREL_VoiceService. Every broadcast first wakes the screen briefly. Start runs the services
 * only once db_migrated is true; until then it opens TALTAREL_DialogMigration with the runService
 * extra set. Stop and reset first close the four activities and stop the voice service. They leave
 * TTS running while the auto-start TTS preference is on, the same preference TALTAREL_AutoStart
 * uses. Reset then starts both services again after a one-second timer.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityGetSms;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityShow;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySms;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogMigration;

/*
* Receiver that starts, stops or resets the voice services
* */
public class TALTAREL_ServiceReceiver extends BroadcastReceiver {
    public static int num=1;
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Acquired and released at once. The flags turn the screen on and keep it lit briefly,
        // whichever action arrives.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"TAG");
        wl.acquire();
        wl.release();


        if(intent.getAction().equals("com.cal_tech.smartvoiceassistant.startservice"))
        {

            SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);

            // db_migrated defaults to false, so starting always goes through the migration dialog
            // until that flag is stored.
            if(pref.getBoolean("db_migrated", false))
            {
                // TTS is started before the voice service. Reset below uses the opposite order.
                context.startService(new Intent(context, TALTAREL_TTSService.class));
                context.startService(new Intent(context, TALTAREL_VoiceService.class));
                updateServiceState(context);
                // The confirmation toast is shown only on API 21 and later; older versions show
                // none.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.n_message_service_on), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            else
            {
                Intent i=new Intent(context,TALTAREL_DialogMigration.class);
                i.putExtra("runService",true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
        else if(intent.getAction().equals("com.cal_tech.smartvoiceassistant.stopservice"))
        {
            TALTAREL_ActivityGetSms.close();
            TALTAREL_ActivitySms.close();
            TALTAREL_ActivityNotepad.close();
            TALTAREL_ActivityShow.close();
            context.stopService(new Intent(context, TALTAREL_VoiceService.class));
            SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
            // With auto-start TTS on, the TTS service stays running after stop, matching the
            // service TALTAREL_AutoStart started at boot.
            if(!pref.getBoolean("pref_key_auto_start_tts", false))
                context.stopService(new Intent(context, TALTAREL_TTSService.class));
            updateServiceState(context);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.n_message_service_off), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else if(intent.getAction().equals("com.cal_tech.smartvoiceassistant.resetservice"))
        {
            TALTAREL_ActivityGetSms.close();
            TALTAREL_ActivitySms.close();
            TALTAREL_ActivityNotepad.close();
            TALTAREL_ActivityShow.close();
            Log.d("voice service","stop");
            context.stopService(new Intent(context, TALTAREL_VoiceService.class));
            SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
            if(!pref.getBoolean("pref_key_auto_start_tts", false))
                context.stopService(new Intent(context, TALTAREL_TTSService.class));
            // One second with a 500 ms tick whose onTick does nothing, so only onFinish matters.
            // It leaves a one-second gap before both services start again. TTS is started here
            // even when the step above left it running.
            new CountDownTimer(1000,500)
            {
                @Override
                public void onFinish()
                {
                    Log.d("voice service","start");
                    context.startService(new Intent(context, TALTAREL_VoiceService.class));
                    context.startService(new Intent(context, TALTAREL_TTSService.class));
                }
                @Override
                public void onTick(long l){}
            }.start();
        }
    }

    private void updateServiceState(Context context)
    {
    }


}
