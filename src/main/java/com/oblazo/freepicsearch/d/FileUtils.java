/*
 * File helpers. One resolves an app-named folder under the shared Pictures directory and creates
 * it if missing. The other reads a raw resource into one string, line by line.
 */
package com.oblazo.freepicsearch.d;

import android.content.Context;
import android.os.Environment;

import com.oblazo.freepicsearch.b.AppState;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static String getPicturesDir() {
        // The folder is named after AppState.logTag inside the public Pictures directory;
        // ensureDir creates it when absent.
        String picturesDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), AppState.logTag).getAbsolutePath();
        ensureDir(picturesDir);
        return picturesDir;
    }

    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked, so a failure
            // shows up only when a file is written there.
            dir.mkdirs();
        }
    }

    public static String readRawResource(Context context, int resourceID) {
        String text = "";
        try (InputStream is = context.getResources().openRawResource(resourceID);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets a trailing newline, which wrapParagraphs
                // later turns into div breaks.
                text += line + "\n";
            }
        } catch (Exception exc) {
            // On error the text read so far is returned, or an empty string if the resource could
            // not be opened.
            exc.printStackTrace();
        }
        return text;
    }
}
