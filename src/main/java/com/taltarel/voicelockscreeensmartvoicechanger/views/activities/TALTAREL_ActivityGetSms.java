/*
 * Displays an incoming SMS taken from the launching intent's Contact, Number and Message extras.
 * While resumed it sets the voice service's shared static mode to 2, so spoken commands are judged
 * in that mode, and pausing puts it back to 0. A static reference to the latest created instance
 * lets other code finish the screen through close().
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;

/**
 * Shows an incoming SMS. While it is in front the voice service is in mode 2, where the
 * "reply" command is accepted.
 */
public class TALTAREL_ActivityGetSms extends AppCompatActivity {

    /**
     * Overwritten by each onCreate and never cleared, so close() finishes the most recent
     * instance.
     */
    private static TALTAREL_ActivityGetSms activeInstance;

    private TextView contactText, numberText, messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taltarel_activity_get_sms);

        activeInstance = this;

        Intent i = getIntent();

        contactText = (TextView) findViewById(R.id.get_sms_contact);
        numberText = (TextView) findViewById(R.id.get_sms_number);
        messageText = (TextView) findViewById(R.id.get_sms_message);

        contactText.setText(i.getStringExtra("Contact"));
        numberText.setText(i.getStringExtra("Number"));
        messageText.setText(i.getStringExtra("Message"));
    }

    @Override
    public void onResume() {
        super.onResume();

        TALTAREL_VoiceService.mode = 2;
    }

    @Override
    public void onPause() {
        super.onPause();

        TALTAREL_VoiceService.mode = 0;
    }

    /**
     * Any exception is swallowed, including the NullPointerException thrown when no instance was
     * ever created, so close() does nothing when no screen exists.
     */
    public static void close()// close this activity
    {
        try {
            activeInstance.finish();
        } catch (Exception ex) {
        }
    }
}
