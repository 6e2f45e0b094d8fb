/*
 * Sends a JSON body by HTTP POST over HttpURLConnection and hands the response text to an
 * AsyncCallback. processStart runs before the request. doInBackground returns the body of any
 * response, reading the error stream for codes other than 200, or null on an exception.
 * onPostExecute sends null to showNetworkError and any text to processFinish; this task has no
 * "90002" check and does not go through AppAsyncReqUtil.
 */
package com.normevik.nashamuktbharatabhiyaan.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestAsyncTaskPost extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "RequestAsyncTaskPost";

    private AsyncCallback callback;
    private String url;
    private String requestBody;
    private Context context;

    public RequestAsyncTaskPost(AsyncCallback callback, String url, String requestBody, Context context) {
        this.callback = callback;
        this.url = url;
        this.requestBody = requestBody;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "Preparing to send request to: " + url);
        this.callback.processStart();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "Opening connection to URL: " + url);
            URL urls = new URL(url);
            connection = (HttpURLConnection) urls.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // setDoOutput lets getOutputStream send a request body.
            connection.setDoOutput(true);

            Log.d(TAG, "Request Body: " + requestBody);

            // Write the JSON body
            OutputStream os = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset in the Content-Type header.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(requestBody);
            writer.flush();
            writer.close();
            os.close();

            // getResponseCode blocks until the status line arrives.
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Response Code: " + responseCode);

            InputStream inputStream;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                // A 4xx or 5xx body still counts as a result, so processFinish receives server
                // error text rather than showNetworkError being called; any code other than 200,
                // even 201, takes this branch, and a null error stream ends in the catch.
                inputStream = connection.getErrorStream();
            }

            // readLine strips line breaks, so a multi-line body is joined without separators.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            Log.d(TAG, "Response: " + response.toString());

            return response.toString();

        } catch (Exception e) {
            Log.e(TAG, "Error in doInBackground: " + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
                Log.d(TAG, "Connection disconnected");
            }
        }
    }

    @Override
    protected void onPostExecute(Object output) {
        if (output == null) {
            Log.d(TAG, "Output is null, showing network error");

            this.callback.showNetworkError();
        } else {
            Log.d(TAG, "Request completed successfully");

            this.callback.processFinish(output);
        }
    }
}
