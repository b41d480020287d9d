/*
 * Shows text suggestions in a RecyclerView and narrows them as the user types, through the Filter
 * from getFilter. The adapter keeps the full list and the list currently shown. Filtering picks
 * the entries from the full list that contain the search text, ignoring case, and swaps them in.
 * Tapping a row passes its text to the Context, which must implement CourseIdListener.
 */
package com.telvero.ml.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.telvero.ml.ui.CourseIdListener;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> implements Filterable{

    /**
     * Starts as the same list as allSuggestions; publishResults replaces it with each filtered
     * list.
     */
    private ArrayList<String> suggestions;
    private ArrayList<String> allSuggestions;
    private Context context;
    private CourseIdListener listener;

    public SuggestionAdapter(Context context, ArrayList<String> suggestions){
        this.context = context;
        // The cast throws ClassCastException unless the Context implements CourseIdListener.
        listener = (CourseIdListener) context;
        this.suggestions = suggestions;
        this.allSuggestions = suggestions;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        bindHolder(holder, position);

    }

    public SuggestionViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_row, parent, false);
        return new SuggestionViewHolder(view);

    }

    public void bindHolder(SuggestionViewHolder holder, int position) {
        holder.suggestionView.setText(suggestions.get(position));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private TextView suggestionView;

        SuggestionViewHolder(View view) {
            super(view);
            suggestionView = view.findViewById(R.id.searchData);
            suggestionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the text currently shown in the row, so it follows whatever the row
                    // was last bound to.
                    listener.onCourseId(suggestionView.getText().toString());
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                ArrayList<String> filteredList;

                // An empty constraint gives back the full list itself, not a copy.
                if (constraint.length() == 0) {
                    filteredList = allSuggestions;
                } else {
                    filteredList = filterSuggestions(constraint.toString().toLowerCase());
                }

                Filter.FilterResults results = new Filter.FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the main thread after performFiltering, swapping the shown list and then
                // redrawing every row.
                suggestions = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    protected ArrayList<String> filterSuggestions(String searchText) {
        ArrayList<String> filteredList = new ArrayList<>();

        for (String suggestion : allSuggestions) {
            // performFiltering lowercases the search text and this line lowercases each
            // suggestion, so "Java" matches "Core JAVA basics". searchText must therefore already
            // be lowercase.
            if (suggestion.toLowerCase().contains(searchText)) {
                filteredList.add(suggestion);
            }
        }

        return filteredList;
    }
}
