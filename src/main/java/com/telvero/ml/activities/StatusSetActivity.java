/*
 * Lets the user pick one of six moods from a grid and type a one-line status, then posts both to
 * the server and hands them back to the caller. onCreate fills the grid and preselects the mood
 * and text passed in the launching intent. It also builds a custom action bar whose Back and Post
 * areas share one click listener. The text watcher and grid taps switch the Post area between
 * enabled and disabled. A success reply sets resultCode to 2000, saves the status and the 1-based
 * mood id to shared preferences and calls finish, which only then attaches the result intent.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.JsonObject;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.errors.ExceptionTypeResolver;
import com.telvero.ml.helpers.StringUtils;
import com.telvero.ml.json.ErrorMessages;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppPreferences;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StatusSetActivity extends BaseActivity
{
    /**
     * Drawable ids for the six moods. An index into this array is the zero-based mood type used in
     * selectedMood and in the result extra, and plus one it is the type sent to the server.
     */
    public int[] moodIcons;
    private GridView statusGrid;
    private TextView statusText, postButton;
    private MlearningApplication application;
    /**
     * Zero-based index of the checked mood, or -1 for none. The adapter shows the check mark only
     * on the cell whose position equals it, and posting is refused while it is -1.
     */
    private int selectedMood = -1;

    /**
     * Trimmed text captured when Post is tapped; finish reads it to build the result.
     */
    private String status;
    private Activity activity;
    private Intent intent, resultIntent;
    private LinearLayout backLayout, postLayout;
    private String[] moodNames;
    private int[] moodColors;
    /**
     * 2001 means leave without a result. Only a success reply from the server sets 2000, which
     * makes finish return the status and mood to the caller.
     */
    private int resultCode = 2001;
    /**
     * Status the screen was opened with. Clearing the field, or typing back to this text in any
     * case, disables Post.
     */
    private String originalStatus = "";
    private int moodPos = -1;
    private boolean isDirty = false;

    public StatusSetActivity()
    {
        // Resource ids are compile-time constants, so these arrays can be built before the
        // activity has a context. Both hold six entries in the same mood order as moodNames.
        moodIcons = new int[]{R.drawable.btn_mood1,R.drawable.btn_mood2,
                R.drawable.btn_mood3,R.drawable.btn_mood4,R.drawable.btn_mood5,
                R.drawable.btn_mood6};
        moodColors = new int []{R.color.happy_color,R.color.sad_color,
                R.color.awesome_color,R.color.mischief_color,R.color.peace_color,R.color.annoy_color };
    }

    @Override
    public void onCreate(Bundle savedInsatnceState)
    {
        super.onCreate(savedInsatnceState);
        setContentView(R.layout.activity_status_set);
        // Strings need resources, which are reachable once the activity is being created, so the
        // names are built here rather than in the constructor.
        moodNames = new String[]{getString(R.string.feel_happy),getString(R.string.feel_sad),getString(R.string.feel_awe),
                getString(R.string.feel_misc),getString(R.string.feel_peace),getString(R.string.feel_ann)};
        intent = getIntent();
        activity = StatusSetActivity.this;
        application = (MlearningApplication) activity.getApplicationContext();
        bindViews();

        // The adapter is set on statusGrid, so bindViews must run first.
        statusGrid.setAdapter(new MoodGridAdapter(moodIcons,moodNames));

        statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A mood tap enables Post even when the text is unchanged or empty. Empty text is
                // then rejected at post time with a toast.
                selectMood(position);
                enablePost();
            }
        });

        // The value is -1 when the extra is absent, which leaves every cell unchecked; moodPos 2,
        // for example, checks the third cell.
        moodPos =  intent.getIntExtra("moodPos", -1);
        selectMood(moodPos);
        // This is null when no status was passed. The validity check then skips filling the field,
        // and the watcher's equalsIgnoreCase(null) comparison is simply false.
        originalStatus = intent.getStringExtra("status");
        if(AppHelper.isValidString(originalStatus)){
            statusText.setText(originalStatus);
        }

        statusText.requestFocus();

        // Post and Back live in this custom action bar view, so postButton and postLayout are
        // assigned only when a support action bar exists. enablePost and disablePost depend on
        // both.
        if(getSupportActionBar() != null){
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            View view = getLayoutInflater().inflate(R.layout.status_action_bar, null);

            backLayout = (LinearLayout)view.findViewById(R.id.back);
            postLayout = (LinearLayout)view.findViewById(R.id.post);
            postButton = (TextView)view.findViewById(R.id.post_button);

            backLayout.setOnClickListener(new PostActionListener(backLayout,this));
            postLayout.setOnClickListener(new PostActionListener(postLayout, this));

            // Post starts disabled. Only a mood tap, or text that differs from originalStatus,
            // enables it.
            disablePost();

            actionBar.setCustomView(view);
            // DISPLAY_SHOW_CUSTOM on its own replaces the default home and title with the inflated
            // view.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
        }


        statusText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With originalStatus "Busy", typing "busy" keeps Post disabled, while "Busy now"
                // enables it.
                if(s.toString().length() <= 0 || s.toString().equalsIgnoreCase(originalStatus)){
                    disablePost();
                }
                else{
                    enablePost();
                }
            }
        });
    }

    /**
     * Colour and enabled state change together, so the Post label matches whether taps on
     * postLayout reach the listener.
     */
    private void enablePost(){
        postButton.setTextColor(getResources().getColor(R.color.forum_button_purple_color));
        postLayout.setEnabled(true);
    }

    private void disablePost(){
        postButton.setTextColor(getResources().getColor(R.color.gray_text));
        postLayout.setEnabled(false);
    }

    /**
     * notifyDataSetChanged makes the grid call getView again for visible cells, which moves the
     * check mark to the new position. Passing -1 clears it.
     */
    private void selectMood(int moodType){
        selectedMood = moodType;

        ((BaseAdapter)statusGrid.getAdapter()).notifyDataSetChanged();
    }

    private void bindViews()
    {
        statusGrid = (GridView) findViewById(R.id.status_grid);
        statusText = (TextView) findViewById(R.id.add_status_text);
        statusText.setSingleLine(true);
    }

    /**
     * Each cell shows the icon and label at the same index. getCount uses the icon array length,
     * so moodNames needs at least as many entries as moodIcons.
     */
    private class MoodGridAdapter extends BaseAdapter
    {
        private final LayoutInflater inflater;
        private int[] moodIcons;
        private String[] moodNames;

        public MoodGridAdapter(int[] moodIds, String[] moodNames)
        {
            this.inflater = LayoutInflater.from(StatusSetActivity.this);
            this.moodIcons = moodIds;
            this.moodNames = moodNames;
        }

        @Override
        public int getCount()
        {

            return moodIcons.length;
        }

        @Override
        public Object getItem(int position)
        {

            // Returns the drawable id boxed as an Integer, not a mood object.
            return moodIcons[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            MoodViewHolder holder;
            // A recycled cell already carries its MoodViewHolder in its tag, so the child lookups
            // run only when a new cell is inflated.
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.mood_grid_layout, null);
                holder = new MoodViewHolder();
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
                holder.moodIcon = (ImageView) convertView.findViewById(R.id.mood_btn);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.grid_view);
                holder.label = (TextView) convertView.findViewById(R.id.image_text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (MoodViewHolder) convertView.getTag();
            }

            int resource = moodIcons[position];
            String moodName = moodNames[position];

            holder.moodIcon.setImageResource(resource);
            holder.label.setText(moodName);

            // Every cell is set explicitly because a recycled view keeps the visibility it had for
            // its previous position.
            if(selectedMood == position){
                holder.selectIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.selectIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    public void finish(){
        // A result is set only after a server-confirmed post; otherwise the caller gets the
        // default result with no data. The mood_type extra is zero-based, unlike the 1-based id
        // saved to preferences: mood index 2 is returned as 2 and stored as "3".
        if (resultCode == 2000) {
            if (AppHelper.isValidString(status) && selectedMood!=-1){
                resultIntent = new Intent();
                resultIntent.putExtra("status", status);
                resultIntent.putExtra("mood_type", selectedMood);
                setResult(RESULT_OK, resultIntent);
            }
        }
        super.finish();
    }

    /**
     * One instance type serves both the back and post areas and dispatches on the clicked view's
     * id. The constructor arguments are not kept.
     */
    private class PostActionListener implements View.OnClickListener
    {
        String text;
        public PostActionListener(View view, StatusSetActivity activity)
        {
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.back:
                    // Resets to the no-result code, so finish returns nothing even if an earlier
                    // post had succeeded.
                    resultCode = 2001;
                    finish();
                    break;

                case R.id.post:
                    // status is assigned before the network check, so finish always sees the
                    // latest trimmed text.
                    text = statusText.getText().toString().trim();
                    status = text;
                    if(AppHelper.isNetworkAvailable(activity)){
                        // Empty text or no chosen mood shows the status_blank toast and sends
                        // nothing.
                        if(AppHelper.isValidString(status) && selectedMood != -1) {
                            try{
                                AppPreferences.showProgressDialog(activity, "");
                                ApiInterface apiService = RetrofitClient.createRetrofit().create(ApiInterface.class);

                                // Line breaks are sent URL-encoded; the mood type is 1-based on the server
                                Call<JsonObject> call = apiService.getDataCommon(ApiConstants.userMoodStatusUrl+URLEncoder.encode(text, "UTF-8")+"&moodtype="+(selectedMood+1));
                                // A clone is enqueued, so the call just built is never run itself.
                                // The callback runs asynchronously, after onClick has returned.
                                call = call.clone();
                                call.enqueue(new Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        AppPreferences.hideProgressDialog(activity);
                                        // A non-2xx reply only hides the dialog; resultCode and
                                        // the screen stay as they were.
                                        if (response != null && response.isSuccessful()) {
                                            String responseJSON = StringUtils.trimmed(response.body().toString());
                                            if (AppHelper.isValidString(responseJSON)) {
                                                try {
                                                    JSONObject responseobjJSON = new JSONObject(responseJSON);
                                                    // A reply without a response key counts as failure:
                                                    // the default "fail" keeps resultCode at 2001.
                                                    String responceMessage = "fail";
                                                    if (responseobjJSON.has("response")) {
                                                        responceMessage = responseobjJSON.getString("response");
                                                    }
                                                    if (responceMessage.equalsIgnoreCase("success")) {
                                                        resultCode = 2000;
                                                        Toast.makeText(activity, R.string.status_set, Toast.LENGTH_SHORT).show();
                                                        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = pref.edit();
                                                        editor.putString(AppHelper.moodStatusKey, status);
                                                        editor.putString(AppHelper.moodIdKey, (selectedMood + 1)+"");
                                                        editor.apply();
                                                        // The activity finishes from inside the callback.
                                                        // Because resultCode is now 2000, finish attaches
                                                        // the status and mood.
                                                        activity.finish();
                                                    } else {
                                                        resultCode = 2001;
                                                    }
                                                } catch (Exception e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }
                                            } else {
                                                resultCode = 2001;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                        // The failure is classified and turned into user-facing
                                        // text; an empty text means no dialog is shown.
                                        String errorMsg= ErrorMessages.getErrorMessage(ExceptionTypeResolver.
                                                classifyException(t, activity),
                                                MlearningApplication.getInstance());
                                        AppPreferences.hideProgressDialog(activity);
                                        if(!"".equals(errorMsg)) {
                                            AppHelper.showErrorDialog(activity, errorMsg);
                                        }
                                    }
                                });
                            }catch (Exception e){
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        else{
                            Toast.makeText(activity, R.string.status_blank, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        AppHelper.showErrorDialog(activity,activity.getString(R.string.internet_connect_error));
                    }

                    AppPreferences.hideProgressDialog(activity);
                    break;
            }
        }
    }

    /**
     * Caches a cell's child views so getView can rebind a recycled cell without looking them up
     * again.
     */
    static class MoodViewHolder
    {
        ImageView moodIcon, selectIcon;
        TextView label;

        RelativeLayout container;

    }

}
