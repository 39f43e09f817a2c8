/*
 * End-to-end Robolectric tests of what recognised speech makes the app do. Each test stores
 * command sentences, starts the TTS and voice services, opens any screen the command needs, then
 * calls say. It checks the launched intents, edited text, sent SMS, toasts, spoken text and device
 * state that follow. Commands that go through the cancel-and-confirm dialog act only after a
 * delay, so waitForDialog moves the main looper clock past it before the result is checked.
 * Screens are driven through ActivityController so one can be paused or destroyed between
 * utterances.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.receivers.TALTAREL_StatePhoneReceiver;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityNotepad;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityShow;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivitySms;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogCancelAndConfirm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_ControlManagerTest extends TALTAREL_TestBase {

    /**
     * Both services are recorded by the base class and destroyed after each test.
     */
    private void startServices() {
        startTtsService();
        startVoiceService();
    }

    private static void waitForDialog() {
        // Moves the main looper clock six seconds ahead and runs every post due by then. The
        // dialog's delay must stay under six seconds for these tests to see its outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private void addContact(String name, String number, String sentence) {
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addContact(new TALTAREL_ObjectContact(name, number, sentence));
        db.close();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dictationAndDeletesEditTheOpenNotepadAndSmsScreen() {
        addCommands("deleteNote", "delete", "deleteSinceNote", "delete since");
        startServices();
        ActivityController<TALTAREL_ActivityNotepad> notepad = Robolectric.buildActivity(TALTAREL_ActivityNotepad.class,
                new Intent(app, TALTAREL_ActivityNotepad.class).putExtra("Title", "list").putExtra("write", true)).setup();
        // In the notepad's write mode, speech becomes text with a capital first letter: "buy milk
        // and bread" becomes "Buy milk and bread".
        say("buy milk and bread");
        assertEquals("Buy milk and bread", text(notepad.get(), R.id.noteText));
        // delete since removes everything from the named word to the end: "Buy milk and bread"
        // becomes "Buy".
        say("delete since milk");
        assertEquals("Buy", text(notepad.get(), R.id.noteText));
        // delete since with no word after it leaves the text unchanged.
        say("delete since");
        assertEquals("Buy", text(notepad.get(), R.id.noteText));
        say("buttermilk");
        // With "Buy buttermilk" as the text, "delete since milk" changes nothing, because "milk"
        // inside "buttermilk" is not a whole word.
        say("delete since milk");
        assertEquals("Buy buttermilk", text(notepad.get(), R.id.noteText));
        // The notepad is destroyed before the SMS screen opens, so later dictation goes only to
        // the SMS text.
        notepad.pause().stop().destroy();

        ActivityController<TALTAREL_ActivitySms> sms = Robolectric.buildActivity(TALTAREL_ActivitySms.class,
                new Intent(app, TALTAREL_ActivitySms.class).putExtra("Contact", "Anna").putExtra("Number", "123")).setup();
        say("meet at noon");
        assertEquals("Meet at noon", text(sms.get(), R.id.smsText));
        // On the SMS screen, a plain delete removes the last word: "Meet at noon" becomes "Meet
        // at".
        say("delete");
        assertEquals("Meet at", text(sms.get(), R.id.smsText));
    }

    @Test
    public void callWaitsForTheDialog() {
        addCommands("phone", "call", "confirmCommand", "confirm");
        addContact("Anna", "123", "anna");
        startServices();

        // A call first opens the cancel-and-confirm dialog. The call intent follows only after the
        // delay has passed.
        say("call anna");
        assertEquals(TALTAREL_DialogCancelAndConfirm.class.getName(), nextStartedActivity().getComponent().getClassName());
        waitForDialog();
        assertEquals(Intent.ACTION_CALL, nextStartedActivity().getAction());

        say("call anna");
        nextStartedActivity();
        // Pressing cancel on a dialog before the delay runs out stops the call.
        Robolectric.buildActivity(TALTAREL_DialogCancelAndConfirm.class).setup().get().findViewById(R.id.cancel).performClick();
        waitForDialog();
        assertNull(nextStartedActivity());

        // With the confirm preference on, the delay alone no longer places the call.
        setPref("pref_key_cancel_or_confirm", true);
        say("call anna");
        nextStartedActivity();
        waitForDialog();
        assertNull(nextStartedActivity());

        say("call anna");
        nextStartedActivity();
        // A spoken confirm while the dialog is open lets the delayed call go through. It dials
        // tel:123 and sets callFromApp for the phone state receiver.
        say("confirm");
        waitForDialog();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:123", call.getDataString());
        assertTrue(TALTAREL_StatePhoneReceiver.callFromApp);
    }

    @Test
    public void simpleCommandsReachHomeTheServiceReceiverAndTheSmsScreen() {
        addCommands("home", "home", "wakeUp", "wake up screen", "off", "stop service", "writeSMS", "text", "readNote", "read");
        addContact("Anna", "123", "anna");
        // The read command speaks these two values joined as "Bob. hello".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastContact", "Bob").putString("lastMessage", "hello").commit();
        startServices();

        say("home");
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // "text anna" combines the writeSMS sentence with the contact's sentence, and opens the
        // SMS screen with Anna's number.
        say("text anna");
        Intent sms = nextStartedActivity();
        assertEquals(TALTAREL_ActivitySms.class.getName(), sms.getComponent().getClassName());
        assertEquals("123", sms.getStringExtra("Number"));
        say("read");
        assertEquals("Bob. hello", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        say("wake up screen");
        // Checks that the latest wake lock is not left held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        say("stop service");
        // stop service is sent as a broadcast, checked as the last one sent.
        assertEquals("com.cal_tech.smartvoiceassistant.stopservice", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void sendFromTheSmsScreenAfterTheDialog() {
        stubSmsService();
        addCommands("sendSMS", "send");
        startServices();
        ActivityController<TALTAREL_ActivitySms> sms = Robolectric.buildActivity(TALTAREL_ActivitySms.class,
                new Intent(app, TALTAREL_ActivitySms.class).putExtra("Contact", "Anna").putExtra("Number", "123")).setup();
        say("see you soon");
        say("send");
        // The SMS screen is paused before the delay runs out, as it would be while the dialog is
        // in front.
        sms.pause();
        waitForDialog();
        assertEquals("123", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The capitalised text goes to 123 as a one-part multipart message. stubSmsService is what
        // lets the text be divided into parts.
        assertEquals(Collections.singletonList("See you soon"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
    }

    @Test
    public void newNoteIsSavedThenOpenedAndShown() {
        addCommands("newNote", "new note", "saveNote", "save note", "openNote", "open note", "showNotes", "display notes");
        startServices();
        // The words after the newNote sentence become the title, and the notepad opens in write
        // mode.
        say("new note shopping");
        Intent newNote = nextStartedActivity();
        assertEquals("shopping", newNote.getStringExtra("Title"));
        assertTrue(newNote.getBooleanExtra("write", false));

        ActivityController<TALTAREL_ActivityNotepad> notepad = Robolectric.buildActivity(TALTAREL_ActivityNotepad.class, newNote).setup();
        say("milk");
        say("save note");
        notepad.pause().stop().destroy();
        // Drops the intents queued while the notepad was open, so the next read sees only open
        // note's intent.
        shadowOf(app).clearNextStartedActivities();

        say("open note shopping");
        Intent open = nextStartedActivity();
        assertEquals(TALTAREL_ActivityNotepad.class.getName(), open.getComponent().getClassName());
        // Opening by title returns the saved, capitalised text with write set to false.
        assertEquals("Milk", open.getStringExtra("Note"));
        assertFalse(open.getBooleanExtra("write", true));

        say("display notes");
        Intent show = nextStartedActivity();
        assertEquals(TALTAREL_ActivityShow.class.getName(), show.getComponent().getClassName());
        // display notes lists the saved titles on TALTAREL_ActivityShow.
        assertEquals(Arrays.asList("shopping"), show.getStringArrayListExtra("List"));

        say("open note holidays");
        // An unknown title starts nothing and shows the not-found toast with that title.
        assertNull(nextStartedActivity());
        assertEquals(app.getString(R.string.toast_note_not_found, "holidays"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedAppIsLaunched() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.maps";
        // The package, a main activity and a launcher intent filter are registered so that the
        // launch intent for com.example.maps resolves to Main.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        addCommands("app", "run");
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addApp(new TALTAREL_ObjectApplication("com.example.maps", "maps", "Maps", null));
        db.close();
        startServices();

        say("run maps");
        // "run maps" matches the app command plus the stored app sentence maps, and starts that
        // package's launcher activity.
        assertEquals(main, nextStartedActivity().getComponent());
    }

    @Test
    public void navigationAndSearchCarryTheSpokenTarget() {
        addCommands("navigation", "navigate to", "search", "search");
        startServices();
        say("navigate to central station");
        Intent navigation = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The words after the command sentence are URL-encoded into the navigation query: "central
        // station" becomes "central%20station".
        assertEquals("google.navigation:q=central%20station", navigation.getDataString());
        say("search cheap flights");
        // The rest of the sentence after "search" becomes the search query extra.
        assertEquals("cheap flights", nextStartedActivity().getStringExtra(android.app.SearchManager.QUERY));
    }

    @Test
    public void wifiAndBluetoothAreSwitched() {
        addCommands("wifiOn", "turn on wifi", "wifiOff", "turn off wifi", "bluetoothOn", "turn on bluetooth", "bluetoothOff", "turn off bluetooth");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so turning it on can be observed.
        wifi.setWifiEnabled(false);
        startServices();
        say("turn on wifi");
        assertTrue(wifi.isWifiEnabled());
        say("turn off wifi");
        assertFalse(wifi.isWifiEnabled());
        say("turn on bluetooth");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        say("turn off bluetooth");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void batteryLevelIsSpokenInPercent() {
        addCommands("readBattery", "battery");
        // The spoken percentage is level * 100 / scale: a level of 21 on a scale of 50 gives 42%,
        // spoken after the read-battery label.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        startServices();
        say("battery");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(app.getString(R.string.layout_key_read_battery_state) + " 42%", shadowOf(tts).getLastSpokenText());
    }
}
