/*
 * Checks that the shortcut activity finishes as soon as it is set up, and broadcasts a start or
 * stop action for the voice service depending on the static TALTAREL_VoiceService.status.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.content.Intent;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_BluetoothActivityTest extends TALTAREL_TestBase {

    /**
     * Each call builds a new activity and returns the action of the newest broadcast, because
     * earlier broadcasts stay in the shadow application's list.
     */
    private String toggle() {
        Activity activity = Robolectric.buildActivity(TALTAREL_BluetoothActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void shortcutTogglesVoiceService() {
        assertEquals("com.cal_tech.smartvoiceassistant.startservice", toggle());
        // status is static, so setting it to 1 makes the next launch send the stop action instead.
        TALTAREL_VoiceService.status = 1;
        assertEquals("com.cal_tech.smartvoiceassistant.stopservice", toggle());
    }
}
