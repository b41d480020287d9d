/*
 * Shows a chat-style lesson in a RecyclerView by revealing entries of the full learningItems list
 * one at a time, appending each to visibleItems. Question rows (SOURCE "COMPUTER", view type 200)
 * advance on their own 500 ms after binding when their navigateNext flag is set. Answer rows (type
 * 201) let the user build a sentence by tapping shuffled word options placed in the activity's
 * optionLayout. When the number of tapped words equals the target's word count, the answer is
 * compared case-insensitively, coloured, and either the next entry is appended or the same entry
 * is re-queued blank for another try. Reaching the end of learningItems shows a completion dialog
 * once, and the activity passed in must be a NewLearningActivity.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.NewLearningActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.LearningData;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.view.MCTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apmem.tools.layouts.FlowLayout;

public class ConversationAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Same object as activity, cast once so its recyclerView and optionLayout fields can be used
     * directly.
     */
    private NewLearningActivity learningActivity;
    private List<LearningData> learningItems;
    /**
     * Mutated by this adapter as the lesson advances, so the caller's list grows and shrinks with
     * it.
     */
    List<LearningData> visibleItems;
    /**
     * Holds the answer list most recently touched by an option click; it is the same list object
     * stored in that LearningData.
     */
    private List<View> selectedViews = new ArrayList<>();
    /**
     * Shared by every holder and callback, and rewritten just before each use, so it only holds
     * the latest computed position.
     */
    private int nextIndex;
    private String moduleTitle;
    /**
     * Set by showCompletionDialog so that later rebinds of the last entry do not queue the dialog
     * again.
     */
    private boolean moduleCompleted;


    public ConversationAdapter(Activity activity, List<LearningData> learningItems, List<LearningData> visibleItems, String moduleTitle) {
        this.activity = activity;
        // Throws ClassCastException if the activity is not a NewLearningActivity.
        this.learningActivity = (NewLearningActivity) activity;
        this.learningItems = learningItems;
        this.visibleItems = visibleItems;
        this.moduleTitle=moduleTitle;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays -1 only for an unknown type, which getItemViewType never returns.
        int layoutId = -1;
        switch (viewType) {
            case 200:
                layoutId = R.layout.computer_qn_view;
                break;
            case 201:
                layoutId = R.layout.user_ans_view;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(view, viewType);
    }


    @Override
    public int getItemViewType(int position) {
        // Every SOURCE other than "COMPUTER" maps to the answer layout; a null SOURCE throws
        // NullPointerException here.
        return visibleItems.get(position).getSOURCE().equals("COMPUTER") ? 200 : 201;
    }


    @Override
    public int getItemCount() {
        return visibleItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        /* get viewholder and data objects
         * */
        ItemViewHolder mholder = (ItemViewHolder) holder;
        LearningData data = visibleItems.get(position);

        /* update view based on source
         * */
        switch (data.getSOURCE()) {
            // A SOURCE that is neither value leaves the row unbound, showing whatever the reused
            // holder last held.
            case "COMPUTER":
                mholder.bindQuestion(data);
                break;
            case "USER":
                mholder.bindAnswer(data, position);
                break;
        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the views for this holder's type are looked up, so the others stay null;
         * bindQuestion needs a type-200 holder and bindAnswer a type-201 one.
         */
        private MCTextView questionEnglishView, questionHindiView, titleView, answerHindiView;
        private FlowLayout answerLayout;

        ItemViewHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case 200:
                    titleView = itemView.findViewById(com.comviva.palmleaf.R.id.title);
                    questionEnglishView = itemView.findViewById(R.id.questionEng);
                    questionHindiView = itemView.findViewById(R.id.questionHindi);
                    break;
                case 201:
                    answerLayout = itemView.findViewById(R.id.ansEng);
                    answerHindiView = itemView.findViewById(R.id.ansHindi);
                    break;
                default:
                    AppLog.logDebug("default ItemViewHolder");
                    break;
            }
        }


        void bindQuestion(LearningData data) {

            /* show the question texts
             * */
            titleView.setText(moduleTitle);
            questionEnglishView.setText(data.getTargetMessage());
            questionHindiView.setText(data.getMessage());

            /* navigate to the next item
             * */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // showNextItem clears navigateNext, so rebinding this row later does not
                    // append the next entry a second time.
                    if (data.isNavigateNext()) {

                        /* show completion dialog after the last item, else show the next item
                         * */
                        nextIndex = learningItems.indexOf(data) + 1;
                        if (nextIndex == learningItems.size() && !moduleCompleted) {
                            showCompletionDialog();
                        } else if (nextIndex < learningItems.size()) {
                            showNextItem(data, nextIndex, false);
                        }
                    }
                }
            }, 500);
        }


        void bindAnswer(LearningData data, int position) {

            /* show the answer message
             * */
            answerHindiView.setText(data.getMessage());

            /* update view with stored views, if have any.
             * */
            answerLayout.removeAllViews();
            // Null until the user has picked a word, in which case only the answer text is shown.
            List<View> mselectedViews = data.getUserEnteredView();

            int color = activity.getResources().getColor(R.color.black);
            int red = activity.getResources().getColor(R.color.red);
            int green = activity.getResources().getColor(R.color.green_online);

            /* add the stored answer views to the layout, if have any
             * */
            if (mselectedViews != null) {

                /* update selected texts
                 * */
                for (int i = 0; i < mselectedViews.size(); i++) {
                    TextView selectedView = (TextView) data.getUserEnteredView().get(i);
                    FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) selectedView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    selectedView.setPadding(4, 0, 4, 0);
                    selectedView.setTextSize(16f);
                    selectedView.setBackgroundColor(0);
                    // ansColor 0 means not yet checked (black), 1 correct (green), any other value
                    // wrong (red).
                    selectedView.setTextColor(data.getAnsColor() == 0 ? color : data.getAnsColor() == 1 ? green : red);
                    // A view can have only one parent, so it is detached from the option container
                    // or an earlier answer row before being added here; otherwise addView throws.
                    if (selectedView.getParent() != null)
                        ((ViewGroup) selectedView.getParent()).removeView(selectedView);
                    answerLayout.addView(selectedView, i);
                }
            }

            /* validate, if all answer updated
             * */
            if (!data.isAllAnsGiven() && data.getTargetMessage().split("\\s+").length == answerLayout.getChildCount()) {

                data.setAllAnsGiven(true);

                /* combine all texts from available views to validate answer
                 * */
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < data.getUserEnteredView().size(); i++) {
                    TextView selectedView = (TextView) data.getUserEnteredView().get(i);
                    buffer.append(selectedView.getText().toString());
                    buffer.append(i == data.getUserEnteredView().size() - 1 ? "" : " ");
                }

                /* mark answer as correct or wrong by color
                 * */
                if (buffer.toString().equalsIgnoreCase(data.getTargetMessage())) {
                    data.setAnsColor(1);
                } else {
                    data.setAnsColor(2);
                }

                // Posted rather than called directly, because RecyclerView throws if it is
                // notified while it is laying out or binding.
                learningActivity.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

                /* based color, navigate to next question with previous question data set
                 * */
                nextIndex = learningItems.indexOf(data) + 1;

                // The last entry ends the module whether the answer was right or wrong.
                if (nextIndex == learningItems.size() && !moduleCompleted) {
                    showCompletionDialog();
                } else if (data.getAnsColor() == 2) {

                    // Wrong answer: a short toast is shown, the row is removed, and the entry at
                    // data's position in learningItems is reset and appended again for a new
                    // attempt.
                    Toast.makeText(activity, "\u0917\u0932\u0924, \u0915\u0943\u092a\u092f\u093e \u092a\u0941\u0928\u0903 \u092a\u094d\u0930\u092f\u093e\u0938 \u0915\u0930\u0947\u0902", Toast.LENGTH_SHORT).show();
                    visibleItems.remove(data);

                    /* update adapter, to remove current user ans view
                     * */
                    learningActivity.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRemoved(nextIndex - 1);
                        }
                    });

                    /* update default data, for same current position
                     * */
                    LearningData newData = learningItems.get(nextIndex - 1);
                    // addOptions makes the next bind rebuild the options, allAnsGiven re-enables
                    // validation, and the fresh list drops the earlier picks.
                    newData.setAddOptions(true);
                    newData.setAnsColor(0);
                    newData.setAllAnsGiven(false);
                    newData.setNavigateNext(true);
                    newData.setUserEnteredView(new ArrayList<View>());
                    visibleItems.add(newData);

                    /* update adapter, to Add question again for user
                     * */
                    learningActivity.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemInserted(visibleItems.size() - 1);
                        }
                    });
                } else {
                    // Correct answer: the following entry is appended.
                    showNextItem(data, nextIndex, true);
                }
            }

            /* show these options, based on question data
             * */
            if (data.isAddOptions()) {
                showOptions(data, answerLayout);
            }
        }


        /**
         * Clears navigateNext first so the same entry cannot append its successor twice.
         */
        private void showNextItem(LearningData data, int nextIndex, boolean userAnswer) {

            /* append the next item to the visible list
             * */
            data.setNavigateNext(false);
            LearningData nextData = learningItems.get(nextIndex);
            visibleItems.add(nextData);
            learningActivity.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(visibleItems.size() - 1);
                }
            });

            /* scroll to bottom to show new added view
             * */
            scrollToBottom();
        }

        private void scrollToBottom() {

            final RecyclerView list = activity.findViewById(R.id.bodyMainView);
            list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getItemCount is read when the runnable runs, so it scrolls to whatever row
                    // is last at that moment.
                    list.smoothScrollToPosition(getItemCount() - 1);
                }
            }, 500);
        }

        /**
         * Load shuffled options and add click listener to them.
         */
        public void showOptions(LearningData data, final FlowLayout layout) {

            // Drops the options left over from the previous question.
            learningActivity.optionLayout.removeAllViews();
            String[] array1 = data.getTargetMessage().split("\\s+");
            // Shuffles array1 in place and returns the same array.
            String[] array2 = shuffleArray(array1);
            for (int i = 0; i < array2.length; i++) {

                String text = array2[i];
                // Skips empty pieces, such as the empty first element split yields for a target
                // that starts with whitespace.
                if (text.replaceAll("\\s+", "").length() > 0) {
                    // Passing the current child count as the index appends each option at the end.
                    addOptionView(learningActivity.optionLayout, text, layout, data, learningActivity.optionLayout.getChildCount());
                }
            }
        }

        /**
         * Add an option to the options container; a click moves it into the user's answer
         * stored in the question data.
         */
        public void addOptionView(final FlowLayout container, String text, FlowLayout layout, final LearningData data, int index) {

            /* add options view
             * */
            final TextView view = new TextView(activity);

            view.setText(text);
            view.setTextColor(activity.getResources().getColor(R.color.black));

            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 10, 10);
            view.setLayoutParams(layoutParams);
            view.setBackground(activity.getResources().getDrawable(R.drawable.rounded_corner));
            view.setPadding(12, 8, 12, 8);
            view.setTextSize(18f);
            container.addView(view, index);

            /* click listener to each options, to update user answer, update question data for next view
             * */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mview) {
                    try {

                        /* get current view index from options container
                         * */
                        int childIndex = container.indexOfChild(mview);
                        if (childIndex < 0) {
                            return;
                        }

                        /* add the selected view to the user's answer and remove it from options container
                         * */
                        data.setAddOptions(false);
                        // A null list would throw inside the try, and that exception is only
                        // printed.
                        selectedViews = data.getUserEnteredView();
                        selectedViews.add(mview);
                        data.setUserEnteredView(selectedViews);
                        container.removeViewAt(childIndex);
                        // Rebinds every row so bindAnswer moves the tapped view into the answer
                        // layout, restyles it and checks whether the answer is complete.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * Fisher-Yates shuffle in place: for length 3, index 2 swaps with a random index 0 to 2, then
     * index 1 with 0 or 1.
     */
    String[] shuffleArray(String[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
        return ar;
    }

    /**
     * Dialog on module completed
     *
     */
    private void showCompletionDialog() {

        // Set before the delay, so callbacks arriving in the next 500 ms do not queue a second
        // dialog.
        moduleCompleted = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View.OnClickListener rightListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Choosing Ok closes the lesson activity; Cancel has no listener.
                        activity.finish();
                    }
                };
                AppHelper.createAlertDialog(activity, "Module completed",
                        rightListener, null, true,
                        "Ok", "Cancel");
            }
        }, 500);
    }
}
