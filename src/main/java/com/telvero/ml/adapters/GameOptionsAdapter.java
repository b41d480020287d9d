/*
 * Lists the options of the game element the activity currently points to, and tracks which option
 * ids the player has selected. reload must be called whenever the activity's currentId changes: it
 * fetches that element from elementsById, clears the selection and redraws the list. The adapter
 * itself is the click listener for every row and reads the row position from the view's tag.
 * Elements that allow several answers toggle each option; the others keep at most one selected.
 */
package com.telvero.ml.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.GameTemplateOneActivity;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.ws.Element;
import com.telvero.ml.ws.Option;

import java.util.ArrayList;

public class GameOptionsAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private GameTemplateOneActivity activity;

    private Element currentElement;
    /**
     * Ids of the options chosen on the current element. It is public so the activity can read the
     * answer, and each reload empties it.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();

    public GameOptionsAdapter(GameTemplateOneActivity activity) {
        this.activity = activity;
    }

    public void reload(){
        currentElement = activity.elementsById.get(activity.currentId);
        selectedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Before the first reload there is no element, so the list stays empty.
        if(currentElement == null) return 0;
        return currentElement.getOptions().size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rootLayout;
        MCTextView titleView;

        OptionViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rootLayout);
            titleView = (MCTextView)itemView.findViewById(R.id.titleView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOptionViewHolder(parent, viewType);
    }

    public OptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_one_options, parent, false);
        return new OptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((OptionViewHolder)holder, position);
    }

    public void bindOption(OptionViewHolder holder, int position){
        Option option = currentElement.getOptions().get(position);
        holder.titleView.setText(option.getDisplayText());
        holder.rootLayout.setOnClickListener(this);
        // The tag is rewritten on every bind, so a recycled row always reports the position it
        // currently shows.
        holder.rootLayout.setTag(""+position);
        // Selected options are drawn blue, and all others white. Resetting white matters because a
        // recycled row may still be blue.
        if(selectedIds.contains(option.getId())){
            holder.rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.blue_color));
        } else {
            holder.rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        int position = Integer.parseInt((String)v.getTag());
        Option option = currentElement.getOptions().get(position);
        // When several answers are allowed, each tap flips that one option and redraws only its
        // row.
        if(currentElement.getIsMultiAllowed()){
            if(selectedIds.contains(option.getId())){
                selectedIds.remove(option.getId());
            } else {
                selectedIds.add(option.getId());
            }
            notifyItemChanged(position);
        } else {
            // In single-answer mode, tapping the already selected option changes nothing.
            // Otherwise the previous choice is cleared and redrawn. For example, with options A,
            // B, C and A selected, tapping C finds A at index 0, clears it, refreshes row 0, then
            // adds C and refreshes row 2.
            if(!selectedIds.contains(option.getId())) {
                if(selectedIds.size() > 0){
                    int oldPosition = indexOfOption(selectedIds.get(0));
                    selectedIds.clear();
                    notifyItemChanged(oldPosition);
                }
                selectedIds.add(option.getId());
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Returns the position of the first option whose id matches ignoring case, or -1 when none
     * does.
     */
    int indexOfOption(String optionId){
        int i=0;
        for(Option o: currentElement.getOptions()){
            if(o.getId().equalsIgnoreCase(optionId)) return i;
            i++;
        }
        return -1;
    }
}
