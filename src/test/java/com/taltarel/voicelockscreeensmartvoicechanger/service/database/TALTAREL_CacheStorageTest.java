/*
 * Tests the cache that builds an app's icon Drawable from the package manager and stores it as a
 * file under the "AppIconCache" directory of the cache dir. When the package is gone it reads the
 * icon back from that file. With neither a package nor a file, it fails.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_TestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TALTAREL_CacheStorageTest extends TALTAREL_TestBase {

    /**
     * Each call creates a new cache object over the same directory, so the second get must come
     * from the file written by the first, not from memory.
     */
    private TALTAREL_CacheStorage<Drawable> newCache() {
        return new TALTAREL_CacheStorage<>(app, "AppIconCache",
                new TALTAREL_DrawableCacheBuilder(app), new TALTAREL_DrawableCacheConverter(app));
    }

    /**
     * The builder receives the package name under the "appLink" key.
     */
    private static Map<String, Object> link(String pkg) {
        return Collections.<String, Object>singletonMap("appLink", pkg);
    }

    @Test
    public void buildsSavesAndReadsBackAnIcon() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.cam";
        pm.installPackage(info);

        // With the package installed, the first get builds the icon and writes exactly one
        // non-empty file.
        Drawable built = newCache().get("com.example.cam", link("com.example.cam"));
        File[] files = new File(app.getCacheDir(), "AppIconCache").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);

        // With the package removed, the icon can only come from the file; it comes back as a
        // BitmapDrawable whose size matches the built icon's intrinsic size.
        pm.removePackage("com.example.cam");
        Bitmap read = ((BitmapDrawable) newCache().get("com.example.cam", link("com.example.cam"))).getBitmap();
        assertEquals(built.getIntrinsicWidth(), read.getWidth());
        assertEquals(built.getIntrinsicHeight(), read.getHeight());

        // A package that is neither installed nor cached makes get throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> newCache().get("com.example.none", link("com.example.none")));
    }
}
