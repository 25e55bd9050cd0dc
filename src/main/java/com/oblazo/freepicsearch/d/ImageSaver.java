package com.oblazo.freepicsearch.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file and tells the gallery about it.
 */
public class ImageSaver {
    /**
     * Writes PNG.
     */
    public static void save(Bitmap bitmap, String path) {
        write(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Writes JPEG at the given quality (0 to 100).
     */
    public static void save(Bitmap bitmap, String path, int quality) {
        write(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
    }

    private static void write(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void notifyGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
