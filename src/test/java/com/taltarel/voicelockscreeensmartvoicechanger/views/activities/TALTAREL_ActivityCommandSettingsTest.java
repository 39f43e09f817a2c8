/*
 * Exercises the screen that edits the sentences of one command key. It is opened for result from a
 * category row on the main screen, accepts trimmed lower-case sentences and rejects empty,
 * duplicate and already-used ones. A long press deletes a sentence, and saving returns the list as
 * "sentenceList". open seeds the database and launches the screen, add types and submits a
 * sentence, and returned presses save and reads the result.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_ActivityCommandSettingsTest extends TALTAREL_TestBase {

    /**
     * Always stores "write to" under writeSMS so it counts as a sentence used by another command.
     * Then stores each given sentence under "phone" in order. The screen edits the "phone" key as
     * a COMMAND.
     */
    private TALTAREL_ActivityCommandSettings open(String... stored) {
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addCommand(new TALTAREL_ObjectCommand("writeSMS", "write to"));
        for (String sentence : stored) {
            db.addCommand(new TALTAREL_ObjectCommand("phone", sentence));
        }
        db.close();
        Intent intent = new Intent(app, TALTAREL_ActivityCommandSettings.class).putExtra("key", "phone")
                .putExtra("type", TALTAREL_ActivityCommandSettings.Type.COMMAND);
        return Robolectric.buildActivity(TALTAREL_ActivityCommandSettings.class, intent).setup().get();
    }

    private static void add(Activity screen, String sentence) {
        ((EditText) screen.findViewById(R.id.command_settings_input)).setText(sentence);
        screen.findViewById(R.id.command_settings_add).performClick();
    }

    /**
     * Saving must end with RESULT_OK, and the list comes from the "sentenceList" extra of the
     * result intent.
     */
    private static List<String> returned(Activity screen) {
        screen.findViewById(R.id.command_settings_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringArrayListExtra("sentenceList");
    }

    @Test
    public void callRowOpensTheScreenAndTheReturnedSentenceIsShownAndStored() {
        // Having this package installed keeps the main screen from showing its missing-search
        // warning.
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.googlequicksearchbox";
        shadowOf(app.getPackageManager()).installPackage(google);
        TALTAREL_ActivityMain main = Robolectric.setupActivity(TALTAREL_ActivityMain.class);
        main.findViewById(R.id.phone).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.fragment_recycle_view_list_recycle_view);
        list.getChildAt(0).performClick();

        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TALTAREL_ActivityCommandSettings.class.getName(), request.getComponent().getClassName());
        assertEquals("phone", request.getStringExtra("key"));
        assertEquals(TALTAREL_ActivityCommandSettings.Type.COMMAND, request.getSerializableExtra("type"));

        TALTAREL_ActivityCommandSettings screen = Robolectric.buildActivity(TALTAREL_ActivityCommandSettings.class, request).setup().get();
        // The padded, mixed-case input comes back as "ring up", so input is trimmed and
        // lower-cased before it is kept.
        add(screen, "  Ring Up ");
        List<String> sentences = returned(screen);
        assertTrue(sentences.contains("ring up"));
        // Feeding the result back to the main screen saves it. The database then holds exactly the
        // returned sentences in the same order, and the first row ends with the new sentence.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();

        List<String> stored = new ArrayList<>();
        for (TALTAREL_ObjectCommand command : new TALTAREL_DbHandler(app).getCommands("phone")) {
            stored.add(command.getSentence());
        }
        assertEquals(sentences, stored);
        TextView row = list.getChildAt(0).findViewById(R.id.row_keyword_keyword);
        assertTrue(row.getText().toString().endsWith("ring up"));
    }

    @Test
    public void emptyDuplicateAndInUseSentencesAreRefused() {
        TALTAREL_ActivityCommandSettings screen = open("call");
        // Each refused input shows its own toast. Blank input is empty, "Call" matches the stored
        // "call" regardless of case, and "Write To" matches the writeSMS sentence.
        add(screen, "  ");
        assertEquals(app.getString(R.string.command_settings_toast_empty), ShadowToast.getTextOfLatestToast());
        add(screen, "Call");
        assertEquals(app.getString(R.string.command_settings_toast_duplicate), ShadowToast.getTextOfLatestToast());
        add(screen, "Write To");
        assertEquals(app.getString(R.string.command_settings_toast_in_use), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("call"), returned(screen));
    }

    @Test
    public void longPressRemovesASentence() {
        TALTAREL_ActivityCommandSettings screen = open("call", "dial");
        RecyclerView list = screen.findViewById(R.id.command_settings_list);
        // Rows follow insertion order, so row 0 is "call". Confirming the dialog removes it and
        // leaves "dial".
        list.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList("dial"), returned(screen));
    }
}
