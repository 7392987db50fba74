/*
 * Runs nothing in the background: doInBackground only stores its arguments in params, so a
 * subclass's onPostExecute can read them on the UI thread.
 */
package com.valrivio.thread;

import android.os.AsyncTask;

public abstract class ExecuteInMainThread extends AsyncTask<Object, Void, Void> {
    public Object[] params;

    @Override
    protected Void doInBackground(Object... params) {
        this.params = params;
        return null;
    }

    @Override
    protected abstract void onPostExecute(Void result);
}
