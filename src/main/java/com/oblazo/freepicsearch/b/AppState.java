package com.oblazo.freepicsearch.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblazo.freepicsearch.view.MainActivity;
import com.oblazo.freepicsearch.view.Screen;

/**
 * Holds the service API keys, the application context and a reference to MainActivity.
 * Keeps track of launch/session count and the first launch date.
 */
public class AppState {

  public static String pixabayKey = "YOUR_PIXABAY_API_KEY";
    public static String unsplashKey = "YOUR_UNSPLASH_CLIENT_ID";
    public static String pexelsKey = "YOUR_PEXELS_API_KEY";

  public static String logTag = "FreePicSearch";

  // hold a reference to MainActivity
  public static MainActivity mainActivity;
  /**
   * Set through setAppContext; getScreen expects it to be a Screen.
   */
  private static Context appContext;

  public static boolean consentGiven;


  public static String callingPackage = "";
  public static boolean adFree;

  /////////////////////////////////////////////////////////////////////////////
  // Control variables

  // total launch count
  public static int launchCount;
  // launch count starting over each time the rate dialog becomes due
  public static int launchSubCount;

  // current version
  public static int currentVersion;
  // the version this was last run on. This will differ from current version upon update.
  public static int lastRunVersion;

  // keep track of when the application is first run
  public static long firstLaunchDate;

  // keep track of when this application is first run on a new version
  public static long firstLaunchVersionDate;

  /**
   * Set when the user picks "never" in the rate dialog; once true, the dialog is no longer
   * offered.
   */
  public static boolean dontShowAgain;

  //variable indicating that application just updated.
  public static boolean versionChanged;
  public static boolean showRateDialog;

  // getters and setters
  public static Context getAppContext() {
    return appContext;
  }

  /**
   * This casts the stored context. A context that is not a Screen throws ClassCastException here.
   */
  public static Screen getScreen() {
    return (Screen) appContext;
  }

  public static void setAppContext(Context context) {
    appContext = context;
  }

  /**
   * Each read falls back to the field's current value, so keys not stored yet leave the fields at
   * 0 or false on first run.
   */
  public static void loadState(Context context) {
    final SharedPreferences sharedPreferences =
        context.getApplicationContext().getSharedPreferences("control", Context.MODE_PRIVATE);

    consentGiven = sharedPreferences.getBoolean("consentGiven", consentGiven);

    launchCount = sharedPreferences.getInt("launch_count", launchCount);

    launchSubCount = sharedPreferences.getInt("launch_subCount", launchSubCount);

    currentVersion = sharedPreferences.getInt("current_version", currentVersion);

    lastRunVersion = sharedPreferences.getInt("last_run_version", lastRunVersion);

    firstLaunchDate = sharedPreferences.getLong("date_firstLaunch",
        firstLaunchDate);

    firstLaunchVersionDate = sharedPreferences.getLong("date_firstLaunch_current_version",
        firstLaunchVersionDate);

    dontShowAgain = sharedPreferences.getBoolean("dontshowagain", dontShowAgain);
  }

  /**
   * These must be the same key names loadState reads, or values are lost between runs.
   */
  public static void saveState(Context context) {
    final SharedPreferences.Editor sharedPreferencesEdit =
        context.getApplicationContext().getSharedPreferences("control", Context.MODE_PRIVATE).edit();
    sharedPreferencesEdit.putBoolean("consentGiven", consentGiven);
    sharedPreferencesEdit.putInt("launch_count", launchCount);
    sharedPreferencesEdit.putInt("launch_subCount", launchSubCount);
    sharedPreferencesEdit.putInt("current_version", currentVersion);
    sharedPreferencesEdit.putInt("last_run_version", lastRunVersion);
    sharedPreferencesEdit.putLong("date_firstLaunch", firstLaunchDate);
    sharedPreferencesEdit.putLong("date_firstLaunch_current_version", firstLaunchVersionDate);
    sharedPreferencesEdit.putBoolean("dontshowagain", dontShowAgain);

    // commit writes synchronously and blocks the calling thread until the preferences file is
    // written.
    sharedPreferencesEdit.commit(); // commit changes
  }
}
