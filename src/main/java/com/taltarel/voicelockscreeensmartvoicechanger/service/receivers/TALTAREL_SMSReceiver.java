/*
 * Handles an incoming SMS broadcast. It joins the PDU bodies into one message, stores the sender
 * and contact name in the default preferences, and then acts on TALTAREL_VoiceService.status. With
 * status 1 it plays the SMS sound, may open TALTAREL_ActivityGetSms, writes the message into the
 * SMS inbox provider and aborts the broadcast. Otherwise, if background reading is enabled, it
 * broadcasts the start action, holds TALTAREL_VoiceService.mode at 6 for 30 seconds, then
 * broadcasts stop. lastContact and lastNumber are written for every SMS that has extras.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjContainer;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.notification.TALTAREL_NotificationPlayer;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_CommonUtils;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityGetSms;

public class TALTAREL_SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        {
            final Bundle bundle = intent.getExtras();

            if(bundle!=null)
            {
                String phoneNumber = "";
                String smsMessage = "";

                try
                {
                    // A long SMS arrives as several PDUs. Their bodies are joined in order, and
                    // the sender of the last PDU is kept; for example, parts "Hel" and "lo" give
                    // "Hello". Any exception, such as a missing pdus extra, leaves the message and
                    // number as far as they got and skips saving lastMessage.
                    Object[] pdus=(Object[])bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for(int i=0;i<messages.length;i++)
                    {
                        messages[i]=SmsMessage.createFromPdu((byte[])pdus[i]);
                        phoneNumber=messages[i].getDisplayOriginatingAddress();
                        smsMessage+=messages[i].getMessageBody();
                    }


                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("lastMessage", smsMessage);
                    editor.commit();
                }
                catch(Exception e)
                {

                }

                // Starts as the raw number, so an unknown sender or a failed lookup still leaves
                // something to show and store.
                final TALTAREL_ObjContainer<String> contactName = new TALTAREL_ObjContainer<>(phoneNumber);
                try
                {
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                    // Looks the number up in the contacts' phone lookup, sorted by display name.
                    // The callback copies column 0, the display name, into the container.
                    TALTAREL_CommonUtils.iterateOnceCursor(context.getContentResolver().query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, ContactsContract.Data.DISPLAY_NAME),
                            new TALTAREL_CommonUtils.CursorIterator()
                            {
                                @Override
                                public boolean iterate(Cursor cur)
                                {
                                    contactName.assign(cur.getString(0));
                                    return true;
                                }
                            }
                    );
                }
                catch(Exception e)
                {
                    contactName.assign(phoneNumber);
                }

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("lastContact", contactName.get().toString());
                editor.putString("lastNumber", phoneNumber);
                editor.commit();

                if(TALTAREL_VoiceService.status==1)
                {
                    new TALTAREL_NotificationPlayer(context).playNotification();

                    // The get-SMS preference defaults to true. Mode 6 is the value the
                    // background-read timer below holds, so no activity is launched during that
                    // 30-second window.
                    if(pref.getBoolean("pref_key_get_SMS",true) && (TALTAREL_VoiceService.mode!=6))
                    {
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and
                        // ON_AFTER_RELEASE keeps it lit briefly after the immediate release, so
                        // the lock is never held for long.
                        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"TAG");
                        wl.acquire();
                        wl.release();


                        TALTAREL_ActivityGetSms.close();
                        Intent i = new Intent(context, TALTAREL_ActivityGetSms.class);
                        // NEW_TASK is required to start an activity from a receiver context.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("Contact", contactName.get());
                        i.putExtra("Number", phoneNumber);
                        i.putExtra("Message",smsMessage);
                        context.startActivity(i);
                    }

                    try
                    {
                        ContentValues values = new ContentValues();
                        values.put("address", phoneNumber);
                        values.put("body", smsMessage);
                        // Any failure here is only logged and does not prevent the abort below.
                        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
                        Log.d("save inbox","success");
                    }
                    catch(Exception e)
                    {
                        Log.d("save inbox","unsuccessful "+e);
                    }

                    // Affects only an ordered broadcast, where it stops lower-priority receivers
                    // from getting this SMS.
                    this.abortBroadcast();
                }
                else
                {

                    //starts the service for a short time to read the message in the background
                    if(pref.getBoolean("pref_key_read_sms_background", false))
                    {
                        // This start action is handled by TALTAREL_ServiceReceiver, which starts
                        // the voice and TTS services.
                        Intent intent1 = new Intent("com.cal_tech.smartvoiceassistant.startservice");
                        context.sendBroadcast(intent1);

                        // The timer runs 30000 ms with a 500 ms tick, and each tick sets mode back
                        // to 6. When it ends, onFinish waits until TALTAREL_TTSService stops
                        // speaking, broadcasts stop, and resets mode to 0.
                        new CountDownTimer(30000, 500)
                        {
                            @Override
                            public void onFinish()
                            {
                                while(TALTAREL_TTSService.isSpeaking())
                                {}

                                Intent i = new Intent("com.cal_tech.smartvoiceassistant.stopservice");
                                context.sendBroadcast(i);

                                TALTAREL_VoiceService.mode = 0;
                            }

                            @Override
                            public void onTick(long millisUntilFinished)
                            {
                                TALTAREL_VoiceService.mode = 6;
                            }
                        }.start();

                        // The sound plays as soon as the timer starts, not when it ends.
                        new TALTAREL_NotificationPlayer(context).playNotification();
                    }

                }
            }
        }
    }
}
