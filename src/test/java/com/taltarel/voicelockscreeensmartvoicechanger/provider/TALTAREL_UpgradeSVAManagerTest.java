/*
 * Robolectric tests of the import from an older app. OldAppProvider is registered under both older
 * authorities, the manager's import dialog is shown on a plain activity, and one of its buttons is
 * clicked. Accepting must replace the contents of TALTAREL_DbHandlerContact and
 * TALTAREL_DbHandlerAction with the older rows, leave TALTAREL_DbHandler's commands, contacts and
 * apps untouched, show the success toast and open TALTAREL_DialogMigration. Declining must also
 * open TALTAREL_DialogMigration.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectAction;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandlerAction;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandlerContact;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogMigration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_UpgradeSVAManagerTest extends TALTAREL_TestBase {

    /**
     * The authorities the import queries; OldAppProvider is registered under both.
     */
    static final String OLD_CONTACTS = "com.cal_tech.smartvoiceassistant.provider.SVAContactsContentProvider";
    static final String OLD_ACTIONS = "com.cal_tech.smartvoiceassistant.provider.SVAActionsContentProvider";

    /** Stands in for the older app's providers. */
    public static class OldAppProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Chooses rows by authority alone: the contacts authority gets one contact row, and any
         * other authority gets one action row. Projection, selection and sort are ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (OLD_CONTACTS.equals(uri.getAuthority())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", "number", "key"});
                // _id 7, name Ann, number 111, sentence "call ann". The test reads this row back
                // by the number 111.
                cursor.addRow(new Object[]{"7", "Ann", "111", "call ann"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "command", "commands", "what", "whats"});
            // One action row: command app, spoken as open, whose target package com.example.cam is
            // spoken as camera.
            cursor.addRow(new Object[]{"3", "app", "open", "com.example.cam", "camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The import only reads, so the write methods do nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void clickImportDialog(int button) {
        // A bare set-up Activity gives the AlertDialog a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TALTAREL_UpgradeSVAManager(activity).showImportDialog();
        // The click runs the dialog's listener synchronously, and idle() then runs anything the
        // listener posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void importReplacesLocalDataFromTheOlderApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cam";
        // The imported action names this package, so the package is installed before the import
        // runs.
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(OldAppProvider.class, OLD_CONTACTS);
        Robolectric.setupContentProvider(OldAppProvider.class, OLD_ACTIONS);
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        db.addCommand(new TALTAREL_ObjectCommand("home", "go home"));
        db.addContact(new TALTAREL_ObjectContact("Bob", "222", "call bob"));
        db.addApp(new TALTAREL_ObjectApplication("com.example.cam", "camera", "Camera", null));
        // A row already present in the import target. The assertNull below shows the import clears
        // existing rows instead of appending to them.
        new TALTAREL_DbHandlerContact(app).addContact(new TALTAREL_ObjectContact("Old", "999", "old"));

        clickImportDialog(AlertDialog.BUTTON_POSITIVE);

        TALTAREL_DbHandlerContact contacts = new TALTAREL_DbHandlerContact(app);
        assertEquals("call ann", contacts.getContactNo("111").getSentence());
        assertEquals("Ann", contacts.getContactNo("111").getName());
        assertNull(contacts.getContactNo("999"));
        List<TALTAREL_ObjectAction> actions = new TALTAREL_DbHandlerAction(app).getAllActions();
        assertEquals(1, actions.size());
        assertEquals("app", actions.get(0).getCommand());
        assertEquals("open", actions.get(0).getCommandS());
        assertEquals("com.example.cam", actions.get(0).getWhat());
        assertEquals("camera", actions.get(0).getWhatS());
        // The main database keeps its command, contact and app rows through the import.
        assertEquals("go home", db.getCommand("home").getSentence());
        assertEquals("call bob", db.getContactNo("222").getSentence());
        assertEquals("camera", db.getApp("com.example.cam").getSentence());
        assertEquals(app.getString(R.string.dialog_toast_import_success_msg), ShadowToast.getTextOfLatestToast());
        // The migration screen opens after a successful import too, not only after declining.
        assertEquals(TALTAREL_DialogMigration.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declinedImportOpensTheMigration() {
        clickImportDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(TALTAREL_DialogMigration.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
