/*
 * Shows a server-fetched list of volunteer records and lets the user add, view and delete them.
 * onCreate binds the views, then calls sendVolunteerListRequest, whose GET callback passes the
 * response through Constants.decrypt, parses the JSON and swaps a fresh list into the adapter.
 * Each row opens the view screen or a popup whose delete option posts to deleteUserDetails_V1; on
 * success the row is removed locally and the list is fetched again. The add and view screens are
 * started for result, and onActivityResult reloads the list when either returns RESULT_OK with
 * data. The adapter's list and the visibility of swipeLay, retryLay and noVolunteerLay are the
 * state shared by these paths.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.MasterVolunteerBean;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskGet;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskPost;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageMasterVolunteerScreen extends BaseActivity {

    private final String TAG = "ManageMasterVolScreen";
    private Toolbar toolbar;
    private ListView listView;

    /**
     * Non-null only between processStart and the end of a delete request; the null check in
     * processStart depends on it being reset after each request.
     */
    private ProgressDialog progressDialog;
    private MyPreferences pref;
    /**
     * Each callback branch in sendVolunteerListRequest leaves exactly one of swipeLay, retryLay
     * and noVolunteerLay visible, so the screen shows the list, a retry prompt or an empty state.
     */
    private LinearLayout retryLay, noVolunteerLay, clickableLay;
    private SwipeRefreshLayout swipeLay;
    /**
     * Holds the list that getView reads and that onActivityResult and the delete callback change
     * in place through getData.
     */
    private CustomAdapter adapter;
    TextView versionText;
    private Button addBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_master_volunteer_screen);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the next two lines: it assigns versionText, and it assigns pref and the
        // layouts that sendVolunteerListRequest and its callbacks use.
        setupUi();
        versionText.setText("V: "+ MyUtils.getAppVersion(getApplicationContext()));

        sendVolunteerListRequest();

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent addMasterVolScreenIntent = new Intent(ManageMasterVolunteerScreen.this,AddMasterVolunteerScreen.class);
                // Request code 100 marks this launch, so onActivityResult reloads the list when
                // the add screen finishes with RESULT_OK and a non-null intent.
                startActivityForResult(addMasterVolScreenIntent,100);
            }
        });

        // clickableLay sits in the retry state shown after a failure, so tapping it runs the same
        // list request again.
        clickableLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVolunteerListRequest();
            }
        });
    }



    /**
     * Only looks up views and sets up state. The adapter starts with an empty list, so getCount
     * returns 0 until the first successful response replaces it.
     */
    private void setupUi() {
        pref = new MyPreferences(this);
        swipeLay = findViewById(R.id.swipeLay);
        listView = findViewById(R.id.listView);
        retryLay = findViewById(R.id.retryLay);
        clickableLay=findViewById(R.id.clickableLay);
        noVolunteerLay=findViewById(R.id.noVolunteerLay);

        addBtn=findViewById(R.id.addBtn);
        versionText=findViewById(R.id.versionText);

        swipeLay.setColorSchemeResources(R.color.colorPrimary, R.color.textRustRed);

        ArrayList<MasterVolunteerBean> dataAlist = new ArrayList<>();
        adapter = new CustomAdapter(dataAlist);
        listView.setAdapter(adapter);


    }


    /**
     * Builds a GET to BASE_URL + "list" whose createdBy query value is the stored PrefUserId
     * passed through Constants.encrypt and then URL-encoded. The callback turns the response into
     * rows or an error state. It is called on start, on retry, on swipe-to-refresh and after the
     * add or view screens return.
     */
    private void sendVolunteerListRequest() {
        JSONObject reqJson = null;
        try {
            // An empty JSONObject serializes as "{}", so the body handed to Constants.encrypt
            // below is that empty object.
            reqJson = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String createdBy,encryptedReq;
        try {
            createdBy = Constants.encrypt(pref.getPref("PrefUserId",""));
            encryptedReq = Constants.encrypt(String.valueOf(reqJson));
        } catch (Exception e) {
            // An exception from Constants.encrypt leaves this method unchecked and reaches
            // whichever caller started the request.
            throw new RuntimeException(e);
        }


        // When Constants.encrypt returns null, no request is sent and the screen stays as it is;
        // only a debug log is written.
        if (encryptedReq != null) {
            try {
                // The value goes into a query string, so characters outside the URL-safe set must
                // be percent-encoded. The String overload of encode takes the charset name, which
                // is why toString() is used.
                createdBy = URLEncoder.encode(createdBy, StandardCharsets.UTF_8.toString());
                Log.e(TAG, "sendDashboardRequest: "+createdBy );
                AsyncCallback callback = new AsyncCallback() {
                    // Runs before the request is sent: shows the list area with its refresh
                    // spinner and hides the retry and empty layouts.
                    public void processStart() {
                        swipeLay.setVisibility(View.VISIBLE);

                        // Posting defers setRefreshing to the view's message queue, after pending
                        // layout work, so the spinner can appear even when this runs during
                        // onCreate.
                        swipeLay.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeLay.setRefreshing(true);
                            }
                        });
                        retryLay.setVisibility(View.GONE);
                        noVolunteerLay.setVisibility(View.GONE);
                    }

                    // Hides the list area and shows retry; its clickable area starts the request
                    // again.
                    public void showNetworkError() {
                        swipeLay.setVisibility(View.GONE);
                        retryLay.setVisibility(View.VISIBLE);
                        noVolunteerLay.setVisibility(View.GONE);

                    }

                    // Resets to the list view and stops the spinner before looking at the result,
                    // so each branch below only needs to switch away from the list when it fails.
                    public void processFinish(Object result) {
                        swipeLay.setVisibility(View.VISIBLE);
                        retryLay.setVisibility(View.GONE);
                        noVolunteerLay.setVisibility(View.GONE);
                        swipeLay.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeLay.setRefreshing(false);
                            }
                        });

                        // The swipe listener is first attached after a response arrives, so
                        // swipe-to-refresh does nothing before then. Each later response replaces
                        // it with an equivalent listener.
                        swipeLay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                sendVolunteerListRequest();
                                retryLay.setVisibility(View.GONE);
                            }
                        });

                        try {
                            // A result that is not a String throws ClassCastException here, and
                            // the catch below shows the retry layout.
                            String encryptedResponse = (String) result;
                            if(encryptedResponse != null) {
                                String decryptedResponse = Constants.decrypt(encryptedResponse);
                                JSONObject mainJson = new JSONObject(decryptedResponse);
                                String statusCode = mainJson.optString("statusCode");
                                String message = mainJson.optString("message");
                                // Status "3" shows the empty layout instead of the list; "1" fills
                                // the list; any other value shows retry and the server's message.
                                if(statusCode.equalsIgnoreCase("3")){
                                    noVolunteerLay.setVisibility(View.VISIBLE);
                                    swipeLay.setVisibility(View.GONE);
                                    retryLay.setVisibility(View.GONE);
                                }else  if(statusCode.equalsIgnoreCase("1")) {
                                    ArrayList<MasterVolunteerBean> line_item_array = new ArrayList<>();
                                    // A missing "rows" key gives null here, and the length call
                                    // then throws into the catch below. A non-object element does
                                    // the same at the setters.
                                    JSONArray jsonArray = mainJson.optJSONArray("rows");
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        MasterVolunteerBean masterVolunteerBean = new MasterVolunteerBean();
                                        // optString yields "" for a missing key, so absent fields
                                        // show as blank text and are not treated as errors.
                                        masterVolunteerBean.setId(jsonObject.optString("id"));
                                        masterVolunteerBean.setName(jsonObject.optString("name"));
                                        masterVolunteerBean.setImage(jsonObject.optString("imagepath"));
                                        masterVolunteerBean.setGender(jsonObject.optString("gender"));
                                        masterVolunteerBean.setMobile(jsonObject.optString("mobileNo"));
                                        masterVolunteerBean.setEmail(jsonObject.optString("email"));
                                        masterVolunteerBean.setEducation(jsonObject.optString("education"));
                                        masterVolunteerBean.setIsRecovered(jsonObject.optString("isrecovered"));
                                        line_item_array.add(masterVolunteerBean);
                                    }

                                    // A new list replaces the old one instead of being merged into
                                    // it. For example, a response with two rows makes getCount
                                    // return 2 whatever was shown before.
                                    adapter.setData(line_item_array);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    noVolunteerLay.setVisibility(View.GONE);
                                    swipeLay.setVisibility(View.GONE);
                                    retryLay.setVisibility(View.VISIBLE);
                                    Toast.makeText(ManageMasterVolunteerScreen.this, message, Toast.LENGTH_LONG).show();
                                }
                            }else{
                                // A null result counts as a failure: the retry layout is shown
                                // with a generic message.
                                noVolunteerLay.setVisibility(View.GONE);
                                swipeLay.setVisibility(View.GONE);
                                retryLay.setVisibility(View.VISIBLE);
                                Toast.makeText(ManageMasterVolunteerScreen.this,
                                        getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            noVolunteerLay.setVisibility(View.GONE);
                            swipeLay.setVisibility(View.GONE);
                            retryLay.setVisibility(View.VISIBLE);
                            Toast.makeText(ManageMasterVolunteerScreen.this,
                                    getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // Here this is the activity, because this statement sits outside the anonymous
                // callback. createdBy is trimmed after URL encoding.
                RequestAsyncTaskGet asyncTask = new RequestAsyncTaskGet(callback, Constants.BASE_URL + "list?createdBy=" + createdBy.trim(), encryptedReq, this);
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                // instead of waiting in the default serial queue.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (Exception e){
                // A failure while encoding or building the task is only logged; no callback runs,
                // so the visible layout does not change.
                Log.d(TAG, "Error encoding User_ID: " + e.getMessage());
            }
        } else {
            Log.d(TAG, "reqJson == null");
        }

    }

    /**
     * Uses the view-holder pattern: inflated rows keep their child views in a tag so that recycled
     * rows skip findViewById.
     */
    private class CustomAdapter extends BaseAdapter {
        ArrayList<MasterVolunteerBean> dataAlist;

        public CustomAdapter(ArrayList<MasterVolunteerBean> dataAlist) {
            this.dataAlist = dataAlist;
        }

        @Override
        public View getView( final int position, View convertView,  ViewGroup parent) {
            ViewHolder holder;

            // convertView is non-null when ListView hands back a recycled row, whose holder was
            // stored by an earlier call.
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_mv_list_item, null);
                holder = new ViewHolder();
                holder.linearLay1=convertView.findViewById(R.id.linearLay1);
                holder.nameTxt = convertView.findViewById(R.id.nameTxt);
                holder.mobileTxt = convertView.findViewById(R.id.mobileTxt);
                holder.menuImg = convertView.findViewById(R.id.menuImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameTxt.setText(dataAlist.get(position).getName());
            holder.mobileTxt.setText(dataAlist.get(position).getMobile());

            // Listeners are attached on every call, not only at inflation, because a recycled row
            // must act on its new position. Each closure holds the position that was bound last.
            holder.linearLay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewMasterVolunteer(dataAlist.get(position), position);
                }
            });

            holder.menuImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(ManageMasterVolunteerScreen.this, view);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                    popupMenu.show();
                    // The listener is attached after show(). It is still in place before the user
                    // can tap an item, because taps are handled later on the UI thread.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Delete first asks for confirmation. Only the positive button
                                // sends the request, with the id and position of the row that was
                                // tapped.
                                case R.id.menuDelete:
                                    new AlertDialog.Builder(ManageMasterVolunteerScreen.this)
                                            .setMessage(getString(R.string.delete_alert_txt))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    sendDeleteMVRequest(dataAlist.get(position).getId(),position);
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    //  Action for 'NO' Button
                                                }
                                            })
                                            .show();
                                    return true;
                                case R.id.menuView:
                                    viewMasterVolunteer(dataAlist.get(position), position);
                                    return true;
                                // Any other item is also reported as handled, so it goes no
                                // further.
                                default:
                                    return true;
                            }
                        }
                    });
                }
            });

            return convertView;
        }

        private class ViewHolder {

            private LinearLayout linearLay1;
            private TextView nameTxt;
            private TextView mobileTxt;
            private ImageView menuImg;
        }

        @Override
        public int getCount() {
            return dataAlist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Replaces the reference instead of copying, and getData returns that same list. Callers
         * that change the returned list change the adapter's data directly.
         */
        public void setData(ArrayList<MasterVolunteerBean> newDataAlist) {
            this.dataAlist = newDataAlist;
        }

        public ArrayList<MasterVolunteerBean> getData() {
            return dataAlist;
        }
    }

    /**
     * Passes every field of the record as a separate extra, plus the row position. Request code
     * 101 lets onActivityResult read "position" back from the returned intent.
     */
    private void viewMasterVolunteer(MasterVolunteerBean masterVolunteerBean, int pos) {
        Intent viewMasterVolunteerScreenIntent = new Intent(ManageMasterVolunteerScreen.this, ViewMasterVolunteerScreen.class);
        viewMasterVolunteerScreenIntent.putExtra("image", masterVolunteerBean.getImage());
        viewMasterVolunteerScreenIntent.putExtra("name", masterVolunteerBean.getName());
        viewMasterVolunteerScreenIntent.putExtra("gender", masterVolunteerBean.getGender());
        viewMasterVolunteerScreenIntent.putExtra("mobile", masterVolunteerBean.getMobile());
        viewMasterVolunteerScreenIntent.putExtra("email", masterVolunteerBean.getEmail());
        viewMasterVolunteerScreenIntent.putExtra("education", masterVolunteerBean.getEducation());
        viewMasterVolunteerScreenIntent.putExtra("recovered", masterVolunteerBean.getIsRecovered());
        viewMasterVolunteerScreenIntent.putExtra("id", masterVolunteerBean.getId());
        viewMasterVolunteerScreenIntent.putExtra("position", pos);
        startActivityForResult(viewMasterVolunteerScreenIntent, 101);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Both branches act only on RESULT_OK with a non-null intent; a cancelled or data-less
        // return leaves the list unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    sendVolunteerListRequest();
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    ArrayList<MasterVolunteerBean> dataAlist = adapter.getData();
                    // Removes the row at the returned "position" extra so the list changes at
                    // once, before the reload below replaces it. If the extra is missing, the
                    // default 0 removes the first row. For example, a returned position of 2
                    // removes the third row.
                    dataAlist.remove(intent.getIntExtra("position", 0));
                    adapter.setData(dataAlist);
                    adapter.notifyDataSetChanged();
                    sendVolunteerListRequest();
                }
            }
        }


    }


    /**
     * Posts the volunteer's id, passed through Constants.encrypt, under the key "id" to
     * deleteUserDetails_V1. On status "1" the row at position is removed locally, and after a
     * confirmation dialog the list is fetched again.
     */
    private void sendDeleteMVRequest(String id, int position) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("id",Constants.encrypt(id));
        } catch (Exception e) {
            e.printStackTrace();
            // A null reqJson marks a failed id encoding; the check below then skips sending.
            reqJson = null;
        }
        try {
            Constants.encrypt(reqJson.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (reqJson != null) {
            AsyncCallback callback = new AsyncCallback() {
                public void processStart() {
                    // Only one dialog is created while one is already showing. Both later
                    // callbacks dismiss it and reset the field to null so the next request can
                    // show a new one.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ManageMasterVolunteerScreen.this);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                public void showNetworkError() {
                    try {
                        // Wrapped in try so that dismissing a dialog that is already gone or null
                        // does not stop the toast from showing.
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(ManageMasterVolunteerScreen.this,
                            getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                }

                public void processFinish(Object result) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String encryptedResponse = (String) result;
                        if(encryptedResponse != null) {
                            String decryptedResponse = Constants.decrypt(encryptedResponse);
                            Log.e(TAG,"decryptedResponse_deleteUserDetails_V1: " + decryptedResponse);
                            JSONObject mainJson = new JSONObject(decryptedResponse);
                            String statusCode = mainJson.optString("statusCode");
                            String message = mainJson.optString("message");

                            // position is the index captured when the popup was opened. It is
                            // removed from the adapter's shared list before the dialog, and the
                            // list reloads only after the user taps OK.
                            if(statusCode.equalsIgnoreCase("1")) {
                                ArrayList<MasterVolunteerBean> dataAlist = adapter.getData();
                                dataAlist.remove(position);
                                adapter.setData(dataAlist);
                                adapter.notifyDataSetChanged();

                                new AlertDialog.Builder(ManageMasterVolunteerScreen.this)
                                        .setMessage(getString(R.string.master_volunteer_deleted))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                sendVolunteerListRequest();
                                            }
                                        })
                                        .show();

                            }else{
                                // Any status other than "1" shows the server's message in a dialog
                                // and leaves the list untouched.
                                MyUtils.showAlertDialog(ManageMasterVolunteerScreen.this,
                                        message);
                            }
                        }else{
                            Toast.makeText(ManageMasterVolunteerScreen.this,
                                    getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ManageMasterVolunteerScreen.this,
                                getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                }
            };
            // The body is the JSON text of reqJson, whose "id" value is already the output of
            // Constants.encrypt. Here this is the activity, since the call sits outside the
            // callback.
            RequestAsyncTaskPost asyncTask = new RequestAsyncTaskPost(callback, Constants.BASE_URL + "deleteUserDetails_V1", reqJson.toString(), this);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d(TAG, "reqJson == null");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar's up arrow goes through onBackPressed, so it leaves the screen the same
            // way the back key does.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
