/*
 * Checks the boot-completed receiver: it starts the TTS service and posts an ongoing notification
 * only when the matching preferences are enabled. With default preferences, booting starts no
 * service and posts nothing.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_AutoStartTest extends TALTAREL_TestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Idling after the broadcast lets the receiver run before the asserts.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    @Test
    public void bootStartsTtsAndPostsOngoingNotificationWhenChosen() {
        // With both preferences on, boot starts the TTS service and posts notification id 0 with
        // FLAG_ONGOING_EVENT set.
        setPref("pref_key_auto_start_tts", true);
        setPref("pref_key_notification_on_going", true);

        boot();

        assertEquals(TALTAREL_TTSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Notification posted = notifications().getNotification(0);
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void bootDoesNothingByDefault() {
        // Both preferences are unset here, so the receiver starts no service and posts no
        // notification.
        boot();

        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, notifications().size());
    }
}
