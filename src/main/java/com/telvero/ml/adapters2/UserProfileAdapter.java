/*
 * Shows a user's profile as one RecyclerView list: first the mobile fields parsed from the
 * profile's JSON, then one row per ProfilePointsPojo. The adapter's editable and readOnly flags
 * decide whether fields can be edited through a dialog, whether the privacy selector is active and
 * whether points rows open other screens. Field edits made in showFieldEditor change the
 * MobileField objects in place and hand the whole list back through FieldListener.onFieldsLoaded.
 * Privacy choices update the shared privacySetting field and are reported through
 * onPositionChanged. When the list is read-only and privacy is not public, the points rows become
 * hidden placeholders.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvero.ml.activities.CompletedCoursesActvity;
import com.telvero.ml.activities.GroupActivity;
import com.telvero.ml.activities.PointsBreakUpActvity;
import com.telvero.ml.activities.StarRatingActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.engagement.LeaderBoardFilteredUserActivity;
import com.telvero.ml.listeners.FieldListener;
import com.telvero.ml.pojo.MobileField;
import com.telvero.ml.pojo.ProfilePointsPojo;
import com.telvero.ml.pojo.UserFieldModel;
import com.telvero.ml.pojo.UserProfileDetailsPojo;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter<UserProfileAdapter.ProfileViewHolder> {
    /**
     * View type ids returned by getItemViewType, used by onCreateViewHolder to pick a layout and
     * by the ProfileViewHolder constructor to pick which child views to look up.
     */
    private static final int PROFILE_VIEW = 101;
    private static final int POINTS_VIEW = 102;
    private static final int VIEW_PRVT = 103;
    /**
     * 1 means public and 2 means private; the popup menu writes these values, and both the privacy
     * label and getItemViewType read the field.
     */
    private int privacySetting;
    private int initialPrivacySetting;
    /**
     * Rebuilt whenever showFieldEditor opens a non-text field that has options; the done handler
     * reads the selection flags from this list.
     */
    private List<UserFieldModel> selectedOptions;
    private ArrayList<ProfilePointsPojo> profilePoints;
    /**
     * Parsed once in the constructor and shown at positions 0 to size-1; the editor changes values
     * in place, and this same list is passed to the callback.
     */
    private ArrayList<MobileField> mobileFields;
    private final Activity activity;
    private UserProfileDetailsPojo userProfile;
    private boolean editable;
    private boolean readOnly;
    private final FieldListener callback;
    /**
     * Holds the most recently created editor dialog; the close and done listeners dismiss it
     * through this field.
     */
    private AlertDialog dialog;

    public UserProfileAdapter(Activity activity, ArrayList<ProfilePointsPojo> profilePoints,
                              UserProfileDetailsPojo userProfile, int privacySetting, boolean editable, boolean readOnly) {
        this.activity = activity;
        // The activity must implement FieldListener, otherwise this cast throws ClassCastException
        // while the adapter is being built.
        this.callback = (FieldListener) activity;
        this.profilePoints = profilePoints;
        this.userProfile = userProfile;
        // Gson returns null for a null JSON string, in which case getItemCount reports 0 rows.
        mobileFields = new Gson().fromJson(userProfile.getUserFieldJson(), new TypeToken<ArrayList<MobileField>>() {
        }.getType());
        this.privacySetting = privacySetting;
        // Kept apart from privacySetting: menu choices change only privacySetting, and the
        // privacy label is drawn from privacySetting.
        initialPrivacySetting = privacySetting;
        this.editable = editable;
        this.readOnly = readOnly;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_PRVT has no case of its own, so it falls to the default no_view layout, which the
        // holder then hides.
        int resource;
        switch (viewType) {
            case PROFILE_VIEW:
                resource = R.layout.profile_head_view;
                break;
            case POINTS_VIEW:
                resource = R.layout.profile_info_row;
                break;
            default:
                resource = R.layout.no_view;
                break;

        }
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ProfileViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // Positions map onto two lists. With 3 fields and 4 points rows, positions 0-2 bind
        // mobileFields, and position 5 binds profilePoints.get(5 - 3) = item 2. Range checks skip
        // a row whose type and position disagree, and VIEW_PRVT rows bind nothing.
        int type = getItemViewType(position);
        switch (type) {
            case PROFILE_VIEW:
                if (position >= 0 && position < mobileFields.size()) {
                    holder.bindMobileField(mobileFields.get(position));
                }
                break;
            case POINTS_VIEW:
                if (position >= mobileFields.size() && position < mobileFields.size() + profilePoints.size()) {
                    holder.bindPointsItem(profilePoints.get(position - mobileFields.size()));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Both lists must be present; if either is null the list shows nothing.
        if (profilePoints != null && mobileFields != null) {
            return profilePoints.size() + mobileFields.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Field rows are always PROFILE_VIEW. Later rows are points rows unless the list is
        // read-only and privacy is not 1. For example, readOnly with privacySetting 2 turns every
        // points row into the hidden VIEW_PRVT.
        if (position >= 0 && position < mobileFields.size()) {
            return PROFILE_VIEW;
        } else {
            if (!readOnly)
                return POINTS_VIEW;
            if (privacySetting == 1) {
                return POINTS_VIEW;
            }
            return VIEW_PRVT;
        }
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView pointsText;
        private TextView pointsType;
        private LinearLayout pointsLayout;
        private RatingBar ratingBar;
        private ImageView pointsImage;
        private LinearLayout privacyLayout;
        private ImageView editIcon;
        private ImageView privacyEditIcon;
        private MCTextView privacyText;
        private MCTextView mobileTitle;
        private MCTextView mobileText;
        private LinearLayout noViewLayout;

        /**
         * Only the views for the given type are looked up and the rest stay null, so each bind
         * method may only run on holders of its own type, which onBindViewHolder ensures.
         */
        public ProfileViewHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case PROFILE_VIEW:
                    mobileTitle = (MCTextView) itemView.findViewById(R.id.mobile_title);
                    mobileText = (MCTextView) itemView.findViewById(R.id.mobile_text);
                    editIcon = (ImageView) itemView.findViewById(R.id.edit_text);
                    break;
                case POINTS_VIEW:
                    pointsText = (TextView) itemView.findViewById(R.id.points_text);
                    rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
                    pointsType = (TextView) itemView.findViewById(R.id.points_type);
                    pointsLayout = (LinearLayout) itemView.findViewById(R.id.points);
                    ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
                    pointsImage = (ImageView) itemView.findViewById(R.id.points_image);
                    privacyText = (MCTextView) itemView.findViewById(R.id.privacy_text);
                    privacyLayout = (LinearLayout) itemView.findViewById(R.id.privacy_lay);
                    privacyEditIcon = (ImageView) itemView.findViewById(R.id.privacy_edit_icon);
                    break;
                default:
                    noViewLayout = (LinearLayout) itemView.findViewById(R.id.no_view);
                    // A private row keeps its slot in the list but shows nothing.
                    noViewLayout.setVisibility(View.GONE);
                    break;
            }
        }

        private void bindMobileField(final MobileField field) {
            String title = field.getFieldDisplayText();
            final String content = field.getValue();

            // readOnly wins over editable. In editable mode the icon appears only when
            // getFieldChangeable is "1", yet the click listener is attached either way.
            if (readOnly) {
                editIcon.setVisibility(View.GONE);
            } else if (editable) {
                if (field.getFieldChangeable().equals("1"))
                    editIcon.setVisibility(View.VISIBLE);
                else
                    editIcon.setVisibility(View.GONE);
                // The listener passes this row's mobileText, so the editor can write the saved
                // value straight into the visible row.
                editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show a dialog to edit the selected field
                        showFieldEditor(field, mobileText);
                    }
                });
            } else {
                editIcon.setVisibility(View.GONE);
            }

            // An invalid title or value is shown as the not-available string rather than left
            // blank.
            if (AppHelper.isValidString(title)) {
                mobileTitle.setText(title);
            } else {
                mobileTitle.setText(R.string.not_available);
            }

            if (AppHelper.isValidString(content)) {
                mobileText.setText(content);
            } else {
                mobileText.setText(R.string.not_available);
            }
        }

        /**
         * Fills one points row: an icon, a label, and either a number or stars, plus an optional
         * privacy selector and a click action chosen by the item's pos.
         */
        private void bindPointsItem(ProfilePointsPojo profilePojo) {
            // bind data to the views
            String mtext = profilePojo.getText();
            String rating = profilePojo.getPoints();
            Boolean clickable = profilePojo.isClickable();
            Boolean isEditable = profilePojo.isEditable();
            int res = profilePojo.getResId();
            final int pos = profilePojo.getPos(); // position of the item

            // The pos 2 row shows stars instead of text. A rating of "4" shows 4 stars, and an
            // invalid rating string leaves the value at 0.
            if (pos == 2) {
                ratingBar.setVisibility(View.VISIBLE);
                int value = 0;
                if (AppHelper.isValidString(rating)) {
                    value = Integer.parseInt(rating);
                }
                ratingBar.setRating(value);
                pointsText.setVisibility(View.GONE);
            } else {
                pointsText.setVisibility(View.VISIBLE);
                pointsText.setText(rating);
                ratingBar.setVisibility(View.GONE);
            }

            pointsImage.setImageResource(res);
            pointsType.setText(mtext);

            // Only editable items get the privacy selector, and its label starts from the
            // adapter-wide privacySetting.
            if (isEditable) {
                // show the privacy selector for editable items
                privacyLayout.setVisibility(View.VISIBLE);
                // set the privacy label from the current privacy setting
                if (privacySetting == 1) {
                    privacyText.setText(R.string.public_profile);
                } else {
                    privacyText.setText(R.string.only_me);
                }
                // A new PopupMenu is built on each bind. Its listener changes the adapter's shared
                // privacySetting, which getItemViewType also reads, and then reports the value to
                // the activity.
                final PopupMenu popupMenu = new PopupMenu(activity, privacyLayout);
                popupMenu.getMenuInflater().inflate(R.menu.privacy_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.public_opt:
                                privacySetting = 1;
                                privacyText.setText(item.getTitle());
                                break;
                            case R.id.private_opt:
                                privacySetting = 2;
                                privacyText.setText(item.getTitle());
                                break;
                        }
                        // now update the activity
                        FieldListener listener = (FieldListener) activity;
                        if (listener != null) {
                            // Reports 1 or 2; an item id other than the two options leaves the
                            // value unchanged but still reports it.
                            listener.onPositionChanged(privacySetting);
                        }
                        return true;
                    }
                });

                // The menu opens only when the adapter is editable; otherwise the label is shown
                // but tapping does nothing.
                if (editable) {
                    privacyEditIcon.setVisibility(View.VISIBLE);
                    privacyLayout.setClickable(true);
                    privacyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // show into popup menu
                            popupMenu.show();
                        }
                    });
                } else {
                    privacyEditIcon.setVisibility(View.GONE);
                    privacyLayout.setClickable(false);
                }
            } else {
                privacyLayout.setVisibility(View.GONE);
            }

            // Navigation works only outside edit mode and only on clickable rows. The switch uses
            // pos - 1, so pos 2 opens star rating, 3 opens points breakup, 4 opens the leaderboard
            // only when preference LEADERBOARD_STATUS is 1, 5 opens groups and 6 opens completed
            // courses.
            if (!editable) {
                if (clickable) {
                    rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (pos - 1)
                            {
                                case 1:
                                    openStarRating();
                                    break;
                                case 2:
                                    openPointsBreakup();
                                    break;
                                case 3:
                                    if (AppPreferences.getPrefInt("LEADERBOARD_STATUS") == 1) {
                                        openLeaderboard();
                                    }
                                    break;
                                case 4:
                                    openGroups();
                                    break;
                                case 5:
                                    openCompletedCourses();
                                    break;
                            }
                        }
                    });
                }
            }

            // Clickable labels use the theme colour string stored in preferences, and other labels
            // use steel grey, so the colour marks which rows respond to taps.
            if (clickable) {
                pointsType.setTextColor(Color.parseColor(AppPreferences.getPrefOrEmpty("THEME_COLOR")));
            } else {
                pointsType.setTextColor(activity.getResources().getColor(R.color.steel_grey));
            }
        }
    }

    private void openStarRating() {

        // Reads the user id from the private preferences named after the package, defaulting to ""
        // when absent, and passes it to StarRatingActivity together with the profile's first name.
        SharedPreferences myPrefs = activity.getSharedPreferences(activity.getPackageName(), Context
                .MODE_PRIVATE);
        String user_id = myPrefs.getString("MYUSER_ID", "");
        Intent starintent = new Intent(activity, StarRatingActivity.class);
        starintent.putExtra("user_id", user_id);
        starintent.putExtra(AppHelper.nameTag, userProfile.getFirstname());
        activity.startActivity(starintent);
    }


    private void openGroups() {
        // Groups and leaderboard both check network first and show the connection error dialog
        // instead of opening the screen.
        if (AppHelper.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, GroupActivity.class);
            activity.startActivity(intent);
        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    }

    private void openLeaderboard() {
        if (AppHelper.isNetworkAvailable(activity)) {
            Intent leaderboardintent = new Intent(activity.getApplicationContext(), LeaderBoardFilteredUserActivity.class);
            leaderboardintent.putExtra("Leader_board", "HomePage");
            activity.startActivity(leaderboardintent);
        } else {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.internet_connect_error));
        }
    }

    private void openPointsBreakup() {
        // When the total points string is "0", ignoring case, the screen is not opened and a
        // no-points dialog is shown instead.
        if (userProfile.getTotal_point().equalsIgnoreCase("0")) {
            AppHelper.showErrorDialog(activity, activity.getString(R.string.no_points_to_show));
        } else {
            Intent starintent = new Intent(activity, PointsBreakUpActvity.class);
            activity.startActivity(starintent);
        }
    }

    private void openCompletedCourses() {
        //show completed courses list
        Intent completedCoursesIntent = new Intent(activity, CompletedCoursesActvity.class);
        activity.startActivity(completedCoursesIntent);
    }

    /**
     * Builds and shows a dialog for one field: a text box for TEXT fields, or a list of options
     * otherwise. On done it writes the result into the field and the given row view and calls
     * onFieldsLoaded.
     */
    void showFieldEditor(final MobileField field, final MCTextView textView) {
        // create a dialog and show on latest content
        final String content = field.getValue() == null ? "" : field.getValue();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View userInfoEdit = LayoutInflater.from(activity).inflate(R.layout.user_info_input_view, null);
        RecyclerView recyclerView = (RecyclerView) userInfoEdit.findViewById(R.id.list);
        ImageView closeImage = (ImageView) userInfoEdit.findViewById(R.id.btn_close);
        final MCEditText editText = (MCEditText) userInfoEdit.findViewById(R.id.take_input);
        MCTextView title = (MCTextView) userInfoEdit.findViewById(com.comviva.palmleaf.R.id.title);
        MCTextView done = (MCTextView) userInfoEdit.findViewById(R.id.done);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        title.setText(field.getFieldDisplayText());
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // TEXT uses the edit box. SELECT gives a single-choice list, and every other type gives a
        // list where several options can be chosen.
        if (field.getFieldType().equals("TEXT")) {
            editText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (content.equals(""))
                editText.setText("");
            else
                editText.setText(content);
        } else {
            editText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            boolean isSelect = field.getFieldType().equals("SELECT");
            String options = field.getPossibleValues();
            // Options "Red,Green,Blue" with value "green" give three rows with Green preselected;
            // an empty options string leaves the list without an adapter.
            if (!options.equals("")) {
                // convert the options into list
                String[] fields = options.split(",");
                // select the fields which are currently selected
                String[] contents = content.split(",");
                selectedOptions = buildSelectionList(fields, contents);
                if (selectedOptions.size() > 0) {
                    recyclerView.setAdapter(new OptionListAdapter(selectedOptions, isSelect));
                }
            }
        }

        // Gathers the text of every selected option, each followed by a comma. For a TEXT field
        // this buffer is built but not used.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fetch the selected options and create a string
                StringBuffer buffer = new StringBuffer();
                if (selectedOptions != null && selectedOptions.size() > 0) {
                    for (int i = 0; i < selectedOptions.size(); i++) {
                        UserFieldModel fieldModel = selectedOptions.get(i);
                        if (fieldModel.isSelected()) {
                            buffer.append(fieldModel.getText());
                            buffer.append(",");
                        }
                    }
                }
                // for type EditText, assign the values directly
                if (field.getFieldType().equals("TEXT")) {
                    // get the text
                    String input = editText.getText().toString().trim();
                    // Empty or whitespace-only input shows a toast and keeps the dialog open.
                    if (input.equals("")) {
                        Toast.makeText(activity, R.string.enter_text, Toast.LENGTH_SHORT).show();
                    } else {
                        // set the text to field and activity variable
                        textView.setText(input);
                        field.setValue(input);
                        // The whole field list is handed to the activity after the single field is
                        // updated in place.
                        callback.onFieldsLoaded(mobileFields);
                        dialog.dismiss();
                    }
                } else {
                    String value = buffer.toString();
                    if (value.equals("")) {
                        Toast.makeText(activity, R.string.enter_text, Toast.LENGTH_SHORT).show();
                    } else {
                        // Removes the trailing comma, so "Red,Blue," becomes "Red,Blue". No
                        // selection shows a toast instead.
                        String finalValue = value.substring(0, value.length() - 1);
                        // set the text to field and activity variable
                        textView.setText(finalValue);
                        field.setValue(finalValue);
                        callback.onFieldsLoaded(mobileFields);
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setView(userInfoEdit);
        // The dialog field is assigned here, before show, and the close and done listeners only
        // read it when clicked, which happens after this point.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Makes one model per option, in option order. Each model is marked selected when its text
     * equals any entry of the current value, ignoring case.
     */
    private List<UserFieldModel> buildSelectionList(String[] fields, String[] contents) {
        List<UserFieldModel> modelList = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            UserFieldModel fieldModel = new UserFieldModel();
            fieldModel.setText(fields[i]);
            // Once a match sets selected, later entries that don't match leave it true. So "Blue"
            // against contents {"red","blue"} ends selected.
            for (int j = 0; j < contents.length; j++) {
                if (fields[i].equalsIgnoreCase(contents[j])) {
                    fieldModel.setSelected(true);
                } else if (!fieldModel.isSelected()) {
                    fieldModel.setSelected(false);
                }
            }
            modelList.add(fieldModel);
        }
        return modelList;
    }

    /**
     * Lists the editor's options and changes their selection flags. It holds the same
     * UserFieldModel objects as selectedOptions, so the done handler sees every tap.
     */
    public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {
        private List<UserFieldModel> options;
        private boolean singleChoice;

        public OptionListAdapter(List<UserFieldModel> options, boolean singleChoice) {
            this.options = options;
            this.singleChoice = singleChoice;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_field_row, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, final int position) {
            final UserFieldModel model = options.get(position);
            holder.textView.setText(model.getText());
            // Selected options are drawn cyan and the rest white; the colour is the only visual
            // sign of selection.
            holder.rowView.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multi-choice flips the tapped option. Single-choice selects the tapped
                    // position and clears all others. notifyDataSetChanged then rebinds every row
                    // so the colours match the new flags.
                    if (!singleChoice) {
                        model.setSelected(!model.isSelected());
                    } else {
                        for (int i = 0; i < options.size(); i++) {
                            if (i == position) {
                                options.get(i).setSelected(true);
                            } else {
                                options.get(i).setSelected(false);
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return options == null ? 0 : options.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private View rowView;

            /**
             * Keeps the row root for its background colour and the text view that receives the
             * tap.
             */
            private OptionViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                textView = (TextView) itemView.findViewById(com.comviva.palmleaf.R.id.text);
            }
        }
    }
}
