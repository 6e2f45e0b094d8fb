package com.normevik.nashamuktbharatabhiyaan.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes the request tasks' HTTP calls. Each returns the response body as text, or "90002" when the
 * request could not be made at all, which the tasks report as a network error.
 */
public class AppAsyncReqUtil {

    private static final String TAG = "AppAsyncReqUtil";
    private static final String NETWORK_ERROR = "90002";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * A GET carries no body, so params are not sent; the query is part of the url.
     */
    public static String readHttpRespGet(String url, String params, Context context) {
        return execute(new Request.Builder().url(url).get().build());
    }

    public static String readHttpRespDelete(String url, String params, Context context) {
        return execute(new Request.Builder().url(url).delete(RequestBody.create(JSON, params)).build());
    }

    /**
     * Posts a form holding the JSON text as "user" and the content behind each URI as "files",
     * under the name at the same index.
     */
    public static String readHttpRespMultiPart(String url, String jsonParams, Context context, ArrayList<String> uriList, ArrayList<String> nameList) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user", jsonParams);
        try {
            for (int i = 0; i < uriList.size(); i++) {
                Uri uri = Uri.parse(uriList.get(i));
                File file = FileUtil.from(context, uri);
                MediaType type = MediaType.parse(MyUtils.getMimeTypeFromUri(context, uri));
                body.addFormDataPart("files", nameList.get(i), RequestBody.create(type, file));
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read a file to send", e);
            return NETWORK_ERROR;
        }
        return execute(new Request.Builder().url(url).post(body.build()).build());
    }

    private static String execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "Request failed: " + request.url(), e);
            return NETWORK_ERROR;
        }
    }
}
