/*
 * Moves cached Drawables to and from files. saveFile renders the drawable to a Bitmap and writes
 * it as PNG, reporting success as a boolean. fromFile decodes such a file back into a
 * BitmapDrawable that uses the app's resources.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TALTAREL_DrawableCacheConverter implements TALTAREL_CacheStorage.CacheConverter<Drawable> {

    private Context context;

    public TALTAREL_DrawableCacheConverter(Context context) {

        this.context = context;
    }

    @Override
    public boolean saveFile(File file, Drawable data) {
        Bitmap bitmap = TALTAREL_ImageUtils.drawableToBitmap(data);
        FileOutputStream os = null;
        boolean saved;
        try {
            os = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 90; compress returns false
            // when encoding or writing fails.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Throwable tb) {
                    Log.e("TALTAREL_DrawableCacheConverter", "cannot save file", tb);
                    // A flush or close failure overrides an otherwise successful compress, so a
                    // file that may be incomplete is reported as not saved.
                    saved = false;
                }
            }
        } catch (IOException e) {
            // Failing to open the file, a failed compression or any error while writing makes
            // this return false.
            Log.e("TALTAREL_DrawableCacheConverter","cannot save file",e);
            return false;
        } catch (Throwable t) {
            // Any other failure, such as a drawable that cannot be converted, also yields false
            // instead of propagating.
            t.printStackTrace();
            return false;
        }
        return saved;
    }

    @Override
    public Drawable fromFile(File file) {
        // decodeFile returns null for a missing or undecodable file, leaving a BitmapDrawable with
        // no bitmap rather than a null result.
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getPath()));
    }

}
