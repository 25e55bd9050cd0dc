/*
 * Shows the app name and version, plus the version history, EULA and privacy policy read from raw
 * resources, and records the user's consent. Either button stores consentGiven and saves AppState
 * before closing this screen. Refusing also closes the main activity half a second later.
 * isEuropeanUser decides whether the cookie-info block and its partner-policy link appear. It
 * tests the SIM country, then the network country, then the default time-zone ID, and stays true
 * when a check cannot settle the answer.
 */
package com.oblazo.freepicsearch.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.b.AppHelper;
import com.oblazo.freepicsearch.b.AppState;
import com.oblazo.freepicsearch.d.FileUtils;
import com.oblazo.freepicsearch.d.HtmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AboutScreen extends Screen {
    /**
     * Returns true at the first test that matches. Otherwise it returns assumeEUser as the four
     * tests leave it. For example, a SIM country outside the list sets it to false, but a
     * time-zone ID of "UTC" is shorter than 10 characters and sets it back to true.
     */
    public static boolean isEuropeanUser() {
        // The list is rebuilt on every call, and matching ignores case.
        List<String> euroCountryCodes = new ArrayList<>();
        // European Union countries
        euroCountryCodes.add("AT");
        euroCountryCodes.add("BE");
        euroCountryCodes.add("BG");
        euroCountryCodes.add("HR");
        euroCountryCodes.add("CY");
        euroCountryCodes.add("CZ");
        euroCountryCodes.add("DK");
        euroCountryCodes.add("EE");
        euroCountryCodes.add("FI");
        euroCountryCodes.add("FR");
        euroCountryCodes.add("GF");
        euroCountryCodes.add("PF");
        euroCountryCodes.add("TF");
        euroCountryCodes.add("DE");
        euroCountryCodes.add("GR");
        euroCountryCodes.add("HU");
        euroCountryCodes.add("IE");
        euroCountryCodes.add("IT");
        euroCountryCodes.add("LV");
        euroCountryCodes.add("LT");
        euroCountryCodes.add("LU");
        euroCountryCodes.add("MT");
        euroCountryCodes.add("NL");
        euroCountryCodes.add("PL");
        euroCountryCodes.add("PT");
        euroCountryCodes.add("RO");
        euroCountryCodes.add("SK");
        euroCountryCodes.add("SI");
        euroCountryCodes.add("ES");
        euroCountryCodes.add("SE");
        euroCountryCodes.add("ES");
        // and Great Britain
        euroCountryCodes.add("GB");

        // stays true when a check cannot be completed
        boolean assumeEUser = true;
        /*                                          *
         *  Try to find out user's geographic area  *
         *                                          */
        try {
            // The system service comes from AppState's current screen. Any exception here, such as
            // a missing screen, moves on to the next test with assumeEUser still true.
            TelephonyManager tMgr = (TelephonyManager) AppState.getScreen().getSystemService(Context.TELEPHONY_SERVICE);
            String country = tMgr.getSimCountryIso();
            // Only two-letter codes are compared; anything else counts as no match.
            if ((country != null) && (country.length() == 2)) {
                country = country.toUpperCase();
                for (int i = 0; i < euroCountryCodes.size(); i++) {
                    if (euroCountryCodes.get(i).equalsIgnoreCase(country)) {
                        return true;
                    }
                }
            }
            // This line is reached only when the SIM test ran without error. It is the only place
            // that sets the default to false.
            assumeEUser = false;
        } catch (Exception exc1) {
        }

        try {
            TelephonyManager tMgr = (TelephonyManager) AppState.getScreen().getSystemService(Context.TELEPHONY_SERVICE);
            // On CDMA phones the network country is not tested, so only the time-zone tests can
            // still return true.
            if (tMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // CDMA networks are not checked
            } else {
                String country = tMgr.getNetworkCountryIso();
                if ((country != null) && (country.length() == 2)) {
                    country = country.toUpperCase();
                    for (int i = 0; i < euroCountryCodes.size(); i++) {
                        if (euroCountryCodes.get(i).equalsIgnoreCase(country)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception exc1) {
            // A failure in this test sets assumeEUser to true, even if the SIM test had set it to
            // false.
            assumeEUser = true;
        }

        try {
            // IDs are lowercased first. For example, "Europe/Berlin" becomes "europe/berlin",
            // which is 13 characters and contains "euro".
            String tz = TimeZone.getDefault().getID().toLowerCase();
            // IDs shorter than 10 characters, such as "GMT", are not searched; they set
            // assumeEUser to true instead.
            if (tz.length() >= 10) {
                if (tz.contains("euro"))
                    return true;
            } else {
                assumeEUser = true;
            }
        } catch (Exception exc1) {
            assumeEUser = true;
        }

        try {
            String tz = TimeZone.getDefault().getID().toLowerCase();
            if (tz.length() >= 10) {
                if (tz.contains("europe"))
                    return true;
            } else {
                assumeEUser = true;
            }
        } catch (Exception exc1) {
            assumeEUser = true;
        }
        return assumeEUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        String appNameAndVersion = getString(R.string.app_name) + " " + AppHelper.getVersionName(this);
        ((TextView) findViewById(R.id.tvAppNameAndVersion)).setText(appNameAndVersion);

        // Each raw text becomes one div per line and is then rendered with tappable links.
        String versionHistory = HtmlUtils.wrapParagraphs(FileUtils.readRawResource(this, R.raw.version_history));
        HtmlUtils.setHtmlText(findViewById(R.id.tvVersionHistory), versionHistory);

        String eula = HtmlUtils.wrapParagraphs(FileUtils.readRawResource(this, R.raw.eula));
        HtmlUtils.setHtmlText(findViewById(R.id.tvEULA), eula);

        String privacyPolicy = HtmlUtils.wrapParagraphs(FileUtils.readRawResource(this, R.raw.privacy_policy));
        HtmlUtils.setHtmlText(findViewById(R.id.tvPrivacyPolicy), privacyPolicy);

        findViewById(R.id.iAgreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is saved before finish, so it persists after this screen closes.
                AppState.consentGiven = true;
                AppState.saveState(AppState.getAppContext());
                finish();
            }
        });

        findViewById(R.id.iDoNotAgreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.consentGiven = false;
                AppState.saveState(AppState.getAppContext());
                finish();
                // then close the main screen as well
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppState.mainActivity.finish();
                    }
                }, 500);  // 0.5s delay
            }
        });

        // Show cookie info for European users only
        LinearLayout llCookieInfo = findViewById(R.id.llCookieInfo);
        // The country and time-zone checks run on the UI thread during onCreate.
        if (isEuropeanUser()) {
            View tvBannerBtn = llCookieInfo.findViewById(R.id.tvBannerBtn);
            tvBannerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = "http://www.google.com/intl/__LOCALE_2_CHARS__/policies/privacy/partners/";
                    // The placeholder becomes the default locale's language code, for example
                    // "de".
                    link = link.replaceFirst("__LOCALE_2_CHARS__", Locale.getDefault().getLanguage());
                    AboutScreen.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
        } else {
            // GONE removes the block from the layout, so it takes no space.
            llCookieInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void exitScreen() {
        // no-op
    }
}
