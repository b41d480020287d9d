/*
 * Lists the users who liked a discussion post, comment or reply. onCreate builds the request URL
 * from the launching intent: like_type selects the query parameters, and the POSTID extra replaces
 * the post-id placeholder. loadLikes then fetches the likes once. A successful response for an
 * active user fills the RecyclerView, or shows the empty-state view when there are no likes.
 * initViews runs before loadLikes because the callback uses the views it looks up.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.UserLikeAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.ws.wsuserlikesdata.LikesData;
import com.telvero.ml.ws.wsuserlikesdata.UsersDatum;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscussionViewLikesActivity extends BaseActivity {
    private RecyclerView likesList;
    /**
     * Either 1 for the post itself, 2 with a comment id or 3 with a reply id; any other value,
     * including the default 0, adds no parameters.
     */
    private int likeType;
    private String postId;
    private String requestUrl;
    private TextView noLikesView;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.likes_view_layout);
        initViews();
        requestUrl = ApiConstants.postUsersLikesUrl;
        Intent intent = getIntent();
        if (intent!=null){
            likeType = intent.getIntExtra("like_type",0);
            postId = intent.getStringExtra("POSTID");
            String queryParams = "";
            // For example, like_type 2 with COMMENTID 7 appends "&type=2&comment_id=7" to the base
            // URL.
            switch (likeType){
                case 2:{
                    queryParams = "&type=2";
                    queryParams = queryParams + "&comment_id="+intent.getStringExtra("COMMENTID");
                    break;
                }
                case 1:{
                    queryParams = "&type=1";
                    break;
                }
                case 3:{
                    queryParams = "&type=3";
                    queryParams = queryParams + "&reply_id=" + intent.getStringExtra("REPLYID");
                    break;
                }
            }
            requestUrl = requestUrl+queryParams;
            // A missing POSTID extra makes replace throw, because the replacement would be null.
            requestUrl = requestUrl.replace(ApiConstants.postIdKey,postId);
            loadLikes();
        }
    }

    private void loadLikes() {
        try {
            // Offline, only a toast is shown and no request is made.
            if (AppHelper.isNetworkAvailable(activity)) {
                AppPreferences.showProgressDialog(activity, "");
                Call<LikesData> call = RetrofitClient.createRetrofit().create(ApiInterface.class).getUserLikesData(requestUrl).clone();
                call.enqueue(new Callback<LikesData>() {
                    @Override
                    public void onResponse(Call<LikesData> call, Response<LikesData> response) {
                        AppPreferences.hideProgressDialog(activity);
                        if (response != null && response.isSuccessful()) {
                            LikesData likesData = response.body();
                            // Bodies whose user status isn't "active" are ignored, which leaves
                            // both views as laid out.
                            if (likesData != null&& likesData.getUserStatus().equalsIgnoreCase("active")) {
                                List<UsersDatum> usersData = likesData.getUsersData();
                                // Exactly one of the list and the empty-state view is made
                                // visible.
                                if (usersData.size()>0){
                                    noLikesView.setVisibility(View.GONE);
                                    likesList.setVisibility(View.VISIBLE);
                                    // Each response gets a new adapter over its own user list.
                                    UserLikeAdapter adapter = new UserLikeAdapter(activity,usersData);
                                    likesList.setAdapter(adapter);
                                }else {
                                    noLikesView.setVisibility(View.VISIBLE);
                                    likesList.setVisibility(View.GONE);

                                }



                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LikesData> call, Throwable t) {
                        AppPreferences.hideProgressDialog(activity);
                        // The error is classified and its message looked up, but the dialog always
                        // shows the generic message.
                        String errorCode = ExceptionTypeResolver.classifyException(t, activity);
                        ErrorMessages.getErrorMessage(errorCode, MlearningApplication.getInstance());
                        AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));

                    }
                });
            } else {
                Toast.makeText(activity, activity.getString(R.string.internet_connect_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Looks up the list and empty-state views, applies the theme color, wires the toolbar and sets
     * it as the action bar.
     */
    private void initViews() {
        likesList = (RecyclerView) findViewById(R.id.likes_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity,toolbar);
        noLikesView = (TextView)findViewById(R.id.no_likes_view);
        likesList.setLayoutManager(new LinearLayoutManager(activity));
        setupToolbar(toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Hides the toolbar's action text, sets a fixed "Likes" title and makes the back button finish
     * the activity.
     */
    private void setupToolbar(Toolbar mToolBar) {
        ImageView mToolBarBackButton = (ImageView) mToolBar.findViewById(R.id.backBtn);
        MCTextView mToobarName = (MCTextView) findViewById(R.id.title_bar);
        TextView skipCourse = (TextView) mToolBar.findViewById(R.id.toolbar_action);
        skipCourse.setVisibility(View.GONE);
        mToobarName.setText("Likes");
        mToolBarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
