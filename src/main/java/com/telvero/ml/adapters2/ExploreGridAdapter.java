/*
 * Shows explore topics in a RecyclerView grid, optionally preceded by one methodology row, and
 * starts a course search when a tile is tapped. The preference Explore_Method_Status is read on
 * every call and decides whether position 0 is the methodology row (value 1) and how positions map
 * to topics. Both kinds of tile lead to startCourseSearch, which checks CourseDatabase for results
 * before it opens BrowseCoursesActivity or shows a no-courses toast. Methodology tiles search by
 * course type key with search type vehicle; topic tiles search by topic code with type topic.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.BrowseCoursesActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.pojo.explore.Topic;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.CourseDatabase;

import java.util.List;

public class ExploreGridAdapter extends RecyclerView.Adapter<ExploreGridAdapter.ExploreViewHolder> {

    public List<Topic> topics;
    Activity activity;
    /**
     * Number of topic rows shown, taken from the caller rather than from topics.size(); topics
     * needs at least this many entries for every row to bind.
     */
    private int topicCount;
    private CourseDatabase dbHelper;

    public ExploreGridAdapter(
            Activity act, List<Topic> topics, int topicCount) {

        activity = act;
        this.topics = topics;
        dbHelper = new CourseDatabase(activity.getApplicationContext());
        this.topicCount = topicCount;
    }


    @Override
    public int getItemCount() {

        // Example: with topicCount 5 and status 1 the grid has 6 rows, row 0 being the methodology
        // row; with any other status it has 5.
        if (AppPreferences.getPrefInt("Explore_Method_Status") == 1)
            return topicCount + 1;
        else
            return topicCount;
    }

    @Override
    public int getItemViewType(int pos) {

        if (AppPreferences.getPrefInt("Explore_Method_Status") == 1) {
            return pos == 0 ? 0 : 1;
        } else
            return 1;
    }

    @Override
    public ExploreViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        return inflateViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(ExploreViewHolder holder, int position) {

        bindHolder(holder, position);


    }

    public ExploreViewHolder inflateViewHolder(ViewGroup parent,
                                               int type) {

        int layoutId = -1;
        switch (type) {
            case 0:
                layoutId = R.layout.explore_methodology_grid;
                break;
            case 1:
                layoutId = R.layout.explore_topic_grid;
                break;

        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final ExploreViewHolder groupViewHolder = new ExploreViewHolder(v, type);

        return groupViewHolder;
    }

    public void bindHolder(final ExploreViewHolder holder, int position) {

        // Without the methodology row, shift positions so topics still start at 1
        if (AppPreferences.getPrefInt("Explore_Method_Status") == 0) {
            ++position;
        }

        // Example: with status 1, position 3 shows topics.get(2); with status 0, position 0
        // becomes 1 and shows topics.get(0).
        if (position == 0) {

            try {
                // Tile indexes 0 to 5 are used to index AppHelper.courseTypeKeys and
                // courseTypeLabels, so this order must match those arrays.
                holder.courseWareLayout.setOnClickListener(new MethodologyClickListener(0));
                holder.assessoLayout.setOnClickListener(new MethodologyClickListener(1));
                holder.snippetLayout.setOnClickListener(new MethodologyClickListener(2));
                holder.audioVideoLayout.setOnClickListener(new MethodologyClickListener(3));
                holder.bookCruxLayout.setOnClickListener(new MethodologyClickListener(4));
                holder.gamesLayout.setOnClickListener(new MethodologyClickListener(5));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // The explore_by_topic_id view shows only on the first topic row and is hidden again
            // on recycled holders.
            if (position == 1) {
                holder.topicIdText.setVisibility(View.VISIBLE);
            } else
                holder.topicIdText.setVisibility(View.GONE);


            try {
                Topic topic = topics.get(position - 1);
                String count = topic.getCourseCount();
                if (count != null){
                    // Example: a count of "12" is shown followed by the topic_courses string; with
                    // a null count the text is left as it was.
                    holder.courseCountText.setText(count + activity.getString(R.string.topic_courses));
                }

                holder.topicText.setText(topic.getName());
                holder.mainLayout.setOnClickListener(new TopicClickListener(position - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Opens the writable database and asks whether any course matches this search type and code;
     * only then does it launch the browse screen with the type, code and label. finishTransaction
     * runs in both outcomes.
     */
    private void startCourseSearch(String searchCode, String searchLabel, String searchType) {


        dbHelper.openWritableDatabase();

        if (dbHelper.hasBrowseResults(searchType, searchCode)) {
            Intent intent = new Intent(activity, BrowseCoursesActivity.class);
            intent.putExtra("SEARCH_TYPE", searchType);
            intent.putExtra("SEARCH_CODE", searchCode);
            intent.putExtra("SEARCH_NAME", searchLabel);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_courses_for) + " " + searchLabel, Toast.LENGTH_SHORT)
                    .show();

        }
        dbHelper.finishTransaction();
    }

    /**
     * Only the views for its own type are looked up and the rest stay null, so a holder must be
     * bound as the same type it was created with.
     */
    static class ExploreViewHolder extends RecyclerView.ViewHolder {

        private int viewType;
        private TextView topicText;
        private TextView courseCountText;
        private RelativeLayout mainLayout;
        private LinearLayout assessoLayout, courseWareLayout, bookCruxLayout, gamesLayout, audioVideoLayout, snippetLayout;
        private TextView topicIdText;

        private ExploreViewHolder(View view, int type) {
            super(view);

            this.viewType = type;
            if (type == 0) {

                assessoLayout = view.findViewById(R.id.assesso);
                courseWareLayout = view.findViewById(R.id.course_ware);

                bookCruxLayout = view.findViewById(R.id.book_crux);
                gamesLayout = view.findViewById(R.id.games);
                audioVideoLayout = view.findViewById(R.id.audio_video);
                snippetLayout = view.findViewById(R.id.snippet);
            } else if (type == 1) {
                topicText = view.findViewById(R.id.explore_text_topic);
                courseCountText = view.findViewById(R.id.explore_course_count);
                mainLayout = view.findViewById(R.id.main_layout);

                topicIdText = view.findViewById(R.id.explore_by_topic_id);


            }
        }
    }

    /**
     * Holds the index into topics, already shifted back by one from the adapter position.
     */
    private class TopicClickListener implements View.OnClickListener {

        int position;

        TopicClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            Topic topic = topics.get(position);

            String searchCode = topic.getCode();
            String searchLabel = topic.getName();
            MlearningApplication.getInstance().trackEvent(GaEventKeys.exploreLabel,
                    searchLabel);
            startCourseSearch(searchCode, searchLabel, "topic");
        }
    }

    private class MethodologyClickListener implements View.OnClickListener {

        int position;

        MethodologyClickListener(int position) {
            this.position = position;
        }

        /**
         * Uses the course type key and label at this tile's index, so the search runs with type
         * vehicle instead of a topic code.
         */
        public void onClick(View v) {
            String searchCode = AppHelper.courseTypeKeys[position];
            String searchLabel = AppHelper.courseTypeLabels[position];
            MlearningApplication.getInstance().trackEvent(GaEventKeys.exploreLabel,
                    searchLabel);
            startCourseSearch(searchCode, searchLabel, "vehicle");
        }
    }
}
