/*
 * Shows a mixed list of course entries in a RecyclerView, choosing a row layout per item.
 * getItemViewType maps each item's type string to a view type, with null entries becoming loader
 * rows. createRow inflates the layout for that type, and the holder looks up only that layout's
 * views. bindRow then sends course rows to bindTrending and peer rows to bindPeerUpdate. Section
 * headers depend on the public trendingCount and peerCount, which the caller must set.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.pojo.CourseDetailNew;
import com.telvero.ml.ui.ReviewsClickListener;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;

import java.util.List;

public class CourseUpdatesAdapter extends RecyclerView.Adapter {

    /**
     * TYPE_COURSE serves both recommended and trending items, and TYPE_PEER_UPDATES serves peer
     * rows; headerType (0) is the type returned for null list entries, which inflate the loader
     * layout.
     */
    private static final int TYPE_COURSE = 101;
    private static final int TYPE_PEER_UPDATES = 103;
    private final int headerType = 0;
    /**
     * Both stay 0 until the caller assigns them; the binding code compares adapter positions
     * against them to decide where section headers and the trending image appear.
     */
    public int peerCount, trendingCount;
    private List<CourseDetailNew> courses;
    private final Activity activity;
    private MlearningApplication app;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CourseUpdateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    public CourseUpdatesAdapter(Activity activity, List<CourseDetailNew> courses) {
        this.activity = activity;
        this.courses = courses;
        this.app = (MlearningApplication) activity.getApplication();
    }

    public CourseUpdateViewHolder createRow(ViewGroup parent, int viewType) {
        int layout_id = -1;
        switch (viewType) {
            case headerType:
                layout_id = R.layout.vertical_loader;
                break;
            case TYPE_COURSE:
                layout_id = R.layout.trending_updates_view;
                break;

            case TYPE_PEER_UPDATES:
                layout_id = R.layout.peer_updates_list_row;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false);
        CourseUpdateViewHolder holder = new CourseUpdateViewHolder(view, viewType);
        return holder;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * A null entry yields headerType; a non-null entry whose type string is none of the three
     * listed values falls through to -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (courses.get(position) != null) {
            String item_type = courses.get(position).getType();
            switch (item_type) {
                case "RECOMMENDED_COURSE":
                    return TYPE_COURSE;
                case "TRENDING_COURSE":
                    return TYPE_COURSE;
                case "PEER_UPDATES":
                    return TYPE_PEER_UPDATES;
            }
        } else {
            return headerType;
        }
        return -1;
    }

    /**
     * Peer rows receive the distance from position trendingCount + peerCount instead of their own
     * position; with trendingCount 3 and peerCount 2, position 5 gets 0 and is the one that shows
     * the peer header.
     */
    public void bindRow(CourseUpdateViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_COURSE:
                holder.bindTrending(courses.get(position), position);
                break;
            case TYPE_PEER_UPDATES:
                holder.bindPeerUpdate(courses.get(position), (trendingCount + peerCount) - position);
                break;
            case headerType:
            default:
                break;
        }
    }

    public class CourseUpdateViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private TextView dateText;
        private TextView courseName;
        private TextView trendingHeader;
        private TextView peerHeader;
        private TextView updateTitle;
        private TextView reviewCountText;
        private ImageView peerImage, trendingImage, courseIcon;
        private RatingBar ratingBar;

        /**
         * Only the views of the given type are looked up and the other fields stay null, so each
         * bind method must run only on a holder of its own type; bindRow keeps this by switching
         * on the same getItemViewType value.
         */
        public CourseUpdateViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case headerType:
                    break;
                case TYPE_COURSE:
                    courseIcon = (ImageView) itemView.findViewById(R.id.courseIcon);
                    courseName = (TextView) itemView.findViewById(R.id.courseName);
                    reviewCountText = (TextView) itemView.findViewById(R.id.review_count);
                    ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
                    mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
                    trendingImage = (ImageView) itemView.findViewById(R.id.image_trnding);
                    trendingHeader = (TextView) itemView.findViewById(R.id.trending_header);
                    break;
                case TYPE_PEER_UPDATES:
                    peerImage = (ImageView) itemView.findViewById(R.id.image_view);
                    updateTitle = (TextView) itemView.findViewById(R.id.update_title);
                    dateText = (TextView) itemView.findViewById(R.id.date);
                    peerHeader = (TextView) itemView.findViewById(R.id.peer_header);
                    break;
            }
        }

        private void bindPeerUpdate(CourseDetailNew updatesData, int position) {

            // Visibility is set in both branches because RecyclerView reuses holders, and a header
            // shown for one row would otherwise stay visible on the next row bound into that
            // holder.
            if (position == 0) {
                peerHeader.setVisibility(View.VISIBLE);
            } else {
                peerHeader.setVisibility(View.GONE);
            }
            dateText.setVisibility(View.GONE);
            setTextIfNotNull(updatesData.getmCourseTitle(), updateTitle);
            AppPreferences.loadCircularImage(updatesData.getImage_url(), peerImage, activity, R.drawable.user_icon_128);
        }

        private void setTextIfNotNull(String text, TextView textView) {
            if (text != null) {
                textView.setText(text);
            }
        }

        /**
         * Course rows before trendingCount are treated as recommended and later ones as trending;
         * the header appears only at position 0 and at position trendingCount.
         */
        private void bindTrending(CourseDetailNew course, int position) {

            if (position == 0 || position == trendingCount) {
                trendingHeader.setVisibility(View.VISIBLE);
            } else {
                trendingHeader.setVisibility(View.GONE);
            }
            // This changes the list item itself, and the same object is then handed to the tap and
            // long-press handlers attached at the end of this method.
            course.setmCourseType("trending");
            // The image visibility set in these branches is overridden by the position check
            // below. With trendingCount 3, position 0 shows a "Recommended" header without image,
            // positions 1 and 2 show no header or image, position 3 shows a "Trending" header with
            // image, and later rows show only the image. With trendingCount 0, position 0 shows
            // "Trending" with the image.
            if (trendingCount > 0 && position == 0) {
                trendingHeader.setText("Recommended");
                trendingImage.setVisibility(View.GONE);
            } else {
                trendingHeader.setText("Trending");
                trendingImage.setVisibility(View.VISIBLE);
            }

            if (position < trendingCount) {
                trendingImage.setVisibility(View.GONE);
            } else {
                trendingImage.setVisibility(View.VISIBLE);
            }

            // Course Icon
            String vehicleType = course.getmVehicleType();
            AppHelper.setCourseTypeIcon(vehicleType, courseIcon, activity);

            String rating;
            // set ratingBar review avg
            if (!AppHelper.isValidString(course.getmCourseRating())) {
                rating = course.getmCourseAvarage();
            } else {
                rating = course.getmCourseRating();
            }
            // The rating is a number string such as "4" or "4.5".
            if (AppHelper.isValidString(rating))
                ratingBar.setRating(Float.parseFloat(rating));
            else ratingBar.setRating(0);

            // Course name
            setTextIfNotNull(course.getmCourseTitle(), courseName);

            //set review count
            if (AppHelper.isValidString(course.getReviewCount())) {
                reviewCountText.setText(activity.getString(R.string.course_review, course
                        .getReviewCount()));

                reviewCountText.setOnClickListener(new ReviewsClickListener(course.getmCourseID(),
                        course.getmCourseCode(), "trending", activity));

            } else {
                reviewCountText.setText(activity.getString(R.string.course_review, "0"));
                reviewCountText.setOnClickListener(null);
            }

            // Color.parseColor throws IllegalArgumentException for a blank or malformed colour
            // string, so the catch falls back to the fixed purple colour resource.
            try {
                reviewCountText.setTextColor(Color.parseColor(AppPreferences.getPrefOrEmpty
                        ("THEME_COLOR")));
            } catch (Exception e) {
                reviewCountText.setTextColor(activity.getResources().getColor(R.color.darkish_purple));
            }

            MlearningUtils.applyThemeColorToImage(activity, trendingImage);
            // A tap opens the course through the shared AppHelper listener with source "trending";
            // a long press attaches the DateUtils dialog for this course's code and title.
            mainLayout.setOnClickListener(AppHelper.createCourseClickListener(course, "trending", activity, app, activity));
            DateUtils.attachLongClickDialog(mainLayout, course.getmCourseCode(), course.getmCourseTitle(), activity);
        }
    }
}
