/*
 * Robolectric tests that drive the TTS service alongside the voice service through Android
 * shadows. Each test seeds the database or preferences, starts the services, then fires a spoken
 * command, a phone-state change or an engine init callback. It then checks what the shadow
 * TextToSpeech last spoke or which activity was started. engine() always reads the most recently
 * created TextToSpeech, so it is only meaningful after the service that creates it has started.
 * Static fields on the services (mode, status) are read and set directly between steps.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogNoTTS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_TTSServiceTest extends TALTAREL_TestBase {

    /**
     * Wraps the last TextToSpeech instance created in the process, so a later service start that
     * builds a new engine makes this return the newer one.
     */
    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Sets the shadow TelephonyManager's call state and incoming number, which is how the ringing
     * and idle transitions reach the services under test.
     */
    private void ring(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
    }

    @Test
    public void readCommandSpeaksTheOpenNote() {
        // A "readNote" command with sentence "read" is stored before the services start, so the
        // voice service can match the spoken word below.
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addCommand(new TALTAREL_ObjectCommand("readNote", "read"));
        db.close();
        startTtsService();
        startVoiceService();
        // The notepad is opened in read mode (write false) with the note text that the spoken
        // command is expected to read aloud.
        Robolectric.buildActivity(TALTAREL_ActivityNotepad.class, new Intent(app, TALTAREL_ActivityNotepad.class)
                .putExtra("Title", "shopping").putExtra("Note", "milk and bread").putExtra("write", false)).setup();

        say("read");

        assertEquals("milk and bread", engine().getLastSpokenText());
    }

    @Test
    public void ringingCallAnnouncesContactNameOrNumber() {
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addContact(new TALTAREL_ObjectContact("Alice", "5550001", "alice"));
        db.close();
        startTtsService();
        startVoiceService();

        // Ringing changes mode to 5 at once, but nothing is spoken until the main looper advances
        // three seconds, so the announcement is delayed rather than immediate.
        ring(TelephonyManager.CALL_STATE_RINGING, "5550001");
        assertEquals(5, TALTAREL_VoiceService.mode);
        assertNull(engine().getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Alice", engine().getLastSpokenText());

        // Returning to idle first makes the next ringing a new call; 5559999 has no contact row,
        // so the raw number is spoken instead of a name.
        ring(TelephonyManager.CALL_STATE_IDLE, null);
        ring(TelephonyManager.CALL_STATE_RINGING, "5559999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("5559999", engine().getLastSpokenText());
    }

    @Test
    public void stoppedServiceNoLongerListensOrSpeaks() {
        TALTAREL_TTSService service = startTtsService();
        // The engine is captured before the stop so its shutdown flag and spoken text are checked
        // on that same instance afterwards.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        TALTAREL_VoiceService.status = 1;
        stopService(service);

        // After the stop, a ringing call must leave mode at 0 and a direct speakOut must not reach
        // the shut-down engine.
        ring(TelephonyManager.CALL_STATE_RINGING, "5550001");
        TALTAREL_TTSService.speakOut("hello");

        assertEquals(0, TALTAREL_VoiceService.mode);
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(shadowOf(tts).getLastSpokenText());
        assertFalse(TALTAREL_TTSService.isSpeaking());
    }

    @Test
    public void engineProblemsOpenNoTtsDialogUnlessDisabled() {
        startTtsService();
        TextToSpeech.OnInitListener init = engine().getOnInitListener();

        // The init listener is invoked by hand: ERROR opens the no-TTS dialog with action 1, and
        // SUCCESS while the default locale is unavailable opens it with action 2.
        init.onInit(TextToSpeech.ERROR);
        Intent dialog = nextStartedActivity();
        assertEquals(TALTAREL_DialogNoTTS.class.getName(), dialog.getComponent().getClassName());
        assertEquals(1, dialog.getIntExtra("action", -1));

        init.onInit(TextToSpeech.SUCCESS);
        assertEquals(2, nextStartedActivity().getIntExtra("action", -1));

        // Once the default locale is registered as available, SUCCESS opens no dialog.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        init.onInit(TextToSpeech.SUCCESS);
        assertNull(nextStartedActivity());

        // With the disable preference set, even an ERROR init opens nothing and speakOut produces
        // no speech.
        setPref("pref_key_tts_disabled", true);
        init.onInit(TextToSpeech.ERROR);
        TALTAREL_TTSService.speakOut("hello");
        assertNull(nextStartedActivity());
        assertNull(engine().getLastSpokenText());
    }
}
