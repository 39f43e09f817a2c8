/*
 * Tests the SQLite handler that stores voice commands (key plus sentence), contacts (name, number,
 * sentence) and apps (package, sentence, label). setUp gives every test a fresh handler and
 * installs two packages in the shadow package manager. The tests check upgrade, case-insensitive
 * lookups on values containing apostrophes, deletes that touch only their own rows, "sentence in
 * use" checks and ordering by sentence length.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.pm.PackageInfo;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_DbHandlerTest extends TALTAREL_TestBase {

    private TALTAREL_DbHandler db;

    @Before
    public void setUp() {
        // Two packages are installed before any test adds app rows that reference them.
        db = new TALTAREL_DbHandler(app);
        for (String pkg : new String[]{"com.example.cam", "com.example.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void upgradeDropsAndRecreatesEveryTable() {
        db.addCommand(new TALTAREL_ObjectCommand("home", "home"));
        db.addContact(new TALTAREL_ObjectContact("Ann", "111", "ann"));
        // Upgrading from 1 to 2 removes earlier rows, yet adding a contact afterwards works, so
        // every table is recreated after being dropped.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);

        assertTrue(db.getCommands("home").isEmpty());
        assertNull(db.getContactNo("111"));
        db.addContact(new TALTAREL_ObjectContact("Ann", "111", "ann"));
        assertEquals("ann", db.getContactNo("111").getSentence());
    }

    @Test
    public void quotedValuesAreStoredAndFoundIgnoringCase() {
        // Values containing apostrophes are stored intact; lookups below use different letter case
        // and still match, while returned fields keep their stored case.
        db.addCommand(new TALTAREL_ObjectCommand("navigation", "what's the way"));
        db.addContact(new TALTAREL_ObjectContact("O'Brien", "12'34", "call o'brien"));

        TALTAREL_ObjectCommand found = db.getCommand("Navigation", "WHAT'S THE WAY");
        assertEquals("navigation", found.getKey());
        assertEquals("what's the way", found.getSentence());
        assertEquals("O'Brien", db.getContactNo("12'34").getName());
        // getContactsNo returns every row for the number; one contact was added, so the list has
        // size 1.
        assertEquals(1, db.getContactsNo("12'34").size());
        // A key with no rows yields null rather than an exception.
        assertNull(db.getCommand("unknown"));
    }

    @Test
    public void deletesRemoveOnlyTheirRows() {
        db.addCommand(new TALTAREL_ObjectCommand("home", "go home"));
        db.addCommand(new TALTAREL_ObjectCommand("home", "home screen"));
        db.addCommand(new TALTAREL_ObjectCommand("homeX", "other"));
        // Deleting by command object removes only the row matching both key and sentence, leaving
        // "home screen"; deleting by key then removes all "home" rows. "homeX" survives, so the
        // key match is exact, not a prefix.
        db.deleteCommand(new TALTAREL_ObjectCommand("home", "go home"));
        assertEquals(1, db.getCommands("home").size());
        db.deleteCommand("home");
        assertNull(db.getCommand("home"));
        assertNotNull(db.getCommand("homeX"));

        db.addContact(new TALTAREL_ObjectContact("Ann", "111", "call ann"));
        db.addContact(new TALTAREL_ObjectContact("Bob", "222", "call bob"));
        // Contacts are deleted by number; Bob's row with "222" stays.
        db.deleteContactNo("111");
        assertNull(db.getContactNo("111"));
        assertNotNull(db.getContactNo("222"));

        db.addApp(new TALTAREL_ObjectApplication("com.example.cam", "camera", "Camera", null));
        db.addApp(new TALTAREL_ObjectApplication("com.example.maps", "maps", "Maps", null));
        // Apps are deleted by package; the maps row stays.
        db.deleteApp("com.example.cam");
        assertTrue(db.getApps("com.example.cam").isEmpty());
        assertEquals(1, db.getApps("com.example.maps").size());
    }

    @Test
    public void sentenceInUseOnlyByAnotherKey() {
        db.addCommand(new TALTAREL_ObjectCommand("phone", "call"));
        // A sentence counts as in use only when a different key owns it; the check ignores case
        // ("Call" matches "call"). The same rule holds for contacts by number and apps by package
        // below.
        assertTrue(db.isCommandSentenceInUse("writeSMS", "Call"));
        assertFalse(db.isCommandSentenceInUse("phone", "call"));

        db.addContact(new TALTAREL_ObjectContact("Ann", "111", "ann"));
        assertTrue(db.isContactSentenceInUse("222", "ann"));
        assertFalse(db.isContactSentenceInUse("111", "ann"));

        db.addApp(new TALTAREL_ObjectApplication("com.example.cam", "camera", "Camera", null));
        assertTrue(db.isAppSentenceInUse("com.example.maps", "camera"));
        assertFalse(db.isAppSentenceInUse("com.example.cam", "camera"));
    }

    @Test
    public void eachClearEmptiesOnlyItsOwnTable() {
        db.addCommand(new TALTAREL_ObjectCommand("home", "home"));
        db.addContact(new TALTAREL_ObjectContact("Ann", "111", "ann"));
        db.addApp(new TALTAREL_ObjectApplication("com.example.cam", "camera", "Camera", null));

        // Before each later clear, the previously cleared table is refilled, so each round checks
        // that exactly the other two tables keep one row.
        db.deleteCommands();
        assertTrue(db.getAllCommandsByName().isEmpty());
        assertEquals(1, db.getAllContactsByName().size());
        assertEquals(1, db.getAllAppsByName().size());

        db.addCommand(new TALTAREL_ObjectCommand("home", "home"));
        db.deleteContacts();
        assertTrue(db.getAllContactsByName().isEmpty());
        assertEquals(1, db.getAllCommandsByName().size());
        assertEquals(1, db.getAllAppsByName().size());

        db.addContact(new TALTAREL_ObjectContact("Ann", "111", "ann"));
        db.deleteApps();
        assertTrue(db.getAllAppsByName().isEmpty());
        assertEquals(1, db.getAllCommandsByName().size());
        assertEquals(1, db.getAllContactsByName().size());
    }

    @Test
    public void commandsByLengthLongestFirst() {
        // Ordering is by sentence length, longest first: "open camera now" (15 characters), "open
        // camera" (11), "home" (4), so "home" is at index 2.
        db.addCommand(new TALTAREL_ObjectCommand("app", "open camera"));
        db.addCommand(new TALTAREL_ObjectCommand("app", "open camera now"));
        db.addCommand(new TALTAREL_ObjectCommand("home", "home"));
        assertEquals("open camera now", db.getAllCommandsByLength().get(0).getSentence());
        assertEquals("home", db.getAllCommandsByLength().get(2).getSentence());
    }
}
