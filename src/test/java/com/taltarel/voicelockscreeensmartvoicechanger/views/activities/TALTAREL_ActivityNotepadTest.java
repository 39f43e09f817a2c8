package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_ActivityNotepadTest extends TALTAREL_TestBase {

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
        db.addCommand(new TALTAREL_ObjectCommand("replaceDot", "dot"));
        db.close();
        Intent intent = new Intent(app, TALTAREL_ActivityNotepad.class).putExtra("Title", "shopping").putExtra("write", true);
        TALTAREL_ActivityNotepad notepad = Robolectric.buildActivity(TALTAREL_ActivityNotepad.class, intent).setup().get();

        send("notepad", "addText", "buy milk dot");
        send("notepad", "addText", "then bread");
        assertEquals("Buy milk. Then bread", text(notepad, R.id.noteText));
        Intent deleteSince = new Intent("notepad").putExtra("deleteSince", true).putExtra("word", "then");
        app.sendBroadcast(deleteSince);
        idle();
        send("notepad", "addText", "apples");
        assertEquals("Buy milk. Apples", text(notepad, R.id.noteText));
        send("notepad", "delete", true);
        send("notepad", "addText", "eggs");
        assertEquals("Buy milk. Eggs", text(notepad, R.id.noteText));

        send("notepad", "saveNote", true);
        File note = new File(Environment.getExternalStorageDirectory(), "SmartVoiceAssistant/notes/shopping.txt");
        assertEquals("Buy milk. Eggs", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        send("notepad", "fileDeleteNote", true);
        assertFalse(note.exists());
        assertTrue(notepad.isFinishing());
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
        assertEquals(Arrays.asList("See you soon"), sms.getParts());
    }
}
