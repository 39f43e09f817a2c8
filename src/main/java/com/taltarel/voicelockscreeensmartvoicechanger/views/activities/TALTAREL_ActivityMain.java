/*
 * Sets up the app's main screen. On launch it mutes the music stream, asks for the runtime
 * permissions and registers a receiver for the start-service broadcast. It then applies the dark
 * theme and checks that a search app is installed, offering a store link if it is not. Default
 * preference flags drive one-time work: the migration screen starts while "db_migrated" is unset,
 * and example commands are filled on the first run, after which "firstRun" is written false. The
 * actions fragment is added only on a fresh create, the static instance lets other code finish
 * this screen through close(), and onResume may broadcast the start-service action when autorun is
 * on.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_ApplicationSVA;
import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.provider.TALTAREL_UpgradeSVAManager;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_ExampleCommandManager;
import com.taltarel.voicelockscreeensmartvoicechanger.service.receivers.TALTAREL_ServiceReceiver;
import com.taltarel.voicelockscreeensmartvoicechanger.views.dialogs.TALTAREL_DialogMigration;
import com.taltarel.voicelockscreeensmartvoicechanger.views.fragments.TALTAREL_FragmentActions;

import java.util.Locale;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECORD_AUDIO;

public class TALTAREL_ActivityMain extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Set in onCreate and read by close() and by the store-link listeners' toasts; it stays null
     * until the first onCreate assigns it.
     */
    private static TALTAREL_ActivityMain instance;

    private ProgressDialog progressDialog;

    /**
     * Handle to a separate private preferences file named "permissionStatus", distinct from the
     * default preferences that hold the theme, run and migration flags.
     */
    private SharedPreferences permissionStatus;

    /**
     * Only onBackPressed reads these: with exitOnBack true, back at the root fragment sets
     * exitPending instead of closing the screen.
     */
    private boolean exitPending = false;
    private boolean exitOnBack = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that is not registered throws.
     */
    private TALTAREL_ServiceReceiver serviceReceiver;

    public void shouldDisplayHomeUp(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.taltarel_activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        permissionStatus = getSharedPreferences("permissionStatus",MODE_PRIVATE);
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to volume 0 with no flags, so no volume UI appears; this runs on
        // every create, including recreation after a rotation.
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        // Asks for all six permissions in one request with request code 1. The call returns at
        // once, and the user's answer arrives later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(TALTAREL_ActivityMain.this, new
                String[]{READ_EXTERNAL_STORAGE, RECORD_AUDIO, CALL_PHONE, READ_PHONE_STATE, READ_SMS, READ_CONTACTS}, 1);

        initState();

        // The default preferences hold the theme, autorun, migration and first-run flags read
        // below.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // register receiver
        IntentFilter filterStart = new IntentFilter();
        // The action is the package name with the text appended directly, so only broadcasts whose
        // action equals that exact combined string reach the receiver.
        filterStart.addAction(getPackageName()+"com.cal_tech.smartvoiceassistant.startservice");
        serviceReceiver = new TALTAREL_ServiceReceiver();
        registerReceiver(serviceReceiver, filterStart);

        // The dark theme only recolours the action bar and, from Lollipop on, the status bar; the
        // layout is the same either way.
        if(settings.getBoolean("pref_key_theme_dark", false)){
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.grey));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        // initialize the main screen
        instance = this;

        // detect android version and check if google search or voice search is installed
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // From Jelly Bean on, the search app package is checked. If it is missing and the
            // activity is not already closing, a dialog offers its store page, and cancelling the
            // dialog finishes this activity.
            if (!isGoogleSearchInstalled() && !isFinishing()) {
                TALTAREL_ApplicationSVA.getAlertDialogBuilder(this)
                        .setOnCancelListener(new FinishOnCancelListener(this))
                        .setTitle(R.string.dialog_message_google_search)
                        .setMessage(R.string.dialog_message_google_search_msg)
                        .setIcon(R.drawable.ic_launcher_background)
                        .setPositiveButton("OK", new GoogleSearchMarketClickListener(this))
                        .show();
            }
        } else {
            // Older releases check the voice search package instead; the anonymous cancel listener
            // behaves like FinishOnCancelListener.
            if (!isVoiceSearchInstalled() && !isFinishing()) {
                TALTAREL_ApplicationSVA.getAlertDialogBuilder(this)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setTitle(R.string.dialog_message_voice_search)
                        .setMessage(R.string.dialog_message_voice_search_msg)
                        .setIcon(R.drawable.ic_launcher_background)
                        .setPositiveButton("OK", new VoiceSearchMarketClickListener(this))
                        .show();
            }
        }
        if (settings.getBoolean("instruction", true) && !isFinishing()) {
        }

        // check if db has been migrated
        if( !settings.getBoolean("db_migrated", false) ) {

            if (!"".equals("pro") || ( settings.getBoolean("firstRun", true) == false && !isFinishing()) ) {
                // start migration dialog
                Intent intent = new Intent(this, TALTAREL_DialogMigration.class);
                // The migration screen opens on top of this one, while this activity keeps running
                // the rest of its setup.
                startActivity(intent);
            }
        }

        // check is it is first run
        if( settings.getBoolean("firstRun", true) && !isFinishing()) {

            // initialize default commands and values
            Locale locale = Locale.getDefault();

            // Commands are built for the device's default locale. This happens only once, because
            // of the flag written below.
            TALTAREL_ExampleCommandManager cm = new TALTAREL_ExampleCommandManager(this, locale);
            cm.fillCommands();

            if("".equals("pro")) {
                TALTAREL_UpgradeSVAManager um = new TALTAREL_UpgradeSVAManager(this);
                um.showImportDialog();
            }

            // commit() writes synchronously, so firstRun is already false before onCreate goes on.
            // The migration check above read the old value, so on the very first launch it saw
            // firstRun as true.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstRun", false);
            editor.commit();

        }

        // On recreation the fragment manager restores the existing fragment, so adding it only
        // when there is no saved state avoids a second copy. commitAllowingStateLoss does not
        // throw if state has already been saved.
        if(savedInstanceState == null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            TALTAREL_FragmentActions actions = new TALTAREL_FragmentActions();
            ft.add(R.id.main, actions);
            ft.commitAllowingStateLoss();
        }

        try {
            // Loads the AsyncTask class now, on the main thread, so its static setup runs here;
            // any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        // Registering this listener makes shouldDisplayHomeUp run on every back stack change, and
        // the direct call below covers the starting state.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        shouldDisplayHomeUp();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The broadcast goes out on every resume while autorun is on, not only on the first one.
        if (settings.getBoolean("pref_key_autorun", false)) {
            this.sendBroadcast(new Intent("com.cal_tech.smartvoiceassistant.startservice"));
        }

        if(! "".equals("pro") ){
        }

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy to balance the registration made in onCreate.
        unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:

                // Below Honeycomb nothing opens, yet the item is still reported as handled by
                // returning true.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    Intent settingsIntent = new Intent(this, TALTAREL_ActivitySettingsWithActionBar.class);
                    this.startActivity(settingsIntent);
                }
                return true;
            default:
                // Returning false lets other handlers, such as fragments, process items not listed
                // here.
                return false;
        }

    }

    /**
     * Finishes whichever main activity last ran onCreate; the catch absorbs the
     * NullPointerException thrown when none has been created yet.
     */
    public static void close(){
        try{
            instance.finish();
        }
        catch(Exception ex){
            // do nothing
        }
    }

    @Override
    public void onBackPressed() {

        // With no back stack entries this is the root screen. Back then only sets exitPending when
        // exitOnBack is true; otherwise the default runs and finishes this activity.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // we are at the start fragment
            if(exitOnBack) {
                exitPending = true;
            }
            else {
                // close the main activity and show the activity behind it
                super.onBackPressed();
            }
        }
        else {
            // When entries exist, the default pops the top fragment transaction.
            super.onBackPressed();
        }
    }

    private void initState() {
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * Opens the store page for the voice search package and shows a toast if no app handles the
     * market URI. The activity is finished either way.
     */
    class VoiceSearchMarketClickListener implements DialogInterface.OnClickListener  {

        final TALTAREL_ActivityMain activity;

        VoiceSearchMarketClickListener(TALTAREL_ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                activity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch")));
            }
            catch (ActivityNotFoundException ex ) {
                // market not present on phone
                Toast.makeText(instance, "Google play not installed?", Toast.LENGTH_SHORT).show();
            }
            activity.finish();
        }
    }

    /**
     * Same as the voice search listener, but for the search app package; the activity is again
     * finished after the attempt.
     */
    class GoogleSearchMarketClickListener implements DialogInterface.OnClickListener  {

        final TALTAREL_ActivityMain activity;

        GoogleSearchMarketClickListener(TALTAREL_ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                activity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
            }
            catch (ActivityNotFoundException ex ) {
                // market not present on phone
                Toast.makeText(instance, "Google play not installed?", Toast.LENGTH_SHORT).show();
            }
            activity.finish();
        }
    }


    /**
     * Like the other store listeners, but it points at this app's own package and only dismisses
     * the dialog, leaving the activity open.
     */
    class OwnAppMarketClickListener implements DialogInterface.OnClickListener  {

        final TALTAREL_ActivityMain activity;

        OwnAppMarketClickListener(TALTAREL_ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                activity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
            catch (ActivityNotFoundException ex ) {
                // market not present on phone
                Toast.makeText(instance, "Google play not installed?", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }
    }

    /**
     * Cancel listener for the search dialog: backing out of the dialog finishes the activity.
     */
    class FinishOnCancelListener implements DialogInterface.OnCancelListener {

        final TALTAREL_ActivityMain activity;

        FinishOnCancelListener(TALTAREL_ActivityMain activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.finish();
        }
    }

    /**
     * Presence is tested by asking the package manager for the package. A NameNotFoundException
     * means it is not installed, while any other exception counts as installed, so the prompt is
     * not shown when the check itself fails.
     */
    private boolean isGoogleSearchInstalled() {
        try {
            getPackageManager().getPackageInfo("com.google.android.googlequicksearchbox", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        catch (Exception ex) {
            // if we cannot check, assume it is installed
            Log.d("TALTAREL_MainActivity", "cannot check if google search is installed");
            return true;
        }
    }

    /**
     * Same test, applied to the voice search package.
     */
    private boolean isVoiceSearchInstalled() {
        try {
            getPackageManager().getPackageInfo("com.google.android.voicesearch", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
        catch (Exception ex) {
            // if we cannot check, assume it is installed
            Log.d("TALTAREL_MainActivity", "cannot check if voice search is installed");
            return true;
        }
    }


    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }



}
