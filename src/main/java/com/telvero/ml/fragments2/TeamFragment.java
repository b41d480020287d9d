/*
 * Shows a static team screen inflated from a layout, with no data or listeners attached.
 */
package com.telvero.ml.fragments2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comviva.palmleaf.R;

public class TeamFragment extends Fragment {

    public static TeamFragment newInstance(Context context) {
        TeamFragment fragment = new TeamFragment();
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the layout root's layout parameters are not applied and the view is
        // not attached here; the fragment manager attaches it.
        return inflater.inflate(R.layout.lms_team_fragment, null);

    }
}
