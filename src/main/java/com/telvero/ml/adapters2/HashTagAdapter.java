/*
 * Lists bot items as hashtag rows in a BaseAdapter and routes a tap to the matching screen.
 * getView reuses rows through a holder kept in the view's tag, and fills in the initial letter,
 * badge color, title and caption. The click handler first requires a network connection, then logs
 * the tap to two analytics channels. It then picks a destination by bot id: fixed ids open
 * dedicated activities, and any other item opens either its bot list URL or a single bot. cardData
 * is forwarded unchanged to the approvals screen, so it must be filled before that row is tapped.
 */
package com.telvero.ml.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.activities.ApprovalsListActivity;
import com.telvero.ml.activities.NewLearningActivity;
import com.telvero.ml.activities.SuperIgniterActivity;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.ui.BotLauncher;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.approval2.BotButton;
import com.telvero.ml.vo.bots.BotItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HashTagAdapter extends BaseAdapter {

    /**
     * Keeps the findViewById results per row, so recycled views skip the lookups.
     */
    private class HashTagViewHolder {
        MCTextView indicatorView, nameView, descView, timeView, actionView;
        LinearLayout mainLayout;
    }

    private List<BotItem> hashTags;
    private Activity activity;
    /**
     * Public and starts empty. The Serializable cast when it is passed on works for the default
     * ArrayList, but throws if it is replaced by a list type that is not Serializable.
     */
    public List<BotButton> cardData = new ArrayList<>();

    public HashTagAdapter(Activity activity, List<BotItem> hashTags) {
        this.activity = activity;
        this.hashTags = hashTags;
    }

    @Override
    public int getCount() {
        return hashTags.size();
    }

    @Override
    public Object getItem(int location) {
        return hashTags.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        HashTagViewHolder holder;
        View view = convertView;
        // A null convertView means a new row, which is inflated and tagged with a new holder.
        // Otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new HashTagViewHolder();

            view = inflater.inflate(R.layout.hash_tag_row, parent, false);

            holder.mainLayout = (LinearLayout) view.findViewById(R.id.mainLay);
            holder.indicatorView = (MCTextView) view.findViewById(R.id.hashTagIndicator);
            holder.nameView = (MCTextView) view.findViewById(R.id.hashTagName);
            holder.descView = (MCTextView) view.findViewById(R.id.hashTagDesc);
            holder.timeView = (MCTextView) view.findViewById(R.id.hashTagTime);
            holder.actionView = (MCTextView) view.findViewById(R.id.hashTagAction);

            view.setTag(holder);
        } else {
            holder = (HashTagViewHolder) view.getTag();
        }
        final BotItem hashTag = hashTags.get(position);

        final String title = hashTag.getBotTitle();
        // The badge letter comes from the sanitized title, while the name line uses the raw title.
        holder.indicatorView.setText(MlearningUtils.getInitialLetter(hashTag.getSanitizedTitle()));
        // Color.parseColor throws IllegalArgumentException for an unrecognised string, so each
        // item needs a valid code such as "#3F51B5".
        DateUtils.setViewBackgroundColor(
                activity,
                holder.indicatorView,
                Color.parseColor(hashTag.getColorCode()));
        holder.nameView.setText(MlearningUtils.withInitialLetter(title));
        holder.descView.setText(hashTag.getCaption());
        // A new listener is attached on every bind, capturing this position's item and title, so
        // recycled rows never keep a stale target.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only the error dialog appears: no analytics and no navigation.
                if(AppHelper.isNetworkAvailable((Context) activity)) {
                    // The analytics payload pairs the hashTagItemName key with the bot title, plus
                    // device info.
                    JSONObject jsonObject = AppHelper.buildJsonWithDeviceInfo(new String[]{QgEventKeys.hashTagItemName}, new String[]{title}, activity);
                    MlearningApplication.getInstance().handleEvent(QgEventKeys.hashTagItemsClickedEvent, jsonObject);

                    // GA
                    MlearningApplication.getInstance().trackEvent(GaEventKeys.hashTagItemsClickedEvent,title);

                    // Some bot ids open dedicated screens
                    if (hashTag.getBotId().equals("58a115d4a")) {
                        Intent intent = new Intent(activity, ApprovalsListActivity.class);
                        intent.putExtra("rootPagerCardData", (Serializable) cardData);
                        activity.startActivity(intent);
                    } else if (hashTag.getBotId().equals("123456abcde") || hashTag.getBotId().equals("abcde123456")) {
                        Intent intent = new Intent(activity, NewLearningActivity.class);
                        intent.putExtra("BOT_ID", hashTag.getBotId());
                        activity.startActivity(intent);
                    } else if (hashTag.getBotId().equals("abcde12345666")) {
                        Intent intent = new Intent(activity, SuperIgniterActivity.class);
                        intent.putExtra("BOT_ID", hashTag.getBotId());
                        activity.startActivity(intent);
                    } else {
                        // A null URL launches the single bot. An empty URL does nothing at all. A
                        // non-empty URL opens the bot list under the bot's title.
                        String botlisturl = hashTag.getBotListUrl();
                        if(botlisturl!=null) {
                            if ((botlisturl).length() > 0) {
                                BotLauncher.launchBotList(activity, hashTag.getBotTitle(), botlisturl);
                            }
                        }else{
                            BotLauncher.launchBot(activity, hashTag.getBotId(), hashTag.getColorCode(), hashTag.getBotTitle(), false, null);
                        }
                    }
                } else {
                    AppHelper.showErrorDialog((Context) activity, activity.getString(R.string.internet_connect_error));
                }
            }
        });


        return view;
    }
}
