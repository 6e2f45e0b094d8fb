/*
 * Runs a DELETE request off the main thread through AppAsyncReqUtil.readHttpRespDelete and reports
 * to an AsyncCallback. processStart runs in onPreExecute. onPostExecute then calls
 * showNetworkError when the result equals "90002" ignoring case, and processFinish with the result
 * otherwise, null included.
 */
package com.normevik.nashamuktbharatabhiyaan.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.utils.AppAsyncReqUtil;

public class RequestAsyncTaskDelete extends AsyncTask<Object, Object, Object> {

    private String TAG = "RequestAsyncTask";
    private AsyncCallback delegate = null;
    private Context context;
    private String requestUrl, requestParams;

    /**
     * params goes unchanged to readHttpRespDelete; doInBackground ignores its execute arguments.
     */
    public RequestAsyncTaskDelete(AsyncCallback delegate, String url, String params, Context context) {
        this.delegate = delegate;
        this.requestParams = params;
        this.requestUrl = url;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        this.delegate.processStart();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        Log.d(TAG, "calling doInBackground");
        return AppAsyncReqUtil.readHttpRespDelete(this.requestUrl, this.requestParams, this.context);
    }

    @Override
    protected void onPostExecute(Object output) {

        // The cast assumes readHttpRespDelete returns a String; a null result reaches
        // processFinish as null.
        if (output != null) {
            if (((String) output).equalsIgnoreCase("90002")) {
                this.delegate.showNetworkError();
            } else {
                this.delegate.processFinish(output);
            }
        } else {
            this.delegate.processFinish(output);
        }
    }
}
