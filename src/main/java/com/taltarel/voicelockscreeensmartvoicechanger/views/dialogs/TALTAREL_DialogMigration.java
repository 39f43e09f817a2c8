package com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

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
import com.taltarel.voicelockscreeensmartvoicechanger.views.activities.TALTAREL_ActivityMain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which migrates the old database data to the new database format.
 */
public class TALTAREL_DialogMigration extends Activity {
    private Activity activity;

    // Cache storage of application icons
    private TALTAREL_CacheStorage<Drawable> iconCache;

    // Flag which indicates the service should be started after the migration
    private boolean runService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.taltarel_activity_bluetooth);

        // Store activity
        activity = this;

        // Initialize cache storage
        iconCache = new TALTAREL_CacheStorage<Drawable>(this, "AppIconCache", new TALTAREL_DrawableCacheBuilder(this), new TALTAREL_DrawableCacheConverter(this));

        // Read out bundle information
        if (savedInstanceState == null) {
            // Extras are read only on a fresh start; when the activity is recreated from saved
            // state, runService stays false and the main activity is restarted instead of the
            // service.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                runService = extras.getBoolean("runService", false);
            }
        }

        // Check if migration is needed
        if (this.needsMigration()) {
            // Run migration task
            this.migrate();
        } else {
            if (runService)
                sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));
            this.saveStatus();
        }
    }

    /**
     * Save migration status in storage and exit the migration activity.
     */
    public void saveStatus() {
        // Also reached directly from onCreate when no migration is needed or the check failed, so
        // db_migrated is set to true in those cases too.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("db_migrated", true);
        // commit() writes synchronously, so the flag is stored before finish() below.
        editor.commit();
        this.activity.finish();
    }

    /**
     * Migrate the data to the latest format.
     */
    public void migrate() {
        // Create progress dialog
        final ProgressDialog progressDialog = TALTAREL_ApplicationSVA.getProgressDialog(activity);
        // Neither back nor a touch outside can close it, so the dialog stays until finishMigration
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(this.getResources().getString(R.string.fragment_dialog_loading_title));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Run migration task in background
        new AsyncTask<Void, Void, Void>() {
            /**
             * Method which executes just before the migration task starts.
             */
            @Override
            protected void onPreExecute() {
                // Lock the activity orientation in current state
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

                // Show the dialog
                progressDialog.show();
                Log.d("TALTAREL_DialogMigration", "refreshContacts dialog start");
            }

            /**
             * Migrate in the background
             *
             * @param params The method parameters
             * @return The method result
             */
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread; only database and package lookups happen here, with
                // no view access.
                return this.migrateInBackground(params);
            }

            /**
             * Migrate in the background.
             *
             * @param params The method parameters
             * @return The method result
             */
            protected Void migrateInBackground(Void... params) {
                // Migrate actions and commands
                migrateActionsAndCommands();
                return null;
            }

            /**
             * Method which executes right after the migration task ends.
             *
             * @param result The method result
             */
            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground returns, so the dialog, broadcast and
                // activity calls below happen there.
                this.finishMigration(result);
            }

            /**
             * Finish the stuff.
             *
             * @param result The method result
             */
            protected void finishMigration(Void result) {
                // Destroy the dialog
                try {
                    // Wrapped because the activity may no longer have a window when the task ends;
                    // a failure here is only logged, and the service start or main activity
                    // restart and saveStatus still run.
                    progressDialog.dismiss();

                    // Unlock the activity orientation
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    Log.d("TALTAREL_DialogMigration", "refreshContacts dialog dismiss");
                } catch (Exception ex) {
                    Log.d("TALTAREL_DialogMigration", "refreshContacts dialog load, on post");
                }

                // Check if we should start the service
                if(runService)
                    // Send a broadcast to start the service
                    activity.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));

                else {
                    // Close the main activity
                    TALTAREL_ActivityMain.close();

                    // Start the main activity
                    Intent intent = new Intent(activity, TALTAREL_ActivityMain.class);
                    activity.startActivity(intent);
                }

                // Save the migration status
                saveStatus();
            }
        }.execute();
    }


    /**
     * Check if we need to migration.
     *
     * @return True to run migration, false if not
     */
    private boolean needsMigration() {
        // Create database handlers
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(activity);
        TALTAREL_DbHandlerAction dbHandlerAction = new TALTAREL_DbHandlerAction(activity);

        // Determine whether migration is needed
        try {
            // Migration is needed when there are no commands stored while there are actions stored
            boolean needsMigration = dbHandler.getAllCommandsByName().isEmpty() && !dbHandlerAction.getAllActions().isEmpty();

            // Close database handlers
            dbHandler.close();
            dbHandlerAction.close();
            // Example: 0 commands and 5 stored actions gives true; any stored command, or no
            // actions at all, gives false.
            return needsMigration;
        } catch (Throwable ex) {
            // Close database handlers
            dbHandler.close();
            dbHandlerAction.close();
            // Any error during the check counts as no migration, and onCreate then marks the data
            // as migrated.
            return false;
        }
    }

    /**
     * Migrate actions and commands to the latest database format.
     */
    private void migrateActionsAndCommands() {
        // Create database handlers
        TALTAREL_DbHandlerAction dbHandlerAction = new TALTAREL_DbHandlerAction(activity);

        // Fetch all old data from the database
        List<TALTAREL_ObjectAction> actions = dbHandlerAction.getAllActions();

        // Create database handler
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(activity);

        // Delete new data
        dbHandler.deleteCommands();
        // The old actions stay in their table until every command is written; the command and app
        // tables are cleared before refilling, so each run starts from empty.
        dbHandler.deleteApps();

        // Loop through the actions and migrate the commands to the new format
        for (TALTAREL_ObjectAction action : actions) {
            // Get the action string, get the command data
            String key = action.getCommand();
            // Command text is stored in lowercase, so two actions that differ only by case become
            // a single command through the existence check below.
            String sentence = action.getCommandS().toLowerCase();

            // Handle app commands correctly
            if (key.equals("app")) {
                // Get the application data
                String appLink = action.getWhat();
                // The package name from getWhat is used unchanged; only the second value is
                // lowercased. App rows are looked up by both values.
                String appSentence = action.getWhatS().toLowerCase();

                // Add an app object if none exists for this application
                if (dbHandler.getApp(appLink, appSentence) == null)
                    try {
                        // Create a new app object and store it in the database
                        // Get the application info and determine the application name
                        ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(appLink, 0);
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("appInfo", appInfo);
                        // Label and icon come from the installed package. If it is not installed,
                        // the exception is logged, no app row is added, and the command is still
                        // stored below.
                        dbHandler.addApp(new TALTAREL_ObjectApplication(appLink, appSentence, appInfo.loadLabel(activity.getPackageManager()).toString(), iconCache.get(appLink, data)));

                    } catch (Throwable ex) {
                        // There was an error adding the app object for this command
                        Log.w("TALTAREL_DialogMigration", "Cannot add app object to database", ex);
                    }
            }

            // Add the command to the command list if it doesn't exist yet
            if (dbHandler.getCommand(key, sentence) == null)
                dbHandler.addCommand(new TALTAREL_ObjectCommand(key, sentence));
        }

        // Close database handler
        dbHandler.close();

        // Delete old data
        dbHandlerAction.deleteActions();

        // Close database handler
        dbHandlerAction.close();

        // Migrate the contacts
        this.migrateContacts();
    }

    /**
     * Migrate the contacts.
     */
    private void migrateContacts() {
        // Create database handlers
        TALTAREL_DbHandlerContact dbHandlerContact = new TALTAREL_DbHandlerContact(activity);

        // Fetch all old data from the database
        List<TALTAREL_ObjectContact> contacts = dbHandlerContact.getAllContactsByName();

        // Close old database handler
        dbHandlerContact.close();

        // Create new database handler
        TALTAREL_DbHandler dbHandler = new TALTAREL_DbHandler(activity);

        // Delete new data
        dbHandler.deleteContacts();

        // Loop through the old contacts and migrate them to the new format (lowercase the sentence)
        for(TALTAREL_ObjectContact contact: contacts)
            dbHandler.addContact(new TALTAREL_ObjectContact(contact.getName(), contact.getNumber(), contact.getSentence().toLowerCase()));

        // Close database handler
        dbHandler.close();
    }
}
