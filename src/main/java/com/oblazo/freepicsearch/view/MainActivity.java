/*
 * Home screen with a navigation drawer and three provider images. Drawer entries log an analytics
 * action and then share the app, rate it, open the developer page or show the about screen.
 * Tapping a provider image sets SearchScreen.provider and opens the search screen. On creation it
 * registers itself in AppState, records the calling package and runs launch bookkeeping, then may
 * show the about screen or the rate dialog and reads an optional ad_free extra. Searches start
 * with requestCode, so an image Uri chosen further down comes back through this activity to its
 * caller via Screen.onActivityResult.
 */
package com.oblazo.freepicsearch.view;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.b.AppHelper;
import com.oblazo.freepicsearch.b.AppState;

public class MainActivity extends Screen {
  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.nav_share) {
      AppState.getScreen().logSelectContent("action", "share_app");
      AppHelper.shareApp(MainActivity.this);
    } else if (itemId == R.id.nav_about) {
      AppState.getScreen().logSelectContent("action", "about");
      // Request code 0 never matches requestCode (1), so a result from the about screen is not
      // forwarded to the caller.
      startScreen(AboutScreen.class, 0);
    } else if (itemId == R.id.nav_rate) {
      AppState.getScreen().logSelectContent("action", "rate_app");
      AppHelper.rateApp(this);
    } else if (itemId == R.id.nav_more_apps) {
      AppState.getScreen().logSelectContent("action", "more_apps");
      AppHelper.openDeveloperPage(this);
    }
    // The drawer is closed after any selected entry, including ids that match no branch.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer. Only when the drawer is closed is back handled normally,
    // which in Screen saves state and finishes.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivUnsplash:
        AppState.getScreen().logSelectContent("action", "unsplash");
        SearchScreen.provider = "Unsplash";
        startScreen(SearchScreen.class, requestCode);
        break;
      case R.id.ivPixabay:
        AppState.getScreen().logSelectContent("action", "pixabay");
        SearchScreen.provider = "Pixabay";
        startScreen(SearchScreen.class, requestCode);
        break;
      case R.id.ivPexels:
        AppState.getScreen().logSelectContent("action", "pexels");
        SearchScreen.provider = "Pexels";
        startScreen(SearchScreen.class, requestCode);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppState.mainActivity = this;
    setContentView(R.layout.activity_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    toggle.syncState();
    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    AppState.callingPackage = getCallingPackage();
    if (getCallingActivity() == null)
      logScreenEvent("getCallingActivity null");

    AppHelper.onAppLaunched();
    // The about screen opens when the version changed or consent is missing. versionChanged is
    // cleared here so a version change shows it once, while missing consent keeps triggering it
    // until AppState.consentGiven is set.
    if (AppState.versionChanged || !AppState.consentGiven) {
      startScreen(AboutScreen.class, 0);
      AppState.versionChanged = false;
    }
    if (AppState.showRateDialog)
      AppHelper.showRateDialog(this);

    Bundle extras = getIntent().getExtras();
    // adFree is overwritten only when the launching intent carries the ad_free extra.
    if (extras != null && extras.containsKey("ad_free"))
      AppState.adFree = extras.getBoolean("ad_free");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }
}
