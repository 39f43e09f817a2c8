/*
 * Runs a background service that keeps a speech recognizer listening in a loop, passes each
 * recognized phrase to the command listener for a decision, and hands that decision to the control
 * manager. onStartCommand sets up the shared recognizer intent, the notification, the Bluetooth
 * helper, an SMS-sent receiver and, if the preference allows, a disabled keyguard, then calls
 * resetListener. resetListener posts a cancel message and then a start message to ServiceHandler;
 * the start message creates a fresh recognizer and a countdown that resets the loop unless speech
 * has begun. Partial results are debounced for one second before handling, and onDestroy undoes
 * the start steps. The public static status and mode fields are read by the handler and by the
 * mode predicates.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.service.bluetooth.TALTAREL_BluetoothHelper;
import com.taltarel.voicelockscreeensmartvoicechanger.service.notification.TALTAREL_NotificationBuilder;
import com.taltarel.voicelockscreeensmartvoicechanger.service.receivers.TALTAREL_StatePhoneReceiver;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySms;
import com.taltarel.voicelockscreeensmartvoicechanger.views.fragments.TALTAREL_FragmentActions;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TALTAREL_VoiceService extends Service {
    /**
     * Message codes for ServiceHandler; resetListener always posts the cancel code before the
     * start code.
     */
    private static final int MSG_RECOGNIZER_START_LISTENING = 1;
    private static final int MSG_RECOGNIZER_CANCEL = 2;

    /**
     * Written by SmsSentReceiver with the context of each broadcast it receives.
     */
    Context lastContext;
    /**
     * True from the start message that created a recognizer until the next cancel message, so a
     * second start message cannot create another recognizer on top of it.
     */
    private boolean isListening;
    /**
     * Set when speech begins and cleared by each start message and each error; while it is true, a
     * finished countdown restarts instead of resetting the recognizer.
     */
    private volatile boolean speechDetected = false;
    private Context context;
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager keyguardManager;
    private SpeechRecognizer recognizer;
    /**
     * Extras are added on every start command; putExtra replaces values under the same key, so
     * repeated starts do not pile them up.
     */
    private final Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
    /**
     * Set to 1 by onStartCommand and to 0 by onDestroy; the handler creates a recognizer only
     * while it is 1.
     */
    public static int status = 0;
    /**
     * Read by the four mode predicates below; its values are assigned outside this class.
     */
    public static int mode = 0;
    /**
     * One countdown shared by every caller; startCountdown cancels the previous one before
     * replacing it.
     */
    private CountDownTimer timer;
    private TALTAREL_BluetoothHelper bluetoothHelper;
    /**
     * The handler is created on the thread that constructs the service, so resetListener's
     * messages run there one at a time, in the order they were posted.
     */
    private final Messenger messenger = new Messenger(new ServiceHandler(this));
    private TALTAREL_CommandListener commandListener;
    private TALTAREL_ControlManager controlManager;
    /**
     * One listener is reused for every recognizer, so lastResults and the debounce timer survive
     * recognizer restarts.
     */
    private final VoiceRecognitionListener recognitionListener = new VoiceRecognitionListener();
    /**
     * Fixed recognition component that the handler uses on Jelly Bean and newer.
     */
    private final ComponentName recognitionService = new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
    /**
     * Null whenever no SMS receiver is registered.
     */
    private BroadcastReceiver smsReceiver = null;

    /**
     * Equals isGlobalMode() && !isEditMode(); for example, mode 4 counts as normal while the
     * notepad write flag is false and as edit mode once it is true.
     */
    public static boolean isNormalMode() {
        return isGlobalMode() && mode != 1 && (mode != 4 || !TALTAREL_ActivityNotepad.write) && mode != 7;
    }

    public static boolean isEditMode() {
        return mode == 1 || mode == 4 && TALTAREL_ActivityNotepad.write || mode == 7;
    }

    /**
     * Depends only on mode, so mode 4 is readable whatever the write flag is.
     */
    public static boolean isReadableMode() {
        return mode == 1 || mode == 2 || mode == 4 || mode == 7;
    }

    /**
     * Every mode except 3, 5 and 6 is global, including the initial 0.
     */
    public static boolean isGlobalMode() {
        return mode != 3 && mode != 5 && mode != 6;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("TALTAREL_VoiceService", "onStartCommand");
        // onDestroy checks this field for null, because it stays null when no start command has
        // run.
        context = this;
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
        // The start message posted by resetListener below is ignored unless status is 1 when it is
        // handled.
        status = 1;
        TALTAREL_FragmentActions.setStartEnableBtn(context, true);
        TALTAREL_NotificationBuilder notificationBuilder = new TALTAREL_NotificationBuilder(context);
        notificationBuilder.build(context.getResources().getString(R.string.n_message_service_on));
        notificationBuilder.run();
        // A fresh command listener and control manager replace the previous ones on every start
        // command.
        commandListener = new TALTAREL_CommandListener(context);
        controlManager = new TALTAREL_ControlManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Kept across start commands, so a repeated start registers no second SCO receiver.
            if (bluetoothHelper == null) bluetoothHelper = new TALTAREL_BluetoothHelper(this);
            bluetoothHelper.bluetoothStart();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d("VoiceServiceSpeech", "available = " + SpeechRecognizer.isRecognitionAvailable(this));
        // The cancel and start messages are handled later on the handler's thread, so the first
        // recognizer is created after the setup in this method has finished.
        resetListener();
        // The receiver of an earlier start command is released before a new one is registered.
        if (smsReceiver != null) unregisterReceiver(smsReceiver);
        smsReceiver = new SmsSentReceiver(this);
        // Listens for the broadcast that the SMS activity uses to report a send result.
        registerReceiver(smsReceiver, new IntentFilter(TALTAREL_ActivitySms.SMS_SEND_ACTION));
        if (prefs.getBoolean("pref_key_lockscreen", true)) {
            try {
                // Re-enabling the lock taken by an earlier start command before creating a new one
                // means only one disable lock is held at a time.
                if (keyguardLock != null) keyguardLock.reenableKeyguard();
                keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock = keyguardManager.newKeyguardLock("keyguard");
                keyguardLock.disableKeyguard();
                Log.d("TALTAREL_VoiceService", "keyguard disable successful");
            } catch (Exception e) {
                // A failure is only logged; the service keeps running with the keyguard unchanged.
                Log.d("TALTAREL_VoiceService", "keyguard disable unsuccessful");
            }
        }
        Log.d("TALTAREL_VoiceService", "created");
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here, so a null intent on restart is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("TALTAREL_VoiceService", "onDestroy");
        // Cleared first, so a start message still queued when teardown begins creates no new
        // recognizer.
        status = 0;
        TALTAREL_FragmentActions.setStartEnableBtn(context, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (bluetoothHelper != null) bluetoothHelper.bluetoothStop();
        }
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (timer != null) timer.cancel();
        }
        // A partial result still waiting for its debounce is dropped, so no command runs after
        // teardown.
        recognitionListener.resultDelayTimer.cancel();
        // Stops and releases the current recognizer; a failure is only logged so that the rest of
        // teardown still runs.
        if (recognizer != null) {
            try {
                recognizer.stopListening();
                recognizer.cancel();
                recognizer.destroy();
                recognizer = null;
                Log.d("TALTAREL_VoiceService", "speech recognizer destroy done");
            } catch (Exception e) {
                Log.d("TALTAREL_VoiceService", "speech recognizer destroy failed");
            }
        }
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean("pref_key_lockscreen", true)) {
                try {
                    // Restores the keyguard that onStartCommand disabled under the same
                    // preference; any Throwable is only logged.
                    keyguardLock.reenableKeyguard();
                    Log.d("TALTAREL_VoiceService", "keyguard reenable successful");
                } catch (Throwable e) {
                    Log.e("TALTAREL_VoiceService", "keyguard reenable unsuccessful", e);
                }
            }
            TALTAREL_NotificationBuilder notificationBuilder = new TALTAREL_NotificationBuilder(context);
            notificationBuilder.build(context.getResources().getString(R.string.n_message_service_off));
            notificationBuilder.run();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    // Restores the music volume that the handler saved before listening began, and
                    // does so only when media blocking is on or a nonzero volume was saved.
                    if (prefs.getBoolean("pref_key_block_media", true) || TALTAREL_TTSService.getSavedVolume() != 0) {
                        TALTAREL_TTSService.setStreamVolume(AudioManager.STREAM_MUSIC, TALTAREL_TTSService.getSavedVolume(), 0);
                    }
                } catch (Exception e) {
                    Log.d("TALTAREL_VoiceService", "cannot set stream volume on destroy");
                }
            }
        }
        Log.d("TALTAREL_VoiceService", "destroyed");
        super.onDestroy();
    }

    /**
     * Because the handler runs messages in order, the old recognizer is always destroyed before
     * the new one is created; the countdown timer, the error path and every handled result call
     * this to restart the loop.
     */
    public void resetListener() {
        Log.d("TALTAREL_VoiceService", "resetListener");
        try {
            messenger.send(Message.obtain(null, MSG_RECOGNIZER_CANCEL));
            messenger.send(Message.obtain(null, MSG_RECOGNIZER_START_LISTENING));
        } catch (Throwable e) {
            Log.e("TALTAREL_VoiceService", "resetListener error", e);
        }
    }

    /**
     * Static nested handler that reaches the service only through the reference it is given.
     */
    private static class ServiceHandler extends Handler {
        private TALTAREL_VoiceService service;

        ServiceHandler(TALTAREL_VoiceService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_RECOGNIZER_START_LISTENING:
                        Log.d("TALTAREL_VoiceService", "isMusicActive? = " + TALTAREL_TTSService.isMusicActive(service.context));
                        if (status == 1) {
                            // A recognizer is created only when none is listening, text-to-speech
                            // is silent and the phone is not off hook; otherwise a short 300 ms
                            // countdown retries through resetListener.
                            if (!service.isListening && !TALTAREL_TTSService.isSpeaking() && !TALTAREL_StatePhoneReceiver.isOffHook) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service.context);
                                    // A zero volume is not saved, so a muted stream cannot
                                    // overwrite a level saved earlier, which onDestroy restores.
                                    if (prefs.getBoolean("pref_key_block_media", true)) {
                                        int volume = TALTAREL_TTSService.getStreamVolume(AudioManager.STREAM_MUSIC);
                                        if (volume != 0) {
                                            TALTAREL_TTSService.saveVolume(volume);
                                        }
                                    }
                                    service.recognizer = SpeechRecognizer.createSpeechRecognizer(service, service.recognitionService);
                                } else {
                                    service.recognizer = SpeechRecognizer.createSpeechRecognizer(service);
                                }
                                service.recognizer.setRecognitionListener(service.recognitionListener);
                                service.recognizer.startListening(service.recognizerIntent);
                                service.isListening = true;
                                Log.d("TALTAREL_VoiceService", "message start listening");
                                // Gives speech 5000 ms to begin; if it has not, onFinish resets
                                // the recognizer, and if it has, the same 5000 ms countdown starts
                                // again.
                                service.startCountdown(5000, 100);
                            } else {
                                service.startCountdown(300, 100);
                            }
                            // Cleared after the countdown is scheduled; its ticks run later on
                            // this thread, so they see false until onBeginningOfSpeech sets it for
                            // the new session.
                            service.speechDetected = false;
                        }
                        break;

                    case MSG_RECOGNIZER_CANCEL:
                        if (service.recognizer != null) {
                            service.recognizer.stopListening();
                            service.recognizer.cancel();
                            service.recognizer.destroy();
                        }
                        // The fields are reset even when no recognizer existed, so the next start
                        // message always creates a new one.
                        service.recognizer = null;
                        service.isListening = false;
                        Log.d("TALTAREL_VoiceService", "message canceled recognizer");
                        break;
                }
            } catch (Throwable e) {
                // Catches any Throwable so that a failing recognizer call is logged and does not
                // crash the service.
                Log.e("VoiceServicehandle msg", "cannot handle message", e);
            }
        }
    }

    /**
     * Inner class that reads and writes the service's fields, and reaches its methods, directly.
     */
    private class VoiceRecognitionListener implements RecognitionListener {
        /**
         * The three timestamps are used only in log messages about latency.
         */
        long lastPartialTime;
        long speechEndTime;
        long resultTime;
        Toast errorToast;
        /**
         * One-second debounce: each changed partial result restarts it, and when it finishes the
         * latest partial bundle is handled as if it were final.
         */
        CountDownTimer resultDelayTimer;
        /**
         * Latest partial or final bundle; cleared when the recognizer becomes ready, so each
         * session starts comparing from nothing.
         */
        private Bundle lastResults;

        private VoiceRecognitionListener() {
            resultDelayTimer = new CountDownTimer(1000, 100) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    handleResults(lastResults);
                }
            };
        }

        public void onBeginningOfSpeech() {
            Log.i("TALTAREL_VoiceService", "onBeginningOfSpeech");
            // Keeps the running countdown restarting rather than resetting while the user talks.
            speechDetected = true;
        }

        public void onBufferReceived(byte[] buffer) {
            Log.d("TALTAREL_VoiceService", "onBufferReceived");
        }

        public void onEndOfSpeech() {
            Log.i("TALTAREL_VoiceService", "onEndOfSpeech");
            speechEndTime = System.currentTimeMillis();
        }

        /**
         * Whatever the error code, the loop restarts after about 100 ms; only busy, network,
         * network timeout and server errors may also show a toast, and no-match or speech-timeout
         * errors stay silent.
         */
        public void onError(int error) {
            Log.w("TALTAREL_VoiceService", "onError " + error);
            switch (error) {
                case SpeechRecognizer.ERROR_CLIENT:
                    Log.d("TALTAREL_VoiceService", "ERROR CLIENT");
                    break;
                case SpeechRecognizer.ERROR_AUDIO:
                    Log.d("TALTAREL_VoiceService", "ERROR AUDIO");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    Log.d("TALTAREL_VoiceService", "ERROR NETWORK");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    Log.d("TALTAREL_VoiceService", "ERROR NETWORK TIMEOUT");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    Log.d("TALTAREL_VoiceService", "ERROR NO MATCH");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    Log.d("TALTAREL_VoiceService", "ERROR RECOGNIZER BUSY");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    Log.d("TALTAREL_VoiceService", "ERROR INSUFFICIENT PERMISSIONS");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    Log.d("TALTAREL_VoiceService", "ERROR SERVER");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    Log.d("TALTAREL_VoiceService", "ERROR SPEECH TIMEOUT");
                    break;
            }
            String message = null;
            if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                message = "Recognizer is busy. Recognizer cannot be used while recognition service is running.";
            } else if (error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
                message = "Connection error. Check network connection.";
            } else if (error == SpeechRecognizer.ERROR_SERVER) {
                message = "Server error. Cannot connect with server.";
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Shows the toast only when the message is set and the error-toast preference, which
            // defaults to on, is enabled.
            if (message != null && prefs.getBoolean("pref_key_toast_error", true)) {
                errorToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                errorToast.show();
            }
            // Cleared before the countdown so that onFinish resets the recognizer instead of
            // restarting the timer; with finish 100 and interval 10, resetListener runs about 100
            // ms later.
            speechDetected = false;
            startCountdown(100, 10);
        }

        public void onEvent(int eventType, Bundle params) {
            Log.d("TALTAREL_VoiceService", "onEvent");
        }

        public void onPartialResults(Bundle partialResults) {
            // Only a change restarts the debounce; for example, if "call" and then "call mom"
            // arrive 400 ms apart, handleResults runs 1000 ms after "call mom", while an unchanged
            // repeat leaves the timer running from the last change.
            if (hasResultsChanged(lastResults, partialResults)) {
                long time = System.currentTimeMillis();
                Log.i("TALTAREL_VoiceService", "Last timestamp results: " + (time - lastPartialTime));
                lastPartialTime = time;
                resultDelayTimer.cancel();
                lastResults = partialResults;
                resultDelayTimer.start();
            } else {
                Log.d("TALTAREL_VoiceService", "Results not changed.");
            }
        }

        public void onReadyForSpeech(Bundle params) {
            Log.i("TALTAREL_VoiceService", "onReadyForSpeech");
            // With lastResults null, hasResultsChanged treats the first partial bundle of a new
            // session as changed.
            lastResults = null;
        }

        public void onResults(Bundle results) {
            Log.i("TALTAREL_VoiceService", "onResults");
            // Cancels any pending debounce and handles the final bundle at once.
            resultDelayTimer.cancel();
            lastResults = results;

            handleResults(lastResults);
        }

        public void onRmsChanged(float rmsdB) {
        }

        /**
         * Compares the two hypothesis lists as collections, ignoring order: ["a","b"] against
         * ["b","a"] is unchanged, and a different size or a new string counts as changed. A null
         * new bundle or a missing list on either side returns false, while a null old bundle
         * returns true.
         */
        private boolean hasResultsChanged(Bundle oldResults, Bundle newResults) {
            if (newResults == null) return false;
            if (oldResults == null) return true;
            List<String> newR = newResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            List<String> oldR = oldResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (oldR == null || newR == null) return false;
            if (oldR.size() != newR.size()) return true;
            for (String s : newR) {
                if (!oldR.contains(s)) return true;
            }
            return false;
        }

        /**
         * Ignores a null bundle, a missing or empty list, and a list where every string is blank;
         * otherwise it asks for a decision, passes it to the control manager and restarts the
         * recognizer.
         */
        private void handleResults(Bundle results) {
            if (results == null) {
                Log.d("TALTAREL_VoiceService", "results null");
                return;
            }
            List<String> spokenWords = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (spokenWords == null || spokenWords.isEmpty()) {
                Log.d("TALTAREL_VoiceService", "Empty results");
                return;
            }
            boolean valid = false;
            for (String s : spokenWords) {
                if (StringUtils.isNotBlank(s)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                Log.d("TALTAREL_VoiceService", "Blank results");
                return;
            }
            resultTime = System.currentTimeMillis();
            Log.i("TALTAREL_VoiceService", "Result received in: " + (resultTime - speechEndTime) + "ms");
            TALTAREL_CommandListener.Decision decision = null;
            try {
                long time = System.currentTimeMillis();
                // All hypotheses are passed to makeDecision, which chooses among them.
                decision = commandListener.makeDecision(spokenWords);
                try {
                    Log.i("TALTAREL_VoiceService", "Recognized command in: " + (System.currentTimeMillis() - time) + "ms");
                } catch (Exception e) {
                    Log.w("TALTAREL_VoiceService", "Error occured while making decision", e);
                    controlManager.control(decision);
                    resetListener();
                    return;
                }
            } catch (Throwable e) {
                Log.w("TALTAREL_VoiceService", "Error occured while making decision", e);
                // When makeDecision throws, the control manager receives null and listening still
                // restarts.
                controlManager.control(null);
                resetListener();
                return;
            }
            controlManager.control(decision);
            // Also cancels a recognizer that is still running after a debounced partial result, so
            // the next command starts in a fresh session.
            resetListener();
        }
    }

    /**
     * Each tick checks whether the phone is off hook; at the finish the same countdown restarts
     * for its full length while speechDetected is true, otherwise resetListener runs. For example,
     * after startCountdown(5000, 100) with speech beginning at 3 s, the timer restarts at 5 s and
     * keeps doing so until an error or a new start message clears the flag.
     */
    private void startCountdown(long finish, long interval) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(finish, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // An off-hook phone is handled on the next tick, without waiting for the countdown
                // to finish.
                if (TALTAREL_StatePhoneReceiver.isOffHook) {
                    resumeListening();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                resumeListening();
            }

            private void resumeListening() {
                if (speechDetected) {
                    // start() on the same CountDownTimer runs it again with its original duration
                    // and interval.
                    start();
                } else {
                    resetListener();
                }
            }
        };
        timer.start();
    }

    /**
     * Shows a confirmation toast when the SMS send broadcast reports RESULT_OK; other result codes
     * produce no message.
     */
    class SmsSentReceiver extends BroadcastReceiver {
        final TALTAREL_VoiceService service;

        SmsSentReceiver(TALTAREL_VoiceService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context c, Intent in) {
            lastContext = c;
            String s = in.getAction();
            if (s.equals(TALTAREL_ActivitySms.SMS_SEND_ACTION)) {
                if (getResultCode() == Activity.RESULT_OK) {
                    Toast.makeText(c, c.getResources().getString(R.string.sms_sent_message), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
