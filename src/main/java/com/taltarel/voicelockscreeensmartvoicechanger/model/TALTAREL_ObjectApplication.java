/*
 * Holds an app entry: link, spoken sentence, display name and icon, all changeable through
 * setters. getAppFromCursor builds one from a database row, taking the icon from a
 * TALTAREL_CacheStorage keyed by the link.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.model;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_CacheStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Application object
 */
public class TALTAREL_ObjectApplication {

    private String link;
    private String sentence;
    private String name;
    private Drawable icon;

    public TALTAREL_ObjectApplication(String link, String sentence, String name, Drawable icon) {
        this.link = link;
        this.sentence = sentence;
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //region Set and Get

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    //endregion

    public static TALTAREL_ObjectApplication getAppFromCursor(Cursor appCursor, TALTAREL_CacheStorage<Drawable> iconCache) {
        // The cursor must already sit on a row; columns 1 to 3 give link, sentence and label, and
        // column 0 is not read.
        try {
            String appLink = appCursor.getString(1);
            String appSentence = appCursor.getString(2);
            String appLabel = appCursor.getString(3);

            // Set parameters used for loading drawable
            Map<String, Object> iconLoaderParameters = new HashMap<>();
            iconLoaderParameters.put("appLink", appLink);

            return new TALTAREL_ObjectApplication(
                    appLink,
                    appSentence,
                    appLabel,
                    iconCache.get(appLink, iconLoaderParameters)
            );


        } catch (Throwable tr) {
            Log.w("TALTAREL_ObjectApplication", "Cannot get object application from cursor", tr);
        }
        return null;
    }
}
