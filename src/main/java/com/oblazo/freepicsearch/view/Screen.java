/*
 * Base activity for the app's screens. On creation it stores itself as activity and context, loads
 * AppState on first use, locks portrait and logs a view_item event. startScreen saves state and
 * starts another screen for a result. When that child returns RESULT_OK with this screen's
 * requestCode, onActivityResult passes the Uri on with returnResult and finishes, so a chosen
 * image travels back up the chain of screens. Back and the toolbar home button both end in
 * exitScreen, which saves state before finishing.
 */
package com.oblazo.freepicsearch.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblazo.freepicsearch.R;
import com.oblazo.freepicsearch.b.AppState;

public class Screen extends AppCompatActivity
      implements NavigationView.OnNavigationItemSelectedListener {
  public Screen activity;
  public Context context;
  public int requestCode = 1;
  /**
   * Holds at most one progress dialog. showProgress replaces the reference, and hideProgress
   * dismisses the dialog and sets it to null, so a second call does nothing.
   */
  ProgressDialog progressDialog;


  void closeSoftKeyboard(EditText edit_text) {
    InputMethodManager inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
    edit_text.clearFocus();
  }


  public void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }


  public void logScreenEvent(String event) {
  }


  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first key-down of a held back key triggers onBackPressed; repeats are ignored.
    if (keyCode == KeyEvent.KEYCODE_BACK &&
            event.getRepeatCount() == 0)
      onBackPressed();
    // Back is reported as handled even for repeats, while other keys fall through to the default
    // handling.
    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  }


  public void lockPortrait() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }


  void onClick(View view) { }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    context = this;

      // The application context is still null only for the first screen created in the process,
      // and that is when saved state is loaded. After the check, this screen is passed to
      // setAppContext in every case.
      if (AppState.getAppContext() == null) {
        AppState.setAppContext(context);
        AppState.loadState(context);
        logScreenEvent("loadState");
      }
      AppState.setAppContext(context);
      lockPortrait();
      logViewItem("screen", this.getClass().getName());
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }


  @Override
  public boolean onNavigationItemSelected(MenuItem menuItem) {
    return true;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home (up) button exits the screen; every other item is reported as handled with no
    // action.
    switch (item.getItemId()) {
      case android.R.id.home:
        exitScreen();
        return true;
    }
    return true;
  }


  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Screens whose layout has no drawer get null here and exit directly.
    if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else
      exitScreen();

  }


  public void exitScreen() {
    AppState.saveState(this);
    finish();
  }


  void showProgress(String title, String message) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle(title);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }


  public void returnResult(Uri data) {
    Intent returnIntent = new Intent();
    returnIntent.setData(data);
    setResult(Activity.RESULT_OK, returnIntent);
    finish();
  }


  public void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }


  public void startScreen(Class activity, int requestCode) {
    // State is saved before leaving so the next screen sees the current values.
    AppState.saveState(context);
    Intent intent = new Intent(this.activity, activity);
    startActivityForResult(intent, requestCode);
  }


  public void showWaitDialog() {
    showProgress(getString(R.string.wait), "");
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results with other request codes, such as 0, are not passed on.
    if (resultCode == RESULT_OK && requestCode == this.requestCode) {
      returnResult(data.getData());
    }
  }


  public void logViewItem(String cat, String item) {
    Bundle b = new Bundle();
    b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, cat);
    b.putString(FirebaseAnalytics.Param.ITEM_ID, item);
    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, b);
  }


  public void logSelectContent(String type, String item) {
    Bundle b = new Bundle();
    b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
    b.putString(FirebaseAnalytics.Param.ITEM_ID, item);
    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
  }


  public void logSearch(String item) {
    Bundle b = new Bundle();
    b.putString(FirebaseAnalytics.Param.SEARCH_TERM, item);
    FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SEARCH, b);
  }
}
