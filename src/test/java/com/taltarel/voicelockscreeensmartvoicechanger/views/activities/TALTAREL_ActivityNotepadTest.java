/*
 * Drives the notepad and SMS-writing screens through the broadcasts the voice service would send
 * them. Text is dictated with addText and edited with deleteSince and delete. It is saved to and
 * deleted from external storage, and in the SMS screen it is sent to the number from the intent.
 * send builds and delivers one such broadcast and idles, and text reads the current contents of an
 * EditText.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_ActivityNotepadTest extends TALTAREL_TestBase {

    /**
     * A String value goes in as a String extra. Any other value is ignored and the extra is set to
     * true, which is how the flag-style commands are sent.
     */
    private void send(String action, String extra, Object value) {
        Intent intent = new Intent(action);
        if (value instanceof String) {
            intent.putExtra(extra, (String) value);
        } else {
            intent.putExtra(extra, true);
        }
        app.sendBroadcast(intent);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dictatedNoteIsEditedSavedAndDeleted() throws Exception {
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        // The "dot" sentence for replaceDot turns that spoken word into a full stop.
        db.addCommand(new TALTAREL_ObjectCommand("replaceDot", "dot"));
        db.close();
        Intent intent = new Intent(app, TALTAREL_ActivityNotepad.class).putExtra("Title", "shopping").putExtra("write", true);
        TALTAREL_ActivityNotepad notepad = Robolectric.buildActivity(TALTAREL_ActivityNotepad.class, intent).setup().get();

        send("notepad", "addText", "buy milk dot");
        send("notepad", "addText", "then bread");
        // Dictated pieces are joined with a space and "dot" becomes a full stop. The first letter
        // and the one after the full stop are capitalised.
        assertEquals("Buy milk. Then bread", text(notepad, R.id.noteText));
        // deleteSince needs a second "word" extra, which send cannot add, so this broadcast is
        // built by hand. It removes the text from "then" onward.
        Intent deleteSince = new Intent("notepad").putExtra("deleteSince", true).putExtra("word", "then");
        app.sendBroadcast(deleteSince);
        idle();
        send("notepad", "addText", "apples");
        assertEquals("Buy milk. Apples", text(notepad, R.id.noteText));
        // delete removes the last dictated piece, here "Apples", before "eggs" is added.
        send("notepad", "delete", true);
        send("notepad", "addText", "eggs");
        assertEquals("Buy milk. Eggs", text(notepad, R.id.noteText));

        send("notepad", "saveNote", true);
        // The note is written as UTF-8 text under SmartVoiceAssistant/notes on external storage,
        // named after the Title extra.
        File note = new File(Environment.getExternalStorageDirectory(), "SmartVoiceAssistant/notes/shopping.txt");
        assertEquals("Buy milk. Eggs", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        send("notepad", "fileDeleteNote", true);
        assertFalse(note.exists());
        // Deleting the file also finishes the screen.
        assertTrue(notepad.isFinishing());
    }

    @Test
    public void noteThatCannotBeSavedStaysOpen() {
        // A title with a slash cannot be saved. No screen is launched, a failure toast shows, and
        // the text stays.
        Intent intent = new Intent(app, TALTAREL_ActivityNotepad.class).putExtra("Title", "todo 12/15").putExtra("write", true);
        TALTAREL_ActivityNotepad notepad = Robolectric.buildActivity(TALTAREL_ActivityNotepad.class, intent).setup().get();
        send("notepad", "addText", "call mum");
        send("notepad", "saveNote", true);
        assertNull(nextStartedActivity());
        assertEquals(app.getString(R.string.note_save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Call mum", text(notepad, R.id.noteText));
    }

    @Test
    public void modeCommandsKeepAtMostOneScrollTimer() {
        Intent write = new Intent(app, TALTAREL_ActivityNotepad.class).putExtra("Title", "list").putExtra("write", true);
        // A first notepad gets a mode command and is destroyed before the second opens. A timer
        // left by it would still move the view after the second pauses.
        ActivityController<TALTAREL_ActivityNotepad> writing = Robolectric.buildActivity(TALTAREL_ActivityNotepad.class, write).setup();
        send("notepad", "writeAccess", true);
        writing.pause().stop().destroy();

        StringBuilder note = new StringBuilder();
        // Two hundred lines make the text taller than the scroll view, so scrolling can be seen.
        for (int i = 0; i < 200; i++) {
            note.append("line ").append(i).append('\n');
        }
        Intent read = new Intent(app, TALTAREL_ActivityNotepad.class).putExtra("Title", "list").putExtra("Note", note.toString());
        ActivityController<TALTAREL_ActivityNotepad> notepad = Robolectric.buildActivity(TALTAREL_ActivityNotepad.class, read).setup();
        send("notepad", "readAccess", true);
        ScrollView scroll = notepad.get().findViewById(R.id.scrollView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(scroll.getScrollY() > 0);
        // After pause, the position must stay put for another 500 ms, which shows no scroll timer
        // is left running.
        notepad.pause();
        int stoppedAt = scroll.getScrollY();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(stoppedAt, scroll.getScrollY());
    }

    @Test
    public void smsScreenSendsTheDictatedTextToItsNumber() {
        stubSmsService();
        Intent intent = new Intent(app, TALTAREL_ActivitySms.class).putExtra("Contact", "Anna").putExtra("Number", "555-1");
        Robolectric.buildActivity(TALTAREL_ActivitySms.class, intent).setup();
        send("SMS", "addText", "see you soon");
        send("SMS", "sendSMS", true);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("555-1", sms.getDestinationAddress());
        // The text goes out capitalised, as a single part of a multipart send to the number from
        // the intent.
        assertEquals(Arrays.asList("See you soon"), sms.getParts());
    }
}
