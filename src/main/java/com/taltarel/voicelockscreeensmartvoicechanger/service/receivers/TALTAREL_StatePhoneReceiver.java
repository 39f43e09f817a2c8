/*
 * Reacts to telephony call-state changes by coordinating the voice service, incoming-caller
 * announcements and the speakerphone. Each call to onCallStateChanged first cancels any pending
 * ring timer, then handles ringing, off-hook or idle. The public static flags carry state from one
 * callback to the next: ringing may start the voice service just for the call (onlyRingService),
 * off-hook may schedule a restart (reset) and switch the speaker on (callFromOffHook), and idle
 * undoes each of those. It drives the voice service through its static status and mode fields and
 * through start and stop broadcasts.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;

public class TALTAREL_StatePhoneReceiver extends PhoneStateListener {

    /**
     * Set on off-hook while recognition is running; on idle it triggers a start broadcast and is
     * cleared, so recognition resumes after the call.
     */
    public static boolean reset = false;
    public static boolean timerStart = false;
    /**
     * True when a ring broadcast started the voice service only for this call; idle then sends the
     * stop broadcast instead of taking the restart path.
     */
    public static boolean onlyRingService = false;
    public static boolean isOffHook = false;
    /**
     * Read and cleared on off-hook: when true, the speaker branch runs even without the
     * always-loudspeaker preference, and with single recognition on it keeps reset false. This
     * listener only reads and clears it.
     */
    public static boolean callFromApp = false;
    /**
     * Marks that the off-hook speaker branch ran, so the next idle state turns the speakerphone
     * off and clears this flag.
     */
    public static boolean callFromOffHook = false;

    /**
     * Repeating ring timer that announces the caller; it is kept in a field so the next state
     * change can cancel it.
     */
    CountDownTimer callTimer;

    Context appContext;

    public TALTAREL_StatePhoneReceiver(Context appContext) {
        super();
        this.appContext = appContext;
    }

    @Override
    public void onCallStateChanged(int state, final String number) {
        super.onCallStateChanged(state, number);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Cleared on every callback, so it stays true only while the last reported state is
        // off-hook.
        isOffHook = false;
        try {
            // Any pending ring timer is cancelled on every state change. callTimer is null until
            // the first ring timer is made, and timerStart is cleared either way.
            if (callTimer != null) callTimer.cancel();
            timerStart = false;
        } catch (Exception e) {
            //ignore
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                isOffHook = true;
                Log.d("state phone OFFHOOK", "onlyRingService " + onlyRingService);
                // Recognition is already running and was not started just for this ring, so mode
                // is set to 3 and a restart may be scheduled for idle.
                if (TALTAREL_VoiceService.status == 1 && !onlyRingService) { //voice recognition works already
                    TALTAREL_VoiceService.mode = 3;
                    // With single recognition off, a restart is always scheduled; with it on, only
                    // when the call was not placed from the app.
                    if (!prefs.getBoolean("pref_key_single_recognition", false)) {
                        reset = true;//app will start voice recognition after call is finished
                        Log.d("state phone", "odebrano reset=true 1");
                    } else if (!callFromApp) {
                        reset = true;//app will start voice recognition after call is finished
                        Log.d("state phone", "odebrano reset=true 2");
                    }
                }
                //make speakerphone ON in call if wired headset or bluetooth are not on
                if (callFromApp || prefs.getBoolean("pref_key_loudspeaker_always",
                false)) {
                    // Cleared so the app-call speaker rule applies to this one call only;
                    // callFromOffHook lets idle undo the speaker change.
                    callFromApp = false;
                    callFromOffHook = true;
                    //waiting 500ms before turning on the speaker
                    try {
                        // Blocks this callback for 500 ms before the speaker is touched.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {}
                    if (prefs.getBoolean("pref_key_loudspeaker", true)) {
                        AudioManager audioManager = (AudioManager)
                        appContext.getSystemService(Context.AUDIO_SERVICE);
                        // The speaker is forced on only when neither a wired headset nor Bluetooth
                        // SCO audio is active; callFromOffHook is set even when the speaker stays
                        // off.
                        if (!audioManager.isWiredHeadsetOn() &&
                                !audioManager.isBluetoothScoOn())
                            audioManager.setSpeakerphoneOn(true);
                    }
                }
                Log.d("state phone", "CALL_STATE_OFFHOOK");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (TALTAREL_VoiceService.status == 1) { //voice recognition works already
                    TALTAREL_VoiceService.mode = 5;//set phone call mode
                    if (!timerStart) {
                        timerStart = true; //mark that the ring timer has started
                        //read contact name
                        if (prefs.getBoolean("pref_key_read_income", true)) {
                            // Counts down 10 s in 100 ms ticks. The caller is spoken once per
                            // cycle, on the first tick with between 7000 and 8000 ms left (about 2
                            // to 3 s in); announced then blocks repeats until onFinish sets it
                            // back. A call still ringing after 20 s hears the number near 2, 12
                            // and 22 s.
                            callTimer = new CountDownTimer(10000, 100) {
                                private boolean announced = true;

                                public void onFinish() {
                                    // state is the captured method parameter, which is RINGING in
                                    // this branch, so the countdown restarts after each cycle
                                    // until the next state change cancels callTimer.
                                    if (state == TelephonyManager.CALL_STATE_RINGING)
                                        start();
                                    announced = true;
                                }

                                public void onTick(long millisUntilFinished) {
                                    if (millisUntilFinished > 7000 && millisUntilFinished < 8000 && announced) { //play after 2-3 seconds
                                        // The announcement waits, spinning on this thread, until
                                        // isSpeaking returns false, and mode is set back to 5
                                        // after speaking.
                                        while (TALTAREL_TTSService.isSpeaking()) {
                                            //wait until speaking ends
                                        }
                                        TALTAREL_TTSService.incomeSpeakOut(number);
                                        TALTAREL_VoiceService.mode = 5;
                                        announced = false;
                                    }
                                }
                            }.start();
                        }
                    }
                } else {//voice recognition doesn't work
                    if (prefs.getBoolean("pref_key_read_sms_background", false)) {//user wants recognition started in background
                        // Starts the voice service by broadcast just for this call and marks it
                        // with onlyRingService, so idle sends the matching stop broadcast; the
                        // caller is announced by the same 10 s timer as in the branch above.
                        if (!timerStart) {
                            //start the voice service only for this ringing call
                            appContext.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));
                            onlyRingService = true;
                            timerStart = true; //mark that the ring timer has started
                            Log.d("state phone ringing", "onlyRingService " + onlyRingService);
                            //read contact name
                            if (prefs.getBoolean("pref_key_read_income", true)) {
                                callTimer = new CountDownTimer(10000, 100) {
                                    private boolean announced = true;

                                    public void onFinish() {
                                        if (state == TelephonyManager.CALL_STATE_RINGING)
                                            start();
                                        announced = true;
                                    }

                                    public void onTick(long millisUntilFinished) {
                                        if (millisUntilFinished > 7000 && millisUntilFinished < 8000 && announced) { //play after 2-3 seconds
                                            while (TALTAREL_TTSService.isSpeaking()) {
                                                //wait until speaking ends
                                            }
                                            TALTAREL_TTSService.incomeSpeakOut(number);
                                            TALTAREL_VoiceService.mode = 5;
                                            announced = false;
                                        }
                                    }
                                }.start();
                            }
                        }
                    }
                }
                Log.d("state phone", "CALL_STATE_RINGING");
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // A service started only for the ring is stopped and the restart path is skipped;
                // otherwise a running service gets mode 0 and, if off-hook scheduled it, a start
                // broadcast.
                if (onlyRingService) {
                    onlyRingService = false;
                    appContext.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.stopservice"));
                } else {
                    if (TALTAREL_VoiceService.status == 1) {//voice recognition works already
                        TALTAREL_VoiceService.mode = 0;
                        if (reset) {
                            Log.d("broadcast voice service", "reset");
                            appContext.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));
                            reset = false;
                        }
                    }
                }
                // The speaker is switched off here also when a headset kept it from being turned
                // on during the call.
                if (callFromOffHook) {
                    callFromOffHook = false;
                    AudioManager audioManager = (AudioManager)
                    appContext.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(false);
                }
                Log.d("state phone", "CALL_STATE_IDLE");
                break;
        }
    }
}
