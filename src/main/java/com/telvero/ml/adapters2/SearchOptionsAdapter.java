/*
 * Feeds an ExpandableListView with bot groups and their menu options. Group rows come from
 * groupItems by position and show a coloured initial and the bot title. Children are looked up in
 * childrenByGroup under the name at the same position in groupNames, so the two lists must line up
 * index for index. Each child row shows the menu item text and hides its bottom border on the last
 * child of its group.
 */
package com.telvero.ml.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.comviva.palmleaf.R;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.bots.BotItem;
import com.telvero.ml.ws.Menu;

import java.util.HashMap;
import java.util.List;

public class SearchOptionsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupNames; //header title
    /**
     * Menu options keyed by group name; every name in groupNames needs an entry here, or getChild
     * and getChildrenCount throw a NullPointerException.
     */
    private HashMap<String, List<Menu>> childrenByGroup;
    /**
     * Parallel to groupNames: the entry at each position supplies that group's header view.
     */
    private List<BotItem> groupItems;

    // child data in format of header title, child title
    public SearchOptionsAdapter(Context context, List<String> groupNames,
                                HashMap<String, List<Menu>> listChildData, List<BotItem> groupItems) {
        this.context = context;
        this.groupNames = groupNames;
        this.childrenByGroup = listChildData;
        this.groupItems = groupItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.childrenByGroup.get(this.groupNames.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids are unique only within
        // one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Menu menu = (Menu) getChild(groupPosition, childPosition);
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String menuItem = menu.getItem();
        // A new row is inflated on every call, and convertView is not reused for children.
        convertView = inflater.inflate(R.layout.request_search_options_row, null);
        ((MCTextView) convertView.findViewById(R.id.bot_options)).setText(menuItem);

        //toggle visibility of border based on childPosition/total(no of children)
        View border = convertView.findViewById(R.id.border);
        // With three children, for example, position 2 is last and its border is hidden, while
        // positions 0 and 1 keep it as a divider.
        if(childPosition == (childrenByGroup.get(getGroup(groupPosition))).size()-1) {
            border.setVisibility(View.GONE);
        }
        else {
            border.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        BotItem groupItem = groupItems.get(groupPosition);
        // A recycled group view is reused, and every field it shows is set again below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.request_search_bot_row, null);
        }

        MCTextView searchIndictaor = convertView.findViewById(R.id.searchIndicator);
        MCTextView searchName = convertView.findViewById(R.id.searchName);
        searchIndictaor.setText(MlearningUtils.getInitialLetter(groupItem.getSanitizedTitle()));
        // The colour code must be in a form Color.parseColor accepts, such as #RRGGBB, or the call
        // throws an IllegalArgumentException.
        DateUtils.setViewBackgroundColor(context, searchIndictaor, Color.parseColor(groupItem.getColorCode()));
        searchName.setText(MlearningUtils.withInitialLetter(groupItem.getBotTitle()));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Every child can be selected, so the list delivers child clicks.
        return true;
    }
}
