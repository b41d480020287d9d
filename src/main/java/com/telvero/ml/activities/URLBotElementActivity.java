/*
 * Screen with a themed toolbar, a reply list, a search field and a no-reply label, which sends a
 * Retrofit request for contribution data to a URL passed in the intent. onCreate binds the views,
 * reads urlString and selectedIDs from the extras, then runs fetchContribution, which shows a
 * progress dialog on the first load and hides it when the call either succeeds or fails. The
 * toolbar colour comes from the stored THEME_COLOR preference.
 */
package com.telvero.ml.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.pojo.MyContributionData.ContributionData;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class URLBotElementActivity extends BaseActivity {

    private ImageView backButton;
    private Toolbar toolbar;
    private Call<ContributionData> call;
    private ArrayList<String> selectedIDs;
    /**
     * Controls the progress dialog: fetchContribution shows it only while the value is 0.
     */
    private int loadCount;
    private String urlString;
    private ListView replyList;
    private TextView noReplyText;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.url_botelement_activity);
        setupToolbar();
        bindViews();
        // Without any extras, urlString stays null and selectedIDs stays unset; with extras but no
        // "urlString" key, the URL is an empty string.
        Bundle mBundle=getIntent().getExtras();
        if(mBundle!=null) {
            urlString=mBundle.getString("urlString","");
            selectedIDs=mBundle.getStringArrayList("selectedIDs");
        }

        fetchContribution();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void fetchContribution() {
        // The dialog shown here is hidden in both onResponse and onFailure, so every outcome
        // closes it.
        if(loadCount==0)
            AppPreferences.showProgressDialog(URLBotElementActivity.this,"");
        // urlString is passed to getMyContriData as the request target, and the clone is the call
        // that actually runs.
        ApiInterface apiInterface=RetrofitClient.createRetrofit().create(ApiInterface.class);
        call = apiInterface.getMyContriData(urlString);
        call.clone().enqueue( new retrofit2.Callback<ContributionData>() {
            @Override
            public void onResponse(Call<ContributionData> call, Response<ContributionData> response) {
                AppPreferences.hideProgressDialog(URLBotElementActivity.this);
                if (response != null && response.isSuccessful()) {
                    ContributionData contributionData = response.body();
                }
            }

            @Override
            public void onFailure(Call<ContributionData> call, Throwable t) {
                AppPreferences.hideProgressDialog(URLBotElementActivity.this);
            }
        });
    }

    private void bindViews(){
        replyList=findViewById(R.id.reply_list);
        noReplyText=findViewById(R.id.no_reply);
        noReplyText.setVisibility(View.GONE);
        searchView=findViewById(R.id.searchInputView);
    }

    private void setupToolbar() {
        toolbar=findViewById(R.id.toolbar);
        // An empty or malformed THEME_COLOR makes Color.parseColor throw, and the toolbar then
        // falls back to the darkish_purple resource.
        try {
            ((GradientDrawable) toolbar.getBackground()).setColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
        } catch(Exception e) {
            ((GradientDrawable) toolbar.getBackground()).setColor(getResources().getColor(R.color.darkish_purple));
        }
        setSupportActionBar(toolbar);
        // The back arrow is tinted white_two, and pressing it closes the screen.
        backButton =(ImageView)toolbar.findViewById(R.id.backBtn);
        MCTextView title = (MCTextView) toolbar.findViewById(R.id.title_text);
        title.setText(getString(R.string.my_contri));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Drawable mBackIcon=getResources().getDrawable(R.drawable.ic_arrow_left);
        mBackIcon.setColorFilter(getResources().getColor(R.color.white_two), PorterDuff.Mode.SRC_IN);
        backButton.setImageDrawable(mBackIcon);
    }
}
