/*
 * Shows one event's details for the event id held by the host EventDetailsActivity. The view is
 * first filled from the event's cached JSON in the content provider. fetchEventDetails then asks
 * the server for the same event, rebinds it and replaces the cached row, so the screen may be
 * drawn twice. bindEvent also drives the host's done, edit and action views, and chooses between a
 * banner image and the text fields. The host must be an EventDetailsActivity, since onCreate casts
 * to it.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.telvero.ml.activities.AttachmentImageDetailsActivity;
import com.telvero.ml.activities.EventDetailsActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.dbpojo.events.Data;
import com.telvero.ml.dbpojo.events.Event;
import com.telvero.ml.dbpojo.events.EventsData;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EventDetailFragment extends BaseFragment {
    private Activity activity;
    private MCTextView addressView, startDateView, endDateView, descView;
    private ImageView descImage;
    private ScrollView mainView;
    /**
     * Set in onCreate. It supplies eventId and the response buttons that bindEvent toggles.
     */
    private EventDetailsActivity eventActivity;

    /**
     * The arguments are an empty bundle; the event id comes from the host activity, not from here.
     */
    public static EventDetailFragment newInstance() {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        eventActivity = (EventDetailsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_desc, null);
        bindViews(view);

        // Cached rows for this event id; each stores the whole Event as JSON in EVENT_DESC_JSON.
        Cursor cursor = AppHelper.queryEventById(activity, eventActivity.eventId);
        int count = cursor.getCount();
        if (cursor != null && count > 0) {
            // Each cached row is bound in turn, so with several rows the last one is what stays on
            // screen.
            while (cursor.moveToNext()) {
                String json = cursor.getString(cursor.getColumnIndex("EVENT_DESC_JSON"));
                Event event = new Gson().fromJson(json, Event.class);
                bindEvent(event);
            }
        }

        // The progress dialog appears only when nothing is cached, so cached content shows without
        // a blocking dialog. The fetch below hides the dialog on any response or failure.
        if (count == 0) {
            AppPreferences.showProgressDialog(activity, "");
        }

        // Runs even when cached data exists, so the cached copy is refreshed.
        fetchEventDetails();

        return view;
    }

    /**
     * Builds the details URL by putting the event id in place of the eventIdKey placeholder. It
     * splits that URL into a base path for Retrofit and a file name for the endpoint, then
     * enqueues a copy of the call.
     */
    private void fetchEventDetails() {
        String url = ApiUrls.getInstance().eventDetailsUrl.replace(AppHelper.eventIdKey, eventActivity.eventId);
        Retrofit retrofit = RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url));
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<EventsData> call = apiInterface.getEventDetails(MlearningUtils.getFileName(url));

        call.clone().enqueue(new Callback<EventsData>() {
            @Override
            public void onResponse(Call<EventsData> call, Response<EventsData> response) {
                // Hidden on every response, successful or not.
                AppPreferences.hideProgressDialog(activity);
                if (response != null && response.isSuccessful() && response.code() == 200) {
                    EventsData eventData = response.body();
                    if (AppHelper.isValidString(response.body().toString())) {
                        Data data = eventData.getData();
                        if (data != null) {
                            List<Event> events = data.getEvents();
                            if (events != null && events.size() > 0) {
                                // Only the first event in the payload is used.
                                Event event = events.get(0);
                                if (event != null) {
                                    bindEvent(event);

                                    // replace the cached copy of this event
                                    String whereClause = "EVENT_ID=?";
                                    String[] whereArgs = {eventActivity.eventId};
                                    // Deleting first means the insert below leaves a single row
                                    // for this id in place of the old one.
                                    LocalContentStore.deleteRows(activity, PalmLeafContentProvider.eventDetailsUri, whereClause, whereArgs);

                                    ContentValues[] values = new ContentValues[1];
                                    ContentValues value = new ContentValues();
                                    value.put("EVENT_ID", eventActivity.eventId);
                                    String json = new Gson().toJson(event);
                                    value.put("EVENT_DESC_JSON", json);
                                    values[0] = value;
                                    activity.getContentResolver().bulkInsert(PalmLeafContentProvider.eventDetailsUri, values);
                                }
                            }
                        }
                    }
                } else if (response != null) {
                    // A 401 is shown as the user-status dialog with the "deleted" state. Other
                    // failure codes show the server's error body.
                    if (response.code() == 401) {
                        AppHelper.showUserStatusDialog(activity, "deleted");
                    } else {
                        AppHelper.showResponseMessage(response.errorBody(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<EventsData> call, Throwable t) {
                // On network failure only the dialog is closed, leaving any cached content on
                // screen.
                AppPreferences.hideProgressDialog(activity);
            }
        });
    }

    /**
     * Binds one event. It toggles the host's response controls from the response code, hands the
     * actions to the host, then shows either the banner image or the text fields.
     */
    private void bindEvent(Event event) {
        final String url = event.getBannerImageUrl();
        boolean isResponseEditable = event.getIsResponseEditable();
        // Stays 0 if reading the response code throws.
        int responseCode = 0;
        try {
            responseCode = event.getResponseCode();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        // A code of 0 means no response yet, and only the done button shows. Any other code hides
        // done and shows edit only when the event allows editing; for example, code 2 with
        // isResponseEditable false hides both.
        if (responseCode == 0) {
            eventActivity.editResponse.setVisibility(View.GONE);
            eventActivity.doneButton.setVisibility(View.VISIBLE);
        } else {
            eventActivity.doneButton.setVisibility(View.GONE);
            if (isResponseEditable) {
                eventActivity.editResponse.setVisibility(View.VISIBLE);
            } else {
                eventActivity.editResponse.setVisibility(View.GONE);
            }
        }
        // The host builds its action views from this list and the same response code.
        eventActivity.addActionViews(event.getActions(), responseCode);

        // Without a banner URL the text details are shown. With one, the banner replaces the
        // scroll view entirely, so venue, dates and description are not visible.
        if (url == null) {
            descImage.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            // Venue and location are combined through AppHelper.joinNonNull. The other fields go
            // through setTextOrHide, which receives the view along with the text.
            String venueText = AppHelper.joinNonNull(event.getVenue(), event.getLocation());
            addressView.setText(venueText);
            AppHelper.setTextOrHide(event.getStartDate(), startDateView);
            AppHelper.setTextOrHide(event.getEndDate(), endDateView);
            AppHelper.setTextOrHide(event.getEventDescription(), descView);
        } else {
            descImage.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            if (url != null && !url.trim().isEmpty()) {
                // Loads the banner as a bitmap with full disk caching, so the height can be
                // computed from the real pixel size before display.
                Glide.with(activity).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // scale the banner height to keep the bitmap's aspect ratio
                        double ratio = (double) descImage.getWidth() / (double) resource.getWidth();
                        // For example, a view 1080 px wide and a 540 x 300 bitmap give a ratio of
                        // 2.0 and a height of 600 px.
                        descImage.getLayoutParams().height = (int) (resource.getHeight() * ratio);
                        descImage.setImageBitmap(resource);
                    }
                });
                descImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the banner opens the full image screen, passing the URL under
                        // the VEDIO_URL key.
                        activity.startActivity(new Intent(activity, AttachmentImageDetailsActivity.class).putExtra("VEDIO_URL", url));
                    }
                });
            } else {
                // A banner URL made only of whitespace takes this path. It is loaded with both
                // disk and memory caching off and gets no click handler.
                Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(descImage);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Must run before bindEvent, which writes to these views.
     */
    private void bindViews(View view) {
        addressView = (MCTextView) view.findViewById(R.id.event_address);
        startDateView = (MCTextView) view.findViewById(R.id.start_date);
        endDateView = (MCTextView) view.findViewById(R.id.end_date);
        descView = (MCTextView) view.findViewById(R.id.event_desc);
        descImage = (ImageView) view.findViewById(R.id.desc_image);
        mainView = (ScrollView) view.findViewById(R.id.desc_main_view);
    }
}
