/*
 * Turns a list of speech recognition results into one Decision naming the stored voice command
 * that was spoken, if any, and what it targets. The constructor loads commands, contacts and
 * applications from the database handler once. makeDecision then walks up to five recognized
 * sentences and, for each one, every command in stored order, using matchCommand for whole-word
 * phrase matching and findTarget to pick a contact or application for keys that need one. A
 * command is accepted only when its key is allowed in the current TALTAREL_VoiceService mode and,
 * for some keys, by the notepad write flag or a preference. The first accepted command wins;
 * otherwise edit mode returns the top sentence as dictated text, and every other mode returns
 * NONE.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;

import java.util.List;

public class TALTAREL_CommandListener {

    /**
     * Commands are tried in the order the handler returns them, so this order decides which phrase
     * wins when several appear in one sentence.
     */
    private List<TALTAREL_ObjectCommand> commands;
    private List<TALTAREL_ObjectContact> contacts;
    private List<TALTAREL_ObjectApplication> applications;
    private Context context;

    public TALTAREL_CommandListener(Context context) {
        super();

        this.context = context;

        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(context);

        // The three lists are read once here and the handler is closed before any matching runs,
        // so makeDecision works only from these fields.
        this.commands = dbHandler.getAllCommandsByLength();
        this.contacts = dbHandler.getAllContactsByLength();
        this.applications = dbHandler.getAllAppsByLength();

        dbHandler.close();
    }

    /**
     * Expects recordSentence already lowercased and padded with spaces; the stored sentence is
     * compared as is, so it matches only when it is stored in lowercase. Returns the same command
     * on a match, null otherwise.
     */
    private TALTAREL_ObjectCommand matchCommand(TALTAREL_ObjectCommand command, String recordSentence) {

        if (recordSentence.contains(" " + command.getSentence() + " ")) {
            return command;
        }

        return null;
    }

    /**
     * Only the "phone" and "writeSMS" keys search contacts and only "app" searches applications;
     * each returns the first entry in list order whose phrase occurs as whole words, and every
     * other key yields null.
     */
    private Object findTarget(TALTAREL_ObjectCommand command, String recordSentence) {

        if (command.getKey().equals("phone") || command.getKey().equals("writeSMS")) {
            for (TALTAREL_ObjectContact contc : contacts) {

                if (recordSentence.contains(" " + contc.getSentence() + " ")) {
                    return contc;
                }
            }
        } else if (command.getKey().equals("app")) {
            for (TALTAREL_ObjectApplication apk : applications) {
                if (recordSentence.contains(" " + apk.getSentence() + " ")) {
                    return apk;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first accepted command found, scanning sentences in recognition order, so a
     * command in the second result beats any command found only in later ones.
     */
    public Decision makeDecision(List<String> list) {

        /*
            Goes through at most the first 5 elements of the recognized speech list and
            compares each of them with the commands stored in the database.
        */

        for (int y = 0; y < 5 && y < list.size(); y++) {

            /*
                Retrieves the value as a String at the index position.
            */

            String recordSentence = list.get(y);

            // Logged before matching so every sentence that is examined shows in the log.
            Log.d("TALTAREL_CommandListener", "recordSentence: " + recordSentence);

            // A matched command whose key is not allowed in the current mode falls through every
            // branch, and the loop moves on to the next command instead of returning.
            for (TALTAREL_ObjectCommand command : commands) {

                /*
                    The lowercased sentence is padded with spaces so that commands, contacts
                    and applications only match as whole words.
                */

                String paddedSentence = " " + recordSentence.toLowerCase() + " ";

                // For example, command "home" matches "go home now" because " go home now "
                // contains " home ", but it does not match "homepage".
                TALTAREL_ObjectCommand resultCommand = matchCommand(command, paddedSentence);

                // The target is looked up for every command, matched or not, but it is used only
                // by the APP_COMMAND and CONTACT_COMMAND branches.
                Object target = findTarget(command, paddedSentence);

                if (resultCommand != null) {

                    // findTarget only gives an application for the "app" key and a contact for
                    // "phone" or "writeSMS", so these two branches can only fire for those keys.
                    if (target != null && TALTAREL_VoiceService.isNormalMode() && target instanceof TALTAREL_ObjectApplication) {

                        return new Decision(Decision.DecisionType.APP_COMMAND, command, (TALTAREL_ObjectApplication) target);

                    } else if (target != null && TALTAREL_VoiceService.isNormalMode() && target instanceof TALTAREL_ObjectContact) {

                        return new Decision(Decision.DecisionType.CONTACT_COMMAND, command, (TALTAREL_ObjectContact) target);

                    } else if (command.getKey().equals("replySMS") && TALTAREL_VoiceService.mode == 2) {

                        // replySMS is accepted only in mode 2, not through the normal-mode check
                        // used by most keys.
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("navigation") && TALTAREL_VoiceService.isNormalMode()) {

                        // The target text is the lowercased sentence with every occurrence of the
                        // command phrase removed and then trimmed: "navigation to paris" with
                        // phrase "navigation to" becomes "paris".
                        return new Decision(Decision.DecisionType.TARGET_COMMAND, command, recordSentence.toLowerCase().replace(command.getSentence().toLowerCase(), "").trim());

                    } else if (command.getKey().equals("search") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.TARGET_COMMAND, command, recordSentence.toLowerCase().replace(command.getSentence().toLowerCase(), "").trim());

                    } else if (command.getKey().equals("newNote") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.TARGET_COMMAND, command, recordSentence.toLowerCase().replace(command.getSentence().toLowerCase(), "").trim());

                    } else if (command.getKey().equals("openNote") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.TARGET_COMMAND, command, recordSentence.toLowerCase().replace(command.getSentence().toLowerCase(), "").trim());

                    } else if (command.getKey().equals("home") && TALTAREL_VoiceService.isGlobalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("wakeUp") && TALTAREL_VoiceService.isGlobalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("confirmCommand") && TALTAREL_VoiceService.isGlobalMode() && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_cancel_or_confirm", false)) {

                        // The preference defaults to false, so confirmCommand is ignored until the
                        // user enables it.
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("off") && TALTAREL_VoiceService.isGlobalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("sendSMS") && TALTAREL_VoiceService.mode == 1) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("deleteAllNote") && TALTAREL_VoiceService.isEditMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("deleteNote") && TALTAREL_VoiceService.isEditMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("deleteSinceNote") && TALTAREL_VoiceService.isEditMode()) {

                        // Like navigation, the text after removing the phrase is passed on as the
                        // target, but this key is accepted only in edit mode.
                        return new Decision(Decision.DecisionType.TARGET_COMMAND, command, recordSentence.toLowerCase().replace(command.getSentence().toLowerCase(), "").trim());

                    } else if (command.getKey().equals("copyClipboardNote") && TALTAREL_VoiceService.isReadableMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("pasteClipboardNote") && TALTAREL_VoiceService.isEditMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("saveNote") && TALTAREL_VoiceService.mode == 4 && TALTAREL_ActivityNotepad.write) {

                        // saveNote, fileDeleteNote and readAccess require the notepad write flag
                        // to be set, while writeAccess requires it to be clear, so only one group
                        // is accepted at a time.
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("fileDeleteNote") && TALTAREL_VoiceService.mode == 4 && TALTAREL_ActivityNotepad.write) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("readNote") && TALTAREL_VoiceService.mode != 3 && TALTAREL_VoiceService.mode != 5) {

                        // readNote is accepted in every mode except 3 and 5.
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("writeAccess") && TALTAREL_VoiceService.mode == 4 && !TALTAREL_ActivityNotepad.write) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("readAccess") && TALTAREL_VoiceService.mode == 4 && TALTAREL_ActivityNotepad.write) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("showNotes") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("showCommands") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("answerCall") && TALTAREL_VoiceService.mode == 5) {

                        // Both call keys are accepted only in mode 5.
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("rejectCall") && TALTAREL_VoiceService.mode == 5) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);

                    } else if (command.getKey().equals("wifiOn") && TALTAREL_VoiceService.isNormalMode()) {

                        // The connectivity and battery keys all need normal mode and carry no
                        // target.
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if (command.getKey().equals("wifiOff") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if (command.getKey().equals("mobileOn") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if (command.getKey().equals("mobileOff") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if (command.getKey().equals("bluetoothOn") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if (command.getKey().equals("bluetoothOff") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if (command.getKey().equals("readBattery") && TALTAREL_VoiceService.isNormalMode()) {

                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if ("".equals("pro") && command.getKey().equals("social_note") && TALTAREL_VoiceService.isNormalMode()) {
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if ("".equals("pro") && command.getKey().equals("social_facebook_post") && TALTAREL_VoiceService.mode == 7) {
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    } else if ("".equals("pro") && command.getKey().equals("social_twitter_post") && TALTAREL_VoiceService.mode == 7) {
                        return new Decision(Decision.DecisionType.SIMPLE_COMMAND, command);
                    }


                }
            }
        }


        // Reached only when no sentence produced an accepted command, including when the list is
        // empty.
        if (TALTAREL_VoiceService.isEditMode()) {
            // Uses the first, top-ranked result as dictated text; in edit mode this requires a
            // non-empty list, or get(0) throws.
            return new Decision(Decision.DecisionType.TEXT, list.get(0));
        } else {
            return new Decision(Decision.DecisionType.NONE);
        }


    }

    /**
     * Immutable result of makeDecision; callers read the type first to know how to cast the
     * object.
     */
    public static class Decision {

        private final DecisionType type;
        /**
         * Holds the command for SIMPLE_COMMAND, a Pair of command and application, contact or
         * target text for APP_COMMAND, CONTACT_COMMAND and TARGET_COMMAND, the dictated String for
         * TEXT, and null for NONE.
         */
        private final Object object;
        /**
         * Copied from the command so callers can dispatch without unpacking the object; it is null
         * for TEXT and NONE.
         */
        private final String key;

        public Decision(DecisionType type, TALTAREL_ObjectCommand command) {
            super();

            this.type = type;
            this.object = command;
            this.key = command.getKey();
        }

        public Decision(DecisionType type, TALTAREL_ObjectCommand command, TALTAREL_ObjectApplication application) {
            super();

            this.type = type;
            // The Pair keeps the command first and the target second, as with the contact and text
            // constructors below.
            this.object = new Pair<>(command, application);
            this.key = command.getKey();
        }

        public Decision(DecisionType type, TALTAREL_ObjectCommand command, TALTAREL_ObjectContact user) {
            super();

            this.type = type;
            this.object = new Pair<>(command, user);
            this.key = command.getKey();
        }

        public Decision(DecisionType type, TALTAREL_ObjectCommand command, String target) {
            super();

            this.type = type;
            this.object = new Pair<>(command, target);
            this.key = command.getKey();
        }

        /**
         * No command is involved, so the key stays null.
         */
        public Decision(DecisionType type, String text) {
            super();

            this.type = type;
            this.object = text;
            this.key = null;
        }

        /**
         * Used for NONE, which carries neither an object nor a key.
         */
        public Decision(DecisionType none) {
            super();

            this.type = none;
            this.object = null;
            this.key = null;
        }

        public Object getObject() {
            return object;
        }

        public DecisionType getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        /**
         * The type tells callers what shape the object has: TEXT carries plain dictated text, NONE
         * carries nothing, and the other types carry a command or a command Pair.
         */
        public enum DecisionType {
            SIMPLE_COMMAND, APP_COMMAND, CONTACT_COMMAND, TARGET_COMMAND, TEXT, NONE
        }

    }
}
