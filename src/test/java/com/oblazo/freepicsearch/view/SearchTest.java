/*
 * Covers searching and viewing with each image service: which screen and hint each button opens,
 * which requests go out, how totals, paging, errors and empty queries show, the image screen's
 * details and links, and the zoomable image view. Requests the app sends are recorded by the
 * services AppRun started and cleared before each test, so tests count them by substring with
 * sent. Totals and items depend on the replies those services give for each query.
 */
package com.oblazo.freepicsearch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.freepicsearch.AppRun;
import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.b.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppRun {
    /**
     * Text of the TextView with the given id under the given view.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Number of recorded requests containing the part, counted since this test began.
     */
    private long sent(String part) {
        return services.requests.stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void eachServiceOpensItsSearchScreenWithItsHint() {
        MainActivity main = launch(new Intent());
        int[] buttons = {R.id.ivPixabay, R.id.ivUnsplash, R.id.ivPexels};
        String[] names = {"Pixabay", "Unsplash", "Pexels"};
        // Each button opens its own SearchScreen, titled with the service name and with a hint
        // naming it.
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            SearchScreen search = opened(main, SearchScreen.class);
            assertEquals(names[i] + " - Search", search.getTitle().toString());
            assertTrue(((EditText) search.findViewById(R.id.etSearchTerm)).getHint().toString().contains(names[i]));
        }
    }

    @Test
    public void pixabaySearchShowsTheTotalAndFillsTheGridWithThumbnails() throws Exception {
        SearchScreen search = search(launch(new Intent()), R.id.ivPixabay, "red nature");
        // The total is shown as a toast; 41 results is less than one page of 60, so the grid holds
        // all 41.
        assertEquals("41 results found", ShadowToast.getTextOfLatestToast());
        assertEquals(41, grid(search).getAdapter().getItemCount());
        ImageView thumb = (ImageView) grid(search).findViewHolderForAdapterPosition(0).itemView;
        // Thumbnails load after the grid is filled, so the test waits for the first drawable.
        waitFor(() -> thumb.getDrawable() != null);
        // Exactly one request, with the space encoded as %20, page 1 and 60 per page.
        assertEquals(1, sent("/pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=red%20nature&page=1&per_page=60"));
        search.findViewById(R.id.ivClearText).performClick();
        assertEquals("", text(search.getWindow().getDecorView(), R.id.etSearchTerm));
    }

    @Test
    public void unsplashSearchesFromTheKeyboardAndPexelsWithItsKeyHeader() throws Exception {
        MainActivity main = launch(new Intent());
        main.findViewById(R.id.ivUnsplash).performClick();
        SearchScreen unsplash = opened(main, SearchScreen.class);
        EditText field = unsplash.findViewById(R.id.etSearchTerm);
        // A button search for green is followed at once by city from the keyboard's search action;
        // the grid and the request checked are for city.
        field.setText("green");
        unsplash.findViewById(R.id.ivSearch).performClick();
        field.setText("city");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 60 items is the first page of the 125 results.
        waitFor(() -> grid(unsplash).getAdapter().getItemCount() == 60);
        assertEquals("125 results found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("client_id=YOUR_UNSPLASH_CLIENT_ID&query=city&page=1"));

        // A Pexels search from the same main screen opens a new SearchScreen; the Unsplash
        // screen's grid keeps its 60 items.
        search(main, R.id.ivPexels, "blue animal");
        assertEquals("42 results found", ShadowToast.getTextOfLatestToast());
        assertEquals(60, grid(unsplash).getAdapter().getItemCount());
    }

    @Test
    public void unsplashAndPexelsRefuseAnEmptyQueryAndPixabaySendsIt() throws Exception {
        MainActivity main = launch(new Intent());
        // With an empty field Unsplash and Pexels show their hint as a toast instead of searching.
        for (int service : new int[] {R.id.ivUnsplash, R.id.ivPexels}) {
            main.findViewById(service).performClick();
            SearchScreen search = opened(main, SearchScreen.class);
            search.findViewById(R.id.ivSearch).performClick();
            assertEquals(((EditText) search.findViewById(R.id.etSearchTerm)).getHint(), ShadowToast.getTextOfLatestToast());
        }
        // Apart from requests under /img/, nothing was sent.
        assertEquals(0, services.requests.size() - sent("/img/"));
        // Pixabay sends an empty query and gets results, 500 of them here.
        search(main, R.id.ivPixabay, "");
        assertEquals("500 results found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedRequestShowsTheError() throws Exception {
        // An empty Pixabay key makes the request fail; the loading view hides and the toast shows
        // Volley's ClientError. The key is restored in finally because AppState is static and
        // later tests share it.
        String key = AppState.pixabayKey;
        AppState.pixabayKey = "";
        try {
            MainActivity main = launch(new Intent());
            main.findViewById(R.id.ivPixabay).performClick();
            SearchScreen search = opened(main, SearchScreen.class);
            search.findViewById(R.id.ivSearch).performClick();
            waitFor(() -> search.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: com.android.volley.ClientError"));
        } finally {
            AppState.pixabayKey = key;
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAllAreIn() throws Exception {
        // With 125 results and 60 per page, all are in after three requests: 60, 120, then 125.
        // Further passes past the end send nothing more.
        SearchScreen search = search(launch(new Intent()), R.id.ivPixabay, "nature");
        View spinner = search.findViewById(R.id.rlLoading);
        for (int i = 0; i < 60; i++) {
            // Each pass drags up from 300 to 0 to reach the end; if that started a page load, a
            // short drag down follows before waiting for the spinner to hide.
            drag(grid(search), 300, 0);
            if (spinner.getVisibility() == View.VISIBLE) {
                drag(grid(search), 100, 140);
            }
            waitFor(() -> spinner.getVisibility() == View.GONE);
        }
        assertEquals(125, grid(search).getAdapter().getItemCount());
        assertEquals(3, sent("q=nature&page="));
    }

    /** Drags a finger from one height to another and holds it still before lifting, so the grid does not fling. */
    private static void drag(View grid, int from, int to) {
        touch(grid, MotionEvent.ACTION_DOWN, 160, from);
        // Moves in 20-pixel steps, so from and to must differ by a multiple of 20 for the loop to
        // stop; 300 to 0 and 100 to 140 do.
        for (int y = from, step = to < from ? -20 : 20; y != to; y += step) {
            touch(grid, MotionEvent.ACTION_MOVE, 160, y + step);
        }
        // Four repeated events at the end point, 50 ms apart as touch spaces them, come before the
        // lift.
        for (int still = 0; still < 4; still++) {
            touch(grid, MotionEvent.ACTION_MOVE, 160, to);
        }
        touch(grid, MotionEvent.ACTION_UP, 160, to);
    }

    @Test
    public void viewingAnImageShowsItsDetailsAndTheDownloadedPicture() throws Exception {
        // Position 1 of this reply; author, source size and page address come from that item, and
        // the downloaded size here equals the source size.
        ImageScreen image = view(search(launch(new Intent()), R.id.ivPixabay, "red nature"), 1);
        View screen = image.getWindow().getDecorView();
        assertEquals("Eve Novak", text(screen, R.id.tvAuthor));
        assertEquals("720x300", text(screen, R.id.tvSourceDimensions));
        assertEquals("720x300", text(screen, R.id.tvDownloadedImageDimens));
        assertEquals("https://pixabay.com/photos/nature-24/", text(screen, R.id.tvSourceUrl));
        assertEquals("Image API powered by Pixabay", text(screen, R.id.tvPoweredBy));
        // The powered-by logo is the Pixabay drawable, and the loading dialog is closed once the
        // download is in.
        assertEquals(R.drawable.pixabay, shadowOf(((ImageView) image.findViewById(R.id.ivPoweredBy)).getDrawable()).getCreatedFromResId());
        assertNotNull(((MyImageView) image.findViewById(R.id.myImageView)).bitmap);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnsplashImageSendsItsDownloadLocationOnce() throws Exception {
        // Viewing an Unsplash image fetches the photo and requests its download location, each
        // once.
        ImageScreen image = view(search(launch(new Intent()), R.id.ivUnsplash, "people"), 0);
        waitFor(() -> image.unsplashFetched);
        // Rebuilding the menu must not send these requests again, as the counts of one show.
        image.invalidateOptionsMenu();
        idle(null);
        // The author shows name and username, as the Unsplash provider joins them.
        assertEquals("Dev Patel (devpatel)", text(image.getWindow().getDecorView(), R.id.tvAuthor));
        assertEquals(1, sent("/api.unsplash.com/photos/"));
        assertEquals(1, sent("/download?client_id=YOUR_UNSPLASH_CLIENT_ID"));
    }

    @Test
    public void thePageAndThePoweredByLinksOpenTheBrowser() throws Exception {
        MainActivity main = launch(new Intent());
        ImageScreen image = view(search(main, R.id.ivPixabay, "green"), 0);
        // The page text and icon open the result's page; the powered-by text and logo open the
        // service's site.
        int[] links = {R.id.tvSourceUrl, R.id.ivOpenInBrowser, R.id.tvPoweredBy, R.id.ivPoweredBy};
        String[] opened = {"https://pixabay.com/photos/city-1/", "https://pixabay.com/photos/city-1/",
                "https://pixabay.com", "https://pixabay.com"};
        for (int i = 0; i < 4; i++) {
            image.findViewById(links[i]).performClick();
            Intent browser = shadowOf(image).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(opened[i], browser.getDataString());
        }
        // For Pexels the powered-by logo opens nothing.
        ImageScreen pexels = view(search(main, R.id.ivPexels, "green"), 0);
        shadowOf(pexels).clearNextStartedActivities();
        pexels.findViewById(R.id.ivPoweredBy).performClick();
        assertNull(shadowOf(pexels).getNextStartedActivity());
    }

    @Test
    public void theImageFitsZoomsWithAPinchPansAndFitsAgainOnADoubleTap() throws Exception {
        ImageScreen image = view(search(launch(new Intent()), R.id.ivPexels, "red"), 0);
        MyImageView view = image.findViewById(R.id.myImageView);
        // The fit scale is 0.9 of the smaller ratio of view to bitmap size; a 720x300 bitmap in a
        // 360x640 view gives min(0.5, 2.13) × 0.9 = 0.45.
        float fit = view.getScale(view.matrix);
        float width = view.bitmap.getWidth();
        assertEquals(Math.min(view.viewWidth / width, view.viewHeight / (float) view.bitmap.getHeight()) * 0.9f, fit, 0.001f);

        // A one-finger drag 50 pixels right moves the translation 50 past the centred left edge,
        // (viewWidth − width × fit) / 2.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 130);
        touch(view, MotionEvent.ACTION_UP, 150, 130);
        float[] values = new float[9];
        view.matrix.getValues(values);
        assertEquals((view.viewWidth - width * fit) / 2 + 50, values[2], 0.5f);

        // Each pinch spreads two fingers from 200 to 600 pixels apart: one moves up from 100 to
        // −100, the other down from 300 to 500. The scale must stay above fit and at most 16.
        for (int pinch = 0; pinch < 8; pinch++) {
            touch(view, MotionEvent.ACTION_DOWN, 0, 100);
            // ACTION_POINTER_DOWN with pointer index 1 shifted into the action adds the second
            // finger.
            touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 0, 300);
            for (int y = 310; y <= 500; y += 10) {
                touch(view, MotionEvent.ACTION_MOVE, 0, 100 - (y - 300), 0, y);
            }
            touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, -100, 0, 500);
            touch(view, MotionEvent.ACTION_UP, 0, -100);
            float scale = view.getScale(view.matrix);
            assertTrue(scale + " after pinch " + pinch, scale > fit && scale <= 16f);
        }

        // Two taps at the same point, 50 ms apart, form a double tap, which restores the fit
        // scale.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(fit, view.getScale(view.matrix), 0.001f);
    }
}
