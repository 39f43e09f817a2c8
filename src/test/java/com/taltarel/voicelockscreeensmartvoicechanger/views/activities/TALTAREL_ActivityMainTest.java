/*
 * Covers the main screen's first run: seeding example commands, launching the database migration
 * screen, and warning with a store link when Google Search is missing. It also checks that each
 * category tile opens its fragment with its first keyword row and that the settings tile opens
 * settings. The start tile broadcasts start or stop and shows the service state.
 * openWithGoogleSearch installs the search package first to avoid the warning. startedClass and
 * googleWarning pick the wanted launch and dialog out of everything the screen produced.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.service.TALTAREL_VoiceService;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogMigration;
import com.taltarel.voicelockscreeensmartvoicechanger.views.fragments.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_ActivityMainTest extends TALTAREL_TestBase {

    private TALTAREL_ActivityMain openWithGoogleSearch() {
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.googlequicksearchbox";
        shadowOf(app.getPackageManager()).installPackage(google);
        return Robolectric.setupActivity(TALTAREL_ActivityMain.class);
    }

    /**
     * Skips launches with no component, such as ones made by action or data alone, and returns the
     * class of the first explicit one.
     */
    private String startedClass() {
        Intent intent = nextStartedActivity();
        while (intent.getComponent() == null) {
            intent = nextStartedActivity();
        }
        return intent.getComponent().getClassName();
    }

    /**
     * Finds a shown AlertDialog whose title matches the search-warning text, or returns null when
     * none was shown.
     */
    private AlertDialog googleWarning() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && app.getString(R.string.dialog_message_google_search)
                    .equals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void firstRunSeedsExamplesMigratesAndWarnsWithoutGoogleSearch() {
        // No search package is installed here, so the warning dialog appears besides the migration
        // launch.
        Robolectric.setupActivity(TALTAREL_ActivityMain.class);
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        assertFalse(db.getCommands("phone").isEmpty());
        db.close();

        assertEquals(TALTAREL_DialogMigration.class.getName(), startedClass());
        // Running the migration screen sets the db_migrated preference.
        Robolectric.buildActivity(TALTAREL_DialogMigration.class).setup();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("db_migrated", false));

        googleWarning().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the warning opens the store page of the search package through a market: URI.
        assertEquals("market://details?id=com.google.android.googlequicksearchbox", nextStartedActivity().getDataString());
    }

    @Test
    public void noWarningWhenGoogleSearchIsInstalled() {
        openWithGoogleSearch();
        assertNull(googleWarning());
    }

    @Test
    public void eachTileOpensItsCategoryWithItsKeywords() {
        TALTAREL_ActivityMain activity = openWithGoogleSearch();
        // The three arrays run in parallel: tile i must open fragment screens[i], whose first row
        // title is the string firstKeywords[i].
        int[] tiles = {R.id.phone, R.id.edittxt, R.id.custom, R.id.nevigation, R.id.search, R.id.connect, R.id.others};
        Class<?>[] screens = {TALTAREL_FragmentActionsContacts.class, TALTAREL_FragmentActionsText.class,
                TALTAREL_FragmentActionsApp.class, TALTAREL_FragmentActionsNavigation.class,
                TALTAREL_FragmentActionsSearch.class, TALTAREL_FragmentActionsConnectivity.class,
                TALTAREL_FragmentActionsOthers.class};
        int[] firstKeywords = {R.string.layout_key_phone, R.string.layout_key_delete_one_word, R.string.layout_key_launch_app,
                R.string.layout_key_navigation, R.string.layout_key_search, R.string.layout_key_wifi_on, R.string.layout_key_home_app};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            idle();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.main);
            assertEquals(screens[i], screen.getClass());
            RecyclerView list = screen.getView().findViewById(R.id.fragment_recycle_view_list_recycle_view);
            TextView title = list.getChildAt(0).findViewById(R.id.row_keyword_title);
            assertEquals(app.getString(firstKeywords[i]), title.getText().toString());
            // Going back restores the tile screen so the next tile can be found and clicked.
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void settingsTileOpensTheSettingsScreen() {
        TALTAREL_ActivityMain activity = openWithGoogleSearch();
        activity.findViewById(R.id.setting).performClick();
        assertEquals(TALTAREL_ActivitySettingsWithActionBar.class.getName(), startedClass());
    }

    @Test
    public void startTileSendsStartOrStopAndShowsTheServiceState() {
        View start = openWithGoogleSearch().findViewById(R.id.start);
        start.performClick();
        assertEquals("com.cal_tech.smartvoiceassistant.startservice", lastBroadcast());
        // The click only sends the broadcast. The service is started by the helper, and the
        // drawable is checked after that.
        TALTAREL_VoiceService service = startVoiceService();
        assertEquals(R.drawable.stop, shadowOf(start.getBackground()).getCreatedFromResId());
        start.performClick();
        assertEquals("com.cal_tech.smartvoiceassistant.stopservice", lastBroadcast());
        stopService(service);
        assertEquals(R.drawable.start, shadowOf(start.getBackground()).getCreatedFromResId());
    }

    /**
     * Assumes at least one broadcast was sent; get on an empty list would throw.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
