/*
 * Shows bots as rows, each with a coloured initial-letter badge and a title. Tapping a row
 * launches that bot through BotLauncher when a network is available, and otherwise shows a
 * connection error dialog. The row count comes from a number given to the constructor rather than
 * from the list.
 */
package com.telvero.ml.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.ui.BotLauncher;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.bots.BotItem;

import java.util.List;

public class BotChildAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BotItem> items;
    /**
     * getItemCount reports this value instead of items.size(), so a caller can show just the first
     * itemCount bots. It must not exceed the list size, or bindItem's get throws.
     */
    private int itemCount;

    class BotChildViewHolder extends RecyclerView.ViewHolder{
        private MCTextView indicatorView, nameView;
        private LinearLayout rootLayout;

        BotChildViewHolder(View itemView) {
            super(itemView);
            indicatorView = (MCTextView)itemView.findViewById(R.id.searchIndicator);
            nameView = (MCTextView)itemView.findViewById(R.id.searchName);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.root_layout);
        }
    }

    public BotChildAdapter(Context context, List<BotItem> itemList, int itemCount) {
        this.context = context;
        this.items = itemList;
        this.itemCount = itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBotViewHolder(parent, viewType);
    }

    public BotChildViewHolder createBotViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bot_child_view, parent, false);
        return new BotChildViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BotChildViewHolder)holder, position);
    }

    public void bindItem(BotChildViewHolder holder, int position){
        final BotItem item = items.get(position);
        // The badge letter is taken from the sanitized title, while the label uses the raw bot
        // title.
        holder.indicatorView.setText(MlearningUtils.getInitialLetter(item.getSanitizedTitle()));
        // The colour code must be in a form Color.parseColor accepts, such as "#3F51B5". Otherwise
        // parseColor throws IllegalArgumentException during binding.
        DateUtils.setViewBackgroundColor(context, holder.indicatorView,
                Color.parseColor(item.getColorCode()));

        holder.nameView.setText(MlearningUtils.withInitialLetter(item.getBotTitle()));
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked when the row is tapped, not when it is bound.
                if(AppHelper.isNetworkAvailable(context)) {
                    BotLauncher.launchBot(context, item.getBotId(), item.getColorCode(),
                            item.getBotTitle(), false, null);
                } else {
                    AppHelper.showErrorDialog(context, context.getString(R.string.internet_connect_error));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
