/*
 * Robolectric test that creates, starts and resumes the start screen through setupActivity, draws
 * its window's decor view into an ARGB bitmap and writes the bitmap as a PNG under target. The
 * native graphics mode makes the Canvas draw real pixels.
 */
package com.taltarel.voicelockscreeensmartvoicechanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the phone's launcher: starts the start screen and saves a PNG of what it shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TALTAREL_StartActivity activity = Robolectric.setupActivity(TALTAREL_StartActivity.class);
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if either size is zero, so the decor view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + file);
    }
}
