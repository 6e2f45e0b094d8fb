/*
 * Shows the entries recorded for one activity and lets the user open the answers of any entry.
 * onCreate binds the views and attaches an empty list adapter, then sendDashboardDetailRequest
 * posts the encrypted user id and activity id to the server. The request callbacks switch between
 * the progress, list and retry layouts. On success they turn the flat decrypted rows into one
 * ActivityBean per distinct adid, each holding its QuestionBeans, and hand that list to the
 * adapter. Tapping the retry layout repeats the same request, and tapping a list row opens
 * ActivityDetailScreen with that bean's name and question list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.ActivityBean;
import com.normevik.nashamuktbharatabhiyaan.beans.QuestionBean;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskPost;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardDetailScreen extends BaseActivity {

    /**
     * The request callbacks show exactly one of dashboardLay, progressBarLay and retryLay at a
     * time, and clicks on clickableLay send the request again.
     */
    private LinearLayout dashboardLay, progressBarLay, retryLay, clickableLay;
    TextView versionText;
    private TextView activityNameTxt;
    private Toolbar toolbar;
    private ListView listView;
    private CustomAdapter adapter;
    /**
     * Read on every request, so each retry picks up the user id stored at that moment.
     */
    private MyPreferences pref;
    private final String TAG = "DashDetailScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_detail_screen);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed just above; the
        // up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initializing Preferences
        pref = new MyPreferences(this);

        // Must run before the next two lines, which use versionText and the adapter that
        // processFinish fills.
        setupUi();
        versionText.setText("V: "+MyUtils.getAppVersion(getApplicationContext()));
        // Initial load; the retry click below calls the same method, so every attempt builds a
        // fresh request from the intent extras.
        sendDashboardDetailRequest();

        clickableLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDashboardDetailRequest();
            }
        });
    }

    private void setupUi() {
        listView = findViewById(R.id.listView);
        dashboardLay = findViewById(R.id.dashboardLay);
        progressBarLay = findViewById(R.id.progressBarLay);
        retryLay = findViewById(R.id.retryLay);
        clickableLay = findViewById(R.id.clickableLay);
        activityNameTxt = findViewById(R.id.activityNameTxt);
        versionText = findViewById(R.id.versionText);

        // The caller supplies this extra; DistrictDashboardScreen sets it from the tapped tile.
        activityNameTxt.setText(getIntent().getStringExtra("activityName"));

        // Setting up the adapter
        ArrayList<ActivityBean> alist = new ArrayList<>();
        // Starting with an empty list keeps getCount at zero until processFinish swaps in the
        // parsed list.
        adapter = new CustomAdapter(alist);
        listView.setAdapter(adapter);
    }

    /**
     * If encryption or JSON building throws, the method logs and returns before any task is
     * created, so no callback runs and the layouts stay as they were.
     */
    private void sendDashboardDetailRequest() {
        JSONObject reqJson = new JSONObject();
        String userId = null;
        String actId = null;

        try {
            // Encrypting the user ID and activity ID before sending the request
            userId = Constants.encrypt(pref.getPref("PrefUserId", ""));
            // The activity id arrives as a String because DistrictDashboardScreen appends "" to
            // the int before putting it; getStringExtra would return null for an int extra.
            actId = Constants.encrypt(getIntent().getStringExtra("activityId"));
            reqJson.put("userid", userId);
            reqJson.put("actid", actId);
        } catch (Exception e) {
            Log.e(TAG, "Error creating JSON request: " + e.getMessage(), e);
            return;
        }

        Log.d(TAG, "Request JSON: " + reqJson.toString());

        // Creating an asynchronous task to send the request
        RequestAsyncTaskPost taskPost = new RequestAsyncTaskPost(new AsyncCallback() {
            @Override
            public void processStart() {
                // Showing progress bar while the request is being processed
                progressBarLay.setVisibility(View.VISIBLE);
                // Hiding the list and retry views leaves only the progress view visible while the
                // task runs.
                dashboardLay.setVisibility(View.GONE);
                retryLay.setVisibility(View.GONE);
                Log.d(TAG, "Request started");
            }

            @Override
            public void showNetworkError() {
                // Handling network error
                progressBarLay.setVisibility(View.GONE);
                dashboardLay.setVisibility(View.GONE);
                retryLay.setVisibility(View.VISIBLE);
                Toast.makeText(DashboardDetailScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                Log.d(TAG, "Network error occurred");
            }

            @Override
            public void processFinish(Object output) {
                // Handling the response once the request is finished
                progressBarLay.setVisibility(View.GONE);
                // The list is made visible before parsing, and each failure branch below hides it
                // again and shows retry.
                dashboardLay.setVisibility(View.VISIBLE);
                retryLay.setVisibility(View.GONE);
                Log.d(TAG, "Request finished");
                try {
                    String decryptedResponse;
                    // Any output that is not a String throws ClassCastException here and ends in
                    // the catch block, which shows retry.
                    String response = (String) output;
                    if (response != null) {
                        decryptedResponse = Constants.decrypt(response);
                        Log.e(TAG, "Decrypted response: " + decryptedResponse);
                        JSONObject itemJson = new JSONObject(decryptedResponse);
                        // optString never returns null, so a missing statusCode gives an empty
                        // value that falls to the failure branch instead of throwing.
                        String statusCode = itemJson.optString("statusCode");
                        String message = itemJson.optString("message");

                        Log.d(TAG, "Status Code: " + statusCode);
                        Log.d(TAG, "Message: " + message);

                        if (statusCode.equalsIgnoreCase("1")) {
                            // Parsing the response data if the status code is successful
                            ArrayList<ActivityBean> aList = new ArrayList<>();
                            ArrayList<QuestionBean> qList;
                            ArrayList<Integer> adidList = new ArrayList<>();
                            // If "rows" is absent, optJSONArray returns null and the length call
                            // below throws, which the catch block turns into the retry view.
                            JSONArray rowAry = itemJson.optJSONArray("rows");

                            // First pass: one ActivityBean per distinct adid, filled from the
                            // first row carrying it. For example, rows with adids 7, 7, 9 give
                            // adidList [7, 9] and two beans.
                            for (int i = 0; i < rowAry.length(); i++) {
                                JSONObject rowJson = rowAry.optJSONObject(i);
                                int adid = rowJson.optInt("adid");
                                // The int is boxed for contains, which compares by equals, so
                                // equal ids are found even though the boxed objects differ.
                                if (!adidList.contains(adid)) {
                                    adidList.add(adid);
                                    ActivityBean bean = new ActivityBean();
                                    bean.setActivityId(rowJson.optInt("actid"));
                                    bean.setActivityName(rowJson.optString("activityname"));
                                    bean.setAdid(adid);
                                    bean.setSubmitBy(rowJson.optString("username"));
                                    bean.setSubmitDate(rowJson.optString("createddate"));
                                    aList.add(bean);
                                }
                            }
                            // Second pass: adidList and aList were appended together, so index i
                            // names the same entry in both. Each adid rescans every row, which
                            // costs rows times distinct ids; with adids 7, 7, 9, bean 0 gets two
                            // questions and bean 1 gets one.
                            for(int i=0; i<adidList.size(); i++) {
                                qList = new ArrayList<>();
                                for(int k=0; k<rowAry.length(); k++) {
                                    JSONObject rowJson = rowAry.optJSONObject(k);
                                    int adid = rowJson.optInt("adid");
                                    // The Integer from the list is unboxed, so this compares
                                    // values rather than object references.
                                    if (adidList.get(i) == adid) {
                                        QuestionBean quesBean = new QuestionBean();
                                        quesBean.setQuestionId(rowJson.optInt("mafmid"));
                                        quesBean.setFieldType(rowJson.optInt("datatypeid"));
                                        quesBean.setFieldName(rowJson.optString("fieldname"));
                                        quesBean.setAnswer(rowJson.optString("answer"));
                                        qList.add(quesBean);
                                    }
                                }
                                aList.get(i).setQuestionAlist(qList);
                            }
                            // setData only replaces the list reference; notifyDataSetChanged is
                            // what makes the ListView redraw from it.
                            adapter.setData(aList);
                            adapter.notifyDataSetChanged();

                        } else {
                            // Handling failure status code
                            dashboardLay.setVisibility(View.GONE);
                            retryLay.setVisibility(View.VISIBLE);
                            Toast.makeText(DashboardDetailScreen.this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Handling null response
                        Log.e(TAG, "Response is null");
                        dashboardLay.setVisibility(View.GONE);
                        retryLay.setVisibility(View.VISIBLE);
                        Toast.makeText(DashboardDetailScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Handling exceptions during response processing
                    Log.e(TAG, "Error in processFinish: " + e.getMessage(), e);
                    dashboardLay.setVisibility(View.GONE);
                    retryLay.setVisibility(View.VISIBLE);
                    Toast.makeText(DashboardDetailScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, Constants.BASE_URL + "getUserDetailsForDashboard_V1", reqJson.toString(), this);
        // Using THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
        // waiting in line on the default serial executor.
        taskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a list reference that setData replaces wholesale; positions index straight into it.
     */
    private class CustomAdapter extends BaseAdapter {
        // Custom adapter class for displaying activity details in ListView
        ArrayList<ActivityBean> dataAlist;

        public CustomAdapter(ArrayList<ActivityBean> dataAlist) {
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
            // Inflating the custom layout for each item in the ListView
            final ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered, and its child views are
            // cached in a ViewHolder stored as the tag so later binds skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom_activity_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.linearLay1 = convertView.findViewById(R.id.linearLay1);
                viewHolder.userTxt = convertView.findViewById(R.id.userTxt);
                viewHolder.dateTxt = convertView.findViewById(R.id.dateTxt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.userTxt.setText(dataAlist.get(position).getSubmitBy());
            // The raw createddate string is passed through MyUtils.getDateForActivity before
            // display.
            viewHolder.dateTxt.setText(MyUtils.getDateForActivity(dataAlist.get(position).getSubmitDate()));

            // The listener is set again on every bind, so a recycled row always opens the item at
            // its current position.
            viewHolder.linearLay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DashboardDetailScreen.this, ActivityDetailScreen.class);
                    intent.putExtra("activityName", dataAlist.get(position).getActivityName());
                    // putParcelableArrayListExtra accepts only lists of Parcelable, so
                    // QuestionBean has to implement Parcelable for this line to compile.
                    intent.putParcelableArrayListExtra("quesList", dataAlist.get(position).getQuestionAlist());
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            // ViewHolder class to hold references to views in the ListView item
            private TextView userTxt, dateTxt;
            private LinearLayout linearLay1;
        }

        public ArrayList<ActivityBean> getData() {
            return dataAlist;
        }

        public void setData(ArrayList<ActivityBean> dataAlist) {
            this.dataAlist = dataAlist;
        }

    }
}
