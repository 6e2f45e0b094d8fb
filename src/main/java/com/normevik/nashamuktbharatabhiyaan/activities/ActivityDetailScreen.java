/*
 * Shows a read-only view of answers passed in the launching Intent: the title comes from the
 * "activityName" extra, and there is one row per QuestionBean in the "quesList" parcelable list.
 * Each bean's field type picks a row layout, and rows are added to dynamicLay in list order.
 * Answers arrive as strings. Multi-value types split them on commas, pictures load through Glide
 * from Constants.FILE_URL, and each file entry starts a DownloadFileTask when tapped.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.QuestionBean;
import com.normevik.nashamuktbharatabhiyaan.tasks.DownloadFileTask;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import java.util.ArrayList;

public class ActivityDetailScreen extends BaseActivity
{

    private final String TAG = "ActivityDetailScreen";

    private Toolbar toolbar;

    private TextView    activityNameTxt;
    private ViewGroup   dynamicLay;

    TextView versionText;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_screen);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupUi();

        versionText = findViewById(R.id.versionText);
        versionText.setText("V: " + MyUtils.getAppVersion(getApplicationContext()));

        // Must follow setupUi, because setupUi clears dynamicLay; in the reverse order the
        // generated rows would be removed.
        setData();

    }

    private void setupUi()
    {

        activityNameTxt = findViewById(R.id.activityNameTxt);
        activityNameTxt.setText(getIntent().getStringExtra("activityName"));

        dynamicLay = findViewById(R.id.dynamicLay);
        // Removes any children defined in the layout XML, so that only generated rows appear.
        dynamicLay.removeAllViews();

    }

    private void setData()
    {

        // The "quesList" extra is required: getParcelableArrayListExtra returns null when it is
        // absent, and size() would then throw.
        ArrayList<QuestionBean> questionBeanArrayList = getIntent().getParcelableArrayListExtra("quesList");

        for (int i = 0; i < questionBeanArrayList.size(); i++)
        {

            addFields(questionBeanArrayList.get(i));

        }


    }

    private void addFields(QuestionBean questionBean)
    {
        // Types 1, 2, 3 and 7 share the plain label-and-value row; a type not listed in this
        // chain, such as 5, adds no row.
        if (questionBean.getFieldType() == 1 || questionBean.getFieldType() == 2 || questionBean.getFieldType() == 3 || questionBean.getFieldType() == 7)
        {
            addDynamicTextLayout(questionBean);
        }

        else if (questionBean.getFieldType() == 4)
        {
            addDynamicMultiSelectionLayout(questionBean);
        }

        else if (questionBean.getFieldType() == 8)
        {
            addDynamicPictureLayout(questionBean);
        }

        else if (questionBean.getFieldType() == 9)
        {
            addDynamicLocationLayout(questionBean);
        }

        else if (questionBean.getFieldType() == 10)
        {
            addDynamicFileLayout(questionBean);
        }

    }


    private void addDynamicTextLayout(QuestionBean obj)
    {
        // attachToRoot is false, so the row takes layout params from dynamicLay but is attached
        // only by the explicit addView.
        ViewGroup rowContainer1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_dynamic_text_field, dynamicLay, false);
        TextView labelTxt1 = rowContainer1.findViewById(R.id.labelTxt);
        TextView valueTxt1 = rowContainer1.findViewById(R.id.valueTxt);
        labelTxt1.setText(obj.getFieldName());
        valueTxt1.setText(obj.getAnswer());
        dynamicLay.addView(rowContainer1);
    }

    private void addDynamicLocationLayout(QuestionBean obj)
    {
        ViewGroup rowContainer1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_dynamic_location_field, dynamicLay, false);
        TextView labelTxt1 = rowContainer1.findViewById(R.id.labelTxt);
        TextView latitudeTxt1 = rowContainer1.findViewById(R.id.latitudeTxt);
        TextView longitudeTxt1 = rowContainer1.findViewById(R.id.longitudeTxt);
        labelTxt1.setText(obj.getFieldName());

        // An answer such as "12.9,77.5" fills both fields; an empty answer splits to one empty
        // string, so latitude shows blank and longitude shows N/A.
        String[] latLng = obj.getAnswer().split(",");

        if (latLng.length > 0)
        {
            latitudeTxt1.setText(latLng[0]);
        }
        else
        {
            latitudeTxt1.setText("N/A");
        }

        if (latLng.length > 1)
        {
            longitudeTxt1.setText(latLng[1]);
        }
        else
        {
            longitudeTxt1.setText("N/A");
        }


        dynamicLay.addView(rowContainer1);


    }

    private void addDynamicMultiSelectionLayout(QuestionBean obj)
    {
        ViewGroup rowContainer1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_dynamic_text_field, dynamicLay, false);
        TextView labelTxt1 = rowContainer1.findViewById(R.id.labelTxt);
        TextView valueTxt1 = rowContainer1.findViewById(R.id.valueTxt);
        labelTxt1.setText(obj.getFieldName());

        // The answer "a,b" becomes "1.   a\n2.   b\n", one numbered line per comma-separated
        // choice, each ending in a newline.
        String[] str = obj.getAnswer().split(",");
        String newData = "";
        for (int i = 0; i < str.length; i++)
        {

            newData = newData + (i + 1) + ".   " + str[i] + "\n";

        }

        valueTxt1.setText(newData);
        dynamicLay.addView(rowContainer1);


    }

    private void addDynamicPictureLayout(QuestionBean obj)
    {

        ViewGroup rowContainer1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_dynamic_picture_field, dynamicLay, false);
        TextView labelTxt1 = rowContainer1.findViewById(R.id.labelTxt);
        labelTxt1.setText(obj.getFieldName());

        ViewGroup pictureLayout = rowContainer1.findViewById(R.id.dynamicPictureLay);
        pictureLayout.removeAllViews();

        // Each comma-separated path becomes one image; for example, "x.jpg,y.jpg" adds two items,
        // each loaded from Constants.FILE_URL plus that path.
        String[] str = obj.getAnswer().split(",");
        for (int i = 0; i < str.length; i++)
        {
            String picPath = str[i];
            addDynamicPictureItem(pictureLayout, picPath);
        }



        dynamicLay.addView(rowContainer1);
    }

    private void addDynamicPictureItem(ViewGroup pictureLayout, String picPath)
    {
        ViewGroup rowContainer1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dynamic_image_item, pictureLayout, false);
        ImageView imageView1 = rowContainer1.findViewById(R.id.imageView1);

        try
        {
            Glide.with(this)
                    .load(Constants.FILE_URL + picPath)
                    .into(imageView1);
        } catch (Exception ex)
        {
            // Any exception from Glide's request setup is rethrown unchecked rather than skipping
            // the image.
            throw new RuntimeException(ex);
        }

        pictureLayout.addView(rowContainer1);
    }


    private void addDynamicFileLayout(QuestionBean obj)
    {

        ViewGroup rowContainer1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_dynamic_file_field, dynamicLay, false);
        TextView labelTxt1 = rowContainer1.findViewById(R.id.labelTxt);
        labelTxt1.setText(obj.getFieldName());

        ViewGroup fileLayout = rowContainer1.findViewById(R.id.dynamicFileLay);
        fileLayout.removeAllViews();

        String[] str = obj.getAnswer().split(",");
        for (int i = 0; i < str.length; i++)
        {
            String filePath = str[i];
            addDynamicFileItem(fileLayout, filePath);
        }



        dynamicLay.addView(rowContainer1);
    }


    private void addDynamicFileItem(ViewGroup fileLayout, String filePath)
    {
        ViewGroup rowContainer1 = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dynamic_file_name_item, fileLayout, false);
        LinearLayout fileLay = rowContainer1.findViewById(R.id.fileLay);
        TextView textView1 = rowContainer1.findViewById(R.id.textView1);
        ImageView downloadImg = rowContainer1.findViewById(R.id.downloadImg);
        downloadImg.setVisibility(View.VISIBLE);
        // Shows only the part after the last slash: "docs/report.pdf" shows "report.pdf", and a
        // path with no slash gives lastIndexOf -1, so the whole string is shown.
        textView1.setText(filePath.substring(filePath.lastIndexOf("/") + 1));

        fileLay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Each tap builds a new task with the full path, not the shortened name shown in
                // the row.
                DownloadFileTask downloadFileTask = new DownloadFileTask(ActivityDetailScreen.this, filePath);
                downloadFileTask.execute();
            }
        });



        fileLayout.addView(rowContainer1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // The toolbar's up arrow behaves like the system back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
