/*
 * Sends a multipart request off the main thread through AppAsyncReqUtil.readHttpRespMultiPart,
 * passing the JSON parameters as text together with the lists of file URIs and names, and reports
 * to an AsyncCallback. processStart runs first. Afterwards a result of "90002" in any case goes to
 * showNetworkError, and every other result, null included, goes to processFinish.
 */
package com.normevik.nashamuktbharatabhiyaan.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.utils.AppAsyncReqUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestAsyncTaskMultiPart extends AsyncTask<Object, Object, Object> {

    private String TAG = "RequestAsyncTask";
    private AsyncCallback delegate = null;
    private Context context;
    private String requestUrl;
    /**
     * Both lists go to readHttpRespMultiPart as given.
     */
    private ArrayList<String> uriArr;
    private ArrayList<String> nameArr;
    private JSONObject requestParams;

    public RequestAsyncTaskMultiPart(AsyncCallback delegate, String url, JSONObject params, Context context, ArrayList<String> uri, ArrayList<String> name) {
        this.delegate = delegate;
        this.requestParams = params;
        this.requestUrl = url;
        this.context = context;
        this.uriArr = uri;
        this.nameArr = name;
    }

    @Override
    protected void onPreExecute() {
        this.delegate.processStart();
    }

    @Override
    protected Object doInBackground(Object... objects) {
        Log.d(TAG, "calling doInBackground");
        // The stored JSONObject is turned into text only here, so changes made to it after
        // construction but before this point are sent.
        return AppAsyncReqUtil.readHttpRespMultiPart(requestUrl, this.requestParams.toString(), this.context, uriArr, nameArr);
    }

    @Override
    protected void onPostExecute(Object output) {

        // Unlike the Delete and Get tasks, this one logs the response text before dispatching it.
        if (output != null) {
            String response = (String) output;
            Log.d("resp", "============="+response);
            if (response.equalsIgnoreCase("90002")) {
                this.delegate.showNetworkError();
            } else {
                this.delegate.processFinish(output);
            }
        } else {
            this.delegate.processFinish(output);
        }
    }
}
