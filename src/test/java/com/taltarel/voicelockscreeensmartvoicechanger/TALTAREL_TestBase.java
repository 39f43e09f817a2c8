/*
 * Base class for the Robolectric tests. Before each test it clears the static flags that service,
 * receiver and view classes share, and it makes AsyncTask work run on the calling thread. Its
 * helpers start the TTS and voice services through ServiceController and record them so they are
 * destroyed after the test. Tests usually call addCommands and setPref first, then the start
 * helpers, then say, and finally read launched intents with nextStartedActivity.
 */
package com.taltarel.voicelockscreeensmartvoicechanger;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_ControlManager;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_TTSService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.bluetooth.TALTAREL_BluetoothHelper;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.receivers.TALTAREL_StatePhoneReceiver;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogCancelAndConfirm;

import com.android.internal.telephony.ISms;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the Robolectric tests: resets the app's static state, runs AsyncTasks in
 * place, and starts the services and hands recognised speech to the voice service as the phone
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TALTAREL_TestBase {

    /**
     * Set afresh before each test; every helper uses it as the Context.
     */
    protected Application app;
    /**
     * Services started by the helpers. Each is destroyed after the test unless stopService removed
     * it earlier.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void resetAppState() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs inline instead of on a background executor, so the tests only have
        // to idle the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static fields keep their values between tests, so a mode or flag left by one test would
        // change how the next one decides.
        TALTAREL_VoiceService.status = 0;
        TALTAREL_VoiceService.mode = 0;
        TALTAREL_ActivityNotepad.write = false;
        TALTAREL_DialogCancelAndConfirm.dialog = false;
        TALTAREL_ControlManager.confirmCommand = false;
        TALTAREL_ControlManager.dialogTimer = null;
        TALTAREL_BluetoothHelper.btConnected = false;
        TALTAREL_StatePhoneReceiver.reset = false;
        TALTAREL_StatePhoneReceiver.timerStart = false;
        TALTAREL_StatePhoneReceiver.onlyRingService = false;
        TALTAREL_StatePhoneReceiver.isOffHook = false;
        TALTAREL_StatePhoneReceiver.callFromApp = false;
        TALTAREL_StatePhoneReceiver.callFromOffHook = false;
    }

    @After
    public void destroyServices() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving the clock, so delayed
        // posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void setPref(String key, boolean value) {
        // commit() writes synchronously, so code started right after the call sees the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    protected String getPref(String key) {
        // Returns null when the key is absent. Throws ClassCastException if the key holds a
        // boolean, such as one stored by setPref.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    /**
     * Stores commands given as key, sentence, key, sentence, ...
     */
    protected void addCommands(String... keysAndSentences) {
        // Reads pairs at i and i + 1, so an odd argument count fails on the last key. For example,
        // ("home", "go home", "off") stores home and then throws ArrayIndexOutOfBoundsException.
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        for (int i = 0; i < keysAndSentences.length; i += 2) {
            db.addCommand(new TALTAREL_ObjectCommand(keysAndSentences[i], keysAndSentences[i + 1]));
        }
        db.close();
    }

    /** SmsManager.divideMessage asks the SMS service for its subscription; Robolectric has none. */
    public static class SmsService {
        /**
         * createDelegatingProxy forwards each ISms call to a method with the same signature on
         * this object, so asBinder is answered here with a fresh Binder.
         */
        public IBinder asBinder() {
            return new Binder();
        }
    }

    protected static void stubSmsService() {
        // Registered under the name isms so the SMS manager's service lookup finds it. Call this
        // before any code that divides or sends an SMS.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
    }

    protected TALTAREL_TTSService startTtsService() {
        // create() followed by a single startCommand with flags 0 and start id 1.
        ServiceController<TALTAREL_TTSService> controller = Robolectric.buildService(TALTAREL_TTSService.class).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /**
     * Starts the voice service as TALTAREL_ServiceReceiver does and lets its recognizer start.
     */
    protected TALTAREL_VoiceService startVoiceService() {
        // Without this idle, say() would find no recognizer through getLatestSpeechRecognizer.
        ServiceController<TALTAREL_VoiceService> controller = Robolectric.buildService(TALTAREL_VoiceService.class).create().startCommand(0, 1);
        services.add(controller);
        idle();
        return controller.get();
    }

    protected void stopService(Object service) {
        // Iterates over a copy because matching controllers are removed inside the loop. A
        // controller matches by identity with the object a start helper returned.
        for (ServiceController<?> controller : new ArrayList<>(services)) {
            if (controller.get() == service) {
                controller.destroy();
                services.remove(controller);
            }
        }
    }

    /**
     * Hands recognised speech to the listening voice service and runs what follows on the main
     * looper.
     */
    protected static void say(String... results) {
        Bundle bundle = new Bundle();
        // Results keep their given order, and the listener can match any of them, not only the
        // first.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(results)));
        // Only the newest recognizer receives results; one created earlier gets nothing.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
        idle();
    }

    protected Intent nextStartedActivity() {
        // Pops the oldest launched intent not yet read, or returns null once all have been read.
        return shadowOf(app).getNextStartedActivity();
    }
}
