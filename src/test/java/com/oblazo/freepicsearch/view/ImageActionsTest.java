/*
 * Tests what an opened image can do from its menu: save to the pictures folder, react to the
 * storage permission, share through a chooser, choose the file extension per service, and hand the
 * saved file back to an app that asked for an image. Each test reaches ImageScreen through
 * AppRun's search and view helpers, which wait for the grid and the full download. Saved files are
 * found by listing FileUtils.getPicturesDir(), so the file count shows whether a second action
 * wrote again or reused the file.
 */
package com.oblazo.freepicsearch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblazo.freepicsearch.AppRun;
import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.d.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ImageActionsTest extends AppRun {
    /**
     * The one permission the save path asks for; used both to grant it on the host and as the
     * array passed back to onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Depth-first walk of the view tree for a TextView whose text equals the string exactly; used
     * to find on-screen messages and menu item titles.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per File.listFiles, this is null if the directory is missing.
     */
    private static File[] savedFiles() {
        return new File(FileUtils.getPicturesDir()).listFiles();
    }

    /**
     * Grants storage on the Robolectric application so ImageScreen finds it already granted and
     * makes no request.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void saveWritesTheDownloadedImageOnceAndTellsTheGallery() throws Exception {
        grant();
        ImageScreen image = view(search(launch(new Intent()), R.id.ivPixabay, "red nature"), 0);
        // The save does not finish within the click, so the test waits for the "Image saved"
        // message before looking at the folder.
        shadowOf(image).clickMenuItem(R.id.action_save);
        waitFor(() -> shows(image.getWindow().getDecorView(), "Image saved"));
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        // Name is IMG_, eight digits, an underscore and six digits, with .png for this Pixabay
        // result.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
        // The file holds the downloaded size, 560x300, and the gallery is told about the same path
        // that was written.
        assertEquals("560x300", file.getWidth() + "x" + file.getHeight());
        assertEquals(saved[0].getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());

        // A second save on the same image is refused with a message and writes no second file;
        // idling the looper is enough because nothing new is written.
        shadowOf(image).clickMenuItem(R.id.action_save);
        idle(null);
        assertTrue(shows(image.getWindow().getDecorView(), "Image already saved"));
        assertEquals(1, savedFiles().length);
    }

    @Test
    public void aDeniedPermissionSaysSorryAndALaterGrantResumesTheSave() throws Exception {
        // No grant here, so the save must ask for the permission, with request code 1.
        ImageScreen image = view(search(launch(new Intent()), R.id.ivPixabay, "green"), 0);
        shadowOf(image).clickMenuItem(R.id.action_save);
        assertEquals(1, shadowOf(image).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand, as the host would after the user refuses.
        image.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Sorry, permission is denied", ShadowToast.getTextOfLatestToast());

        // Granting and then delivering a grant for the same request code is expected to carry on
        // with the waiting save, without another menu tap.
        grant();
        image.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> image.saved);
        // The extension follows the result's image URL, so this Pixabay result saves as jpg while
        // the first save test's gives png.
        assertTrue(image.savedPath.endsWith(".jpg"));
    }

    @Test
    public void shareSavesFirstThenReusesTheFileInAChooser() throws Exception {
        grant();
        ImageScreen image = view(search(launch(new Intent()), R.id.ivPexels, "city"), 0);
        // Shares twice: the first share must save, the second must reuse that file, as a single
        // file after each pass shows.
        for (int share = 0; share < 2; share++) {
            shadowOf(image).clearNextStartedActivities();
            shadowOf(image).clickMenuItem(R.id.action_share);
            // The chooser starts only after the save, so the test waits for any started activity.
            waitFor(() -> shadowOf(image).peekNextStartedActivity() != null);
            // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its stream must be the
            // saved file's URI.
            Intent send = shadowOf(image).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpg", send.getType());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Free Pic Search - "));
            assertEquals(Uri.fromFile(savedFiles()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(1, savedFiles().length);
        }
    }

    @Test
    public void eachServiceSavesAsJpgOrPng() throws Exception {
        ImageScreen image = view(search(launch(new Intent()), R.id.ivUnsplash, "red"), 0);
        // The opened Unsplash image is expected to save as png.
        assertEquals("png", image.imageExtension());
        // Only source and imageUrl change on the static photo: Pexels gives jpg even for a .png
        // URL, while for Pixabay an upper-case .JPG gives jpg and .jpeg gives png.
        String[][] cases = {{"Pexels", "x.png", "jpg"}, {"Pixabay", "x.JPG", "jpg"}, {"Pixabay", "x.jpeg", "png"}};
        for (String[] item : cases) {
            ImageScreen.photo.source = item[0];
            ImageScreen.photo.imageUrl = item[1];
            assertEquals(item[2], image.imageExtension());
        }
    }

    @Test
    public void anAppThatAsksForAnImageGetsTheSavedFileBack() throws Exception {
        grant();
        // An ACTION_GET_CONTENT request for any image must resolve to MainActivity, so the app can
        // be picked as an image source.
        Intent ask = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(ask, 0).activityInfo.name);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, ask);
        // The controller is built before setup so the calling package is in place before the
        // activity is created.
        shadowOf(controller.get()).setCallingPackage("com.example.asker");
        MainActivity main = idle(controller.setup().get());
        SearchScreen search = search(main, R.id.ivPixabay, "blue");
        ImageScreen image = view(search, 0);
        // In this pick mode the image screen's menu shows Done instead of Save.
        assertTrue(shows(image.getWindow().getDecorView(), "Done"));
        assertFalse(shows(image.getWindow().getDecorView(), "Save"));
        shadowOf(image).clickMenuItem(R.id.action_done_all);
        // Done does not finish at once; the test waits until the screen is finishing.
        waitFor(image::isFinishing);

        // Results are passed back by hand along image, search, main, as the host would deliver
        // each finished screen's result to the one that started it; each receiver must then finish
        // too.
        Activity[] chain = {image, search, main};
        for (int i = 1; i < 3; i++) {
            shadowOf(chain[i]).receiveResult(chain[i - 1].getIntent(),
                    shadowOf(chain[i - 1]).getResultCode(), shadowOf(chain[i - 1]).getResultIntent());
            assertTrue(chain[i].isFinishing());
        }
        // MainActivity ends with RESULT_OK and the saved file's URI, which decodes to the
        // downloaded width of 560.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Uri picked = shadowOf(main).getResultIntent().getData();
        assertEquals(Uri.fromFile(savedFiles()[0]), picked);
        assertEquals(560, BitmapFactory.decodeFile(picked.getPath()).getWidth());
    }
}
