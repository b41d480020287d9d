/*
 * Shows a screen with two choices. The learning option moves the shared ViewPager to the page
 * holding LearningTabFragment, and the presentation option opens DriveMainActivity at parent id
 * "0" with folder name "Drive". pager and pagerAdapter are static fields, set by newInstance and
 * shared by all instances.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.engagement.DriveMainActivity;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.utils.CourseDatabase;

public class MaskScreenFragment extends BaseFragment {

    private LinearLayout learningLayout,presentationLayout;

    private Activity activity;
    /**
     * Static, so they survive fragment recreation but refer to whatever newInstance was last
     * given.
     */
    private static MainDrawerActivity.TabPagerAdapter pagerAdapter;
    private static ViewPager pager;
    private CourseDatabase prefs;

    public static MaskScreenFragment newInstance(ViewPager pager, MainDrawerActivity.TabPagerAdapter pagerAdapter) {
        MaskScreenFragment.pager = pager;
        MaskScreenFragment.pagerAdapter = pagerAdapter;
        return new MaskScreenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so activity is already set; this assigns it again from
        // getActivity.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.airtel_mask_screen, container, false);
        bindViews(mView);
        return mView;
    }

    private void bindViews(View mView) {
        learningLayout = (LinearLayout) mView.findViewById(R.id.learning_layout);
        presentationLayout = (LinearLayout) mView.findViewById(R.id.presentation_layout);
        learningLayout.setOnClickListener(new MaskClickListener());
        presentationLayout.setOnClickListener(new MaskClickListener());
        prefs = new CourseDatabase(activity.getApplicationContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }


    private class MaskClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.learning_layout:
                    // The loop does not break, so if several pages hold a LearningTabFragment, the
                    // last one is selected.
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        if (pagerAdapter.getFragmentAt(i) instanceof LearningTabFragment) {
                            pager.setCurrentItem(i);
                        }
                    }

                    break;
                case R.id.presentation_layout:
                    // Opens the drive screen at the root entry, with parent id "0" and folder name
                    // "Drive" passed as extras.
                    startActivity(new Intent(activity, DriveMainActivity.class)
                            .putExtra("parent_id", "0")
                            .putExtra("folder_name", "Drive"));
                    break;
            }
        }
    }
}
