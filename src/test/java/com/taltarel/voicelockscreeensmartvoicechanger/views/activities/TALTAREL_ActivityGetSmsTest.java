/*
 * Shows that the incoming-SMS screen displays the contact, number and message from its intent
 * extras. It holds VoiceService.mode at 2 while open and puts it back to 0 once the static close()
 * has finished it and the activity is paused.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TALTAREL_ActivityGetSmsTest extends TALTAREL_TestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSmsInReplyModeUntilClosed() {
        Intent intent = new Intent(app, TALTAREL_ActivityGetSms.class)
                .putExtra("Contact", "Bob").putExtra("Number", "5550123").putExtra("Message", "See you");
        ActivityController<TALTAREL_ActivityGetSms> controller = Robolectric.buildActivity(TALTAREL_ActivityGetSms.class, intent).setup();
        Activity activity = controller.get();

        assertEquals("Bob", text(activity, R.id.get_sms_contact));
        assertEquals("5550123", text(activity, R.id.get_sms_number));
        assertEquals("See you", text(activity, R.id.get_sms_message));
        assertEquals(2, TALTAREL_VoiceService.mode);

        // close() is static and needs no reference to the activity. The mode is checked only after
        // the controller drives onPause, which finishing alone does not run here.
        TALTAREL_ActivityGetSms.close();
        assertTrue(activity.isFinishing());
        controller.pause();
        assertEquals(0, TALTAREL_VoiceService.mode);
    }
}
