/*
 * Shows one care-knowledge article, with its title, HTML content and image, drawn only from data
 * the operator already has cached. onCreate reads a care id and an article id from the intent,
 * finds the matching care, gathers that care's articles plus those held under the null care, and
 * renders the article whose remote id matches. All of this runs at once in onCreate with no result
 * callback. The operator is released in onDestroy, and analytics page tracking is paired in
 * onResume and onPause.
 */
package com.sellavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavo.data.Care;
import com.sellavo.data.CareKnowledge;
import com.sellavo.datamanage.DataManager;
import com.sellavo.datamanage.DataOperator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolContentDetailActivity extends AppCompatActivity {

    private DataOperator mDataOperator;

    /**
     * A local copy of the cached cares, used only for the id lookup in onCreate.
     */
    private List<Care> mCareList = new ArrayList<>();
    private List<CareKnowledge> mKnowledgeList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_content_detail);
        PushAgent.getInstance(this).onAppStart();

        TextView nameTextView = (TextView)findViewById(R.id.text_view_detail_name);
        TextView contentTextView = (TextView)findViewById(R.id.text_view_detail_content);
        ImageView imageView = (ImageView)findViewById(R.id.image_view_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both ids come from the intent extras. A missing long key reads as 0.
        long knowledge_remote_id = bundle.getLong(getString(R.string.remote_id_key));
        long care_id = bundle.getLong(getString(R.string.care_id_key));
        mDataOperator = DataManager.instance(this).obtainOperator();

        mCareList.addAll(mDataOperator.getCachedAllCare());

        initActionBar();


        Care care = null;
        // The loop does not stop at the first match, so the last care with a matching id wins.
        // With no match, care stays null and the first knowledge lookup is also made with null.
        for (Care c:mCareList){
            if (c.getRemote_id() == care_id){
                care = c;
            }
        }
        mKnowledgeList.addAll(mDataOperator.getCareKnowledgeList(care));
        // Search results live in the keyword node (the null care), so they are scanned too.
        mKnowledgeList.addAll(mDataOperator.getCareKnowledgeList(null));
        CareKnowledge careKnowledge = null;
        // The last match wins here too. An id found in both lists resolves to the entry from the
        // null-care list, because that list was added second.
        for (CareKnowledge c:mKnowledgeList){
            if (c.getRemote_id() == knowledge_remote_id){
                careKnowledge = c;
            }
        }
        // Html.fromHtml renders the markup stored in the title and the content.
        nameTextView.setText(Html.fromHtml(careKnowledge.getTitle()));
        contentTextView.setText(Html.fromHtml(careKnowledge.getContent()));
        mDataOperator.loadImage(imageView, careKnowledge.getImages(), R.drawable.ic_action_search, 0);


    }

    @Override
    public void onDestroy(){
        mDataOperator.release();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getString(R.string.SchoolContentDetailActivity));
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.SchoolContentDetailActivity));
        MobclickAgent.onPause(this);

    }

    /**
     * Installs the custom bar view with the school title, and its back image finishes the
     * activity. Returns false when the theme gives no support action bar.
     */
    private boolean initActionBar(){
        boolean hasActionBar = true;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null){
            hasActionBar = false;
        }
        else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.view_actionbar);

            //set the title text
            TextView textViewTitle = (TextView)actionBar.getCustomView().findViewById(R.id.text_view_title);
            textViewTitle.setText(getString(R.string.title_school));

            //set the click back listener
            ImageView imageViewActionBarBack = (ImageView)actionBar.getCustomView().findViewById(R.id.image_view_back);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        return hasActionBar;
    }



}
