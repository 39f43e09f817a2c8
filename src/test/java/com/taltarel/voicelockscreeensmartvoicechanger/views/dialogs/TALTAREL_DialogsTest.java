/*
 * Tests two small dialog activities. One is the cancel/confirm dialog, whose title and button text
 * follow the pref_key_cancel_or_confirm preference. The other is shown when speech output is
 * unavailable, and its texts depend on the integer "action" extra.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs;

import android.content.Intent;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_ControlManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_DialogsTest extends TALTAREL_TestBase {

    private static String text(android.app.Activity dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cancelButtonStopsTheTimerOrConfirmsInConfirmMode() {
        // A started five-second timer goes into the static dialogTimer so the cancel button has
        // something to cancel. Its shadow then reports whether cancel() was called.
        TALTAREL_ControlManager.dialogTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long left) { }
            public void onFinish() { }
        }.start();
        TALTAREL_DialogCancelAndConfirm dialog = Robolectric.setupActivity(TALTAREL_DialogCancelAndConfirm.class);
        assertEquals(app.getString(R.string.dialog_cancel_title), text(dialog, R.id.title));
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(shadowOf(TALTAREL_ControlManager.dialogTimer).isCancelled());
        assertTrue(dialog.isFinishing());

        // In confirm mode the same button shows the confirm text, sets the static confirmCommand
        // flag and leaves the dialog open.
        setPref("pref_key_cancel_or_confirm", true);
        dialog = Robolectric.setupActivity(TALTAREL_DialogCancelAndConfirm.class);
        assertEquals(app.getString(R.string.dialog_confirm_title), text(dialog, R.id.title));
        assertEquals(app.getString(R.string.dialog_confirm), text(dialog, R.id.cancel));
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(TALTAREL_ControlManager.confirmCommand);
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void noTtsDialogNamesItsActionAndCanDisableSpeech() {
        // Action 1 labels the action button for installing an engine.
        Intent notInstalled = new Intent(app, TALTAREL_DialogNoTTS.class).putExtra("action", 1);
        TALTAREL_DialogNoTTS dialog = Robolectric.buildActivity(TALTAREL_DialogNoTTS.class, notInstalled).setup().get();
        assertEquals(app.getString(R.string.tts_action_install), text(dialog, R.id.tts_action_btn));

        // Action 2 instead shows the unsupported-language message.
        Intent noLanguage = new Intent(app, TALTAREL_DialogNoTTS.class).putExtra("action", 2);
        dialog = Robolectric.buildActivity(TALTAREL_DialogNoTTS.class, noLanguage).setup().get();
        assertEquals(app.getString(R.string.toast_tts_lang_not_supported), text(dialog, R.id.message));
        // The disable button stores pref_key_tts_disabled as true and closes the dialog.
        dialog.findViewById(R.id.tts_disable_btn).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_tts_disabled", false));
        assertTrue(dialog.isFinishing());
    }
}
