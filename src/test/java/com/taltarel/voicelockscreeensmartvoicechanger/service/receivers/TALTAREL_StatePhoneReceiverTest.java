/*
 * Checks how the phone-state receiver reacts to call state changes set through the shadow
 * TelephonyManager. It pauses and resumes the voice service around a call, and starts the service
 * just for a ringing call when background reading is on. It also switches the loudspeaker for
 * calls the app placed itself. The receiver's static flags and VoiceService.mode are read directly
 * between state changes.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.receivers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_StatePhoneReceiverTest extends TALTAREL_TestBase {

    private AudioManager audio;

    /**
     * Runs before each test so the TTS service is up and the audio manager is at hand for the
     * speaker checks.
     */
    @Before
    public void startTts() {
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        startTtsService();
    }

    private void call(int state) {
        // Every call state is reported with the same number. idle() afterwards lets the receiver
        // handle the change before the caller asserts.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550001");
        idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns null when nothing was sent, else the latest broadcast.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void callPausesListeningAndRestartsItAfterwards() {
        startVoiceService();

        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(5, TALTAREL_VoiceService.mode);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(3, TALTAREL_VoiceService.mode);
        assertTrue(TALTAREL_StatePhoneReceiver.reset);
        assertTrue(TALTAREL_StatePhoneReceiver.isOffHook);
        call(TelephonyManager.CALL_STATE_IDLE);

        assertEquals(0, TALTAREL_VoiceService.mode);
        assertFalse(TALTAREL_StatePhoneReceiver.isOffHook);
        // Going idle after the call clears the off-hook flag, resets the mode and requests a
        // service start, so listening resumes.
        assertEquals("com.cal_tech.smartvoiceassistant.startservice", lastBroadcast().getAction());
    }

    @Test
    public void ringWhileOffStartsServiceOnlyForTheCallInBackgroundMode() {
        setPref("pref_key_read_sms_background", true);
        setPref("pref_key_read_income", false);

        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("com.cal_tech.smartvoiceassistant.startservice", lastBroadcast().getAction());
        call(TelephonyManager.CALL_STATE_IDLE);

        // A ringing call after the stop starts the service again, so one stop does not turn
        // background handling off.
        assertEquals("com.cal_tech.smartvoiceassistant.stopservice", lastBroadcast().getAction());
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("com.cal_tech.smartvoiceassistant.startservice", lastBroadcast().getAction());
    }

    @Test
    public void appCallTurnsSpeakerOnUnlessWiredHeadsetAndOffAfterwards() {
        TALTAREL_StatePhoneReceiver.callFromApp = true;
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(audio.isSpeakerphoneOn());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(audio.isSpeakerphoneOn());
        // A second off-hook without setting callFromApp again leaves the speaker off, so the flag
        // applies to one call only.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(audio.isSpeakerphoneOn());
        call(TelephonyManager.CALL_STATE_IDLE);

        // With a wired headset plugged in, even an app call keeps the speaker off.
        audio.setWiredHeadsetOn(true);
        TALTAREL_StatePhoneReceiver.callFromApp = true;
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(audio.isSpeakerphoneOn());
    }
}
