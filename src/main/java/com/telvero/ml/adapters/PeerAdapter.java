/*
 * Lists peers and keeps track of which ones the user picks. getView binds each TeamMemberPojo and
 * shows whether it is picked, either as a tick icon or as a row background, depending on
 * showTicks. Taps on rows whose course status is not-assigned add or remove the peer in
 * selectedPeers. They also mirror the choice as 1 or 0 in the static ShareCourses.memberIndexes,
 * keyed by user id, copy the selection to MlearningApplication, and enable ShareCourses.sendButton
 * when the selection is non-empty. filterPeers narrows the visible list from a snapshot taken at
 * construction and switches ShareCourses' result and empty views.
 */
package com.telvero.ml.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.ShareCourses;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.pojo.TeamMemberPojo;
import com.telvero.ml.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/* Adapter class for showing the list of peers while assigning or recommending course */

@SuppressLint("ResourceAsColor")
public class PeerAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The caller's list itself; filterPeers clears and refills it in place, so the caller sees the
     * filtered contents too.
     */
    private ArrayList<TeamMemberPojo> peers;

    /* Variable to maintain selected peers by user id */
    private HashMap<String, TeamMemberPojo> selectedPeers = new HashMap<String, TeamMemberPojo>();


    /* Below variable copied with all peer items */
    private ArrayList<TeamMemberPojo> allPeers;
    /**
     * Chooses how a picked peer is shown: true uses the tick icon, while false hides the tick and
     * colours the row background instead. It also decides whether taps on unavailable peers show a
     * toast.
     */
    private boolean showTicks;

    public PeerAdapter(Activity activity, ArrayList<TeamMemberPojo> peers, boolean showTicks) {
        this.activity = activity;
        this.peers = peers;
        this.allPeers = new ArrayList<TeamMemberPojo>();

        // allPeers is a separate list filled once here, so filtering can rebuild peers from it;
        // later changes to the caller's list do not reach it.
        allPeers.addAll(peers);
        this.showTicks = showTicks;
    }

    @Override
    public int getCount() {
        return peers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the peer, so getItem never yields a
        // TeamMemberPojo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PeerViewHolder viewHolder;
        // A new row is inflated only when no view can be reused. Its holder is stored as the tag,
        // so reuse below skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.share_peers, parent, false);

            viewHolder = new PeerViewHolder();
            viewHolder.profileImageView = (ImageView) convertView.findViewById(R.id.share_profileimageView);
            viewHolder.tickIconView = (ImageView) convertView.findViewById(R.id.tickIcon);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.share_userNametextView);
            viewHolder.designationView = (TextView) convertView.findViewById(R.id.share_designationtextView);
            viewHolder.teamNameView = (TextView) convertView.findViewById(R.id.share_teamNametextView);

            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_viewlayout);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (PeerViewHolder) convertView.getTag();
        }

        try {

            AppPreferences.logInfo("Reportee details", "name" + peers.get(position).getName());
            AppPreferences.logInfo("Reportee details", "ponts" + peers.get(position).getDesignation());

            // A new listener is made on every bind and keeps this position and peer, replacing the
            // one from any earlier bind of a reused row.
            viewHolder.itemLayout.setOnClickListener(new PeerClickListener(viewHolder.itemLayout, position, peers.get(position), viewHolder.tickIconView));
            viewHolder.nameView.setText(peers.get(position).getName());

            // isValidString decides whether the designation is shown; when it fails, the view is
            // hidden rather than set empty.
            if (!AppHelper.isValidString(peers.get(position).getDesignation())) {
                viewHolder.designationView.setVisibility(View.GONE);
            } else {
                viewHolder.designationView.setVisibility(View.VISIBLE);
                viewHolder.designationView.setText(peers.get(position).getDesignation());
            }

            if (!AppHelper.isValidString(peers.get(position).getTeamName())) {
                // Without a valid team name, a fixed string resource is shown.
                viewHolder.teamNameView.setText(R.string.team_not_assigned);
            } else {
                viewHolder.teamNameView.setText(peers.get(position).getTeamName());
            }

            AppPreferences.loadCircularImage(peers.get(position).getImage_url(),
                    viewHolder.profileImageView, activity, R.drawable.user_icon_128);

            // In tick mode the icon is always visible. Peers with any status other than
            // not-assigned get the approved drawable, and onClick never toggles them.
            if (showTicks) {
                viewHolder.tickIconView.setVisibility(View.VISIBLE);

                // A not-assigned peer starts with a blank tick, which becomes the approve drawable
                // only when memberIndexes maps its user id to 1. For example, the 0 written on
                // deselection leaves it blank.
                if (peers.get(position).getCourseStatus().equals(AppHelper.notAssignedStatus)){
                    viewHolder.tickIconView.setImageDrawable(null);
                    if (ShareCourses.memberIndexes!=null && ShareCourses.memberIndexes.size() > 0){

                        if (ShareCourses.memberIndexes.containsKey(peers.get(position).getUser_id())){

                            if (ShareCourses.memberIndexes.get(peers.get(position).getUser_id()) == 1)
                                viewHolder.tickIconView.setImageDrawable(activity.getResources().getDrawable(R
                                        .drawable.approve));
                            else
                                viewHolder.tickIconView.setImageDrawable(null);

                        }else {
                            viewHolder.tickIconView.setImageDrawable(null);
                        }
                    }
                }
                else
                    viewHolder.tickIconView.setImageDrawable(activity.getResources().getDrawable(R
                            .drawable.approved));
            } else {
                // In background mode the tick is hidden; a mapped value of 1 gives the selected
                // colour, and anything else gives the shadow drawable. When memberIndexes is null
                // or empty, the background is left as it was.
                viewHolder.tickIconView.setVisibility(View.GONE);
                if (ShareCourses.memberIndexes!=null && ShareCourses.memberIndexes.size() > 0) {
                    if (ShareCourses.memberIndexes.containsKey(peers.get(position).getUser_id())) {

                        if (ShareCourses.memberIndexes.get(peers.get(position).getUser_id()) == 1)
                            viewHolder.itemLayout.setBackgroundResource(R
                                    .color.notification_seen);
                        else
                            viewHolder.itemLayout.setBackgroundResource(R
                                    .drawable.list_row_shadow);

                    } else {
                        viewHolder.itemLayout.setBackgroundResource(R
                                .drawable.list_row_shadow);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the partly bound row is still returned.
            e.printStackTrace();
        }


        return convertView;
    }


    /* Method to populate peer list as filtered by input search text */
    public void filterPeers(String searchText) {
        try {
            // Lowercases with the default locale, the same one used on names below, so matching
            // ignores case. A null searchText throws here and is caught below, with peers still
            // unchanged.
            searchText = searchText.toLowerCase(Locale.getDefault());
            // replacing peer items with the filtered ones
            peers.clear();

            // An empty search text restores every peer from the snapshot.
            if (searchText.length() == 0) {
                //showing all peers
                peers.addAll(allPeers);
            } else {

                for (TeamMemberPojo managersPojo : allPeers) {

                    // For example, searching "AN" keeps every peer whose name contains "an" in any
                    // case; the order follows allPeers.
                    if (managersPojo.getName().toLowerCase(Locale.getDefault()).contains(searchText))
                        peers.add(managersPojo);
                }
            }

            // The adapter is only notified when some peer matched. With no match, the static list
            // view is hidden and the empty view is shown with a fixed message.
            if (peers.size() > 0) {
                notifyDataSetChanged();
                ShareCourses.resultList.setVisibility(View.VISIBLE);
                ShareCourses.noResultView.setVisibility(View.GONE);
            } else {
                ShareCourses.noResultView.setVisibility(View.VISIBLE);
                ShareCourses.resultList.setVisibility(View.GONE);
                ShareCourses.noResultView.setText("No Peers available");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* click listener for selecting or deselecting a peer */
    private class PeerClickListener implements View.OnClickListener {
        /**
         * Fixed at bind time: the row layout and tick view to repaint, plus the position and peer
         * of that bind.
         */
        RelativeLayout rowLayout;
        TeamMemberPojo peer;
        int position;
        ImageView tickView;

        PeerClickListener(RelativeLayout layout, int pos, TeamMemberPojo peer, ImageView tickView) {
            this.rowLayout = layout;
            this.position = pos;
            this.peer = peer;
            this.tickView = tickView;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            // Only peers whose course status equals the not-assigned status can be picked or
            // unpicked; other statuses only give feedback.
            if (peer.getCourseStatus().equals(AppHelper.notAssignedStatus)) {

                // With nothing picked yet, the peer is picked straight away in the else branch
                // below.
                if (selectedPeers != null && selectedPeers.size() > 0) {
                    Set<String> keys = selectedPeers.keySet();
                    boolean available = false;

                    if (keys != null && keys.size() > 0) {
                        // The peer counts as picked if any key matches its user id ignoring case;
                        // the break stops at the first match.
                        for (String key : keys) {
                            if (key.equalsIgnoreCase(peer.getUser_id())) {
                                available = true;
                                break;
                            } else
                                available = false;
                        }
                    }

                    // Unpicking: the peer leaves selectedPeers and memberIndexes gets 0 for its
                    // id, which getView reads to draw the row as unpicked.
                    if (available) {
                        selectedPeers.remove(peer.getUser_id());
                        ShareCourses.memberIndexes.remove(position);
                        ShareCourses.memberIndexes.put(peer.getUser_id(), 0);

                        if (showTicks)
                            tickView.setImageDrawable(null);
                        else
                            rowLayout.setBackgroundResource(R.drawable.list_row_shadow);

                        // The application-wide field is reset to a fresh map and then given
                        // selectedPeers through setTeamMembers.
                        MlearningApplication.teamMembers = new HashMap<String, TeamMemberPojo>();
                        MlearningApplication.setTeamMembers(selectedPeers);

                        if (selectedPeers != null && selectedPeers.size() > 0) {
                            ShareCourses.sendButton.setBackgroundResource(R.drawable.send_btn_active);
                            ShareCourses.sendButton.setEnabled(true);
                        }

                        // Notifying ShareCourses.adapter rebinds its rows, whose getView reads the
                        // memberIndexes value just written.
                        ShareCourses.adapter.notifyDataSetChanged();

                    } else {
                        // Picking: memberIndexes gets 1 for the id before the rows are redrawn,
                        // and the peer is added to selectedPeers, keyed by user id.
                        ShareCourses.memberIndexes.put(peer.getUser_id(), 1);

                        if (showTicks)
                            tickView.setImageDrawable(activity.getResources().getDrawable(R.drawable.approve));
                        else
                            rowLayout.setBackgroundResource(R.color.notification_seen);
                        selectedPeers.put(peer.getUser_id(), peer);

                        MlearningApplication.teamMembers = new HashMap<String, TeamMemberPojo>();
                        MlearningApplication.setTeamMembers(selectedPeers);

                        if (selectedPeers != null && selectedPeers.size() > 0) {
                            ShareCourses.sendButton.setBackgroundResource(R.drawable.send_btn_active);
                            ShareCourses.sendButton.setEnabled(true);
                        }

                        ShareCourses.adapter.notifyDataSetChanged();
                    }


                } else {
                    // Same steps as the picking branch above, taken for the first peer picked.
                    ShareCourses.memberIndexes.put(peer.getUser_id(), 1);

                    if (showTicks)
                        tickView.setImageDrawable(activity.getResources().getDrawable(R.drawable.approve));
                    else
                        rowLayout.setBackgroundResource(R.color.notification_seen);
                    selectedPeers.put(peer.getUser_id(), peer);

                    MlearningApplication.teamMembers = new HashMap<String, TeamMemberPojo>();
                    MlearningApplication.setTeamMembers(selectedPeers);

                    if (selectedPeers != null && selectedPeers.size() > 0) {
                        ShareCourses.sendButton.setBackgroundResource(R.drawable.send_btn_active);
                        ShareCourses.sendButton.setEnabled(true);
                    }

                    ShareCourses.adapter.notifyDataSetChanged();
                }

            } else if (peer.getCourseStatus().equals(AppHelper.courseAssignedStatus)) {
                // Assigned, completed and ongoing peers, and any other status, only produce a
                // toast, and only in background mode.
                if (!showTicks)
                    Toast.makeText(activity, activity.getString(R.string.User_hasbeen_assigned_this_course), Toast.LENGTH_SHORT).show();
            } else if (peer.getCourseStatus().equals(AppHelper.courseCompletedStatus)) {
                if (!showTicks)
                    Toast.makeText(activity, activity.getString(R.string.User_hasbeen_completed_thiscourse), Toast.LENGTH_SHORT).show();
            } else if (peer.getCourseStatus().equals(AppHelper.courseOngoingStatus)) {
                if (!showTicks)
                    Toast.makeText(activity, activity.getString(R.string.User_is_ongoing_this_course), Toast.LENGTH_SHORT).show();
            } else {
                if (!showTicks)
                    Toast.makeText(activity, activity.getString(R.string.User_has_already_recommended_course), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Holds one row's views and is stored as that row's tag, so getView looks them up once per
     * inflated row.
     */
    static class PeerViewHolder {
        ImageView profileImageView;
        ImageView tickIconView;

        TextView nameView;
        TextView designationView;
        TextView teamNameView;

        RelativeLayout itemLayout;
    }
}
