/*
 * Searches for people matching a term passed in the fragment arguments and shows the matches in a
 * list or an empty-state view. When the network is available as the view is created, it fetches
 * users from a server search URL built from a template, using offset zero and the URL-encoded
 * term. Otherwise it queries the local chat-user content provider with a prefix LIKE match. Both
 * paths end in showResults or showEmptyState, which switch between the result and no-result views
 * bound in bindViews. Pull-to-refresh posts a runnable that repeats the network load every second
 * while the swipe indicator keeps spinning, and onDetach removes its pending posts.
 */
package com.telvero.ml.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.comviva.palmleaf.R;
import com.telvero.ml.adapters2.UserListAdapter;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.CustomSwipeRefreshLayout;
import com.telvero.ml.fragments2.BaseFragment;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.chat4.ChatUser;
import com.telvero.ml.vo.chat4.ChatUserResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeopleSearchFragment extends BaseFragment {
    private Cursor cursor;
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Read from the "search_text" argument in onCreate; it is sent URL-encoded to the server and
     * used with a trailing % for the local query.
     */
    private String searchText;
    private Object result;
    private LinearLayout resultView;
    private View noResultView;
    private ImageView noResultImage;
    private MCTextView nothingFoundText;
    /**
     * Holds the built request, but loadPeople enqueues a clone, so this stored call itself is
     * never executed.
     */
    private Call<ChatUserResponse> peopleCall;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with the fragment, so refreshRunnable runs on the thread that constructed it.
     */
    private Handler handler = new Handler();

    public static PeopleSearchFragment newInstance() {
        return new PeopleSearchFragment();
    }

    public PeopleSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires arguments holding a "search_text" string; newInstance sets no arguments, so
        // callers must call setArguments before the fragment is created.
        searchText = getArguments().getString("search_text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.people_search_fragment, container, false);
        bindViews(view);
        final LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Top offset of the first attached child, or 0 when no children are laid out, so
                // an empty list counts as scrolled to the top.
                int topRowVerticalPosition =
                        (PeopleSearchFragment.this.recyclerView == null || PeopleSearchFragment.this.recyclerView.getChildCount() == 0) ? 0 : PeopleSearchFragment.this.recyclerView.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only when item 0 is the first visible item and its
                // top is not above the list edge; for example, a top of -12 after a small scroll
                // disables it, so the gesture scrolls the list instead.
                PeopleSearchFragment.this.swipeRefreshLayout.setEnabled((layoutManager.findFirstVisibleItemPosition()==0) && topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        // The network check happens only here; refreshes always go through loadPeople, even
        // offline.
        if (AppHelper.isNetworkAvailable(activity)) {
            loadPeople();

        } else {
            searchLocally();
        }
        return view;
    }

    private void loadPeople() {
        AppPreferences.showProgressDialog(activity, "");
        // The offset key is replaced with "0", so only the first page of results is requested.
        String searchUrl = ApiUrls.getInstance().searchUserUrl
                .replace(ApiConstants.searchPeopleOffsetKey, "0");
        AppLog.logDebug("urlbearer " + AppHelper.getDeviceId(activity));
        String encodedText = AppHelper.encodeUrl(activity, searchText);
        String finalUrl = searchUrl.replace(ApiUrls.getInstance().searchWord, encodedText);
        peopleCall = RetrofitClient.createRetrofit().create(ApiInterface.class).getActiveUserListData(finalUrl);

        // Enqueuing a clone leaves peopleCall unexecuted and gives each load its own fresh copy of
        // the request.
        peopleCall.clone().enqueue(new Callback<ChatUserResponse>() {
            @Override
            public void onResponse(Call<ChatUserResponse> call, Response<ChatUserResponse> response) {
                // The response can arrive after the fragment is removed; the isAdded guard keeps
                // it from touching views or the activity then.
                if (isAdded()) {
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    // A non-empty user list is shown; a null body or an empty or null list falls
                    // through to the empty state.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        ChatUserResponse chatUserResponse = response.body();
                            if (AppHelper.isValidString(response.body().toString())) {
                                if (chatUserResponse != null) {
                                    List<ChatUser> chatUserList = chatUserResponse.getUsers();
                                    if (chatUserList!=null && chatUserList.size() > 0) {
                                        showResults(chatUserList);
                                    } else {
                                       showEmptyState();
                                    }
                                } else {
                                    showEmptyState();
                                }
                            }
                        } else if (response != null) {
                            // A 401 opens the user-status dialog with "deleted"; any other error
                            // response has its error body passed to showResponseMessage.
                            if (response.code() == 401) {
                                AppHelper.showUserStatusDialog(activity, "deleted");
                            } else {
                                AppHelper.showResponseMessage(response.errorBody(), activity);
                            }
                        }
                    }
            }

            @Override
            public void onFailure(Call<ChatUserResponse> call, Throwable t) {
                if (isAdded()) {
                    AppPreferences.hideProgressDialog(activity);
                    AppHelper.stopRefreshing(swipeRefreshLayout);
                    // A transport failure shows the empty state and does not fall back to the
                    // local search.
                    showEmptyState();
                }
            }
        });
    }

    private void showResults(List<ChatUser> userList) {
        resultView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        // A new adapter is built for each result set, so the previous list is replaced wholesale.
        UserListAdapter adapter = new UserListAdapter(userList, activity);
        recyclerView.setAdapter(adapter);
    }

    private void showEmptyState() {
        resultView.setVisibility(View.GONE);
        noResultView.setVisibility(View.VISIBLE);
        noResultImage.setImageResource(R.drawable.people_not_found);
        nothingFoundText.setText(activity.getString(R.string.no_people_result));
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.people_search);
        resultView = rootView.findViewById(R.id.search_result_view);
        noResultView = rootView.findViewById(R.id.no_search_result_view);
        noResultImage = rootView.findViewById(R.id.no_results_image);
        nothingFoundText = rootView.findViewById(R.id.nothing_found_text);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted rather than run directly, so refreshRunnable runs from the
                // handler queue, where it can reschedule itself.
                handler.post(refreshRunnable);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.darkish_purple, R.color.accentColorOfTheme);
    }

    // Reloads while the swipe indicator is still spinning, rechecking every second
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // While the indicator still spins, it loads again and reschedules itself 1000 ms
                // later; the loop stops on the first run that finds refreshing cleared.
                if (swipeRefreshLayout.isRefreshing()) {
                    loadPeople();
                    handler.postDelayed(this, 1000);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes queued reruns so refreshRunnable cannot call loadPeople after the fragment is
        // detached.
        handler.removeCallbacks(refreshRunnable);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the activity captured in onCreate with the attached context, cast on the
        // assumption that it is an Activity.
        activity = (Activity) context;
    }

    public Object searchLocally() {

        // This local variable shadows the field; the appended % makes LIKE a prefix match, so
        // "ann" matches "anna" and "annie".
        String searchText = this.searchText + "%";
        String[] selectionArgs = {searchText};
        // Queries userName with a bound parameter; matching rows are converted to ChatUser objects
        // by LocalContentStore.readChatUsers.
        cursor = activity.getContentResolver().query(
                PalmLeafContentProvider.chatUserListUri, null,
                "userName LIKE ?", selectionArgs, null);
        if (cursor.getCount() > 0) {
            List<ChatUser> chatUserList = LocalContentStore.readChatUsers(cursor);
            showResults(chatUserList);
        }
        else {
            showEmptyState();
        }

        return result;
    }
}
