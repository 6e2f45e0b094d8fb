/*
 * Loads a list of named entries from the server's abhiyaanupdates endpoint and shows them in a
 * ListView, where tapping a row opens that entry's path through an ACTION_VIEW intent. onCreate
 * binds the views, then sends the request, and tapping the retry area sends it again. The request
 * body is an empty JSON object passed through Constants.encrypt, and the reply is passed through
 * Constants.decrypt before parsing. The progress, list and retry layouts are switched so that one
 * of them is visible at the end of each request callback, and a successful reply replaces the
 * adapter's whole list.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.AbhiyaanUpdateBean;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskGet;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbhiyaanUpdateScreen extends BaseActivity
{

    private final String TAG = "AbhiyaanUpdateScreen";

    private Toolbar toolbar;

    private ListView     listView;
    /**
     * Created once in setupUi with an empty list; each later successful reply swaps its backing
     * list instead of creating a new adapter.
     */
    private CustomAdapter adapter;

    private LinearLayout progressBarLay;

    /**
     * Shown on every failure path; clickableLay is the area whose tap re-sends the request.
     */
    private LinearLayout retryLay;
    private LinearLayout clickableLay;
    /**
     * Bound to R.id.trainingLay and holds the list; hidden while loading and on failure.
     */
    private LinearLayout abhiyaanLay;


    TextView versionText;

    @Override protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.abhiyaan_update_screen);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // Must run before versionText is used and before the request, because the request
        // callbacks touch the layout fields bound here.
        setupUi();


        versionText.setText("V: " + MyUtils.getAppVersion(getApplicationContext()));






        sendAbhiyaanUpdateRequest();


        clickableLay.setOnClickListener(new View.OnClickListener()
        {

            @Override public void onClick(View v)
            {

                // Runs the full request cycle again, so the progress layout replaces the retry
                // layout until the new reply arrives.
                sendAbhiyaanUpdateRequest();
            }
        });


    }

    private void setupUi()
    {

        listView = findViewById(R.id.listView);

        abhiyaanLay = findViewById(R.id.trainingLay);
        progressBarLay = findViewById(R.id.progressBarLay);
        retryLay = findViewById(R.id.retryLay);
        clickableLay = findViewById(R.id.clickableLay);
        versionText = findViewById(R.id.versionText);

        // Starts empty, so getCount returns 0 and the list shows no rows until the first
        // successful reply.
        ArrayList<AbhiyaanUpdateBean> dataArrayList = new ArrayList<>();

        adapter = new CustomAdapter(dataArrayList);
        listView.setAdapter(adapter);


    }

    private void sendAbhiyaanUpdateRequest()
    {

        JSONObject reqJson = null;
        // This is the request
        try
        {
            // The request carries no fields, so String.valueOf below yields "{}" for encryption.
            reqJson = new JSONObject();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        String req = String.valueOf(reqJson);

        String encrypted_req = null;
        try
        {
            encrypted_req = Constants.encrypt(req);
        } catch (Exception e)
        {
            // An encryption failure is rethrown unchecked and escapes onCreate or the click
            // handler instead of showing the retry layout.
            throw new RuntimeException(e);
        }

        // The else branch only logs and changes no layout, so the screen stays in whatever state
        // it was in.
        if (encrypted_req != null)
        {
            // The task gets the callback, the endpoint URL, the encrypted body and this activity;
            // THREAD_POOL_EXECUTOR runs it on AsyncTask's parallel pool rather than the default
            // serial one.
            new RequestAsyncTaskGet(new AsyncCallback()
            {

                @Override public void processStart()
                {
                    progressBarLay.setVisibility(View.VISIBLE);
                    abhiyaanLay.setVisibility(View.GONE);
                    retryLay.setVisibility(View.GONE);
                }

                @Override public void showNetworkError()
                {
                    progressBarLay.setVisibility(View.GONE);
                    abhiyaanLay.setVisibility(View.GONE);
                    retryLay.setVisibility(View.VISIBLE);
                }

                @Override public void processFinish(Object output)
                {
                    // The list is shown first, and each failure branch below hides it again and
                    // shows retry.
                    progressBarLay.setVisibility(View.GONE);
                    abhiyaanLay.setVisibility(View.VISIBLE);
                    retryLay.setVisibility(View.GONE);

                    try
                    {
                        // A non-String output throws ClassCastException here, which the outer
                        // catch turns into the retry layout and a toast.
                        String response = (String) output;

                        if (response != null)
                        {
                            try
                            {
                                String decrypted_response = Constants.decrypt(response);
                                Log.e(TAG, "decryptedResponse: " + decrypted_response);
                                JSONObject object = new JSONObject(decrypted_response);

                                // optString returns "" for a missing key and converts a numeric
                                // value, so a JSON 1 or "1" both match, while a missing statusCode
                                // goes to the else branch with an empty toast.
                                String statusCode = object.optString("statusCode");
                                String message = object.optString("message");

                                if (statusCode.equalsIgnoreCase("1"))
                                {
                                    ArrayList<AbhiyaanUpdateBean> dataArrayList = new ArrayList<>();
                                    // When "rows" is missing, optJSONArray returns null and
                                    // length() throws, so the inner catch shows the retry layout.
                                    JSONArray jsonArray = object.optJSONArray("rows");

                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        AbhiyaanUpdateBean dataBean = new AbhiyaanUpdateBean();
                                        dataBean.setName(jsonArray.optJSONObject(i).optString("name"));
                                        dataBean.setType(jsonArray.optJSONObject(i).optString("type"));
                                        // The server key "pathname" fills the path that a row tap
                                        // later passes to Uri.parse.
                                        dataBean.setPath(jsonArray.optJSONObject(i).optString("pathname"));

                                        dataArrayList.add(dataBean);
                                    }


                                    // Both steps are needed: setData only swaps the reference, and
                                    // notifyDataSetChanged makes the ListView call getCount and
                                    // getView again.
                                    adapter.setData(dataArrayList);
                                    adapter.notifyDataSetChanged();


                                } else
                                {
                                    // For any status other than "1", the server's own message is
                                    // shown in the toast.
                                    abhiyaanLay.setVisibility(View.GONE);
                                    retryLay.setVisibility(View.VISIBLE);
                                    Toast.makeText(AbhiyaanUpdateScreen.this, message, Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e)
                            {
                                // A decrypt or parse failure shows the retry layout, as the
                                // other failures do.
                                Log.e(TAG, "processFinish: jordan : " + e.getMessage().toString());
                                abhiyaanLay.setVisibility(View.GONE);
                                retryLay.setVisibility(View.VISIBLE);
                                Toast.makeText(AbhiyaanUpdateScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                            }

                        } else
                        {
                            abhiyaanLay.setVisibility(View.GONE);
                            retryLay.setVisibility(View.VISIBLE);
                            Toast.makeText(AbhiyaanUpdateScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e)
                    {
                        // Reached mainly when output is not a String, or when the toast or
                        // resource lookup in a branch above throws.
                        e.printStackTrace();
                        abhiyaanLay.setVisibility(View.GONE);
                        retryLay.setVisibility(View.VISIBLE);
                        Toast.makeText(AbhiyaanUpdateScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }


                }

            }, Constants.BASE_URL + "abhiyaanupdates", encrypted_req, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
        {
            Log.d(TAG, "reqJson == null");
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Feeds the ListView from a list of beans; only getCount and getView read the data, while
     * getItem and getItemId return fixed values.
     */
    private class CustomAdapter extends BaseAdapter
    {

        ArrayList<AbhiyaanUpdateBean> dataAlist;

        public CustomAdapter(ArrayList<AbhiyaanUpdateBean> dataAlist)
        {
            this.dataAlist = dataAlist;
        }

        @Override public int getCount()
        {
            return dataAlist.size();
        }

        @Override public Object getItem(int position)
        {
            return null;
        }

        @Override public long getItemId(int position)
        {
            return 0;
        }

        @Override public View getView(final int position, View view, ViewGroup parent)
        {

            ViewHolder mViewHolder = null;

            // A new row is inflated only when the ListView has no recycled view; the looked-up
            // children are kept in a ViewHolder tag so that recycled rows skip findViewById.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.custom_abhiyaan_list_item, null);
                mViewHolder = new ViewHolder();

                mViewHolder.linearLay1 = view.findViewById(R.id.linearLay1);
                mViewHolder.textView1 = view.findViewById(R.id.textView1);
                mViewHolder.imageView1 = view.findViewById(R.id.imageView1);


                view.setTag(mViewHolder);
            } else
            {

                mViewHolder = (ViewHolder) view.getTag();
            }


            mViewHolder.textView1.setText(dataAlist.get(position).getName());



            // The listener is set again on every bind, so a recycled row opens the path of its
            // current position, not the one it was first built for.
            mViewHolder.linearLay1.setOnClickListener(new View.OnClickListener()
            {

                @Override public void onClick(View v)
                {

                    try
                    {
                        // If no installed app handles the parsed URI, startActivity throws; the
                        // catch only prints it, so the tap does nothing visible.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataAlist.get(position).getPath()));
                        startActivity(intent);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });


            return view;
        }

        private class ViewHolder
        {

            private LinearLayout linearLay1;
            private ImageView imageView1;
            private TextView textView1;

        }

        public ArrayList<AbhiyaanUpdateBean> getData()
        {
            return dataAlist;
        }

        /**
         * Only replaces the reference; the caller must call notifyDataSetChanged afterwards for
         * the list to redraw.
         */
        public void setData(ArrayList<AbhiyaanUpdateBean> dataAlist)
        {
            this.dataAlist = dataAlist;
        }
    }

}
