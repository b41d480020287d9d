/*
 * onCreate shows the name from the intent and passes the user id to fetchStars. fetchStars checks
 * the network, shows a progress dialog and requests starDetailsUrl followed by the id through
 * Retrofit. The callback runs on the main thread and hides the dialog on every outcome. It then
 * either lists the stars through showStars or shows one generic error. showStars turns each star
 * into a two-line row, with an earned or not-earned symbol above the description.
 */
package com.telvero.ml.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.Star;
import com.telvero.ml.pojo.StarRatingResponse;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stars of a user (opened from the profile with the extras "user_id" and AppHelper.nameTag):
 * each of the seven stars with its description and whether the user has earned it, read from
 * starDetailsUrl.
 */
public class StarRatingActivity extends AppCompatActivity {
    private ListView starList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_rating);
        TextView nameView = (TextView) findViewById(R.id.star_user_name);
        starList = (ListView) findViewById(R.id.star_list);
        String name = getIntent().getStringExtra(AppHelper.nameTag);
        // A missing name shows as empty text.
        nameView.setText(name != null ? name : "");
        // If user_id is absent, the string concatenation in fetchStars appends "null" to the path.
        fetchStars(getIntent().getStringExtra("user_id"));
    }

    private void fetchStars(String userId) {
        // Offline, no request is made and no progress dialog is shown, so the list stays empty
        // behind the error dialog.
        if (!AppHelper.isNetworkAvailable(this)) {
            AppHelper.showErrorDialog(this, getString(R.string.internet_connect_error));
            return;
        }
        AppPreferences.showProgressDialog(this, "");
        ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);
        // The user id is appended to the path as it is, not sent as a query parameter.
        Call<StarRatingResponse> call = apiService.getStarRatingData(ApiConstants.starDetailsUrl + userId);
        call.enqueue(new Callback<StarRatingResponse>() {
            @Override
            public void onResponse(Call<StarRatingResponse> call, Response<StarRatingResponse> response) {
                AppPreferences.hideProgressDialog(StarRatingActivity.this);
                StarRatingResponse body = response.body();
                // All the checks must pass: an HTTP error, an empty body, a status that is not
                // true (null included) or a null star list all lead to the same error dialog.
                if (response.isSuccessful() && body != null && Boolean.TRUE.equals(body.getStatus())
                        && body.getStars() != null) {
                    showStars(body.getStars());
                } else {
                    AppHelper.showErrorDialog(StarRatingActivity.this, getString(R.string.something_wrong_msg));
                }
            }

            @Override
            public void onFailure(Call<StarRatingResponse> call, Throwable t) {
                AppPreferences.hideProgressDialog(StarRatingActivity.this);
                AppHelper.showErrorDialog(StarRatingActivity.this, getString(R.string.something_wrong_msg));
            }
        });
    }

    private void showStars(List<Star> stars) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Star star : stars) {
            Map<String, String> row = new HashMap<>();
            row.put("description", star.getDescription());
            // Boolean.TRUE.equals also treats a null flag as not earned, which gives the second of
            // the two symbols.
            row.put("earned", Boolean.TRUE.equals(star.getIsEarned()) ? "\u2605" : "\u2606");
            rows.add(row);
        }
        // simple_list_item_2 has text1 over text2, so the symbol goes on the first line and the
        // description on the second, in the order the server sent the stars.
        starList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"earned", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
