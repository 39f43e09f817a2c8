/*
 * Backs up and restores the app's preferences file and database files by copying them between the
 * app's data folders and a given directory. Saving copies through streams in 1 KB chunks, while
 * restoring copies through file channels and overwrites the target. Both copy helpers create
 * missing destination folders and return true when the copy succeeds and also when the source file
 * does not exist. They return false only when an exception is thrown, and they close their streams
 * in either case. cleanDirectory empties a folder tree.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.util;

import android.os.Environment;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.TALTAREL_ApplicationSVA;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Utility class for storage operations
 */
public class TALTAREL_StorageUtils {

    /**
     * Absolute path of the app's database folder under the device data directory, ending in a
     * slash; it is the source for saves and the target for restores.
     */
    public static final String DATABASE_DIR = Environment.getDataDirectory() + "/data/com.taltarel.voicelockscreeensmartvoicechanger/databases/";

    /**
     * Copy a file with streams, creating the folders as needed
     */
    private static boolean copyFile(String source, String sourceName,
                                    String dest, String destName) {
        FileInputStream is = null;
        OutputStream os = null;
        try {
            // The source folder is created if it is absent; the file inside it then does not
            // exist, and the method still returns true.
            File folder = new File(source);
            if (!folder.exists())
                folder.mkdirs();
            File sourceFile = new File(folder, sourceName);
            if (sourceFile.exists()) {
                is = new FileInputStream(sourceFile);

                File folderTo = new File(dest);
                if (!folderTo.exists())
                    folderTo.mkdirs();

                os = new FileOutputStream(new File(folderTo,
                        destName));
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop, and each write
                // uses only the bytes actually read.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                // The streams are closed here on success and again by closeQuietly in finally;
                // closing an already closed file stream has no effect.
                os.flush();
                os.close();
                is.close();
                Log.i("DbUtils", "save file success " + source + "/" + sourceName + " -> " + dest + "/" + destName);
                return true;
            } else {
                Log.i("DbUtils", "File: " + sourceName + " does not exists");
            }
            return true;
        } catch (Throwable e) {
            Log.e("DbUtils", "save file failed" + source + "/" + sourceName + " -> " + dest + "/" + destName, e);
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        return false;
    }

    /**
     * Copy and overwrite existing file
     */
    private static boolean copyFileChannel(String source, String sourceName,
                                           String dest, String destName) {

        FileChannel src = null;
        FileChannel dst = null;
        try {
            // Unlike copyFile, this does not create the source folder. FileOutputStream truncates
            // an existing destination, and transferFrom then writes src.size() bytes starting at
            // position 0.
            File sourceFile = new File(source, sourceName);
            if (sourceFile.exists()) {
                File destFolder = new File(dest);
                if (!destFolder.exists())
                    destFolder.mkdirs();
                File destFile = new File(destFolder, destName);
                src = new FileInputStream(sourceFile).getChannel();
                dst = new FileOutputStream(destFile).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Log.i("DbUtils", "restore file success " + source + "/" + sourceName + " -> " + dest + "/" + destName);
                return true;
            } else {
                Log.i("DbUtils", "File: " + sourceName + " does not exists");
            }
            return true;
        } catch (Exception e) {
            Log.i("DbUtils", "restore file failed " + source + "/" + sourceName + " -> " + dest + "/" + destName);
        } finally {
            closeQuietly(src);
            closeQuietly(dst);
        }
        return false;
    }

    /**
     * Closes a stream or channel that may be null or already closed, after a failed copy too
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            // A failed close is only logged, so it does not change the caller's result.
            Log.d("DbUtils", "Cannot close " + closeable);
        }
    }

    /**
     * Delete files from directory and its subdirectories
     */
    public static void cleanDirectory(String folderPath) {
        File myDir = new File(folderPath);
        // Only regular files are deleted; subdirectories are recursed into but left in place, and
        // a path that is not a directory is ignored.
        if (myDir.isDirectory()) {
            for (File child : myDir.listFiles()) {
                if (child.isFile()) {
                    try {
                        child.delete();
                    } catch (Exception e) {
                        Log.d("DbUtils", "Cannot delete file " + child.getPath());
                    }
                } else {
                    cleanDirectory(child.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Copy preferences file to destination dir
     */
    public static boolean savePreferences(String toDirectory, String fileName) {
        return copyFile(TALTAREL_ApplicationSVA.PREFERENCES_DIR_PATH,
                TALTAREL_ApplicationSVA.PREFERENCES_FILENAME, toDirectory, fileName);
    }

    /**
     * Copy database file to destination dir
     */
    public static boolean saveDatabase(String fromFileName, String toDirectory, String toFileName) {
        return copyFile(TALTAREL_StorageUtils.DATABASE_DIR, fromFileName,
                toDirectory, toFileName);
    }

    /**
     * Restore preferences file
     */
    public static boolean restorePreferences(String fromDirectory, String fileName) {
        // Overwrites the live preferences file with the backup.
        return copyFileChannel(fromDirectory, fileName, TALTAREL_ApplicationSVA.PREFERENCES_DIR_PATH,
                TALTAREL_ApplicationSVA.PREFERENCES_FILENAME);
    }

    /**
     * Restore database file to assigned database folder
     */
    public static boolean restoreDatabase(String fromDirectory, String fileName, String toFileName) {
        // toFileName lets a backup be restored under a different database file name.
        return copyFileChannel(fromDirectory, fileName, TALTAREL_StorageUtils.DATABASE_DIR, toFileName);
    }
}
