/*
 * Owns the app's single TextToSpeech engine and its AudioManager, and while it runs it passes
 * call-state changes to TALTAREL_StatePhoneReceiver. onCreate publishes the instance and starts
 * the engine, which reports readiness later through onInit; onDestroy unpublishes the instance and
 * releases both the listener and the engine. Every static helper checks the published instance, so
 * other classes can speak or change volume without holding a reference, and they get nothing, or
 * 0, when the service has not been started.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.receivers.TALTAREL_StatePhoneReceiver;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogNoTTS;

import java.util.Locale;

/**
 * Started service holding the app's one TextToSpeech engine. The static members reach the running
 * instance and do nothing while it is not running.
 */
public class TALTAREL_TTSService extends Service implements TextToSpeech.OnInitListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static TALTAREL_TTSService instance = null;
    /**
     * Music volume saved by the voice service before it listens, restored when it stops.
     */
    private static int savedVolume = 0;

    /**
     * Created in onCreate with this service as its init listener.
     */
    private TextToSpeech tts;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TALTAREL_TTSService", "onCreate");
        instance = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The constructor returns before the engine is ready; onInit reports the outcome later.
        tts = new TextToSpeech(this, this);
        // Nothing else registers the phone-state listener, so calls reach it only while this
        // service runs.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new TALTAREL_StatePhoneReceiver(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("TALTAREL_TTSService", "onStartCommand");
        // START_STICKY has the system recreate the service after killing it, running onCreate
        // again with a fresh engine and listener.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("TALTAREL_TTSService", "onDestroy");
        // Cleared first, so static calls made during shutdown no longer reach the engine being
        // released.
        instance = null;
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (tts != null) {
            // stop drops queued speech, then shutdown frees the engine; this instance cannot speak
            // afterwards.
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Opens the no-TTS dialog on an engine error (action 1) or an unsupported language (action 2).
     */
    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Log.d("TALTAREL_TTSService", "engine init failed " + status);
            showNoTtsDialog(1);
            return;
        }
        // Any other result, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, passes without a
        // dialog.
        int result = tts.setLanguage(Locale.getDefault());
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.d("TALTAREL_TTSService", "language not supported " + result);
            showNoTtsDialog(2);
        }
    }

    /**
     * The dialog is not opened once the user has disabled text to speech.
     */
    private void showNoTtsDialog(int action) {
        if (isTtsDisabled(this)) {
            return;
        }
        Intent i = new Intent(this, TALTAREL_DialogNoTTS.class);
        i.putExtra("action", action);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private static boolean isTtsDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_tts_disabled", false);
    }

    /**
     * Speaks the text, replacing anything queued, unless text to speech is disabled.
     */
    @SuppressWarnings("deprecation")
    public static void speakOut(String text) {
        // The preference is read on every call, so turning speech off takes effect at once.
        if (instance == null || isTtsDisabled(instance)) {
            return;
        }
        instance.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        Log.d("TALTAREL_TTSService", "speakOut");
    }

    /**
     * Announces a caller: the contact's name when the number is in the app's contacts, else the
     * number.
     */
    public static void incomeSpeakOut(String number) {
        if (instance == null) {
            return;
        }
        // A new database handle for each call, closed before speaking; the lookup uses the number
        // string exactly as received.
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(instance);
        TALTAREL_ObjectContact contact = dbHandler.getContactNo(number);
        dbHandler.close();
        speakOut(contact != null ? contact.getName() : number);
    }

    public static boolean isSpeaking() {
        // False both while idle and while the service is not running.
        return instance != null && instance.tts.isSpeaking();
    }

    /**
     * Uses the given context's AudioManager, so it works whether or not the service runs.
     */
    public static boolean isMusicActive(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isMusicActive();
    }

    public static int getStreamVolume(int streamType) {
        if (instance == null) {
            // 0 while not running is also what a muted stream returns, so callers cannot tell the
            // two apart.
            return 0;
        }
        return instance.audioManager.getStreamVolume(streamType);
    }

    public static void setStreamVolume(int streamType, int index, int flags) {
        if (instance == null) {
            // Ignored without notice while the service is not running.
            return;
        }
        instance.audioManager.setStreamVolume(streamType, index, flags);
    }

    public static void saveVolume(int volume) {
        // Static, so the value lasts for the process rather than for one service instance; it is 0
        // until first saved.
        savedVolume = volume;
    }

    public static int getSavedVolume() {
        return savedVolume;
    }
}
