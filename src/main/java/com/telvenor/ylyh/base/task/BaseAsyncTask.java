package com.telvenor.ylyh.base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Runs one job in the background for a screen. execute calls onPreExecute (default: onPrepare) on
 * the calling thread, then doInBackground on a worker thread; its default chains through
 * runInBackground, doWork, runTask and buildResult, so a subclass overrides whichever of these it
 * names. Back on the main thread the result goes to onPostExecute (default: onSuccess), or a thrown
 * exception to onError. The attached context is handed to each callback.
 */
public class BaseAsyncTask {
    private static final String TAG = LogUtil.getTag(BaseAsyncTask.class);

    private Context context;

    public void attach(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        attach(context);
    }

    public void execute(final Object... params) {
        onPreExecute(context);
        new AsyncTask<Void, Void, Object>() {
            private Exception error;

            @Override
            protected Object doInBackground(Void... unused) {
                try {
                    return BaseAsyncTask.this.doInBackground(params);
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (error != null) {
                    onError(context, error);
                } else {
                    BaseAsyncTask.this.onPostExecute(context, result);
                }
            }
        }.execute();
    }

    public boolean onPreExecute(Context context) {
        return onPrepare();
    }

    public boolean onPrepare() {
        return true;
    }

    public Object doInBackground(Object... params) throws Exception {
        return runInBackground(params);
    }

    public Object runInBackground(Object[] params) throws Exception {
        return doWork(params);
    }

    public Object doWork(Object[] params) throws Exception {
        return runTask(params);
    }

    public Object runTask(Object[] params) throws Exception {
        return buildResult(params);
    }

    public Object buildResult(Object[] params) throws Exception {
        return null;
    }

    public boolean onPostExecute(Context context, Object result) {
        return onSuccess(context, result);
    }

    public boolean onSuccess(Context context, Object result) {
        return true;
    }

    public boolean onError(Context context, Exception e) {
        LogUtil.e(TAG, String.valueOf(e));
        return false;
    }
}
