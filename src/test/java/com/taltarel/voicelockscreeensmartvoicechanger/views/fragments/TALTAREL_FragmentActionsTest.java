/*
 * Drives the action list screens of the main activity. The open helper starts the activity, taps
 * one category tile and returns the shared RecyclerView. The tests check keyword rows against
 * commands stored in TALTAREL_DbHandler, a phone screen built from a fake contacts provider, and
 * an apps screen with a refresh row. They also check the adapter's positions when no refresh row
 * is requested. Long-press tests confirm an alert dialog, drain the looper and then read the
 * database to see what changed.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityMain;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2000dp tall screen lets the RecyclerView lay out enough children that getChildAt can reach
 * rows 5 and 6 of the phone list.
 */
@Config(qualifiers = "h2000dp")
public class TALTAREL_FragmentActionsTest extends TALTAREL_TestBase {

    private RecyclerView open(int tile) {
        // The package is registered before setup so the activity sees it as installed when it is
        // created.
        PackageInfo google = new PackageInfo();
        google.packageName = "com.google.android.googlequicksearchbox";
        shadowOf(app.getPackageManager()).installPackage(google);
        TALTAREL_ActivityMain activity = Robolectric.setupActivity(TALTAREL_ActivityMain.class);
        activity.findViewById(tile).performClick();
        idle();
        return activity.findViewById(R.id.fragment_recycle_view_list_recycle_view);
    }

    /**
     * getChildAt indexes laid-out child views, which match adapter positions here because no test
     * scrolls the list.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void keywordRowShowsItsSentencesAndLongPressClearsThem() {
        RecyclerView list = open(R.id.search);
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        List<String> sentences = new ArrayList<>();
        // The stored search sentences must appear on row 0 joined by comma and space, for example
        // "a, b" for two sentences.
        for (TALTAREL_ObjectCommand command : db.getCommands("search")) {
            sentences.add(command.getSentence());
        }
        assertFalse(sentences.isEmpty());
        assertEquals(TextUtils.join(", ", sentences), text(list, 0, R.id.row_keyword_keyword));

        // A long press asks for confirmation. After the positive button and idle(), the search
        // commands are deleted and the row falls back to the layout_empty text.
        list.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.getCommands("search").isEmpty());
        assertEquals(app.getString(R.string.layout_empty), text(list, 0, R.id.row_keyword_keyword));
        db.close();
    }

    @Test
    public void phoneScreenListsAndStoresThePhonesContacts() {
        // Two rows share the name "Bob (Work)" with different numbers, and one row has an empty
        // number.
        final MatrixCursor contacts = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        contacts.addRow(new Object[]{"Bob (Work)", "555-2"});
        contacts.addRow(new Object[]{"Bob (Work)", "555-3"});
        contacts.addRow(new Object[]{"No Number", ""});
        // Every query to the contacts authority returns this same cursor, whatever URI, projection
        // or selection is passed.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return contacts; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        RecyclerView list = open(R.id.phone);
        // The count is 4 + 1 + 2 because Bob's two numbers add two rows and the contact with an
        // empty number adds none. The contact rows therefore sit at positions 5 and 6.
        assertEquals(4 + 1 + 2, list.getAdapter().getItemCount());
        assertEquals("Bob (Work)", text(list, 5, R.id.name_contact));
        assertEquals("555-3", text(list, 6, R.id.number_contact));
        // The displayed keyword drops the parentheses and lowercases the name, so "Bob (Work)"
        // becomes "bob work".
        assertEquals("bob work", text(list, 5, R.id.key_contact));
        TALTAREL_DbHandler db = new TALTAREL_DbHandler(app);
        // The second number with the same name is stored with the suffix " 2", giving "bob work 2"
        // for 555-3.
        assertEquals("bob work 2", db.getContactsNo("555-3").get(0).getSentence());

        // Long-pressing the first Bob row and confirming changes only that entry: 555-2 now holds
        // "####", while 555-3 keeps "bob work 2".
        list.getChildAt(5).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("####", db.getContactNo("555-2").getSentence());
        assertEquals("bob work 2", db.getContactNo("555-3").getSentence());
        db.close();
    }

    @Test
    public void listWithoutRefreshRowStartsContactsAndAppsRightAfterTheKeywords() {
        // The adapter is built directly with one keyword and a false last flag, so position 1
        // follows the keyword and is the first contact row.
        List<TALTAREL_ObjectActionKeyword> keywords = Collections.singletonList(new TALTAREL_ObjectActionKeyword("phone", "Call"));
        FrameLayout parent = new FrameLayout(app);
        TALTAREL_CustomRecyclerViewActionsAdapter contacts = new TALTAREL_CustomRecyclerViewActionsAdapter(keywords,
                Collections.singletonList(new TALTAREL_ObjectContact("Ann", "111", "ann")), null, null, false);
        RecyclerView.ViewHolder contact = contacts.onCreateViewHolder(parent, contacts.getItemViewType(1));
        contacts.onBindViewHolder(contact, 1);
        assertEquals("Ann", ((TextView) contact.itemView.findViewById(R.id.name_contact)).getText().toString());

        // With contacts null and one application given, position 1 becomes the first app row
        // instead.
        TALTAREL_CustomRecyclerViewActionsAdapter apps = new TALTAREL_CustomRecyclerViewActionsAdapter(keywords,
                null, Collections.singletonList(new TALTAREL_ObjectApplication("com.example.cam", "camera", "Camera", null)), null, false);
        RecyclerView.ViewHolder application = apps.onCreateViewHolder(parent, apps.getItemViewType(1));
        apps.onBindViewHolder(application, 1);
        assertEquals("Camera", ((TextView) application.itemView.findViewById(R.id.name_app)).getText().toString());
    }

    @Test
    public void appsScreenListsLaunchableAppsAndItsRefreshRowReloadsThem() {
        RecyclerView list = open(R.id.custom);
        int before = list.getAdapter().getItemCount();
        // Row 2 is the first app entry; it shows this application's own label and a non-null icon.
        assertEquals(app.getString(R.string.app_name), text(list, 2, R.id.name_app));
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.icon_app)).getDrawable());

        // This registers a package whose activity has a MAIN/LAUNCHER intent filter, so the
        // refresh can list it as launchable.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new android.content.pm.ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "A Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        ComponentName launcher = new ComponentName(notes.packageName, "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // Row 1 holds the refresh button. Reloading adds exactly one row, places "A Notes" at row
        // 2, and stores the lowercased label "a notes" as its sentence.
        list.getChildAt(1).findViewById(R.id.refresh_btn).performClick();
        idle();
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertEquals("A Notes", text(list, 2, R.id.name_app));
        assertEquals("a notes", new TALTAREL_DbHandler(app).getApps("com.example.notes").get(0).getSentence());
    }
}
