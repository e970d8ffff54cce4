// Stands in for com.mikelau.croperino.CroperinoFileUtil (Croperino image crop library): the one
// working image file (camera capture target, gallery copy, crop output) in the configured directory
// of the app's external files.
package com.mikelau.croperino;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {
    private static File directory;

    public static void setupDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        directory = new File(base != null ? base : context.getFilesDir(), CroperinoConfig.getRawDirectory());
        directory.mkdirs();
    }

    public static File getTempFile() {
        return new File(directory, CroperinoConfig.getImageName());
    }

    public static File newCameraFile() {
        return getTempFile();
    }

    /** Copies the image picked in the gallery into the working file; a failed copy is logged. */
    public static void newGalleryFile(Intent data, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getTempFile())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("Croperino", "cannot copy the picked image", e);
        }
    }
}
