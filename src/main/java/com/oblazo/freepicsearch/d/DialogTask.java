/*
 * Runs background work on an AsyncTask and drives a progress dialog from it. Subclasses do their
 * work in doInBackground and call publishMessage with an action and a message. publishProgress
 * hands that pair to onProgressUpdate on the UI thread, where the action opens a spinner or
 * percent dialog, closes it, or sets its progress. start stores the context the dialog is built on
 * before executing, so the task is launched through start unless context is set some other way.
 */
package com.oblazo.freepicsearch.d;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.oblazo.freepicsearch.R;

public class DialogTask extends AsyncTask<String, String, Integer> {
    protected ProgressDialog progressDialog;
    public Context context;

    @Override
    protected Integer doInBackground(String... strings) {
        // The base class does no work of its own; each subclass overrides this.
        throw new AbstractMethodError();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(String... params) {
        // publishMessage always passes exactly an action and a message, so both entries are
        // present.
        String action = params[0];
        String message = params[1];
        // Any exception here is caught and ignored, so the background work keeps running. Examples
        // are closing or updating before a dialog exists, or a progress text that is not a number.
        try {
            if (action.equals("showSpinner"))
                showDialog(context.getResources().getString(R.string.wait), message, ProgressDialog.STYLE_SPINNER);
            else if (action.equals("showPercent"))
                showDialog(context.getResources().getString(R.string.wait), message, ProgressDialog.STYLE_HORIZONTAL);
            else if (action.equals("closeDialog"))
                progressDialog.dismiss();
            else if (action.equals("updateProgress"))
                progressDialog.setProgress(Integer.parseInt(message));
        } catch (Exception exc) {
        }
    }

    public void start(Context context) {
        this.context = context;
        execute("");
    }

    protected void publishMessage(String action, String message) {
        publishProgress(action, message);
    }

    private void showDialog(String title, String message, int style) {
        // Each show builds a new dialog and replaces the field, so closeDialog and updateProgress
        // act only on the latest one.
        progressDialog = new ProgressDialog(context);
        Window window = progressDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(style);
        // A maximum of 100 lets updateProgress values be read as percentages; the spinner style
        // does not show them.
        progressDialog.setMax(100);
        progressDialog.show();
    }
}
