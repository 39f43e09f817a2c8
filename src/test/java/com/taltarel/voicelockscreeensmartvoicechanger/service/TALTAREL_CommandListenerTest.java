/*
 * Robolectric tests of TALTAREL_CommandListener.makeDecision, which turns a list of recognition
 * results into a Decision using the commands and contacts stored in the database. The tests set
 * TALTAREL_VoiceService.mode and the confirm preference directly before deciding, because both
 * change which stored commands are accepted. A result matches only on whole words, regardless of
 * case, and any result in the list can match. When several stored sentences match, the longest one
 * wins.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_CommandListener.Decision;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_CommandListener.Decision.DecisionType;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import android.util.Pair;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TALTAREL_CommandListenerTest extends TALTAREL_TestBase {

    private Decision decide(String... results) {
        // A fresh listener on each call, so it sees the commands, mode and preferences as they
        // stand at that moment.
        return new TALTAREL_CommandListener(app).makeDecision(Arrays.asList(results));
    }

    @Test
    public void commandsAndContactsMatchWholeWordsOnly() {
        addCommands("phone", "call");
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addContact(new TALTAREL_ObjectContact("Anna", "123", "anna"));
        db.close();

        // "recall" contains "call" only inside a word, and "annabel" contains "anna" only as a
        // prefix, so neither matches.
        assertEquals(DecisionType.NONE, decide("recall anna").getType());
        assertEquals(DecisionType.NONE, decide("call annabel").getType());
        // The first result fails and the second matches despite its capitals, so results after the
        // first are tried.
        Decision call = decide("recall anna", "Call Anna");
        assertEquals(DecisionType.CONTACT_COMMAND, call.getType());
        // For a contact command, getObject is a Pair whose second element is the matched contact.
        assertEquals("123", ((TALTAREL_ObjectContact) ((Pair<?, ?>) call.getObject()).second).getNumber());
    }

    @Test
    public void longestSentenceWins() {
        addCommands("deleteNote", "delete", "deleteAllNote", "delete text");
        TALTAREL_VoiceService.mode = 1;
        // "delete text" contains both "delete" and "delete text"; the longer sentence wins, giving
        // deleteAllNote.
        assertEquals("deleteAllNote", decide("delete text").getKey());
        assertEquals("deleteNote", decide("delete").getKey());
    }

    @Test
    public void modesDecideWhatIsAccepted() {
        addCommands("replySMS", "reply", "answerCall", "answer call");
        assertEquals(DecisionType.NONE, decide("hello there").getType());
        // In mode 0, the reply and answer-call sentences both give no key.
        assertNull(decide("reply").getKey());
        assertNull(decide("answer call").getKey());

        TALTAREL_VoiceService.mode = 1;
        Decision text = decide("hello there");
        // In mode 1, speech that matches no command becomes TEXT carrying the spoken string
        // unchanged.
        assertEquals(DecisionType.TEXT, text.getType());
        assertEquals("hello there", text.getObject());

        TALTAREL_VoiceService.mode = 2;
        // Mode 2 accepts reply but not answer call, and mode 5 below accepts the reverse.
        assertEquals("replySMS", decide("reply").getKey());
        assertNull(decide("answer call").getKey());

        TALTAREL_VoiceService.mode = 5;
        assertEquals("answerCall", decide("answer call").getKey());
        assertNull(decide("reply").getKey());
    }

    @Test
    public void confirmNeedsTheConfirmPreference() {
        addCommands("confirmCommand", "confirm");
        // Without the pref_key_cancel_or_confirm preference, the confirm sentence is not accepted.
        assertNull(decide("confirm").getKey());
        setPref("pref_key_cancel_or_confirm", true);
        assertEquals("confirmCommand", decide("confirm").getKey());
    }
}
