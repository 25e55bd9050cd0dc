/*
 * Drives the main screen and its companions as a user would: the consent screen on first launch,
 * the rate dialog every fourth launch, the navigation drawer and its items, and leaving the search
 * and image screens. newProcess between launches acts as a restart while the control preferences
 * persist, which is how consent and the never-ask choice carry over to later launches.
 */
package com.oblazo.freepicsearch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oblazo.freepicsearch.AppRun;
import com.oblazo.freepicsearch.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

public class MainScreenTest extends AppRun {
    /**
     * Data URI of the next activity the screen started, here a web or market address.
     */
    private static String opens(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    /**
     * A boolean from the control preferences where AppState stores its keys; false when absent.
     */
    private static boolean stored(String key) {
        return control().getBoolean(key, false);
    }

    @Test
    public void consentShowsTheTextsAndIAgreeIsRemembered() {
        // A Paris time zone counts as European, as opposed to the Chicago case below where the
        // cookie block is hidden.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        AboutScreen about = opened(launch(new Intent()), AboutScreen.class);
        assertEquals("Free Pic Search 1.0", ((TextView) about.findViewById(R.id.tvAppNameAndVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvVersionHistory)).getText().toString().startsWith("Version history\n"));
        Spanned eula = (Spanned) ((TextView) about.findViewById(R.id.tvEULA)).getText();
        // Clicking the first link in the EULA text opens the Pixabay terms page; the banner button
        // opens the partners privacy page.
        eula.getSpans(0, eula.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals("https://pixabay.com/service/terms/", opens(about));
        about.findViewById(R.id.tvBannerBtn).performClick();
        assertEquals("http://www.google.com/intl/en/policies/privacy/partners/", opens(about));

        // Back is swallowed on the consent screen, so the user has to choose.
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(about.isFinishing());
        about.findViewById(R.id.iAgreeBtn).performClick();
        assertTrue(about.isFinishing() && stored("consentGiven"));
        newProcess();
        launch(new Intent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusingConsentClosesBothScreensAndOutsideEuropeHidesTheCookies() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        MainActivity main = launch(new Intent());
        AboutScreen about = opened(main, AboutScreen.class);
        assertEquals(View.GONE, about.findViewById(R.id.llCookieInfo).getVisibility());
        // Refusing finishes the consent screen at once but the main screen only after a delay; 500
        // ms of looper time is enough for it, and nothing is stored.
        about.findViewById(R.id.iDoNotAgreeBtn).performClick();
        assertTrue(about.isFinishing());
        assertFalse(main.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(main.isFinishing());
        assertFalse(stored("consentGiven"));
    }

    @Test
    public void theRateDialogOpensEveryFourthLaunchUntilNever() {
        MainActivity main = null;
        // Each round restarts and resets dialog tracking, so only that launch's dialog is seen;
        // only the fourth launch shows the rate dialog.
        for (int launch = 1; launch <= 4; launch++) {
            newProcess();
            ShadowDialog.reset();
            main = launch(new Intent());
            assertEquals(launch == 4, ShadowDialog.getLatestDialog() != null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Rate opens the market page for the package; Share shows the link in a toast and opens a
        // chooser.
        dialog.findViewById(R.id.loRateApp).performClick();
        assertEquals("market://details?id=com.oblazo.freepicsearch", opens(main));
        dialog.findViewById(R.id.loShareApp).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("details?id=com.oblazo.freepicsearch"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // Later only dismisses; the dialog is reshown by hand to try Never, which also stores
        // dontshowagain.
        dialog.findViewById(R.id.loRateLater).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.loRateNever).performClick();
        assertTrue(!dialog.isShowing() && stored("dontshowagain"));
        // With dontshowagain stored, launches five to eight, the eighth being the next fourth,
        // show no dialog.
        for (int launch = 5; launch <= 8; launch++) {
            newProcess();
            ShadowDialog.reset();
            launch(new Intent());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    /** Runs the drawer's slide frame by frame, as drawing does, until it is open or closed. */
    private static void slide(DrawerLayout drawer, boolean open) throws Exception {
        // Each check calls computeScroll to advance the slide one step, with waitFor letting 20 ms
        // of looper time pass between steps, for at most 500 tries.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    @Test
    public void drawerItemsActAndCloseTheDrawerAndBackClosesItFirst() throws Exception {
        MainActivity main = launch(new Intent());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Items and the text each one's started intent must contain, in matching order: a chooser
        // for share, the about screen component, and market links for rate and more apps.
        int[] items = {R.id.nav_share, R.id.nav_about, R.id.nav_rate, R.id.nav_more_apps};
        String[] opened = {Intent.ACTION_CHOOSER, "/.view.AboutScreen",
                "market://details?id=com.oblazo.freepicsearch", "market://search?q=pub:OblaZo"};
        // The drawer is fully opened before each tap and must close again after the item acts.
        for (int i = 0; i < 4; i++) {
            drawer.openDrawer(GravityCompat.START);
            slide(drawer, true);
            shadowOf(main).clearNextStartedActivities();
            navigation.getMenu().performIdentifierAction(items[i], 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertTrue(opened[i], next.toUri(0).contains(opened[i]));
            slide(drawer, false);
        }
        // Keys other than back are not handled by the main screen.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the drawer open, back only closes it; a second back then finishes the activity.
        drawer.openDrawer(GravityCompat.START);
        slide(drawer, true);
        main.dispatchKeyEvent(back);
        slide(drawer, false);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void upAndBackLeaveTheSearchAndImageScreensSavingState() throws Exception {
        MainActivity main = launch(new Intent());
        SearchScreen search = search(main, R.id.ivPexels, "people");
        ImageScreen image = view(search, 0);
        // Clearing the preferences before leaving shows that going up from the image screen saves
        // state again, bringing launch_count back to 1.
        control().edit().clear().commit();
        shadowOf(image).clickMenuItem(android.R.id.home);
        assertTrue(image.isFinishing());
        assertEquals(1, control().getInt("launch_count", 0));
        // Back on the search screen finishes it too.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
    }

    @Test
    public void analyticsEventsReachFirebase() {
        // Only checks that the three logging calls run without throwing after a launch.
        MainActivity main = launch(new Intent());
        main.logSearch("cats");
        main.logSelectContent("action", "test");
        main.logViewItem("screen", "test");
    }
}
