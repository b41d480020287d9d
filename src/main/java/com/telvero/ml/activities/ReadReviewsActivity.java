/*
 * Shows the reviews of one course in a pull-to-refresh list. onCreate reads the course id, code
 * and trending flag from the intent and fills the static reviews list from the session manager's
 * cache for that course code. It shows the cached list at once, then fetches fresh reviews from
 * the server. A successful non-empty fetch replaces the cache and rebuilds the adapter, while an
 * empty one shows the no-reviews label. Pulling down starts a runnable that reloads every second
 * for as long as the layout reports refreshing.
 */
package com.telvero.ml.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters.ReadReviewsAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.dbpojo.ProfileSummary;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.ReadreviewPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReadReviewsActivity extends BaseActivity{
	
	MlearningApplication application;
	    
    /**
     * Static and set in onCreate, so the newest instance wins; loadReviews uses it for network
     * checks, the progress dialog and error dialogs.
     */
    public static Activity activity;
    
    /**
     * Static list shared by loadCachedReviews, setupReviewList and loadReviews; it first holds the
     * cached reviews and is replaced by each fetch.
     */
    public static List<ReadreviewPojo> reviews;
	
	private ListView reviewList;

	
	String courseId;
	
	String courseCode;
	
	ReadReviewsAdapter reviewAdapter;
	
	private Handler refreshHandler = new Handler();
	    
	    private CustomSwipeRefreshLayout swipeRefreshLayout;
	    
	    /**
	     * While the layout reports refreshing, this reloads and reposts itself after 1000 ms, so
	     * an active refresh issues a new request every second; once refreshing stops, the loop
	     * ends.
	     */
	    private final Runnable refreshRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				  try{
					  if (swipeRefreshLayout.isRefreshing()) {
							loadReviews();
							refreshHandler.postDelayed(this, 1000);
						} else {
							swipeRefreshLayout.setRefreshing(false);
						}
					  
				  }catch(Exception ae){
					  ThrowableExtension.printStackTrace(ae);
				  }
				
			}
		};

		/**
		 * Static, so each new instance overwrites the trending flag taken from its intent.
		 */
		public static String trendingFilter;
	    
	    @TargetApi(14)
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.read_reviews);
	        try {
	        activity = this;
			
			application = (MlearningApplication) getApplication();

	        if (getSupportActionBar() != null) {
	    		final ActionBar actionBar = getSupportActionBar();

				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowTitleEnabled(false);
				View cView = getLayoutInflater().inflate(
						R.layout.custom_actionbar_white, null);

				ImageView backImage = (ImageView) cView
						.findViewById(R.id.back_button);
				backImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();

					}
				});
				
				 final TextView txtTitle = (TextView) cView.findViewById(R.id.header_title);
				 txtTitle.setText(getString(R.string.reviews));

				actionBar.setCustomView(cView);
	    		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_two)));
	    	}
	        
	        reviewList = (ListView) findViewById(R.id.reviewlist);
			
			 // courseId is later parsed with Integer.parseInt, so a missing or non-numeric value
			 // throws there; the outer catch prints it after the list has already been set up.
			 courseId = getIntent().getStringExtra("course_id");
			 
			 trendingFilter = getIntent().getStringExtra("trending");
			

			
			swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
			
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					refreshHandler.post(refreshRunnable);
				}
			});

			swipeRefreshLayout.setColorSchemeResources(R.color.color_purple,
					R.color.accentColorOfTheme,
					R.color.analytic_green);
			// courseCode must be read before loadCachedReviews, which looks up the cache by it.
			courseCode = getIntent().getStringExtra("course_code");
			
			// Order matters: the cache fills the reviews field that setupReviewList displays, and
			// loadReviews then shows a progress dialog only if that list is empty.
			loadCachedReviews();
			setupReviewList();
			
			
			loadReviews();
			
			
			
			ProfileSummary profileSummary = null;

			profileSummary = application.getSessionManager().getLpView(Integer.parseInt(courseId));
	   		 
			if(profileSummary!=null){
				if("F".equals(profileSummary.getLocation())){
					if(AppHelper.isValidString(trendingFilter)){
						if (trendingFilter.equalsIgnoreCase("trending")) {
						
						}
					}
					
				}
			}
			
	        }  catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
			}
	        
	    }
	    
	    @Override
		protected void onResume() {
			super.onResume();
			
			// Logs on every resume a screen view labelled with the course code, and an event
			// carrying the courseware type stored for that code.
			MlearningApplication.getInstance()
					.trackScreenView(
							GaEventKeys.reviewsLabel
									+ "-" + courseCode);
			
			String type = application.getSessionManager().getCourseWareType(
					courseCode);
			
			
			JSONObject properties = AppHelper.buildJson(new String[] {QgEventKeys.courseWareKey,
					QgEventKeys.courseCodeKey},
					 new String[] { type,
							courseCode });
			
			MlearningApplication.getInstance().handleEvent(QgEventKeys.courseReviewsScreen, properties);
			
		}
	    
	    
	    /**
	     * Fetches the course's reviews; when offline, it only stops the refresh indicator and
	     * leaves the current list as it is.
	     */
	    public void loadReviews(){
	    	try{
	    		if(AppHelper.isNetworkAvailable(activity)){
	    			
	    			// show a progress dialog when not pulled to refresh and nothing is cached

					if (!swipeRefreshLayout.isRefreshing() && reviews!=null
							&& reviews.size() == 0) {
						AppPreferences.showProgressDialog(activity, "");
					}
	    			
	    			ApiInterface apiService =
	    			        RetrofitClient.createRetrofit().create(ApiInterface.class);
	    			String url = ApiConstants.reviewsUrl + "&course_code="+courseCode;
	    			 Call<JsonObject> call = apiService.getDataCommon(url);
	    			 call.clone().enqueue(new Callback<JsonObject>() {
	    				 @Override
	    			        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

	    					 	// Both callbacks stop the refresh indicator first, then hide the
	    					 	// progress dialog once the layout no longer reports refreshing, so
	    					 	// a dialog shown at the start is cleared when the request ends.
	    					 	AppHelper.stopRefreshing(swipeRefreshLayout);

			 				if (!swipeRefreshLayout
			 						.isRefreshing())
			 					AppPreferences
			 							.hideProgressDialog(ReadReviewsActivity.this);

	    					    if(response!=null && response.isSuccessful() ){

	    							 String responseStr = response.body().toString();
	    							 
	    							 responseStr = StringUtils.trimmed(responseStr);
	    							 
	    							 reviews = new ArrayList<ReadreviewPojo>();
	    							 
	    							 reviews = ContentParser.parseReviews(responseStr);
	    							 
	    							 
	    							 TextView noReviews = (TextView) findViewById(R.id.noreviews);
	    					    	 // A null or empty parse only shows the no-reviews label and
	    					    	 // keeps the old cache and adapter; only a non-empty result
	    					    	 // touches the cache.
	    					    	 if(reviews!=null){
	    									if (reviews.size() > 0) {
	    										noReviews
	    												.setVisibility(View.GONE);

	    										// Clearing and then saving swaps the cached reviews
	    										// for the fresh list, which loadCachedReviews reads
	    										// on the next visit.
	    										application
	    												.getSessionManager()
	    												.clearReviews();

	    										application
	    												.getSessionManager()
	    												.saveReviews(
	    														reviews);
	    										
	    											 
	    											 // A new adapter is built on each successful fetch;
	    											 // unlike the cached list in setupReviewList, fetched
	    											 // reviews are shown in parsed order without
	    											 // reversing.
	    											 reviewAdapter = new ReadReviewsAdapter(ReadReviewsActivity.this, R.layout.read_review_items, reviews, ReadReviewsActivity.this, courseId);
	    								        	
	    											 reviewList.setAdapter(reviewAdapter);
												
	    										

	    									}else{
	    										noReviews
												.setVisibility(View.VISIBLE);
	    									}
	    					    	 }else {
	    						
	    						noReviews
				.setVisibility(View.VISIBLE);

				
	    					    	 }
	    							
	    					    }
	    				 }

	    				 @Override
	    				 public void onFailure(Call<JsonObject> call, Throwable t) {

							 AppHelper.stopRefreshing(swipeRefreshLayout);

			 				if (!swipeRefreshLayout
			 						.isRefreshing())
			 					AppPreferences
			 							.hideProgressDialog(ReadReviewsActivity.this);
	    					 
	    					 // Turns the failure into a user message; an empty message falls back
	    					 // to the generic error text.
	    					 String exceptionMsg = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t,activity), MlearningApplication.getInstance());
	    					 
	    					 if(!"".equals(exceptionMsg)){
	    						 if(exceptionMsg.equalsIgnoreCase("sockettimeout") || exceptionMsg.equalsIgnoreCase("connecttimeout")){
	    							 AppHelper.showErrorDialog(activity, exceptionMsg);
			    						
			    					}else{
			    						 AppHelper.showErrorDialog(activity, exceptionMsg);
			    					}
	    					 }else{
	    						 AppHelper.showErrorDialog(activity, getString(R.string.something_wrong_msg));
	    					 }
	    				 }
	    			 });
			 	} else{
	    			
	    			AppHelper.stopRefreshing(swipeRefreshLayout);}
	    		
	    	}catch(Exception ae){
	    		ThrowableExtension.printStackTrace(ae);
	    	}
	    }
		    		
	    
	    	   
	    
	    private void setupReviewList(){
	    
	    	// Example: three cached reviews are reversed in place before display; with none cached
	    	// and no network, an alert is shown instead.
	    	if(reviews!=null && reviews.size()>0){
	    	
	    			Collections.reverse(reviews);
	    			reviewAdapter = new ReadReviewsAdapter(this, R.layout.read_review_items, reviews, this, courseId);
	    			reviewList.setAdapter(reviewAdapter);
	    		 
	    		 }else{
	    			 if(!AppHelper.isNetworkAvailable(activity)){
						View.OnClickListener onpositive = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								finish();
								
								
							}
						};
						
						// Only the positive action has a listener, and it finishes the activity.
						AppHelper.createAlertDialog(ReadReviewsActivity.this, 
								activity.getString(R.string.internet_connect_error),
								onpositive,
								null, 
								true, 
								activity.getString(R.string.ok),
								activity.getString(R.string.cancel));
	    			 }
	    			 
	    			 
	    		 }
	    	 
	    	 
	    	}
	    
	    /**
	     * Reads the cache by course code into the static field as well as returning it; onCreate
	     * relies on the field, not the return value.
	     */
	    private List<ReadreviewPojo> loadCachedReviews(){
	    	reviews = application.getSessionManager().getReviews(courseCode);
	    	return reviews;
	    	
	    }
	    
	    
	    
	    
	    
	    
	    

		
		
		@Override
		    public void onBackPressed() {
		        
		    	super.onBackPressed();
			finish();
		    }
	 
	 

}
