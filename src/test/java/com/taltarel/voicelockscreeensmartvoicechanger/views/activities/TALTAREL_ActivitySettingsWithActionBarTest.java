/*
 * Opens the settings screen from the main screen's menu and checks that every expected preference
 * key is present. Ticking the confirm preference there changes what the command listener decides.
 * A heard "confirm" maps to no key before and to confirmCommand after.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_CommandListener;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_ActivitySettingsWithActionBarTest extends TALTAREL_TestBase {

    /**
     * Lists the keys that the settings screen must all contain, split on single spaces, so no key
     * may hold a space.
     */
    private static final String KEYS = "pref_key_lockscreen pref_key_block_media pref_key_toast_error"
            + " pref_key_cancel_or_confirm pref_key_notification pref_key_notification_click pref_key_notification_on_going"
            + " pref_key_notif pref_key_nsms pref_key_auto_start_tts pref_key_get_SMS pref_key_read_sms_background"
            + " pref_key_single_recognition pref_key_loudspeaker pref_key_loudspeaker_always pref_key_read_income"
            + " pref_key_theme_dark pref_key_autorun pref_key_auto_read pref_key_tts_disabled";

    @Test
    public void menuOpensSettingsAndTheConfirmPreferenceSetThereEnablesConfirm() {
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addCommand(new TALTAREL_ObjectCommand("confirmCommand", "confirm"));
        db.close();
        List<String> heard = Arrays.asList("confirm");
        // With the confirm preference off, even a stored confirm sentence yields a decision with a
        // null key.
        assertNull(new TALTAREL_CommandListener(app).makeDecision(heard).getKey());

        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.googlequicksearchbox";
        shadowOf(app.getPackageManager()).installPackage(google);
        TALTAREL_ActivityMain main = Robolectric.setupActivity(TALTAREL_ActivityMain.class);
        // Drops the launches the main screen made on start, so the next started activity is the
        // one from the menu item.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = nextStartedActivity();
        assertEquals(TALTAREL_ActivitySettingsWithActionBar.class.getName(), intent.getComponent().getClassName());

        TALTAREL_ActivitySettingsWithActionBar settings = Robolectric.buildActivity(TALTAREL_ActivitySettingsWithActionBar.class, intent).setup().get();
        idle();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : KEYS.split(" ")) {
            // The key is the assertion message, so a failure names the missing preference.
            assertNotNull(key, screen.findPreference(key));
        }
        CheckBoxPreference confirm = (CheckBoxPreference) screen.findPreference("pref_key_cancel_or_confirm");
        assertFalse(confirm.isChecked());
        ListView list = screen.getListView();
        // The click goes through the list at the preference's position, as a tap would. The later
        // asserts show it toggles the checkbox and writes the preference.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == confirm) {
                list.performItemClick(null, i, i);
            }
        }

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_cancel_or_confirm", false));
        assertEquals("confirmCommand", new TALTAREL_CommandListener(app).makeDecision(heard).getKey());
    }
}
