/*
 * Tests the migration dialog that copies old action and contact rows into TALTAREL_DbHandler. Each
 * test starts from the rows stored in the @Before method and launches the dialog with or without
 * the runService extra. It then inspects the new tables, the db_migrated preference, the last
 * broadcast and the next started activity. The cases cover a full copy, a failure that must leave
 * the old data in place, the runService variant, and a store that already has commands and so is
 * only marked as migrated.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectAction;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandlerAction;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandlerContact;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_DialogMigrationTest extends TALTAREL_TestBase {

    @Before
    public void storeOldData() {
        // Only com.example.cam is installed, so its action is kept while the one for the absent
        // com.example.gone is dropped.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cam";
        shadowOf(app.getPackageManager()).installPackage(info);
        TALTAREL_DbHandlerAction actions = new TALTAREL_DbHandlerAction(app);
        actions.addAction(new TALTAREL_ObjectAction("phone", "Call", "", ""));
        // This row differs from the previous one only in case, and the test expects both to
        // collapse into a single phone command with the sentence "call".
        actions.addAction(new TALTAREL_ObjectAction("phone", "call", "", ""));
        actions.addAction(new TALTAREL_ObjectAction("app", "Open", "com.example.cam", "Camera"));
        actions.addAction(new TALTAREL_ObjectAction("app", "Open", "com.example.gone", "Gone"));
        // The contact sentence "Call Ann" is expected back in lowercase as "call ann", looked up
        // by the number 111.
        new TALTAREL_DbHandlerContact(app).addContact(new TALTAREL_ObjectContact("Ann", "111", "Call Ann"));
    }

    private void startMigration(boolean runService) {
        Intent intent = new Intent(app, TALTAREL_DialogMigration.class).putExtra("runService", runService);
        // setup() runs the dialog through create, start and resume, and any exception it throws
        // reaches the caller.
        Robolectric.buildActivity(TALTAREL_DialogMigration.class, intent).setup();
        idle();
    }

    /**
     * The flag is read from default shared preferences and counts as false when it has never been
     * written.
     */
    private boolean migrated() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("db_migrated", false);
    }

    @Test
    public void migratesOldActionsAndContactsThenOpensMain() {
        startMigration(false);

        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        List<TALTAREL_ObjectCommand> phone = db.getCommands("phone");
        assertEquals(1, phone.size());
        assertEquals("call", phone.get(0).getSentence());
        assertEquals(1, db.getCommands("app").size());
        assertEquals("camera", db.getApp("com.example.cam").getSentence());
        assertNull(db.getApp("com.example.gone"));
        assertEquals("call ann", db.getContactNo("111").getSentence());
        // After a successful copy the old action table is empty.
        assertTrue(new TALTAREL_DbHandlerAction(app).getAllActions().isEmpty());
        assertTrue(migrated());
        // Without runService the dialog ends by opening the main activity.
        assertEquals(TALTAREL_ActivityMain.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void migrationThatFailsMidwayKeepsTheOldActions() {
        // A fifth action with a null keyword makes the migration throw, and the exception surfaces
        // through setup().
        new TALTAREL_DbHandlerAction(app).addAction(new TALTAREL_ObjectAction("home", null, "", ""));
        assertThrows(RuntimeException.class, () -> startMigration(false));

        // All five old rows survive and the flag stays false, so a later launch still finds the
        // old data unmigrated.
        assertEquals(5, new TALTAREL_DbHandlerAction(app).getAllActions().size());
        assertFalse(migrated());
    }

    @Test
    public void withRunServiceStartsTheServiceInstead() {
        startMigration(true);

        assertTrue(migrated());
        assertNotNull(new TALTAREL_DbHandler(app).getCommand("phone"));
        // With runService the last broadcast is the start-service action, and no activity is
        // started.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.cal_tech.smartvoiceassistant.startservice", broadcasts.get(broadcasts.size() - 1).getAction());
        assertNull(nextStartedActivity());
    }

    @Test
    public void withCommandsStoredOnlyMarksMigrated() {
        // A single command already in the new table makes the dialog skip the copy. The flag is
        // still set, the old actions remain, no phone command is created and nothing is started.
        new TALTAREL_DbHandler(app).addCommand(new TALTAREL_ObjectCommand("home", "home"));
        startMigration(false);

        assertTrue(migrated());
        assertNull(nextStartedActivity());
        assertFalse(new TALTAREL_DbHandlerAction(app).getAllActions().isEmpty());
        assertNull(new TALTAREL_DbHandler(app).getCommand("phone"));
    }

    @Test
    public void withNothingToMigrateRunServiceStillStartsTheService() {
        // Even when the copy is skipped, runService still leads to the start-service broadcast.
        new TALTAREL_DbHandler(app).addCommand(new TALTAREL_ObjectCommand("home", "home"));
        startMigration(true);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.cal_tech.smartvoiceassistant.startservice", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
