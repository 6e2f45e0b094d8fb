/*
 * Fetches Constants.FILE_URL plus a document path over OkHttp and streams it into a file named
 * after the last URL segment. While the bytes arrive, a horizontal progress dialog reports how
 * much has been read. doInBackground returns "SUCCESS" only on HTTP 200 and null otherwise;
 * onPostExecute dismisses the dialog, then opens the file through FileProvider or shows a toast.
 * The dialog's Cancel button and a back-press both cancel the task, after which onCancelled runs
 * in place of onPostExecute.
 */
package com.normevik.nashamuktbharatabhiyaan.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.DownloadProgressBean;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Downloads one file by name into the app's internal files directory with a progress dialog, then
 * opens it in a viewer app. A partial wake lock keeps the CPU running from onPreExecute until
 * onPostExecute, or onCancelled when the user cancels.
 */
public class DownloadFileTask extends AsyncTask<String, DownloadProgressBean, Object> {

    private final String TAG = "DownloadFileTask";
    private Activity activity;
    /**
     * docLocation is appended to the base URL; doInBackground sets fileName, and openFileIntent
     * reads it again to find the saved file.
     */
    private String docLocation,fileName;
    private ProgressDialog mProgressDialog;
    private PowerManager.WakeLock mWakeLock;

    public DownloadFileTask(Activity activity, String docLocation) {
        this.activity = activity;
        this.docLocation = docLocation;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        activity.runOnUiThread(new Runnable() {
            public void run(){
                showLoader();
            }
        });
    }

    @Override
    protected Object doInBackground(String... strings) {

        OkHttpClient client;

        try {

            // Each timeout is 120 seconds, so a stalled connection fails after two minutes rather
            // than at OkHttp's shorter default.
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();

            String url = Constants.FILE_URL + docLocation;
            Log.d(TAG, "url.........."+url);

            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();

            BufferedSource source;
            Buffer buffer;
            BufferedSink sink;
            long current = 0;

            // The saved name is the text after the last '/', so ".../docs/report.pdf" is stored as
            // report.pdf in getFilesDir(), replacing any earlier file of that name.
            fileName = url.substring(url.lastIndexOf('/') + 1);

            File file = new File(activity.getFilesDir(), fileName);

            Log.d(TAG, "response code......" + response.code());
            // Any status other than 200, other 2xx codes included, yields null.
            if (response.code() == 200) {

                ResponseBody body = response.body();
                source = body.source();
                sink = Okio.buffer(Okio.sink(file));
                // Reads land directly in the sink's own buffer, so the file receives nothing until
                // the flush at the end; the body is held in memory until then.
                buffer = sink.buffer();

                // contentLength is -1 when the server sends no length, and onProgressUpdate treats
                // that as unknown.
                long contentLength = body.contentLength();
                Log.d(TAG, "response headers.." + response.headers());

                // Each read of up to 8192 bytes publishes a fresh progress bean carrying the
                // running total.
                for (long readCount; (readCount = source.read(buffer, 8192)) != -1; ) {
                    current += readCount;
                    DownloadProgressBean downloadProgressBean = new DownloadProgressBean();
                    downloadProgressBean.setContentLength(contentLength);
                    downloadProgressBean.setTotalRead(current);

                    publishProgress(downloadProgressBean);
                }

                // The source is exhausted by now; flush writes the buffered bytes to the file and
                // close releases it.
                sink.writeAll(source);
                sink.flush();
                sink.close();
                response.close();

                return "SUCCESS";
            } else {
                response.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(DownloadProgressBean... progressUpdate) {
        super.onProgressUpdate(progressUpdate);
        // Without a length (-1 for a chunked reply) the bar stays indeterminate.
        if (progressUpdate[0].getContentLength() <= 0) {
            return;
        }
        mProgressDialog.setIndeterminate(false);

        // Multiplying before dividing keeps integer precision: 409600 of 1024000 bytes gives 40
        // percent and the message "409/1024 KB", counting 1000 bytes per KB.
        mProgressDialog.setProgress((int) ((progressUpdate[0].getTotalRead() * 100 / progressUpdate[0].getContentLength())));
        mProgressDialog.setMessage(progressUpdate[0].getTotalRead()/1000 + "/" + progressUpdate[0].getContentLength()/1000 + " KB");
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The lock may already be released, so isHeld is checked and any error from release is
        // swallowed.
        if (mWakeLock != null) {
            Log.v(TAG, "Releasing wakelock");
            try {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            } catch (Throwable th) {
            }
        } else {
            Log.e(TAG, "Wakelock reference is null");
        }

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                closeDownloadingLoader();
            }
        });

        // doInBackground only ever returns "SUCCESS" as a non-null result, so that path opens the
        // viewer; null shows the retry toast.
        if (o != null) {
            if("SUCCESS".equalsIgnoreCase((String) o)){
                try {
                    openFileIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private void openFileIntent(){
        try{
            File file = new File(activity.getFilesDir(), fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The authority is the package name plus ".provider" and must match the manifest's
            // FileProvider, whose paths must cover getFilesDir(); if not, getUriForFile throws and
            // the outer catch only logs.
            Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            intent.setDataAndType(uriForFile, activity.getContentResolver().getType(uriForFile));

            // The grant lets the viewer read the content URI; NO_HISTORY keeps the viewer off the
            // back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "No app found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateProgressBar(int progress){
        mProgressDialog.setProgress(progress);
    }

    public void showLoader() {
        this.mProgressDialog = new ProgressDialog(this.activity);
        this.mProgressDialog.setMessage(activity.getResources().getString(R.string.downloading_file));
        this.mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancel stops the task without interrupting its thread; doInBackground keeps running, but
        // onCancelled replaces onPostExecute, so the file is not opened.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadFileTask.this.cancel(false);
                dialog.dismiss();
            }
        });
        this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.mProgressDialog.setCancelable(true);
        // Nulling both formats hides the percent and count text; the KB figures appear in the
        // message instead.
        this.mProgressDialog.setProgressNumberFormat(null);
        this.mProgressDialog.setProgressPercentFormat(null);
        // A back-press cancellation interrupts the worker thread, unlike the Cancel button.
        this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DownloadFileTask.this.cancel(true);
            }
        });
        if (this.mProgressDialog != null) {
            this.mProgressDialog.show();
        }

    }

    /**
     * Can be called from any thread; the dismiss is posted to the UI thread and skipped if the
     * dialog was never created.
     */
    public void closeDownloadingLoader() {
        try {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
