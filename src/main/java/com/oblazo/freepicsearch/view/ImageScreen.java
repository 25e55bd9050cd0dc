/*
 * Shows one search result held in the static photo field. When the menu is built, it fills in the
 * author, size, page URL and source badge. It then loads the full image through the shared Volley
 * image loader into bitmap and may show an interstitial once the image arrives. Save and share go
 * through a storage-permission check whose request code is the action number (1 save, 2 share). A
 * later grant resumes the same action through performAction. Saving writes bitmap to a timestamped
 * file under the app's Pictures folder inside a SpinnerTask and records saved and savedPath, so
 * later shares or returns reuse that file.
 */
package com.oblazo.freepicsearch.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.b.AppState;
import com.oblazo.freepicsearch.c.ImageItem;
import com.oblazo.freepicsearch.d.FileUtils;
import com.oblazo.freepicsearch.d.ImageSaver;
import com.oblazo.freepicsearch.d.InterstitialAds;
import com.oblazo.freepicsearch.d.SpinnerTask;
import com.oblazo.freepicsearch.d.VolleySingleton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageScreen extends Screen {
    /**
     * Must be set before this screen builds its menu, because most methods here read it.
     */
    public static ImageItem photo;
    /**
     * Set when the image loader delivers a bitmap; the save paths write whatever this field holds
     * at that moment.
     */
    Bitmap bitmap = null;
    /**
     * saved and savedPath are shared by the three save paths. Background work sets them, and
     * onResult or later menu actions read them.
     */
    boolean saved = false;
    String savedPath = "";
    /**
     * Set only by a successful API response, so fetchUnsplashUrl sends the request again on each
     * menu build until one succeeds.
     */
    boolean unsplashFetched = false;

    public void checkStoragePermission(int action) {
        // Here, we are making a check to see if permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6 and later only codes 1 and 2 are handled. On older versions any code
            // reaches performAction, which ignores values other than 1 and 2.
            if (action == 1 || action == 2) {
                // This next line is to check if the user has already given permission to access external storage or not.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // If the user has not given the permission, then we have to request the permission from the user.
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, action);
                } else {
                    // As the permission already has been granted by the user, we're making a call here.
                    performAction(action);
                }
            }
        } else {
            // For android versions below 6.0, there's no need to take permission from the user.
            performAction(action);
        }
    }

    void performAction(int action) {
        if (action == 1) {
            saveImage();
        } else if (action == 2) {
            saveAndShare();
        }
    }

    void shareFile(String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) +
                " - https://play.google.com/store/apps/details?id=com.oblazo.freepicsearch");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        // The MIME type follows the file extension: image/jpg or image/png.
        intent.setType("image/" + imageExtension());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    String newImagePath() {
        // Names follow IMG_yyyyMMdd_HHmmss with the extension. getPicturesDir also creates the
        // folder when it is missing.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return FileUtils.getPicturesDir() + "/IMG_"
                + timeStamp + "." + imageExtension();
    }

    String imageExtension() {
        // Images from the first named source are always jpg. Images from the second are jpg only
        // when the image URL ends in JPG, ignoring case. Everything else is png.
        boolean isJpeg = photo.source.equals("Pexels")
                || (photo.source.equals("Pixabay") && photo.imageUrl.toUpperCase().endsWith("JPG"));
        return (isJpeg) ? "jpg" : "png";
    }

    void saveAndReturn() {
        if (saved) {
            // A file saved earlier is returned as it is, without writing again.
            Uri savedUri = Uri.fromFile(new File(savedPath));
            returnResult(savedUri);
        } else {  // not saved
            new SpinnerTask(this, getString(R.string.wait)) {
                {
                    // makes sure the pictures folder exists
                    newImagePath();
                }

                @Override
                public Integer doWork() {
                    // This runs on the background thread. The path is built at save time, so its
                    // timestamp is when the write happens.
                    String savedAt = newImagePath();
                    if (imageExtension().equals("png")) {
                        ImageSaver.save(bitmap, savedAt);
                    } else {
                        ImageSaver.save(bitmap, savedAt, 98);
                    }
                    // Set on the background thread; onResult reads it on the UI thread after
                    // doWork has returned.
                    saved = true;
                    savedPath = savedAt;
                    return null;
                }

                @Override
                public void onResult(Integer resultCode) {
                    // The gallery is told about the file before its URI is handed back through
                    // returnResult.
                    ImageSaver.notifyGallery(AppState.getScreen(), savedPath);
                    Uri savedUri = Uri.fromFile(new File(savedPath));
                    returnResult(savedUri);
                }
            };
        }
    }

    void saveImage() {
        // The save is logged before anything is written.
        AppState.getScreen().logSelectContent("action", "save");
        new SpinnerTask(this, getString(R.string.wait)) {
            @Override
            public Integer doWork() {
                String savedAt = newImagePath();
                if (imageExtension().equals("png")) {
                    ImageSaver.save(bitmap, savedAt);
                } else {
                    ImageSaver.save(bitmap, savedAt, 98);
                }
                saved = true;
                savedPath = savedAt;
                return null;
            }

            @Override
            public void onResult(Integer resultCode) {
                View rootView = ImageScreen.this.getWindow().getDecorView().getRootView();
                ImageSaver.notifyGallery(AppState.getScreen(), savedPath);
                Snackbar.make(rootView, getString(R.string.saved), Snackbar.LENGTH_LONG).show();
            }
        };
    }

    void saveAndShare() {
        AppState.getScreen().logSelectContent("action", "share");
        // A file from an earlier save or share is shared again without writing a new one.
        if (saved) {
            shareFile(savedPath);
        } else {
            new SpinnerTask(this, getString(R.string.wait)) {
                String path = newImagePath();

                @Override
                public Integer doWork() {
                    String savedAt = newImagePath();
                    if (imageExtension().equals("png")) {
                        ImageSaver.save(bitmap, savedAt);
                    } else {
                        ImageSaver.save(bitmap, savedAt, 98);
                    }
                    saved = true;
                    savedPath = savedAt;
                    return null;
                }

                @Override
                public void onResult(Integer resultCode) {
                    ImageSaver.notifyGallery(AppState.getScreen(), savedPath);
                    shareFile(savedPath);
                }
            };
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSourceUrl:
            case R.id.ivOpenInBrowser:
                AppState.getScreen().logViewItem("url", "page_url");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(photo.sourceUrl)));
                break;

            case R.id.tvPoweredBy:
            case R.id.ivPoweredBy:
                AppState.getScreen().logViewItem("url", "powered_by_" + photo.source);
                // Only two of the sources open a site here. For the third source the click is
                // logged and nothing opens.
                if (photo.source.equals("Pixabay")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com")));
                }
                if (photo.source.equals("Unsplash")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://unsplash.com")));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_image);
        // Up navigation reaches super.onOptionsItemSelected, which handles the home item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no calling package the menu offers save and share. Otherwise it offers done_all.
        int menuId = AppState.callingPackage == null ? R.menu.image_actions : R.menu.done_all;
        // Menu creation also fills the views and starts the image load below, so this work repeats
        // whenever the menu is rebuilt.
        getMenuInflater().inflate(menuId, menu);
        ((TextView) findViewById(R.id.tvAuthor)).setText(photo.author);
        ((TextView) findViewById(R.id.tvSourceDimensions)).setText(photo.width + "x" + photo.height);
        ((TextView) findViewById(R.id.tvSourceUrl)).setText(photo.sourceUrl);
        ((TextView) findViewById(R.id.tvPoweredBy)).setText("Image API powered by " + photo.source);
        if (photo.source.equals("Pixabay")) {
            ((ImageView) findViewById(R.id.ivPoweredBy)).setImageResource(R.drawable.pixabay);
        }
        if (photo.source.equals("Unsplash")) {
            ((ImageView) findViewById(R.id.ivPoweredBy)).setImageResource(R.drawable.unsplash);
        }
        if (photo.source.equals("Pexels")) {
            ((ImageView) findViewById(R.id.ivPoweredBy)).setImageResource(R.drawable.pexels);
        }
        fetchUnsplashUrl();
        String url = photo.imageUrl;
        // The wait indicator is cleared by hideProgress. That happens in showAd when no ad is
        // shown, in the ad's close callback, or in the error branch below.
        showWaitDialog();
        VolleySingleton.getInstance(this).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader can call this first with a null bitmap when the image is not cached,
                // and again once it has loaded; only a non-null bitmap is used.
                if (response.getBitmap() != null) {
                    bitmap = response.getBitmap();
                    ((MyImageView) findViewById(R.id.myImageView)).setImageBitmap(bitmap);
                    ((TextView) findViewById(R.id.tvDownloadedImageDimens)).setText(
                            bitmap.getWidth() + "x" + bitmap.getHeight());
                    // If no ad is shown, showAd hides the wait indicator itself.
                    InterstitialAds.showAd();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("ERROR: " + error.toString());
                hideProgress();
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View rootView = ImageScreen.this.getWindow().getDecorView().getRootView();
        switch (item.getItemId()) {
            case R.id.action_done_all:
                AppState.getScreen().logSelectContent("action", "done_all");
                saveAndReturn();
                break;
            case R.id.action_save:
                if (saved) {  // prevent repeating saving
                    Snackbar.make(rootView, getString(R.string.already_saved), Snackbar.LENGTH_LONG).show();
                } else {
                    checkStoragePermission(1);
                }
                break;
            case R.id.action_share:
                // Share is not blocked by saved; saveAndShare reuses the existing file in that
                // case.
                checkStoragePermission(2);
                break;
        }
        // Items not matched above, such as home, fall through to the base handling.
        return super.onOptionsItemSelected(item);
    }

    //When permission is granted/denied, perform callbacks
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if ((grantResults.length > 0) &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Because the request code equals the action, a grant resumes the save or share that
            // asked for it.
            performAction(requestCode);
        } else {
            // A denial with any other request code is ignored.
            if (requestCode == 1 || requestCode == 2) {
                showToast(getString(R.string.sorry_permission_is_denied));
            }
        }
    }

    void fetchUnsplashUrl() {
        if (unsplashFetched) {
            return;
        }
        if (!photo.source.equals("Unsplash")) {
            return;
        }

        // Request the photo's API url
        if (photo.apiUrl.startsWith("api.")) {
            photo.apiUrl = "https://" + photo.apiUrl;
        }
        if (!photo.apiUrl.contains("client_id")) {
            photo.apiUrl = photo.apiUrl + "?client_id=" + AppState.unsplashKey;
        }
        StringRequest unsplashIdRequest = new StringRequest
                (
                        Request.Method.GET, photo.apiUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Only success is recorded; the response body is not read.
                                unsplashFetched = true;
                            }
                        },
                        new Response.ErrorListener() {
                            // An error leaves unsplashFetched false, so the next menu build sends
                            // the request again.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
        // The request is tagged with the package name, so it can later be matched by tag in the
        // shared queue.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(unsplashIdRequest, "com.oblazo.freepicsearch");
    }
}
