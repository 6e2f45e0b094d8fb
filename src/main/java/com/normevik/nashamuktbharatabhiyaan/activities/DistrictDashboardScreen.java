/*
 * Loads per-activity counts for the stored user and shows them as a grid of tiles, each with a
 * count, name and image. Tapping a tile opens DashboardDetailScreen for that activity. onCreate
 * binds the views and attaches an empty grid adapter, then sendDashboardRequest issues a GET
 * request. The request carries the encrypted, URL-encoded user id in its query and an encrypted
 * empty JSON object as its body. The request callbacks switch between four layouts (progress,
 * grid, retry and no-record), and the retry layout reruns the same request.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.DashboardBean;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskGet;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistrictDashboardScreen extends BaseActivity {

    /**
     * Exactly one of dashboardLay, progressBarLay, retryLay and noRecordLay is meant to be visible
     * once a callback has run; clicks on clickableLay resend the request.
     */
    private LinearLayout dashboardLay, progressBarLay, retryLay, clickableLay, noRecordLay;
    private Toolbar toolbar;
    TextView versionText;
    private GridView gridView;
    private CustomGridAdapter adapter;
    private MyPreferences pref;
    private final String TAG = "DistDashboardScreen";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.district_dashboard_screen);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because the toolbar was set as the action bar on the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initializing Preferences
        pref = new MyPreferences(this);

        // Must run before versionText is used and before the adapter is attached to gridView.
        setupUi();
        versionText.setText("V: "+MyUtils.getAppVersion(getApplicationContext()));

        // Setting up the adapter
        ArrayList<DashboardBean> dataAlist = new ArrayList<>();
        // The adapter exists before the first request, so processFinish always has an adapter to
        // fill.
        adapter = new CustomGridAdapter(dataAlist);
        gridView.setAdapter(adapter);

        sendDashboardRequest();
        clickableLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDashboardRequest();
            }
        });
    }

    private void setupUi() {
        gridView = findViewById(R.id.gridView);
        dashboardLay = findViewById(R.id.dashboardLay);
        progressBarLay = findViewById(R.id.progressBarLay);
        retryLay = findViewById(R.id.retryLay);
        clickableLay = findViewById(R.id.clickableLay);
        noRecordLay = findViewById(R.id.noRecordLay);
        versionText = findViewById(R.id.versionText);

    }

    /**
     * The body is an empty JSON object, so the request depends only on the encrypted user id sent
     * in the query string.
     */
    private void sendDashboardRequest() {
        JSONObject reqJson = null;
        try {
            reqJson = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userId = null;
        String encryptedReq = null;

        try {
            // Encrypting the user ID and the request body before sending the request
            userId = Constants.encrypt(pref.getPref("PrefUserId", ""));
            // String.valueOf of an empty JSONObject yields "{}"; any whitespace, including line
            // breaks, is then stripped from the encrypted text before it is sent.
            encryptedReq = Constants.encrypt(String.valueOf(reqJson)).replaceAll("\\s+", "");
        } catch (Exception e) {
            // Encryption failures are rethrown unchecked and are not handled in this method.
            throw new RuntimeException(e);
        }
        if (encryptedReq != null) {

            String encodedUserId ;
            {
                try {
                    // The encrypted id goes into a query string, so characters reserved in URLs
                    // must be percent-encoded; the String-charset overload of encode declares
                    // UnsupportedEncodingException, which the surrounding catch covers.
                    encodedUserId = URLEncoder.encode(userId, StandardCharsets.UTF_8.toString());
                    Log.e(TAG, "sendDashboardRequest: "+encodedUserId );
                    // Creating an asynchronous task to send the request
                    RequestAsyncTaskGet taskGet = new RequestAsyncTaskGet(new AsyncCallback() {
                        @Override
                        public void processStart() {
                            // Showing progress bar while the request is being processed
                            progressBarLay.setVisibility(View.VISIBLE);
                            dashboardLay.setVisibility(View.GONE);
                            retryLay.setVisibility(View.GONE);
                            // The no-record view is cleared too, so a retry after an empty result
                            // does not leave it showing.
                            noRecordLay.setVisibility(View.GONE);
                        }

                        @Override
                        public void showNetworkError() {
                            // Handling network error
                            progressBarLay.setVisibility(View.GONE);
                            dashboardLay.setVisibility(View.GONE);
                            retryLay.setVisibility(View.VISIBLE);
                            noRecordLay.setVisibility(View.GONE);
                        }

                        @Override
                        public void processFinish(Object output) {
                            // Handling the response once the request is finished
                            progressBarLay.setVisibility(View.GONE);
                            // The grid is shown up front; the status branches below hide it again
                            // when there is nothing to display.
                            dashboardLay.setVisibility(View.VISIBLE);
                            retryLay.setVisibility(View.GONE);
                            noRecordLay.setVisibility(View.GONE);
                            try {
                                String decryptedResponse;
                                String response = (String) output;
                                if (response != null) {
                                    decryptedResponse = Constants.decrypt(response);
                                    Log.e(TAG, "decryptedResponse_getActivityCountBasedOnuserId: " + decryptedResponse);
                                    JSONObject itemJson = new JSONObject(decryptedResponse);
                                    String statusCode = itemJson.optString("statusCode");
                                    String message = itemJson.optString("message");

                                    // Status "3" means no records and shows noRecordLay; "1"
                                    // parses the rows; any other value, including a missing one
                                    // (optString gives an empty value), shows retry with the
                                    // server message.
                                    if (statusCode.equalsIgnoreCase("3")) {
                                        noRecordLay.setVisibility(View.VISIBLE);
                                        dashboardLay.setVisibility(View.GONE);
                                    } else if (statusCode.equalsIgnoreCase("1")) {
                                        // Parsing the response data if the status code is successful
                                        ArrayList<DashboardBean> beanAlist = new ArrayList<>();
                                        JSONArray rowAry = itemJson.optJSONArray("rows");

                                        // A missing "rows" array makes optJSONArray return null;
                                        // the length call then throws and the catch block shows
                                        // retry.
                                        for (int i = 0; i < rowAry.length(); i++) {
                                            JSONObject itemRowJson = rowAry.optJSONObject(i);
                                            DashboardBean bean = new DashboardBean();
                                            bean.setCount(itemRowJson.optInt("count"));
                                            bean.setActivityName(itemRowJson.optString("name"));
                                            bean.setActivityImgPath(itemRowJson.optString("image"));
                                            bean.setActivityId(itemRowJson.optInt("activity_id"));
                                            beanAlist.add(bean);
                                        }

                                        // A success status with zero rows is treated the same as
                                        // status "3".
                                        if (beanAlist.size() == 0) {
                                            noRecordLay.setVisibility(View.VISIBLE);
                                            dashboardLay.setVisibility(View.GONE);
                                        } else {
                                            // notifyDataSetChanged is needed because setData only
                                            // swaps the list reference.
                                            adapter.setData(beanAlist);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // Handling failure status code
                                        noRecordLay.setVisibility(View.GONE);
                                        dashboardLay.setVisibility(View.GONE);
                                        retryLay.setVisibility(View.VISIBLE);
                                        Toast.makeText(DistrictDashboardScreen.this, message, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Handling null response
                                    noRecordLay.setVisibility(View.GONE);
                                    dashboardLay.setVisibility(View.GONE);
                                    retryLay.setVisibility(View.VISIBLE);
                                    Toast.makeText(DistrictDashboardScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // Handling exceptions during response processing
                                e.printStackTrace();
                                noRecordLay.setVisibility(View.GONE);
                                dashboardLay.setVisibility(View.GONE);
                                retryLay.setVisibility(View.VISIBLE);
                                Toast.makeText(DistrictDashboardScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, Constants.BASE_URL + "getActivityCountBasedOnuserId?userID=" + encodedUserId.trim(), encryptedReq, this);
                    taskGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            Log.d(TAG, "reqJson == null" );
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Grid adapter over a DashboardBean list whose reference setData replaces.
     */
    private class CustomGridAdapter extends BaseAdapter {

        ArrayList<DashboardBean> dataAlist;

        public CustomGridAdapter(ArrayList<DashboardBean> dataAlist) {
            super();
            this.dataAlist = dataAlist;
        }

        @Override
        public int getCount() {
            return dataAlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Tiles are inflated only when no recycled view is offered, and their views are cached
            // in a ViewHolder kept in the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom_dashboard_grid_item, null);
                viewHolder = new ViewHolder();

                viewHolder.activityLay = convertView.findViewById(R.id.activityLay);
                viewHolder.activityCountTxt = convertView.findViewById(R.id.activityCountTxt);
                viewHolder.activityNameTxt = convertView.findViewById(R.id.activityNameTxt);
                viewHolder.activityImg = convertView.findViewById(R.id.activityImg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Appending "" turns the int into a String; passing the int directly would call
            // setText(int), which treats it as a string resource id.
            viewHolder.activityCountTxt.setText(dataAlist.get(position).getCount()+"");
            viewHolder.activityNameTxt.setText(dataAlist.get(position).getActivityName());
            try {
                // The image path from the server is relative and is joined to Constants.FILE_URL;
                // any exception Glide throws while setting up the load is rethrown unchecked.
                Glide.with(DistrictDashboardScreen.this)
                    .load(Constants.FILE_URL + dataAlist.get(position).getActivityImgPath())
                    .into(viewHolder.activityImg);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // Set again on every bind so a recycled tile opens the activity at its current
            // position.
            viewHolder.activityLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DistrictDashboardScreen.this, DashboardDetailScreen.class);
                    // Sent as a String because DashboardDetailScreen reads it with getStringExtra,
                    // which returns null for an int extra.
                    intent.putExtra("activityId", dataAlist.get(position).getActivityId()+"");
                    intent.putExtra("activityName", dataAlist.get(position).getActivityName()+"");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            LinearLayout activityLay;
            TextView activityCountTxt, activityNameTxt;
            ImageView activityImg;
        }

        /**
         * Only replaces the reference; callers must call notifyDataSetChanged afterwards for the
         * grid to redraw.
         */
        private void setData(ArrayList<DashboardBean> dataAlist) {
            this.dataAlist = dataAlist;
        }

    }
}
