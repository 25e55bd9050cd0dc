/*
 * Exercises the rules behind the main screen without tapping through it: AppHelper's launch
 * counting and rate-dialog flag, AboutScreen's European check, HtmlUtils' paragraph wrapping and
 * link handling, and AppState's save and load round trip. Each test launches MainActivity through
 * AppRun before it relies on AppState or a screen. AppRun's newProcess clears the in-memory state
 * while the stored preferences stay, which is what the save and load test leans on.
 */
package com.oblazo.freepicsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.oblazo.freepicsearch.b.AppHelper;
import com.oblazo.freepicsearch.b.AppState;
import com.oblazo.freepicsearch.d.HtmlUtils;
import com.oblazo.freepicsearch.view.AboutScreen;
import com.oblazo.freepicsearch.view.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.TimeZone;

public class MainScreenRulesTest extends AppRun {
    @Test
    public void launchesCountTowardsTheRateDialogAndAVersionChangeIsSeen() {
        launch(new Intent());
        assertFalse(AppState.versionChanged);
        // The launch above counted as the first, so these calls are launches two to four. The rate
        // flag is expected only on the fourth, after which the sub count is back at zero.
        for (int launch = 2; launch <= 4; launch++) {
            AppHelper.onAppLaunched();
            assertEquals(launch == 4, AppState.showRateDialog);
        }
        assertEquals(4, AppState.launchCount);
        assertEquals(0, AppState.launchSubCount);
        // With currentVersion set to zero, the next launch is expected to report a version change
        // and stamp firstLaunchVersionDate.
        AppState.currentVersion = 0;
        AppHelper.onAppLaunched();
        assertTrue(AppState.versionChanged && AppState.firstLaunchVersionDate > 0);
        // dontShowAgain must win: with the sub count at three, this launch would otherwise be the
        // fourth, yet the rate flag is expected to stay off.
        AppState.dontShowAgain = true;
        AppState.launchSubCount = 3;
        AppHelper.onAppLaunched();
        assertFalse(AppState.showRateDialog);
    }

    @Test
    public void europeIsFoundBySimThenNetworkThenTimeZone() {
        MainActivity main = launch(new Intent());
        ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
        // A zone outside Europe means the first two checks can only pass through the SIM country,
        // and then through the network country once the SIM says us.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        phone.setSimCountryIso("fr");
        assertTrue(AboutScreen.isEuropeanUser());
        phone.setSimCountryIso("us");
        phone.setNetworkCountryIso("de");
        assertTrue(AboutScreen.isEuropeanUser());
        // On a CDMA phone the network country is expected to stop counting, so with a US SIM and a
        // Chicago zone the user is no longer European.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertFalse(AboutScreen.isEuropeanUser());
        // The time zone is the last fallback; Berlin and UTC are both taken as European. AppRun
        // restores the default zone after the test.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        assertTrue(AboutScreen.isEuropeanUser());
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertTrue(AboutScreen.isEuropeanUser());
    }

    @Test
    public void paragraphsAreWrappedAndLinksOpenThroughTheScreen() {
        // Each line becomes its own div, empty ones included: "a\nb\n" splits into a, b and an
        // empty last line, giving three divs.
        assertEquals("<div>a</div><div>b</div><div></div>", HtmlUtils.wrapParagraphs("a\nb\n"));
        MainActivity main = launch(new Intent());
        TextView view = new TextView(main);
        HtmlUtils.setHtmlText(view, HtmlUtils.wrapParagraphs("see <a href=\"https://x.org/\">x</a>\n"));
        Spanned text = (Spanned) view.getText();
        // After setHtmlText no URLSpan is left, yet a ClickableSpan remains and the view gets a
        // LinkMovementMethod so taps reach it.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        // Starts left over from the launch are cleared, so the next started activity is the one
        // the link click opens.
        shadowOf(main).clearNextStartedActivities();
        // Clicking the span is expected to open the browser through the screen with ACTION_VIEW on
        // the link's address.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://x.org/", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void storedKeysSurviveASaveAndALoad() {
        MainActivity main = launch(new Intent());
        // Values are set by hand, saved, wiped by newProcess as a restart would, then loaded back.
        AppState.consentGiven = AppState.dontShowAgain = true;
        AppState.launchCount = 9;
        AppState.launchSubCount = 2;
        AppState.lastRunVersion = 3;
        AppState.firstLaunchDate = 11;
        AppState.firstLaunchVersionDate = 12;
        AppState.saveState(main);
        newProcess();
        AppState.loadState(main);
        assertTrue(AppState.consentGiven && AppState.dontShowAgain);
        // currentVersion was not set here; it is expected to read 1 after loading, while the other
        // five come back as they were set.
        assertEquals("9 2 1 3 11 12", AppState.launchCount + " " + AppState.launchSubCount + " " + AppState.currentVersion
                + " " + AppState.lastRunVersion + " " + AppState.firstLaunchDate + " " + AppState.firstLaunchVersionDate);
    }
}
