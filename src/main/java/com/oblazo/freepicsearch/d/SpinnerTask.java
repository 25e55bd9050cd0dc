/*
 * Lets callers supply only doWork and onResult. doWork runs off the UI thread between a spinner
 * and a close message, and onResult gets its value on the UI thread. The task starts inside this
 * constructor, so a subclass's own field initialisers and instance blocks run after execution has
 * begun.
 */
package com.oblazo.freepicsearch.d;

import android.content.Context;

public abstract class SpinnerTask {
    public SpinnerTask(Context context, final String message) {
        new DialogTask() {
            @Override
            protected Integer doInBackground(String... strings) {
                publishMessage("showSpinner", message);
                Integer resultCode = doWork();
                publishMessage("closeDialog", "");
                return resultCode;
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                onResult(resultCode);
            }
        }.start(context);
    }

    public abstract Integer doWork();

    public abstract void onResult(Integer resultCode);
}
