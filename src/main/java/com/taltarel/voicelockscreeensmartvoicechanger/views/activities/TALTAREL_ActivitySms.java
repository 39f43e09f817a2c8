/*
 * A voice-driven SMS composer. onCreate shows the contact and number from the launching intent and
 * wraps the message field in an edit helper. onResume sets the voice service mode to 1 and
 * registers a receiver for permission-guarded "SMS" broadcasts. onPause sets the mode back to 0
 * and unregisters the receiver unless the confirm dialog flag is set. The receiver maps each
 * broadcast's boolean extras to editing, clipboard, read-aloud or send actions. Sending splits and
 * sends the text, copies it to the sent box, finishes the app's screens and opens the home screen.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.Manifest;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjContainer;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_EditTextUtils;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogCancelAndConfirm;

import java.util.ArrayList;

public class TALTAREL_ActivitySms extends AppCompatActivity {

    /**
     * Action of the intent wrapped in the PendingIntent that sendSms passes for the sent status;
     * no receiver for it is registered here.
     */
    public static final String SMS_SEND_ACTION = "CTS_SMS_SEND_ACTION";
    /**
     * Replaced on every onCreate, so the static close and clearBroadcastReceiver act on the latest
     * instance; it is null until the first onCreate.
     */
    private static TALTAREL_ActivitySms activeInstance;

    private ScrollView scrollView;
    private TextView contactText, numberText;
    ImageView back;

    /**
     * Static so clearBroadcastReceiver can reach it from outside; set to null after each
     * unregister so it is never unregistered twice.
     */
    private static BroadcastReceiver smsReceiver;

    private EditText messageInput;
    /**
     * Mutable flag shared with the edit helper; it is set to true before the helper is built.
     */
    private TALTAREL_ObjContainer<Boolean> capitalizeNext;

    private TALTAREL_EditTextUtils editUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches load the same layout. The dark preference only changes the action bar
        // background and, on Lollipop and later, the status bar colour.
        Boolean darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_theme_dark", false);

        if (darkTheme) {
            setContentView(R.layout.taltarel_activity_sms);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.grey));

            // setStatusBarColor exists only from API 21, so older devices skip the call.
            if  (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            setContentView(R.layout.taltarel_activity_sms);
        }


        activeInstance = this;

        capitalizeNext = new TALTAREL_ObjContainer<Boolean>(null);
        capitalizeNext.assign(true);

        // Each of these is null if the launching intent lacks the extra.
        String contact = getIntent().getStringExtra("Contact");
        String number = getIntent().getStringExtra("Number");

        contactText = (TextView) findViewById(R.id.ContactId);
        numberText = (TextView) findViewById(R.id.NumberId);
        messageInput = (EditText) findViewById(R.id.smsText);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        contactText.setText(contact);
        // sendSms reads this view back as the destination address, so the number shown here is
        // where the message goes.
        numberText.setText(number);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Built only after the views are found, because it takes the scroll view and message
        // field; the context passed is the instance just stored.
        editUtils = new TALTAREL_EditTextUtils(activeInstance, scrollView, messageInput, capitalizeNext);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mode 1 while this screen is in front; onPause sets it back to 0.
        TALTAREL_VoiceService.mode = 1;
        smsReceiver = new CommandReceiver(this);
        // With a null scheduler, onReceive runs on the main thread, so the receiver can change
        // views directly.
        registerReceiver(smsReceiver, new IntentFilter("SMS"), Manifest.permission.VOICE_COMMAND, null);// register the activity for voice recognition, for this app's broadcasts only
    }

    @Override
    public void onPause() {
        super.onPause();

        TALTAREL_VoiceService.mode = 0;

        // While TALTAREL_DialogCancelAndConfirm.dialog is true, the receiver stays registered
        // through the pause, so voice commands still reach this screen.
        if (smsReceiver != null && !TALTAREL_DialogCancelAndConfirm.dialog)// unregister broadcast receiver.
        {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Static hook for other screens. The field is cleared even if unregistering throws, so onPause
     * will not try again.
     */
    public static void clearBroadcastReceiver()// unregister broadcast receiver. (for release assigned resources)
    {
        if (smsReceiver != null) {
            try {
                activeInstance.unregisterReceiver(smsReceiver);
            } catch (Exception ex) {
                Log.d("clearBroadcastReceiver", "cannot clear");
            }
            smsReceiver = null;
        }
    }

    /**
     * Exceptions, including a null instance before any onCreate, are swallowed so callers can
     * close every screen unconditionally.
     */
    public static void close()// close this activity
    {
        try {
            activeInstance.finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the destination from numberText and the body from messageInput at call time.
     */
    private void sendSms()// send sms
    {
        try {
            Intent sentIntent = new Intent(SMS_SEND_ACTION);
            SmsManager smsManager = SmsManager.getDefault();

            // A message that fits in one SMS gives a one-element list.
            ArrayList<String> messages = smsManager.divideMessage(messageInput.getText().toString());// split message to parts if needed
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();// PendingIntents for the sent status
            sentIntents.add(PendingIntent.getBroadcast(activeInstance, 0, sentIntent, 0));// add PendingIntent
            // A null service centre means the default one; null delivery intents mean no delivery
            // report is requested.
            smsManager.sendMultipartTextMessage(numberText.getText().toString(), null, messages, sentIntents, null);// send multipart message

            // Nested try: a failed sent-box write is only logged, so the Error toast never appears
            // after the message has already gone out.
            try {
                ContentValues values = new ContentValues();
                values.put("address", numberText.getText().toString());// phone number to send
                values.put("body", messageInput.getText().toString());// message to send
                values.put("read", true);
                this.getContentResolver().insert(Uri.parse("content://sms/sent"), values);// put in sent box
                Log.d("save inbox", "success");
            } catch (Exception e) {
                Log.d("save inbox", "unsuccessful " + e);
            }
        } catch (Exception e)// error when send
        {
            // Any failure before or during sending shows this toast; the receiver's close-and-home
            // steps still run afterwards.
            Toast.makeText(activeInstance, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the extras in a fixed order: deleteAll, delete, deleteSince, sendSMS, read,
     * pasteClipboard, copyClipboard. Only the first one that is true is acted on, and a broadcast
     * with none of them is treated as text to add.
     */
    class CommandReceiver extends BroadcastReceiver// main broadcast receiver
    {
        final TALTAREL_ActivitySms activity;

        CommandReceiver(TALTAREL_ActivitySms activity)// constructor
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with both deleteAll and delete set only clears everything, because this
            // check comes first.
            if (intent.getBooleanExtra("deleteAll", false))// delete all text
            {
                activity.editUtils.deleteAll();
            } else if (intent.getBooleanExtra("delete", false))// delete last word
            {
                activity.editUtils.deleteWord();
            } else if (intent.getBooleanExtra("deleteSince", false))// delete from entered word
            {
                activity.editUtils.deleteSinceWord(intent.getStringExtra("word"));
            } else if (intent.getBooleanExtra("sendSMS", false))// send sms and go to the home screen
            {
                activity.sendSms();

                // Runs after sendSms, so the text and number are read before the screens are
                // finished.
                TALTAREL_ActivityGetSms.close();
                TALTAREL_ActivitySms.close();
                TALTAREL_ActivityNotepad.close();
                TALTAREL_ActivityShow.close();
                TALTAREL_ActivityMain.close();

                // The home intent with NEW_TASK leaves the user on the launcher once the app's
                // screens are closing.
                Intent mainActivity = new Intent(Intent.ACTION_MAIN);
                mainActivity.addCategory(Intent.CATEGORY_HOME);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(mainActivity);
            } else if (intent.getBooleanExtra("read", false))// read message
            {
                TALTAREL_TTSService.speakOut(activity.messageInput.getText().toString());// start read
            } else if (intent.getBooleanExtra("pasteClipboard", false))// paste from clipboard
            {
                activity.editUtils.pasteFromClipboard();
            } else if (intent.getBooleanExtra("copyClipboard", false))// copy to clipboard
            {
                activity.editUtils.copyToClipboard();
            } else {
                // Any broadcast with no command flag ends up here.
                activity.editUtils.addText(intent.getStringExtra("addText"));// add words to the EditText
            }
        }
    }
}
