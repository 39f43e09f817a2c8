/*
 * Tests two file helpers against a TemporaryFolder that JUnit creates fresh for each test and
 * deletes afterwards. One test covers recursive clearing of a directory tree. The other restores
 * preferences and a database from a folder that lacks the source files.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.util;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TALTAREL_StorageUtilsTest extends TALTAREL_TestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cleanDirectoryDeletesFilesInSubfoldersAndKeepsFolders() throws Exception {
        File root = tmp.newFolder("backup");
        File deeper = new File(root, "sub/deeper");
        assertTrue(deeper.mkdirs());
        assertTrue(new File(root, "a.db").createNewFile());
        assertTrue(new File(root, "sub/b.xml").createNewFile());
        assertTrue(new File(deeper, "c.db").createNewFile());

        // The tree holds a.db, sub/b.xml and sub/deeper/c.db. Afterwards only the folders sub and
        // sub/deeper remain, so files are deleted at every depth while directories are kept.
        TALTAREL_StorageUtils.cleanDirectory(root.getPath());

        assertTrue(deeper.isDirectory());
        assertEquals(1, root.list().length);
        assertEquals(1, new File(root, "sub").list().length);
        assertEquals(0, deeper.list().length);
    }

    @Test
    public void restoringAMissingFileCopiesNothingAndSucceeds() throws Exception {
        String from = tmp.newFolder("empty").getPath();
        assertTrue(TALTAREL_StorageUtils.restorePreferences(from, "prefs.xml"));
        assertTrue(TALTAREL_StorageUtils.restoreDatabase(from, "DatabaseSVA.db", "restored.db"));
        // A missing source counts as success and leaves no restored.db behind in the database
        // folder.
        assertFalse(new File(TALTAREL_StorageUtils.DATABASE_DIR, "restored.db").exists());
    }
}
