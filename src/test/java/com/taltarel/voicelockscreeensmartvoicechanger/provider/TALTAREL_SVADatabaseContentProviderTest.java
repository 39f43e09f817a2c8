/*
 * Robolectric tests of the app's read-only content provider. Rows written through
 * TALTAREL_DbHandler must come back from a query on each table path. An unknown path must throw
 * IllegalArgumentException, and insert, update and delete must each throw IllegalStateException.
 * Every call goes through the application's ContentResolver to the provider under AUTHORITY.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class TALTAREL_SVADatabaseContentProviderTest extends TALTAREL_TestBase {

    private static Uri uri(String path) {
        return Uri.parse("content://" + TALTAREL_SVADatabaseContentProvider.AUTHORITY + "/" + path);
    }

    private String firstRow(String table, int column) {
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(uri(table), null, null, null, null)) {
            // Exactly one row is expected; any extra row in the table fails the test.
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            return cursor.getString(column);
        }
    }

    @Test
    public void returnsEachTable() {
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addCommand(new TALTAREL_ObjectCommand("home", "go home"));
        db.addContact(new TALTAREL_ObjectContact("Ann", "111", "call ann"));
        db.addApp(new TALTAREL_ObjectApplication("com.example.cam", "camera", "Camera", null));

        // Column indexes are positional: 2 is the sentence in commands and the number in contacts,
        // and 1 is the package name in apps. A schema change that reorders columns breaks these
        // checks.
        assertEquals("go home", firstRow(TALTAREL_SVADatabaseContentProvider.COMMANDS_TABLE, 2));
        assertEquals("111", firstRow(TALTAREL_SVADatabaseContentProvider.CONTACTS_TABLE, 2));
        assertEquals("com.example.cam", firstRow(TALTAREL_SVADatabaseContentProvider.APPS_TABLE, 1));
    }

    @Test
    public void unknownPathThrowsAndWritesAreRefused() {
        ContentResolver resolver = app.getContentResolver();
        Uri commands = uri(TALTAREL_SVADatabaseContentProvider.COMMANDS_TABLE);
        ContentValues values = new ContentValues();
        values.put("key", "home");

        // notes is not a table path the provider knows.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(uri("notes"), null, null, null, null));
        assertThrows(IllegalStateException.class, () -> resolver.insert(commands, values));
        assertThrows(IllegalStateException.class, () -> resolver.update(commands, values, null, null));
        assertThrows(IllegalStateException.class, () -> resolver.delete(commands, null, null));
    }
}
