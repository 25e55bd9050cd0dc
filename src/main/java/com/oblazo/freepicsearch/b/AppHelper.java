/*
 * Launch tracking and store helpers: onAppLaunched updates the counters held in AppState, decides
 * whether the rate dialog is due and saves the state, while the other methods open store pages,
 * share the app, show the rate-or-share dialog and read package version data. onAppLaunched
 * expects AppState's context to be set to a Screen and loadState to have run, otherwise the
 * counters restart from zero and saveState overwrites the stored ones.
 */
package com.oblazo.freepicsearch.b;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblazo.freepicsearch.R;

public class AppHelper {

  // Indicate the function is related to a new launch
  public static void onAppLaunched() {
    Context cx = AppState.getAppContext();
    // getScreen casts the stored context to Screen, so a context of any other type throws
    // ClassCastException here.
    AppState.getScreen().logScreenEvent("onApplaunched");

    // app is being launch!
    // set all type of tracking variables

    // increment launch counts
    AppState.launchCount++;

    // set date first launched
    if (AppState.firstLaunchDate == 0) {
      AppState.firstLaunchDate = System.currentTimeMillis();
    }
    AppState.launchSubCount++;

    // The stored currentVersion still holds last run's value here, so it must be copied to
    // lastRunVersion before being replaced; stored 5 with installed 6 gives versionChanged true.
    AppState.lastRunVersion = AppState.currentVersion;
    AppState.currentVersion = AppHelper.getVersionCode(cx);

    AppState.versionChanged = AppState.lastRunVersion != AppState.currentVersion;

    if (AppState.versionChanged) {
      // set date first launched current version
      AppState.firstLaunchVersionDate = System.currentTimeMillis();
    }

    AppState.showRateDialog = false;

    // Due every fourth launch unless the user chose never: a stored launchSubCount of 3 becomes 4,
    // the flag is set and the count restarts at 0. This method only sets the flag.
    if (!AppState.dontShowAgain
        && AppState.launchSubCount >= 4
        && System.currentTimeMillis() >= AppState.firstLaunchDate + 0L) {

      AppState.launchSubCount = 0;

      AppState.showRateDialog = true;
    }
    AppState.saveState(cx);
  }

  /**
   * get the version name of the installed package.
   *
   * @param context the activity context
   * @return the version name
   */
  public static String getVersionName(Context context) {
    String versionName = "";
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      //ignore exceptions
    }
    return versionName;
  }

  public static void openDeveloperPage(Context context) {
    context.startActivity(
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:OblaZo")));
  }


  public static void rateApp(Context context) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
        .parse("market://details?id=com.oblazo.freepicsearch")));
  }

  public static void shareApp(Context context) {
    String shareText = context.getResources().getString(R.string.help__share_txt)
        + "\nhttps://play.google.com/store/apps/details?id=com.oblazo.freepicsearch";
    AppState.getScreen().showToast(shareText);

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    intent.setType("text/plain");
    context.startActivity(Intent.createChooser(intent,
        context.getResources().getString(R.string.help__share_via)));
  }

  /**
   * Rate and share taps leave the dialog open; later only dismisses, while never also saves
   * dontShowAgain so onAppLaunched stops setting the flag even after a restart.
   */
  public static void showRateDialog(final Context context) {

    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_rate_share);
    dialog.setCancelable(true);
    // set the custom dialog components - text, image and button
    ImageView loRateApp = dialog.findViewById(R.id.loRateApp);
    loRateApp.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        AppHelper.rateApp(context);
      }
    });

    ImageView loShareApp = dialog.findViewById(R.id.loShareApp);

    loShareApp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppHelper.shareApp(context);
      }
    });

    TextView loRateLater = dialog.findViewById(R.id.loRateLater);
    loRateLater.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    TextView rateNever = dialog.findViewById(R.id.loRateNever);
    rateNever.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppState.dontShowAgain = true;
        AppState.saveState(context);
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * get the version code of the installed package.
   *
   * @param context the activity context
   * @return the version code
   */
  public static int getVersionCode(Context context) {
    // 0 is returned when the package lookup fails, which onAppLaunched then treats as a version
    // like any other.
    int versionCode = 0;
    try {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      // ignore exceptions
    }
    return versionCode;
  }
}
