/*
 * Turns a TALTAREL_CommandListener.Decision into an action: control() plays the command sound,
 * then branches on the decision's key. Editing keys become broadcasts aimed at whichever editor
 * TALTAREL_VoiceService.mode says is open. Other keys start activities through the local
 * startActivity wrapper or switch device settings. Calls and sending an SMS wait behind
 * TALTAREL_DialogCancelAndConfirm, and this class and the dialog share the static confirmCommand
 * and dialogTimer for that. Note files are read from notesDir(), and each command's argument is
 * taken from the decision's Pair by target(), contact() or app().
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.notification.TALTAREL_NotificationPlayer;
import com.taltarel.voicelockscreeensmartvoicechanger.service.receivers.TALTAREL_StatePhoneReceiver;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityShow;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySms;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogCancelAndConfirm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Carries out the decisions of TALTAREL_CommandListener: edit commands go as broadcasts to the
 * open SMS screen ("SMS", mode 1) or notepad ("notepad", mode 4), the rest start activities or
 * switch the device.
 */
public class TALTAREL_ControlManager {

    private static final String TAG = "TALTAREL_ControlManager";

    /**
     * How long the cancel/confirm dialog waits before a call or a sent SMS goes ahead.
     */
    private static final long DIALOG_TIME = 5000;

    /**
     * Set by the dialog's button or the "confirmCommand" key in confirm mode; reset for every
     * dialog.
     */
    public static boolean confirmCommand = false;

    /**
     * Counts down the open cancel/confirm dialog; the dialog's button cancels it outside confirm
     * mode, so the action never runs.
     */
    public static CountDownTimer dialogTimer;

    /**
     * Kept for the manager's lifetime; every broadcast, preference read, database handle and
     * activity start goes through it.
     */
    private final Context context;

    public TALTAREL_ControlManager(Context context) {
        this.context = context;
    }

    /**
     * Carries out one decision. Null and NONE do nothing; anything else plays the command sound
     * first.
     */
    public void control(TALTAREL_CommandListener.Decision decision) {
        // Both cases return before the sound, so only decisions that reach the switch are
        // announced.
        if (decision == null || decision.getType() == TALTAREL_CommandListener.Decision.DecisionType.NONE) {
            return;
        }

        // The sound plays for every other decision, including keys that fall to the default branch
        // and editing commands that sendToEditor later drops because no editor is open.
        new TALTAREL_NotificationPlayer(context).playSound();

        // Dictated text has no key.
        if (decision.getType() == TALTAREL_CommandListener.Decision.DecisionType.TEXT) {
            // Here the decision's object is the dictated string itself, not a Pair, so target()
            // cannot be used; when mode is neither 1 nor 4 the text is dropped.
            sendToEditor(new Intent().putExtra("addText", (String) decision.getObject()));
            return;
        }

        Log.d(TAG, "control: " + decision.getKey());

        // Keys are matched exactly and case-sensitively; an unknown key is only logged.
        switch (decision.getKey()) {
            case "deleteNote":
                sendToEditor(new Intent().putExtra("delete", true));
                break;
            case "deleteAllNote":
                sendToEditor(new Intent().putExtra("deleteAll", true));
                break;
            case "deleteSinceNote":
                // Unlike the other editing keys, this one also carries the word taken from the
                // decision's Pair, in the "word" extra.
                sendToEditor(new Intent().putExtra("deleteSince", true).putExtra("word", target(decision)));
                break;
            case "copyClipboardNote":
                sendToEditor(new Intent().putExtra("copyClipboard", true));
                break;
            case "pasteClipboardNote":
                sendToEditor(new Intent().putExtra("pasteClipboard", true));
                break;
            case "saveNote":
            case "fileDeleteNote":
            case "writeAccess":
            case "readAccess":
                // These four keys bypass editorAction and always go to the notepad action,
                // whatever the mode; the extra's name is the key itself, e.g. saveNote=true.
                context.sendBroadcast(new Intent("notepad").putExtra(decision.getKey(), true));
                break;
            case "readNote":
                readNote();
                break;
            case "sendSMS":
                // The send waits for the dialog; another dialog command within five seconds
                // replaces this pending action.
                runAfterDialog(new Runnable() {
                    @Override
                    public void run() {
                        // The SMS screen is paused under the dialog by now, so mode is not checked.
                        context.sendBroadcast(new Intent("SMS").putExtra("sendSMS", true));
                    }
                });
                break;
            case "phone":
                // contact() expects the Pair's second element to be a TALTAREL_ObjectContact; the
                // number is read now but dialled only when the dialog's timer ends.
                call(contact(decision).getNumber());
                break;
            case "writeSMS":
                openSms(contact(decision).getName(), contact(decision).getNumber());
                break;
            case "replySMS":
                replySms();
                break;
            case "app":
                launchApp(app(decision));
                break;
            case "navigation":
                // Uri.encode keeps spaces and reserved characters inside the query, e.g. "main st
                // & 5th" becomes "main%20st%20%26%205th".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(target(decision)))));
                break;
            case "search":
                // With no app for ACTION_WEB_SEARCH, startActivity catches and logs the
                // ActivityNotFoundException, so nothing is shown.
                startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, target(decision)));
                break;
            case "newNote":
                // The spoken title goes to the notepad with write=true, unlike openNote, which
                // passes the file's text and write=false.
                startActivity(new Intent(context, TALTAREL_ActivityNotepad.class)
                        .putExtra("Title", target(decision))
                        .putExtra("write", true));
                break;
            case "openNote":
                openNote(target(decision));
                break;
            case "showNotes":
                // Both lists are built on the calling thread before the screen opens: a directory
                // listing for notes, a database read for commands.
                showList(context.getString(R.string.layout_key_show_notes), noteTitles());
                break;
            case "showCommands":
                showList(context.getString(R.string.layout_key_show_commands), commandSentences());
                break;
            case "home":
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
                break;
            case "wakeUp":
                wakeUp();
                break;
            case "off":
                // Only broadcasts the stop action; this class does not stop anything itself.
                context.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.stopservice"));
                break;
            case "confirmCommand":
                // Read by the pending timer's onFinish; with no dialog open the flag stays set
                // until the next runAfterDialog resets it.
                confirmCommand = true;
                break;
            case "answerCall":
                controlCall(true);
                break;
            case "rejectCall":
                controlCall(false);
                break;
            case "wifiOn":
                setWifi(true);
                break;
            case "wifiOff":
                setWifi(false);
                break;
            case "bluetoothOn":
                // enable() and disable() return at once; the adapter changes state asynchronously.
                BluetoothAdapter.getDefaultAdapter().enable();
                break;
            case "bluetoothOff":
                BluetoothAdapter.getDefaultAdapter().disable();
                break;
            case "mobileOn":
                setMobileData(true);
                break;
            case "mobileOff":
                setMobileData(false);
                break;
            case "readBattery":
                readBattery();
                break;
            default:
                Log.d(TAG, "no action for key " + decision.getKey());
                break;
        }
    }

    /**
     * The broadcast action of the open editing screen: "SMS" in mode 1, "notepad" in mode 4,
     * otherwise null.
     */
    private String editorAction() {
        // The static mode is read at call time, so a command goes to whichever screen is open when
        // it is carried out.
        if (TALTAREL_VoiceService.mode == 1) {
            return "SMS";
        } else if (TALTAREL_VoiceService.mode == 4) {
            return "notepad";
        }
        return null;
    }

    /**
     * Broadcasts the extras to the open SMS screen or notepad; nothing happens when neither is
     * open.
     */
    private void sendToEditor(Intent extras) {
        String editor = editorAction();
        if (editor != null) {
            // Callers build an intent holding only extras, and the action is set here, so every
            // editing command picks its target in one place.
            context.sendBroadcast(extras.setAction(editor));
        }
    }

    /**
     * Reads the open SMS screen or notepad aloud, or else the last SMS received.
     */
    private void readNote() {
        // The stored last SMS is read only when no editor is open.
        if (editorAction() != null) {
            sendToEditor(new Intent().putExtra("read", true));
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Both values default to empty, so with nothing stored the engine is handed ". ";
            // speakOut does nothing while the TTS service is not running.
            TALTAREL_TTSService.speakOut(prefs.getString("lastContact", "") + ". " + prefs.getString("lastMessage", ""));
        }
    }

    /**
     * Opens the cancel/confirm dialog and runs the action when its timer ends: always without
     * pref_key_cancel_or_confirm, only after a confirmation with it. The dialog closes either way.
     */
    private void runAfterDialog(final Runnable action) {
        // Set before the dialog opens so the covered SMS screen or notepad keeps its receiver.
        TALTAREL_DialogCancelAndConfirm.dialog = true;
        // Reset so that a confirmation given for an earlier dialog cannot approve this one.
        confirmCommand = false;
        startActivity(new Intent(context, TALTAREL_DialogCancelAndConfirm.class));

        // Only one action can be pending: starting a new dialog cancels the earlier timer, and
        // that timer's action then never runs.
        if (dialogTimer != null) {
            dialogTimer.cancel();
        }
        // Five seconds with one-second ticks; onTick does nothing, and all the work is in
        // onFinish.
        dialogTimer = new CountDownTimer(DIALOG_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The preference is read when the timer ends, not when the dialog opens, so a
                // change made during the countdown counts. With confirm mode on, a confirmation
                // within 5 s runs the action at 5 s; without one the dialog just closes.
                boolean confirmMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_cancel_or_confirm", false);
                // The action goes first, so a broadcast reaches the covered screen before the
                // closing dialog clears its receiver.
                if (!confirmMode || confirmCommand) {
                    action.run();
                }
                TALTAREL_DialogCancelAndConfirm.close();
            }
        };
        dialogTimer.start();
    }

    private void call(final String number) {
        runAfterDialog(new Runnable() {
            @Override
            public void run() {
                // Read by TALTAREL_StatePhoneReceiver when the call goes off hook.
                TALTAREL_StatePhoneReceiver.callFromApp = true;
                // Without the CALL_PHONE permission, ACTION_CALL throws a SecurityException, which
                // startActivity logs.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            }
        });
    }

    private void openSms(String contact, String number) {
        startActivity(new Intent(context, TALTAREL_ActivitySms.class)
                .putExtra("Contact", contact)
                .putExtra("Number", number));
    }

    /**
     * Opens the SMS screen for the sender of the last SMS received.
     */
    private void replySms() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, both extras are empty strings, not null.
        openSms(prefs.getString("lastContact", ""), prefs.getString("lastNumber", ""));
    }

    private void launchApp(TALTAREL_ObjectApplication app) {
        // getLink() is used as a package name; the lookup returns null when the package is not
        // installed or has no launcher activity, and that case is only logged.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.getLink());
        if (launch == null) {
            Log.w(TAG, "no launch intent for " + app.getLink());
            return;
        }
        startActivity(launch);
    }

    /**
     * Opens a saved note read-only, or says in a toast that it is not there.
     */
    private void openNote(String title) {
        // The title is the file name without ".txt", as noteTitles() lists it, e.g. "shopping"
        // opens shopping.txt.
        File file = new File(notesDir(), title + ".txt");
        try {
            // Canonical paths resolve ".." and links, so a title such as "../x" that lands outside
            // the notes folder is handled like a missing note; the trailing separator stops a
            // sibling folder such as notes2 from matching the prefix.
            if (!file.getCanonicalPath().startsWith(notesDir().getCanonicalPath() + File.separator) || !file.isFile()) {
                Toast.makeText(context, context.getString(R.string.toast_note_not_found, title), Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(context, TALTAREL_ActivityNotepad.class)
                    .putExtra("Title", title)
                    .putExtra("Note", readFile(file))
                    .putExtra("write", false));
        } catch (IOException e) {
            // An error while resolving or reading the file is only logged; no toast is shown.
            Log.e(TAG, "cannot read note " + title, e);
        }
    }

    /**
     * The folder where TALTAREL_ActivityNotepad saves notes.
     */
    private static File notesDir() {
        // External storage root plus a fixed sub-path; nothing here creates the folder.
        return new File(Environment.getExternalStorageDirectory() + "/SmartVoiceAssistant/notes");
    }

    private static String readFile(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        // Uses the platform default charset; the reader is closed in finally even when a read
        // throws.
        Reader reader = new InputStreamReader(new FileInputStream(file));
        try {
            char[] buffer = new char[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each pass appends only the
            // chars actually read.
            while ((length = reader.read(buffer)) > 0) {
                text.append(buffer, 0, length);
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    /**
     * Titles of the saved notes, without ".txt", in alphabetical order; empty when the folder
     * does not exist yet.
     */
    private static ArrayList<String> noteTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        File[] files = notesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so "NOTE.TXT" is left out, while "a.txt"
                // gives "a".
                if (file.isFile() && file.getName().endsWith(".txt")) {
                    titles.add(file.getName().substring(0, file.getName().length() - ".txt".length()));
                }
            }
        }
        // String's natural order compares char codes, so upper-case titles come before lower-case
        // ones, e.g. "Zoo" before "apple".
        Collections.sort(titles);
        return titles;
    }

    private ArrayList<String> commandSentences() {
        ArrayList<String> sentences = new ArrayList<String>();
        // A new handle for each request, closed once the sentences are copied out; the order is
        // the one getAllCommandsByName returns.
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(context);
        for (TALTAREL_ObjectCommand command : dbHandler.getAllCommandsByName()) {
            sentences.add(command.getSentence());
        }
        dbHandler.close();
        return sentences;
    }

    private void showList(String title, ArrayList<String> list) {
        startActivity(new Intent(context, TALTAREL_ActivityShow.class)
                .putExtra("Title", title)
                .putStringArrayListExtra("List", list));
    }

    /**
     * Turns the screen on with a wake lock, as the receivers do.
     */
    private void wakeUp() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it on
        // for a while after the immediate release, so no lock is held afterwards.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
        wl.acquire();
        wl.release();
    }

    /**
     * Accepts or ends the ringing call; accepting needs API 26, ending API 28.
     */
    private void controlCall(boolean accept) {
        try {
            // On API 26 and 27 accepting works but rejecting only logs; below 26 neither does
            // anything.
            if (accept && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
            } else if (!accept && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } else {
                Log.d(TAG, "call control not available on API " + Build.VERSION.SDK_INT);
            }
        } catch (SecurityException e) {
            // Both TelecomManager calls throw SecurityException when the app lacks the call
            // permissions; it is logged and the call is left as it is.
            Log.e(TAG, "cannot control the call", e);
        }
    }

    private void setWifi(boolean enabled) {
        // WifiManager is fetched through the application context, not the given one.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Mobile data can only be switched below Lollipop, through the hidden setMobileDataEnabled.
     */
    private void setMobileData(boolean enabled) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getDeclaredMethod plus setAccessible reach the non-public method; a missing method,
            // or a failure inside it, arrives as an exception that is caught and logged.
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(cm, enabled);
        } catch (Exception e) {
            Log.e(TAG, "cannot switch mobile data", e);
        }
    }

    /**
     * Speaks the battery level in percent, read from the sticky battery broadcast.
     */
    private void readBattery() {
        // A null receiver registers nothing and returns the last sticky battery intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer division truncates, e.g. level 45 of scale 100 gives 45, and level 2 of scale 3
        // gives 66.
        int percent = level * 100 / scale;
        TALTAREL_TTSService.speakOut(context.getString(R.string.layout_key_read_battery_state) + " " + percent + "%");
    }

    /**
     * Starts an activity from the service context, logging a missing handler or permission.
     */
    private void startActivity(Intent intent) {
        // The flag is added to the caller's own intent object; a context that is not an activity
        // needs it to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "cannot start " + intent, e);
        }
    }

    private static String target(TALTAREL_CommandListener.Decision decision) {
        // Assumes the decision's object is a Pair whose second element is the spoken argument as a
        // String; target, contact and app differ only in the cast.
        return (String) ((Pair<?, ?>) decision.getObject()).second;
    }

    private static TALTAREL_ObjectContact contact(TALTAREL_CommandListener.Decision decision) {
        return (TALTAREL_ObjectContact) ((Pair<?, ?>) decision.getObject()).second;
    }

    private static TALTAREL_ObjectApplication app(TALTAREL_CommandListener.Decision decision) {
        return (TALTAREL_ObjectApplication) ((Pair<?, ?>) decision.getObject()).second;
    }
}
