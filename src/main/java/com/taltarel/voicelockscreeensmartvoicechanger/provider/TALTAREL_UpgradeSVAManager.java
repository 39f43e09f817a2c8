/*
 * Copies data from another voice assistant's content providers into this app's local databases
 * after the user accepts a dialog. The No button opens the migration screen. The Yes button runs
 * five imports in order on an AsyncTask worker thread, while a spinner that cannot be cancelled is
 * shown and the screen orientation is locked. Three imports go through importFromUri, which pairs
 * a cursor iterator that builds model objects with a consumer that replaces a local table. The
 * other two read fixed URIs and pick columns by position. Each import returns an ImportErrorCode,
 * and finishImport merges these codes into one result that decides whether to show a success toast
 * and open the migration screen.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.provider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_ApplicationSVA;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectAction;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_CacheStorage;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandlerAction;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandlerContact;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DrawableCacheBuilder;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DrawableCacheConverter;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_CommonUtils;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogMigration;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports commands, contacts, apps and actions from the older voice assistant app's content providers.
 */
public class TALTAREL_UpgradeSVAManager {

    /**
     * Shared by every inner class: it supplies the content resolver, the database handlers, the
     * dialogs and the intents.
     */
    private Activity activity;

    public TALTAREL_UpgradeSVAManager(Activity activity){
        this.activity = activity;
    }

    /**
     * create an alert dialog to ask user for importing upgrade data
     */
    public void showImportDialog() {
        TALTAREL_ApplicationSVA.getAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_import_title)
                .setMessage(R.string.dialog_import_msg)
                .setIcon(R.drawable.ic_launcher_background)
                .setNegativeButton(android.R.string.no, new NoClickListener(this))
                .setPositiveButton(android.R.string.ok, new YesClickListener(this))
                .show();
    }

    /**
     * import functions
     */
    private <T> ImportErrorCode importFromUri(String uriString, TALTAREL_CommonUtils.ListBuildingCursorIterator<T> bl, TALTAREL_CommonUtils.Consumer<List<T>> consumer) {
        // Queries the URI with no projection, selection or sort order, so it reads every row and
        // column. It builds a list through the iterator, hands the list to the consumer and then
        // turns the outcome into a code.
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            Uri uri = Uri.parse(uriString);
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            // A null cursor is reported as NOT_INSTALLED and stops the import before any local
            // table is touched.
            if(cursor == null){
                return ImportErrorCode.NOT_INSTALLED;
            }
            TALTAREL_CommonUtils.iterateCursor(cursor, bl);
            List<T> list = bl.getList();
            // The consumer runs before the empty check. An empty source therefore still reaches
            // the consumers below, which clear the local table, add nothing and report EMPTY.
            consumer.consume(list);
            if(list.isEmpty()) {
                return ImportErrorCode.EMPTY;
            }
            Log.d("TALTAREL_UpgradeSVAManager", "import db:, size list " + list.size());
            return ImportErrorCode.SUCCESS;
        }catch (Throwable e){
            Log.d("TALTAREL_UpgradeSVAManager", "Error occured while importFromDb", e);
            return ImportErrorCode.EMPTY;
        }
    }

    /**
     * Turns each cursor row into a command through the model's cursor factory; importCommands uses
     * it together with CommandsConsumer.
     */
    class CommandsCursorIterator extends TALTAREL_CommonUtils.ListBuildingCursorIterator<TALTAREL_ObjectCommand> {

        @Override
        public TALTAREL_ObjectCommand build(Cursor cursor) {
            return getCommand(cursor);
        }

        public TALTAREL_ObjectCommand getCommand(Cursor cursor) {
            return TALTAREL_ObjectCommand.getCommandFromCursor(cursor);
        }
    }

    /**
     * Turns each cursor row into a contact through the model's cursor factory; importContacts uses
     * it together with ContactsConsumer.
     */
    class ContactsCursorIterator extends TALTAREL_CommonUtils.ListBuildingCursorIterator<TALTAREL_ObjectContact> {

        @Override
        public TALTAREL_ObjectContact build(Cursor cursor) {
            return getContact(cursor);
        }

        public TALTAREL_ObjectContact getContact(Cursor cursor) {
            return TALTAREL_ObjectContact.getContactFromCursor(cursor);
        }
    }

    /**
     * Turns each cursor row into an app and passes the icon cache storage to the model's factory,
     * so that icons are resolved through it.
     */
    class AppsCursorIterator extends TALTAREL_CommonUtils.ListBuildingCursorIterator<TALTAREL_ObjectApplication>{

        private TALTAREL_CacheStorage cacheStorage;

        public AppsCursorIterator(TALTAREL_CacheStorage cacheStorage) {
            this.cacheStorage = cacheStorage;
        }

        @Override
        public TALTAREL_ObjectApplication build(Cursor cursor) {
            return getApp(cursor);
        }

        public TALTAREL_ObjectApplication getApp(Cursor cursor) {
            return TALTAREL_ObjectApplication.getAppFromCursor(cursor, cacheStorage);
        }
    }

    /**
     * Replaces the local commands table: it deletes every existing command, then adds each command
     * in the list in order. It reaches the activity through the manager it is given.
     */
    class CommandsConsumer implements TALTAREL_CommonUtils.Consumer<List<TALTAREL_ObjectCommand>> {

        TALTAREL_UpgradeSVAManager manager;

        CommandsConsumer(TALTAREL_UpgradeSVAManager manager) {
            this.manager = manager;
        }

        @Override
        public void consume(List<TALTAREL_ObjectCommand> list) {
            saveCommands(list);
        }

        public void saveCommands(List<TALTAREL_ObjectCommand> list) {
            // A new handler is opened for each call and closed at the end. If a write throws, the
            // exception reaches importFromUri, which reports EMPTY.
            TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(manager.activity);
            dbHandler.deleteCommands();
            for (TALTAREL_ObjectCommand command : list){
                dbHandler.addCommand(command);
            }
            dbHandler.close();
        }
    }

    /**
     * Same replace pattern as CommandsConsumer, applied to the contacts table of
     * TALTAREL_DbHandler.
     */
    class ContactsConsumer implements TALTAREL_CommonUtils.Consumer<List<TALTAREL_ObjectContact>> {

        TALTAREL_UpgradeSVAManager manager;

        ContactsConsumer(TALTAREL_UpgradeSVAManager manager) {
            this.manager = manager;
        }

        @Override
        public void consume(List<TALTAREL_ObjectContact> list) {
            saveContacts(list);
        }

        public void saveContacts(List<TALTAREL_ObjectContact> list) {
            TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(manager.activity);
            dbHandler.deleteContacts();
            for (TALTAREL_ObjectContact contact : list){
                dbHandler.addContact(contact);
            }
            dbHandler.close();
        }
    }

    /**
     * Same replace pattern as CommandsConsumer, applied to the apps table of TALTAREL_DbHandler.
     */
    class AppsConsumer implements TALTAREL_CommonUtils.Consumer<List<TALTAREL_ObjectApplication>> {

        TALTAREL_UpgradeSVAManager manager;

        AppsConsumer(TALTAREL_UpgradeSVAManager manager) {
            this.manager = manager;
        }

        @Override
        public void consume(List<TALTAREL_ObjectApplication> list) {
            saveApps(list);
        }

        public void saveApps(List<TALTAREL_ObjectApplication> list) {
            TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(manager.activity);
            dbHandler.deleteApps();
            for (TALTAREL_ObjectApplication application : list) {
                dbHandler.addApp(application);
            }
            dbHandler.close();
        }
    }

    // imports apps, using a drawable cache for the app icons
    private ImportErrorCode importApps() {
        // The converter and the cache named "AppIconCache" are built again for every import.
        // Building them sits outside importFromUri's try block.
        TALTAREL_DrawableCacheConverter drawableCacheConverter = new TALTAREL_DrawableCacheConverter(activity);
        TALTAREL_CacheStorage cacheStorage =
                new TALTAREL_CacheStorage<>(activity, "AppIconCache",
                        new TALTAREL_DrawableCacheBuilder(activity),
                        drawableCacheConverter);
        return importFromUri(
                "content://" + TALTAREL_SVADatabaseContentProvider.AUTHORITY + "/" + TALTAREL_SVADatabaseContentProvider.APPS_TABLE,
                new AppsCursorIterator(cacheStorage),
                new AppsConsumer(this));
    }

    private ImportErrorCode importContacts() {
        return importFromUri(
                "content://" + TALTAREL_SVADatabaseContentProvider.AUTHORITY + "/" + TALTAREL_SVADatabaseContentProvider.CONTACTS_TABLE,
                new ContactsCursorIterator(),
                new ContactsConsumer(this));
    }

    private ImportErrorCode importCommands() {
        return importFromUri(
                "content://" + TALTAREL_SVADatabaseContentProvider.AUTHORITY + "/" + TALTAREL_SVADatabaseContentProvider.COMMANDS_TABLE,
                new CommandsCursorIterator(),
                new CommandsConsumer(this));
    }

    /**
     * Reads contacts from a fixed provider URI and replaces the contacts kept by
     * TALTAREL_DbHandlerContact. A null cursor returns NOT_INSTALLED, and any failure returns
     * EMPTY.
     */
    private ImportErrorCode importSvaContacts(){
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            Uri uri = Uri.parse("content://com.cal_tech.smartvoiceassistant.provider.SVAContactsContentProvider/contacts_table");
            Cursor cursor = contentResolver.query(uri, null, null, null, null);

            if(cursor == null){
                return ImportErrorCode.NOT_INSTALLED;
            }

            List<TALTAREL_ObjectContact> list = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by position: column 0 is parsed as an int, and columns
                        // 1 to 3 are passed in order. A value that is not a number throws a
                        // NumberFormatException, which ends up as EMPTY before any local contact
                        // is deleted.
                        TALTAREL_ObjectContact contact = new TALTAREL_ObjectContact(Integer.parseInt(cursor.getString(0)),
                                cursor.getString(1), cursor.getString(2), cursor.getString(3));
                        list.add(contact);
                        Log.d("TALTAREL_UpgradeSVAManager", "name: " + contact.getName() + ", key: " + contact.getSentence());
                    } while (cursor.moveToNext());
                }
            } finally {
                // All rows are read and the cursor is closed, also after a failed row, before the
                // local contacts are cleared.
                cursor.close();
            }

            // This handler is separate from the TALTAREL_DbHandler that importContacts writes to.
            // The delete followed by the adds replaces the stored rows, and an empty list still
            // clears them.
            TALTAREL_DbHandlerContact dbHandlerContact = new TALTAREL_DbHandlerContact(activity);
            dbHandlerContact.deleteContacts();
            for (TALTAREL_ObjectContact contact : list){
                dbHandlerContact.addContact(contact);
            }
            dbHandlerContact.close();
            // The empty check comes after the writes, so EMPTY here means the local contacts were
            // cleared.
            if(list.isEmpty()){
                return ImportErrorCode.EMPTY;
            }

        }catch (Throwable e){
            Log.d("TALTAREL_UpgradeSVAManager", "Error occured while populate contact db", e);
            return ImportErrorCode.EMPTY;
        }
        return ImportErrorCode.SUCCESS;
    }

    /**
     * Same pattern as importSvaContacts, but it reads actions and replaces the rows kept by
     * TALTAREL_DbHandlerAction.
     */
    private ImportErrorCode importActions(){
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            Uri uri = Uri.parse("content://com.cal_tech.smartvoiceassistant.provider.SVAActionsContentProvider/action_table");
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if(cursor == null){
                return ImportErrorCode.NOT_INSTALLED;
            }
            List<TALTAREL_ObjectAction> list = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 is parsed as an int, and columns 1 to 4 are passed in order; a
                        // parse failure stops the import before deleteActions runs.
                        TALTAREL_ObjectAction action = new TALTAREL_ObjectAction(Integer.parseInt(cursor.getString(0)),
                                cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                        list.add(action);
                        Log.d("TALTAREL_UpgradeSVAManager", "command: " + action.getCommand() + ", sentence: " + action.getCommandS());
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
            TALTAREL_DbHandlerAction dbHandlerAction = new TALTAREL_DbHandlerAction(activity);
            dbHandlerAction.deleteActions();
            for (TALTAREL_ObjectAction action : list){
                dbHandlerAction.addAction(action);
            }
            dbHandlerAction.close();
            if(list.isEmpty()){
                return ImportErrorCode.EMPTY;
            }
        }catch (Throwable e){
            Log.d("TALTAREL_UpgradeSVAManager", "Error occured while populate action db", e);
            return ImportErrorCode.EMPTY;
        }
        return ImportErrorCode.SUCCESS;
    }

    /**
     * EMPTY also stands for a caught failure. UNKNOWN is the starting value of finishImport's
     * merged result and stays if no merge rule matches.
     */
    private enum ImportErrorCode {
        EMPTY,
        NOT_INSTALLED,
        SUCCESS,
        UNKNOWN,
        ERROR
    }

    /**
     * listeners for the upgrade dialog
     */

    class NoClickListener implements DialogInterface.OnClickListener {

        TALTAREL_UpgradeSVAManager manager;

        NoClickListener(TALTAREL_UpgradeSVAManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Declining the import still opens the migration screen.
            activity.startActivity(new Intent(activity, TALTAREL_DialogMigration.class));
        }
    }

    class YesClickListener implements DialogInterface.OnClickListener {

        TALTAREL_UpgradeSVAManager manager;

        YesClickListener(TALTAREL_UpgradeSVAManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ProgressDialog progressDialog = new ProgressDialog(activity);
            // Cannot be cancelled by the back key or by touching outside it, so it stays up until
            // finishImport dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(activity.getResources().getString(R.string.fragment_dialog_loading_title));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker.
            // The result fields are written in the background and read in onPostExecute.
            new AsyncTask<Void, Void, Void>() {

                ImportErrorCode appsResult;
                ImportErrorCode commandsResult;
                ImportErrorCode contactsResult;
                ImportErrorCode svaContactsResult;
                ImportErrorCode svaActionsResult;

                @Override
                protected void onPreExecute() {
                    // Locks the orientation while the spinner is shown; finishImport sets it back
                    // to unspecified.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return importAll(params);
                }

                protected Void importAll(Void... params) {
                    // The imports run one after another in this order; each one that catches its
                    // own failures lets the later ones still run.
                    svaContactsResult = importSvaContacts();
                    svaActionsResult = importActions();
                    commandsResult = importCommands();
                    contactsResult = importContacts();
                    appsResult = importApps();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    finishImport(aVoid);
                }

                protected void finishImport(Void aVoid) {
                    try {
                        progressDialog.dismiss();
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // Merges the five codes. If any of the commands, contacts or apps imports
                        // is NOT_INSTALLED, the result depends on the two fixed-URI imports: both
                        // SUCCESS gives SUCCESS, both EMPTY gives EMPTY, and either NOT_INSTALLED
                        // gives NOT_INSTALLED. For example, SUCCESS with EMPTY stays UNKNOWN.
                        // Otherwise, all three EMPTY gives EMPTY and all three SUCCESS gives
                        // SUCCESS; a mix such as commands SUCCESS and apps EMPTY stays UNKNOWN.
                        ImportErrorCode overallResult = ImportErrorCode.UNKNOWN;
                        if(commandsResult == ImportErrorCode.NOT_INSTALLED || contactsResult == ImportErrorCode.NOT_INSTALLED || appsResult == ImportErrorCode.NOT_INSTALLED ){
                            if(svaContactsResult == ImportErrorCode.NOT_INSTALLED || svaActionsResult == ImportErrorCode.NOT_INSTALLED) {
                                overallResult = ImportErrorCode.NOT_INSTALLED;
                            }else if(svaContactsResult == ImportErrorCode.SUCCESS && svaActionsResult == ImportErrorCode.SUCCESS){
                                overallResult = ImportErrorCode.SUCCESS;
                            }else if(svaContactsResult == ImportErrorCode.EMPTY && svaActionsResult == ImportErrorCode.EMPTY){
                                overallResult = ImportErrorCode.EMPTY;
                            }
                        }else if(commandsResult == ImportErrorCode.EMPTY && contactsResult == ImportErrorCode.EMPTY && appsResult == ImportErrorCode.EMPTY){
                            overallResult = ImportErrorCode.EMPTY;
                        }else if(commandsResult == ImportErrorCode.SUCCESS && contactsResult == ImportErrorCode.SUCCESS && appsResult == ImportErrorCode.SUCCESS){
                            overallResult = ImportErrorCode.SUCCESS;
                        }
                        // Only SUCCESS shows a toast and opens the migration screen. EMPTY and
                        // NOT_INSTALLED return silently, UNKNOWN only logs a warning, and a value
                        // with no case falls through and does nothing.
                        switch (overallResult) {
                            case EMPTY:
                                return;
                            case SUCCESS:
                                Toast.makeText(activity, R.string.dialog_toast_import_success_msg, Toast.LENGTH_SHORT).show();
                                activity.startActivity(new Intent(activity, TALTAREL_DialogMigration.class));
                                break;
                            case NOT_INSTALLED:
                                return;
                            case UNKNOWN:
                                Log.w("TALTAREL_UpgradeSVAManager", "unknown state");
                                break;
                        }
                    } catch (Throwable throwable) {
                        Log.e("TALTAREL_UpgradeSVAManager", "import data unsuccessfull", throwable);
                    }
                }
            }.execute();
        }
    }
}
