package com.oblazo.freepicsearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblazo.freepicsearch.b.AppState;
import com.oblazo.freepicsearch.view.ImageScreen;
import com.oblazo.freepicsearch.view.MainActivity;
import com.oblazo.freepicsearch.view.SearchScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import imageservices.ImageServices;

/**
 * Runs the app as a user does: launch, tap, type, and let the loopers run, against the image
 * services' stand-in, which the setting freepicsearch.api points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected static ImageServices services;

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void freshApp() throws Exception {
        if (services == null) {
            services = ImageServices.start(0);
            System.setProperty("freepicsearch.api", services.root());
        }
        services.requests.clear();
        newProcess();
        SearchScreen.query = "";
    }

    /** Clears what the app holds in memory, as a restart does; the stored preferences stay. */
    protected static void newProcess() {
        AppState.setAppContext(null);
        AppState.consentGiven = AppState.dontShowAgain = AppState.adFree = false;
        AppState.launchCount = AppState.launchSubCount = AppState.currentVersion = AppState.lastRunVersion = 0;
        AppState.firstLaunchDate = AppState.firstLaunchVersionDate = 0;
    }

    /** The preferences where AppState stores its keys. */
    protected static SharedPreferences control() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("control", Context.MODE_PRIVATE);
    }

    protected static MainActivity launch(Intent intent) {
        return idle(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /** The screen of the given class that the activity started last, opened as the host would. */
    protected static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        return idle(Robolectric.buildActivity(screen, intent).setup().get());
    }

    protected static <T> T idle(T any) {
        shadowOf(Looper.getMainLooper()).idle();
        return any;
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Picks a service on the main screen, types the words and taps search. */
    protected static SearchScreen search(MainActivity main, int service, String words) throws Exception {
        main.findViewById(service).performClick();
        SearchScreen search = opened(main, SearchScreen.class);
        ((EditText) search.findViewById(R.id.etSearchTerm)).setText(words);
        search.findViewById(R.id.ivSearch).performClick();
        waitFor(() -> grid(search).getAdapter().getItemCount() > 0);
        return search;
    }

    protected static RecyclerView grid(Activity search) {
        return search.findViewById(R.id.recyclerView);
    }

    /** Taps the thumbnail at the position and waits for the image screen's download. */
    protected static ImageScreen view(SearchScreen search, int position) throws Exception {
        grid(search).scrollToPosition(position);
        idle(null);
        grid(search).findViewHolderForAdapterPosition(position).itemView.performClick();
        ImageScreen image = opened(search, ImageScreen.class);
        TextView dimens = image.findViewById(R.id.tvDownloadedImageDimens);
        waitFor(() -> dimens.length() > 0);
        return image;
    }

    /** Sends one touch event with a pointer at each (x, y) pair, as a finger on the screen. */
    protected static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        eventTime += 50;
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = eventTime;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, count, pointers,
                coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static long downTime, eventTime = SystemClock.uptimeMillis();
}
