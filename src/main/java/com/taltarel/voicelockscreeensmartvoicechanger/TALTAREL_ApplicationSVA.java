/*
 * Application subclass that sets up process-wide resources and helpers. Once per process,
 * attachBaseContext installs MultiDex, then onCreate loads a shared typeface from assets. Static
 * members give dialog factories, permission request codes, fixed storage paths, and a helper that
 * turns one implicit broadcast into explicit broadcasts.
 */
package com.taltarel.voicelockscreeensmartvoicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.multidex.MultiDex;

import java.util.List;

public class TALTAREL_ApplicationSVA extends Application {

    public static final String TAG = "TALTAREL_ApplicationSVA";

    public static final int MY_PERMISSIONS_REQUEST_PERMISSIONS = 55;

    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100001;
    public static final int MY_PERMISSIONS_REQUEST_RECORD = 100002;
    public static final int MY_PERMISSIONS_REQUEST_MEMORY = 100003;
    public static final int MY_PERMISSIONS_REQUEST_SMS = 100004;
    public static final int MY_PERMISSIONS_REQUEST_CALL = 100005;

    /**
     * Null until onCreate of this Application runs; after that, every screen in the process reads
     * the same Typeface instance.
     */
    public static Typeface custom_font;
    public static String titel = "Smart Voice Assistant";

    public static final String PREFERENCES_DIR_PATH = "/data/data/com.cal_tech.smartvoiceassistant/shared_prefs/";
    public static final String PREFERENCES_FILENAME = "com.cal_tech.smartvoiceassistant_preferences.xml";
    /**
     * Built once when the class loads, by joining the external storage root with a fixed folder
     * name.
     */
    public static final String EXTERNAL_DATA_PATH = Environment.getExternalStorageDirectory() + "/SmartVoiceAssistant/";

    public static AlertDialog.Builder getAlertDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static ProgressDialog getProgressDialog(Activity activity) {
        return new ProgressDialog(activity);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        custom_font = Typeface.createFromAsset(getAssets(),
                "font/AVENIRLTSTD-MEDIUM.OTF");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so a base context exists; MultiDex must be installed
        // before any class from a secondary dex file is loaded, and this hook runs earlier than
        // onCreate.
        MultiDex.install(this);
    }

    /**
     * Asks the PackageManager (flags 0) for every receiver matching the intent, then sends one
     * explicit copy per match; if nothing matches, no broadcast is sent at all, and two matches
     * mean two separate sends.
     */
    public static void sendImplicitBroadcast(Context ctxt, Intent i) {
        PackageManager pm = ctxt.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            // A fresh copy is made for each receiver so that setting the component on one does not
            // change the caller's intent or the other copies.
            Intent explicit = new Intent(i);
            ComponentName cn =
                    new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                            resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }

}
