/*
 * Keeps one object per key as a file in a named folder under the app's cache directory. It reads
 * the file through the converter and falls back to the builder when the file is missing or the
 * converter returns null. get is synchronized, so reads, builds and saves on one instance run one
 * at a time.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class TALTAREL_CacheStorage<T> {

    private File cacheDir;
    private CacheBuilder<T> builder;
    private CacheConverter<T> converter;

    /**
     * Creates the folder and any missing parents when it is absent, and returns it either way.
     */
    private synchronized File ensureDirectory(Context context, String directory) {
        File dir = new File(context.getCacheDir(), directory);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public TALTAREL_CacheStorage(Context context, String cacheName, CacheBuilder<T> builder, CacheConverter<T> converter) {
        this.cacheDir = ensureDirectory(context, cacheName);
        this.builder = builder;
        this.converter = converter;
    }

    public synchronized T get(String key, Map<String, Object> params) throws IOException {

        T object = null;
        // The file name is the URL-safe Base64 of the key bytes on one line, so the same key always
        // maps to the same file and the name holds no slash or line break.
        File f = new File(cacheDir, Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        if (f.exists()) {
            object = converter.fromFile(f);
            Log.d("TALTAREL_CacheStorage", "successfull read object from file: " + key);
        }

        // Reached both when the file is missing and when the converter returns null for an
        // existing file; the new object is then saved to that same file.
        if (object == null) {
            object = builder.build(params);
            Log.d("TALTAREL_CacheStorage", "successfull build new object");
            // A null from the builder is an error, so get never returns null.
            if (object == null) {
                throw new IllegalStateException("Cannot get object from cache and cannot build new");
            }
            // A failed save is only logged; the built object is still returned.
            if (converter.saveFile(f, object)) {
                Log.d("TALTAREL_CacheStorage", "successfull save new object");
            } else {
                Log.w("TALTAREL_CacheStorage", "failed save new objecT");
            }
        }
        return object;

    }

    public interface CacheBuilder<T> {
        T build(Map<String, Object> params);
    }

    /**
     * fromFile may return null for an unreadable file, which makes get rebuild the object.
     */
    public interface CacheConverter<T> {

        T fromFile(File f);

        boolean saveFile(File f, T object);
    }
}
