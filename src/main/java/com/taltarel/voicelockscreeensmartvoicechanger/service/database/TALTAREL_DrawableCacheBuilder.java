/*
 * Produces the launcher icon of an app for a cache. An ApplicationInfo is taken from params under
 * "appInfo", or, when that is absent, the package named by "appLink" is looked up. The result is
 * null when neither gives application info.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Map;

public class TALTAREL_DrawableCacheBuilder implements TALTAREL_CacheStorage.CacheBuilder<Drawable> {

    private Context context;

    public TALTAREL_DrawableCacheBuilder(Context context){
        this.context = context;
    }

    @Override
    public Drawable build(Map<String, Object> params) {
        ApplicationInfo appInfo = (ApplicationInfo) params.get("appInfo");
        PackageManager packageManager = context.getPackageManager();
        if ( appInfo==null ){
            // A failed lookup, for example for an uninstalled package or a null name, is only
            // logged, and build then falls through to return null.
            String appLink = (String) params.get("appLink");
            try {
                appInfo = packageManager.getApplicationInfo(appLink,0);
            } catch (Throwable t) {
                Log.w("TALTAREL_DrawableCacheBuilder","Cannot get application info: " + appLink, t);
            }
        }
        if ( appInfo!=null ){  //wyciąga ikonkę z wskazanego pakietu (aplikacji)
            return appInfo.loadIcon(packageManager);
        }
        return null;
    }
}
