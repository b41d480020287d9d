/*
 * Shows leaderboard rows in a RecyclerView, styles the signed-in user's own row differently, and
 * opens profiles on tap. The constructor reads the current user id once from AppPreferences, and
 * each bind compares a row's user id with it to choose the photo source, colours, rank badge and
 * score visibility. When the stored profile status is 1, tapping another user's row calls
 * openProfile, which builds a details URL and hands it to fetchProfile. The Retrofit callback in
 * fetchProfile parses the reply into userProfileDetails and launches ProfileActivityNew with it.
 * An optional View all link on the first row opens the full leaderboard.
 */
package com.telvero.ml.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.dbpojo.dashboard.RankItem;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.engagement.LeaderBoardFilteredUserActivity;
import com.telvero.ml.engagement.ProfileActivityNew;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.json.ContentParser;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//this class renders the leaderboard
@SuppressLint("ResourceAsColor")
public class LeaderBoardAdapter extends RecyclerView.Adapter{
    public List<RankItem> items;
    private Activity activity;
    /**
     * Starts as an empty pojo and is replaced by each successfully parsed profile fetch.
     */
    private UserProfileDetailsPojo userProfileDetails = new UserProfileDetailsPojo();
    /**
     * When true, only the row at position 0 shows the View all link; when false, every row hides
     * it.
     */
    private boolean showViewAll;
    /**
     * When true, the current user's row shows the my-rank badge; other rows never show it.
     */
    private boolean showRankBadge;
    /**
     * Read once in the constructor, so a user id stored after the adapter is built is not seen by
     * this adapter.
     */
    private String currentUserId;
    private MlearningApplication application;

    public LeaderBoardAdapter(Activity activity, List<RankItem> itemArray, boolean showViewAll, boolean showRankBadge) {
        this.items = itemArray;
        this.showViewAll=showViewAll;
        this.showRankBadge=showRankBadge;
        this.activity=activity;
        // The application object is used by fetchProfile's failure path to resolve error message
        // text.
        application=(MlearningApplication) this.activity.getApplication();
        currentUserId= AppPreferences.getUserId(this.activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LeaderBoardViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemInflaterView=LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_item, parent, false);
        return new LeaderBoardViewHolder(itemInflaterView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls this generic override; the cast holds because onCreateViewHolder only
        // creates LeaderBoardViewHolder instances.
        onBindViewHolder((LeaderBoardViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void onBindViewHolder(LeaderBoardViewHolder holder, final int position) {
        try {
            RankItem rankItem = items.get(position);
            // Rows whose user name fails AppHelper.isValidString get no binding at all, so none of
            // the steps below run for them.
            if (com.telvero.ml.common.AppHelper.isValidString(rankItem.getUserName())) {
                // The badge is hidden first and shown again only on the current user's row when
                // showRankBadge is set, so a recycled row does not keep a badge from an earlier
                // bind.
                holder.myRankView.setVisibility(View.GONE);
                final String userId = rankItem.getUserId();
                // userId is final so the click listener below can capture it; a null id from the
                // item throws here, and the outer catch ends the bind.
                if (userId.equals(currentUserId)) {
                    // The user's own photo comes from the stored profile image URL rather than
                    // from the rank item, with user_icon_128 as the fallback drawable.
                    AppPreferences.loadCircularImage(AppPreferences.getPrefOrEmpty("USER_PROFILE_IMAGE_URL"), holder.photoView, activity,com.comviva.palmleaf.R.drawable.user_icon_128);
                    if (showRankBadge) {
                        holder.myRankView.setVisibility(View.VISIBLE);
                    }
                    holder.scoreView.setVisibility(View.VISIBLE);
                    holder.scoreView.setTextColor(activity.getResources().getColor(com.comviva.palmleaf.R.color.black_three));
                    // On the user's own row, the score and serial number get a solid green
                    // gradient; other rows use the same green with a 40 alpha prefix for the score
                    // and white for the serial number.
                    MlearningUtils.setGradientColor(activity, holder.scoreView, "#8fc73e");
                    MlearningUtils.setGradientColor(activity, holder.serialNumberView, "#8fc73e");
                } else {
                    AppPreferences.loadCircularImage(rankItem.getImageUrl(),holder.photoView,activity,com.comviva.palmleaf.R.drawable.user_icon_128);
                    holder.scoreView.setTextColor(activity.getResources().getColor(com.comviva.palmleaf.R.color.dark_grey));
                    MlearningUtils.setGradientColor(activity, holder.scoreView, "#408fc73e");
                    MlearningUtils.setGradientColor(activity, holder.serialNumberView, "#ffffff");
                    String PrivacyModeResponse = rankItem.getPrivacyMode();
                    // A parsed value of 1 shows the score and any other number hides it; a value
                    // that won't parse, such as null or "abc", is caught and treated as 1, so the
                    // score is shown.
                    int PrivacyMode = 0;
                    try {
                        PrivacyMode = Integer.parseInt(PrivacyModeResponse);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        PrivacyMode = 1;
                    }

                    if (PrivacyMode == 1) {
                        holder.scoreView.setVisibility(View.VISIBLE);
                    } else {
                        holder.scoreView.setVisibility(View.GONE);
                    }
                }

                holder.serialNumberView.setText(rankItem.getRank() + "");
                // The stars count arrives as a string; if it does not parse as a float, the outer
                // catch ends the bind here, and the name, score text and listeners for this row
                // are not set.
                float starsCount = Float.parseFloat(rankItem.getStarsCount());
                holder.ratingBar.setRating(starsCount);

                // Names longer than 15 characters after trimming are cut to their first 12
                // characters plus "...", so a 20-character name shows as 15 characters; shorter
                // names are shown as stored.
                if(rankItem.getUserName().trim().length()>15){
                    String   StringData = rankItem.getUserName().trim().substring(0, Math.min(rankItem.getUserName().trim().length(), 12));
                    holder.nameView.setText(StringData+"...");
                }else {
                    holder.nameView.setText(rankItem.getUserName());
                }

                if(rankItem.getPoints().toString().trim().length()>5 && rankItem.getPoints().toString().trim().length()<8) {
                    String   StringData = rankItem.getPoints().toString().trim().substring(0, Math.min(rankItem.getPoints().toString().trim().length(), 3));
                    holder.scoreView.setText(StringData+".."+activity.getString(com.comviva.palmleaf.R.string.leader_points));
                }

                // The score label ends as the full points value followed by the leader_points
                // string.
                holder.scoreView.setText(rankItem.getPoints().toString() + activity.getString(com.comviva.palmleaf.R.string.leader_points));

                rankItem.getMine();
                // Row taps are wired only when the stored USERPROFILE_STATUS preference is 1.
                int profileftatus = AppPreferences.getPrefInt("USERPROFILE_STATUS");
                if(profileftatus==1) {
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping your own row logs a member-profile event carrying your user
                            // id and opens ProfileActivityNew without extras; any other row goes
                            // through openProfile and a network fetch.
                            if (userId.equals(currentUserId)) {
                                String[] mKeys = new String[]{QgEventKeys.userIdKey};
                                String[] mValues = new String[]{userId};
                                JSONObject metaDataJson = com.telvero.ml.common.AppHelper.buildJson(mKeys, mValues);
                                MlearningApplication.getInstance().handleEvent(QgEventKeys.memberProfileScreen, metaDataJson);

                                Intent intent = new Intent(activity, ProfileActivityNew.class);
                                activity.startActivity(intent);

                            } else {
                                openProfile(userId);
                            }
                        }
                    });
                }
                if (showViewAll) {
                    // Only the first row can carry View all; every other row hides it, so a
                    // recycled row does not keep the link.
                    if (position == 0) {
                        try {
                            // The link uses the stored THEME_COLOR; if Color.parseColor rejects
                            // that value, the darkish_purple resource colour is used instead.
                            holder.viewAllView.setTextColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
                        }catch (Exception e){
                            holder.viewAllView.setTextColor(activity.getResources().getColor(com.comviva.palmleaf.R.color.darkish_purple));
                        }
                        holder.viewAllView.setVisibility(View.VISIBLE);

                        holder.viewAllView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent leaderboard_intent = new Intent(activity, LeaderBoardFilteredUserActivity.class);
                                leaderboard_intent.putExtra("Leader_board", "ViewALL");
                                leaderboard_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(leaderboard_intent);
                            }
                        });
                    } else {
                        holder.viewAllView.setVisibility(View.GONE);
                    }
                } else {
                    holder.viewAllView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Looks up each row's views once, when RecyclerView creates the holder, so each bind only sets
     * values.
     */
    static class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        TextView serialNumberView;
        TextView nameView;
        TextView scoreView;
        ImageView photoView;
        private TextView myRankView;
        RelativeLayout itemLayout;
        RelativeLayout serialLayout;
        RatingBar ratingBar;
        private final MCTextView viewAllView;

        public LeaderBoardViewHolder(View view) {
            super(view);
            serialNumberView = (TextView)view.findViewById(com.comviva.palmleaf.R.id.sno_tv);
            nameView = (TextView)view.findViewById(com.comviva.palmleaf.R.id.name_tv);
            scoreView = (TextView) view.findViewById(com.comviva.palmleaf.R.id.scorevalue_tv);
            myRankView = (TextView) view.findViewById(com.comviva.palmleaf.R.id.my_rank);
            itemLayout = (RelativeLayout) view.findViewById(com.comviva.palmleaf.R.id.listitem);
            serialLayout = (RelativeLayout) view.findViewById(com.comviva.palmleaf.R.id.sno_layout);
            photoView = (ImageView) view.findViewById(com.comviva.palmleaf.R.id.person);
            ratingBar = (RatingBar) view.findViewById(com.comviva.palmleaf.R.id.rating_bar);
            viewAllView = (MCTextView) view.findViewById(com.comviva.palmleaf.R.id.view_all);
        }
    }

    /**
     * Checks the id before the network: an invalid id shows a short toast, and no network shows an
     * error dialog. The URL is the company base URL plus reporteeDetailsUrl with the user id
     * appended, and StringUtils.encodeSpaces is applied to the whole string before the request is
     * sent.
     */
    private void openProfile(String  userId) {
        if (com.telvero.ml.common.AppHelper.isValidString(userId)) {
            if (com.telvero.ml.common.AppHelper.isNetworkAvailable(activity)) {
                String dataUrl = AppPreferences.getUserCompanyUrl(MlearningApplication.getAppContext())+ ApiConstants.reporteeDetailsUrl;
                dataUrl = dataUrl + userId;
                dataUrl = StringUtils.encodeSpaces(dataUrl);
                fetchProfile(dataUrl, userId);
            } else {
                AppHelper.showErrorDialog(activity, activity.getString(com.comviva.palmleaf.R.string.internet_connect_error));
            }
        } else {
            Toast.makeText(activity, activity.getString(com.comviva.palmleaf.R.string.User_isnot_present), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a progress dialog and then runs the request asynchronously on a clone of the Retrofit
     * call; both callbacks hide the dialog before doing anything else.
     */
    private void fetchProfile(final String url, final String userId) {
        AppPreferences.showProgressDialog(activity,"");
        ApiInterface apiInterface = RetrofitClient.createRetrofit().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getDataCommon(url);
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppPreferences.hideProgressDialog(activity);
                // A null or unsuccessful response only hides the dialog, and nothing else is shown
                // to the user.
                if (response != null && response.isSuccessful()) {
                    String responseEncoded = response.body().toString();
                    // The JSON body is turned back into text and trimmed, and only a string that
                    // passes isValidString is parsed.
                    responseEncoded = StringUtils.trimmed(responseEncoded);
                    if (AppHelper.isValidString(responseEncoded)) {
                        try {
                            userProfileDetails = ContentParser.parseUserDetails(responseEncoded);
                            // The parsed details take the user id the caller passed in, then go to
                            // ProfileActivityNew under memberResponseKey.
                            userProfileDetails.setUserid(userId);
                            Bundle resumeBundle = new Bundle();
                            resumeBundle.putSerializable(AppHelper.memberResponseKey, userProfileDetails);
                            Intent intent = new Intent(activity, ProfileActivityNew.class);
                            intent.putExtras(resumeBundle);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppPreferences.hideProgressDialog(activity);
                // The throwable is classified and mapped to a message; when that message is empty,
                // no dialog is shown.
                String strErrorMessage = ErrorMessages.getErrorMessage(ExceptionTypeResolver.classifyException(t, activity), application);
                if(!"".equals(strErrorMessage)) {
                    AppHelper.showErrorDialog(activity, strErrorMessage);
                }
            }
        });
    }
}
