/*
 * Robolectric tests for the voice service's broadcast receiver, its status notification, its
 * speech recognizer callbacks and its cleanup on stop. Broadcasts and notification PendingIntents
 * are sent, then idle() lets receivers run. The shadow application's queues of started and stopped
 * services and activities are then read. Those queues are consumed one entry per call, so the
 * order of asserts encodes the order in which the code starts or stops each service.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySettingsWithActionBar;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogMigration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_VoiceServiceTest extends TALTAREL_TestBase {

    /**
     * Reads the notification posted with id 0, which the voice service updates on start and again
     * on stop.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Each call consumes one entry from the shadow's started-service queue, so consecutive calls
     * return services in the order they were started.
     */
    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    private String nextStoppedService() {
        return shadowOf(app).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void startAndStopBroadcastsReachTheServiceReceiver() {
        // Before "db_migrated" is set, the start broadcast opens the migration dialog with
        // runService true and starts no service.
        app.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));
        idle();
        Intent migration = nextStartedActivity();
        assertEquals(TALTAREL_DialogMigration.class.getName(), migration.getComponent().getClassName());
        assertTrue(migration.getBooleanExtra("runService", false));
        assertNull(shadowOf(app).getNextStartedService());

        // Once migration is marked done, the same broadcast starts the TTS service first and the
        // voice service second.
        setPref("db_migrated", true);
        app.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));
        idle();
        assertEquals(TALTAREL_TTSService.class.getName(), nextStartedService());
        assertEquals(TALTAREL_VoiceService.class.getName(), nextStartedService());

        // The stop broadcast stops only the voice service; no TTS stop is asserted here.
        app.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.stopservice"));
        idle();
        assertEquals(TALTAREL_VoiceService.class.getName(), nextStoppedService());
    }

    @Test
    public void notificationShowsWhetherTheServiceIsOn() {
        TALTAREL_VoiceService service = startVoiceService();
        // The content text switches from the "on" string to the "off" string when the service is
        // stopped.
        assertEquals(app.getString(R.string.n_message_service_on), shadowOf(notification()).getContentText());
        stopService(service);
        assertEquals(app.getString(R.string.n_message_service_off), shadowOf(notification()).getContentText());
    }

    @Test
    public void notificationButtonsAndTapReachTheServiceReceiver() throws Exception {
        // db_migrated lets the start button start services without the migration dialog; with
        // pref_key_notification_click set, tapping the notification body stops the voice service,
        // as the last check expects.
        setPref("db_migrated", true);
        setPref("pref_key_notification_click", true);
        startVoiceService();
        Notification notification = notification();

        // Action 0 starts TTS then voice; action 1 stops them in the reverse order, voice first;
        // action 2 opens the settings activity.
        notification.actions[0].actionIntent.send();
        idle();
        assertEquals(TALTAREL_TTSService.class.getName(), nextStartedService());
        assertEquals(TALTAREL_VoiceService.class.getName(), nextStartedService());

        notification.actions[1].actionIntent.send();
        idle();
        assertEquals(TALTAREL_VoiceService.class.getName(), nextStoppedService());
        assertEquals(TALTAREL_TTSService.class.getName(), nextStoppedService());

        notification.actions[2].actionIntent.send();
        idle();
        assertEquals(TALTAREL_ActivitySettingsWithActionBar.class.getName(), nextStartedActivity().getComponent().getClassName());

        notification.contentIntent.send();
        idle();
        assertEquals(TALTAREL_VoiceService.class.getName(), nextStoppedService());
    }

    @Test
    public void repeatedStartLeavesNoSmsReceiverAfterStop() {
        // Two start commands on one instance, then destroy: no registered receiver may still
        // filter "CTS_SMS_SEND_ACTION". The start path must therefore not leave an extra
        // registration behind when it runs twice.
        ServiceController<TALTAREL_VoiceService> service = Robolectric.buildService(TALTAREL_VoiceService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        idle();
        service.destroy();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("CTS_SMS_SEND_ACTION"));
        }
    }

    @Test
    public void partialResultPendingAtStopRunsNoCommand() {
        // A "home" partial result arrives and the service is stopped before the looper advances
        // two seconds, so whatever was scheduled from that partial must be dropped and no activity
        // starts.
        addCommands("home", "home");
        TALTAREL_VoiceService service = startVoiceService();
        Bundle partial = new Bundle();
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("home")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(partial);
        stopService(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStartedActivity());
    }

    @Test
    public void recognitionErrorShowsAToastUnlessTurnedOff() {
        startVoiceService();
        // A network error shows the fixed toast text; after ShadowToast.reset and turning
        // pref_key_toast_error off, the same error shows no toast.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals("Connection error. Check network connection.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        setPref("pref_key_toast_error", false);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
