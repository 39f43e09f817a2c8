/*
 * Supplies the app-launch entry of the actions screen, along with the list of launchable installed
 * apps that the adapter offers for it. refreshAction runs a background task that fills appList
 * from the local database, or scans installed packages when the stored list is empty or a reload
 * is requested; a scan also rewrites the stored app table. Before loading, the task locks screen
 * orientation and shows a modal spinner. Afterwards, on the main thread, it refreshes the recycler
 * view, dismisses the dialog and releases orientation. init must have run before a package scan,
 * because the scan reads the icon cache that init creates.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.views.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import com.taltarel.voicelockscreeensmartvoicechanger.R;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectActionKeyword;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_CacheStorage;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DrawableCacheBuilder;
import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DrawableCacheConverter;
import com.taltarel.voicelockscreeensmartvoicechanger.views.adapters.TALTAREL_CustomRecyclerViewActionsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TALTAREL_FragmentActionsApp extends TALTAREL_AbstractFragmentActions {

    /**
     * Replaced by a fresh list at the start of every load on the background thread. An adapter
     * built before a load finishes keeps the reference to the previous list.
     */
    private ArrayList<TALTAREL_ObjectApplication> appList;
    /**
     * Keyed by package name; it stays null until init runs.
     */
    private TALTAREL_CacheStorage<Drawable> iconCache;

    /**
     * Hands the adapter the current appList in the application slot, null for contacts, and true
     * as its last flag.
     */
    @Override
    protected TALTAREL_CustomRecyclerViewActionsAdapter buildNewAdapter(List<TALTAREL_ObjectActionKeyword> keyList, ActionsHandler handler) {
        return new TALTAREL_CustomRecyclerViewActionsAdapter(keyList,
                null, appList, handler, true);
    }

    @Override
    protected List<TALTAREL_ObjectActionKeyword> buildActionKeywordList() {
        List<TALTAREL_ObjectActionKeyword> keyList = new ArrayList<TALTAREL_ObjectActionKeyword>();
        // A single keyword, "app", labelled with the localized launch-app string.
        keyList.add(new TALTAREL_ObjectActionKeyword("app",
                getAttachedActivity().getResources().getString(R.string.layout_key_launch_app)));
        return keyList;
    }

    @Override
    public void init(ViewGroup container) {
        // Without this cache, iconCache.get throws inside the per-package catch during a scan, so
        // every app would be logged and dropped.
        this.iconCache = new TALTAREL_CacheStorage<Drawable>(getAttachedActivity(), "AppIconCache",
                new TALTAREL_DrawableCacheBuilder(getAttachedActivity()), new TALTAREL_DrawableCacheConverter(getAttachedActivity()));
    }

    @Override
    protected void refreshAction(final boolean reloadFromProvider) {
        final ProgressDialog progressDialog = new ProgressDialog(getAttachedActivity());
        // Neither the back key nor a touch outside closes the dialog, so it stays up until
        // finishLoading dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getAttachedActivity().getResources().getString(R.string.fragment_dialog_loading_title));
        progressDialog.setMessage(getAttachedActivity().getResources().getString(R.string.fragment_dialog_loading_apps));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        AsyncTask<Void, Void, Void> loadApps = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                finishLoading(result);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadApps(params);
            }

            @Override
            protected void onPreExecute() {
            /* Disable rotation */
                getAttachedActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                progressDialog.show();
                Log.d("TALTAREL_FragmentActionsApp", "refreshContacts dialog start");
            }

            protected Void loadApps(final Void... params) {
                appList = new ArrayList<TALTAREL_ObjectApplication>();

                // With reloadFromProvider false, the stored list is used, and packages are scanned
                // only if it comes back empty, which includes a failed database read. With true,
                // the database is skipped and packages are always scanned.
                if (!reloadFromProvider)
                    appList.addAll(loadAppsFromDatabase());
                if (appList.isEmpty() || reloadFromProvider)
                    appList.addAll(buildAppListFromPackages());

                return null;
            }

            protected void finishLoading(final Void result) {
                // The view is refreshed before the dialog is dismissed. An exception from dismiss
                // or the orientation reset is only logged, and in that case the orientation stays
                // locked.
                refreshRecyclerView(true);
                try {
                    progressDialog.dismiss();
            /* Allow rotation */
                    getAttachedActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    Log.d("TALTAREL_FragmentActionsApp", "refresh apps dialog dismiss");
                } catch (Exception ex) {
                    Log.d("TALTAREL_FragmentActionsApp", "refresh apps dialog load, on post");

                }
            }
        };
        loadApps.execute();
    }

    /**
     * Scans installed applications sorted by display label, keeps only those with a launch intent,
     * and then replaces the stored app table with the result. A package whose label or icon cannot
     * be read is logged and skipped. A failure outside that per-package step is logged, and the
     * apps gathered so far are returned.
     */
    private ArrayList<TALTAREL_ObjectApplication> buildAppListFromPackages() {
        ArrayList<TALTAREL_ObjectApplication> appList = new ArrayList<TALTAREL_ObjectApplication>();
        Intent startupIntent;
        String displayName, packageName, normalizedDisplayName;
        try {
            TALTAREL_DbHandler db = new TALTAREL_DbHandler(getAttachedActivity());
            final PackageManager pm = getAttachedActivity().getPackageManager();

            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            // Sorting by label here fixes the order in which apps are listed and stored.
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));

            for (int i = 0; i < packages.size(); i++) {
                startupIntent = getAttachedActivity().getPackageManager().getLaunchIntentForPackage(packages.get(i).packageName);
                // Packages that cannot be launched, such as those without a launcher activity, are
                // left out.
                if (startupIntent != null) {
                    ApplicationInfo packageInfo = packages.get(i);
                    try {
                        packageName = packageInfo.packageName;
                        displayName = packageInfo.loadLabel(getAttachedActivity().getPackageManager()).toString();
                        // Lowercases the label, turns each listed punctuation mark into a space,
                        // collapses runs of whitespace to one space and trims the ends. For
                        // example, "Maps (Beta)" becomes "maps  beta " and then "maps beta".
                        normalizedDisplayName = displayName.toLowerCase().replaceAll("[()!@#$%^&*\\-_\\.,\\/;'\\+=\\[\\]`~|?:]", " ").replaceAll("\\s\\s+", " ").trim();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("appInfo", packageInfo);
                        params.put("appLink", packageInfo.packageName);
                        appList.add(new TALTAREL_ObjectApplication(packageName, normalizedDisplayName, displayName, iconCache.get(packageName, params)));
                    } catch (Throwable ex) {
                        Log.w("TALTAREL_FragmentActionsApp", "Cannot get drawable from app: " + packageInfo.packageName, ex);
                    }
                }
            }
            // The table is cleared and refilled with exactly the scanned list, so apps no longer
            // installed disappear from the database.
            db.deleteApps();
            for (TALTAREL_ObjectApplication appElem : appList)
                db.addApp(appElem);
            db.close();
        } catch (Throwable ex) {
            Log.w("TALTAREL_FragmentActionsApp", "Cannot build app list", ex);
        }
        return appList;
    }

    /**
     * Reads the stored apps. On any failure it logs the error and returns an empty list, which
     * makes loadApps fall back to a package scan.
     */
    private List<TALTAREL_ObjectApplication> loadAppsFromDatabase() {
        List<TALTAREL_ObjectApplication> result = new ArrayList<TALTAREL_ObjectApplication>();
        try {
            TALTAREL_DbHandler db = new TALTAREL_DbHandler(getAttachedActivity());
            result.addAll(db.getAllUniqueAppsByName());
            db.close();
            Log.d("TALTAREL_FragmentActionsApp", "doAppListFromDatabase successfull");
        } catch (Throwable ex) {
            Log.e("TALTAREL_FragmentActionsApp", "doAppListFromDatabase unsuccessfull", ex);
        }
        return result;
    }
}
