/*
 * Uploads a JSON string and files as one multipart form POST to Constants.BASE_URL plus
 * "saveActivityDetails", holding a partial wake lock from onPreExecute until onPostExecute.
 * FileUtil.from turns each URI string into a File, which is added only if it exists. The reply is
 * discarded and doInBackground always returns null, so callers receive no signal of success or
 * failure.
 */
package com.normevik.nashamuktbharatabhiyaan.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.FileUtil;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadMultiPartTask extends AsyncTask<Void, Void, String> {

    private final String TAG = "UploadMultiPartTask";
    private String[] uriArr;
    private Context context;
    private String json;
    private PowerManager.WakeLock mWakeLock;

    public UploadMultiPartTask(Context context, String json, String[] uriArr) {
        this.context = context;
        this.json = json;
        this.uriArr = uriArr;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try{
            File f;
            // The JSON goes in a plain form field named "user", ahead of the file parts.
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user", json);

            for (int i = 0; i < uriArr.length; i++) {
                f = FileUtil.from(context, Uri.parse(uriArr[i]));
                Log.d(TAG, "File Length: "+f.length());
                if(f.exists()){
                    // Every file uses the field "files" and the fixed filename "name"; the MIME
                    // type is looked up from the URI.
                    requestBody.addFormDataPart("files", "name", RequestBody.create(MediaType.parse(MyUtils.getMimeTypeFromUri(context, Uri.parse(uriArr[i]))), f));
                }
            }

            MultipartBody body = requestBody.build();

            Request request = new Request.Builder().url(Constants.BASE_URL + "saveActivityDetails")
                    .post(body)
                    .build();

            // Connect, read and write timeouts of 120 seconds each give uploads of several files
            // time to finish.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();

            // The response is not read and its status is not checked; it is only closed.
            client.newCall(request).execute().close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
