/*
 * Runs a set of three callbacks as an Android AsyncTask: a pre step on the UI thread, the work on
 * a background thread, then a post step back on the UI thread. Each static perform builds a new
 * task, because one AsyncTask executes only once. The Runnable overload uses a plain thread with
 * no callbacks.
 */
package com.lanrodex.common.util;

import android.app.Activity;
import android.os.AsyncTask;

public class AsyncLite extends AsyncTask<String, Void, String> {
    AsyncTaskInterface listener;

    public void performAsyncTask() {
        this.execute("");
    }

    public static void perform(AsyncTaskInterface listener) {
        (new AsyncLite(listener)).performAsyncTask();
    }

    public static void perform(Runnable run) {
        final Thread thread = new Thread(run);
        thread.start();
    }

    /**
     * Builds and starts the task on the UI thread, so callers on worker threads can use this
     * overload.
     */
    public static void perform(final AsyncTaskInterface listener, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                (new AsyncLite(listener)).performAsyncTask();
            }
        });
    }

    public AsyncLite(AsyncTaskInterface listener) {
        this.listener = listener;
    }

    protected void onPreExecute() {
        try {
            listener.onPreExecuteUIThread();
        } catch (Exception e) {
        }
    }

    protected String doInBackground(String... params) {
        try {
            listener.doInBackgroundThread();
        } catch (Exception e) {
        }
        // Exceptions from each callback are caught, so the post step still runs after a failed
        // background step; the fixed result is unused.
        return "true";
    }

    protected void onPostExecute(String result) {
        try {
            listener.onPostExecuteUIThread();
        } catch (Exception e) {
        }
    }

    public interface AsyncTaskInterface {
        public void onPreExecuteUIThread();

        public void doInBackgroundThread();

        public void onPostExecuteUIThread();
    }

    public abstract static class AsyncTaskAdapter implements AsyncTaskInterface {

        @Override
        public void onPreExecuteUIThread() {
        }

        @Override
        public abstract void doInBackgroundThread();

        @Override
        public void onPostExecuteUIThread() {
        }
    }
}
