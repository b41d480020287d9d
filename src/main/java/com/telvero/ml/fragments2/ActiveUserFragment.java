/*
 * Shows which chat partners are currently active. Each time it checks for a network and a
 * non-blank "CHAT_URL" preference. If both hold, it collects the user ids of personal chats from
 * the local chat history provider, posts them as a JSON array to the active-users endpoint, and
 * fills a RecyclerView with the result. Otherwise the list is cleared and the empty panel shown,
 * and the panel also appears when the server returns no users or an error. The activeUsers list is
 * shared with ProfileAdapter, so every update changes it in place and then calls
 * notifyDataSetChanged.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.ProfileAdapter;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCMultiSwipeRefreshLayout;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.activeusers.ActiveUser;
import com.telvero.ml.vo.activeusers.ActiveUsersResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActiveUserFragment extends BaseFragment {


    private MCMultiSwipeRefreshLayout swipeRefresh;

    /**
     * Created in onCreateView and handed to ProfileAdapter. It must be cleared and refilled rather
     * than reassigned, or the adapter keeps showing the old list.
     */
    private List<ActiveUser> activeUsers;

    private RecyclerView recyclerView;


    private View noInternetView;


    private ProfileAdapter userAdapter;

    /**
     * Set in onAttach and used for the content resolver query in getChatUserIds.
     */
    private Activity activity;


    public ActiveUserFragment() {
    }

    public static ActiveUserFragment newInstance() {
        ActiveUserFragment fragment = new ActiveUserFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_item_list_activeuser, container, false);

        TextView noActiveUserAvailable = (TextView) view.findViewById(R.id.tv_noactive_user);

        swipeRefresh = (MCMultiSwipeRefreshLayout) view.findViewById(R.id.activeuser_list_swiprefresh);
        applyThemeColors(swipeRefresh);
        // The no-internet layout doubles as the no-active-users panel: its retry button is hidden
        // and its message is replaced with the no-active-user text.
        noInternetView = view.findViewById(R.id.no_internetlayout);
        Button refresh = (Button) noInternetView.findViewById(R.id.bt_retry);
        refresh.setVisibility(View.GONE);
        MCTextView tvErrorMsg = (MCTextView) noInternetView.findViewById(R.id.tv_error_msg);
        tvErrorMsg.setText(R.string.no_active_user);
        // Registers the list, the empty panel and its button as the children this refresh layout
        // treats as swipeable.
        swipeRefresh.setSwipeableChildren(R.id.list, R.id.no_internetlayout, R.id.bt_retry);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                updateEmptyState(noInternetView);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // The spinner is stopped right after the request is enqueued, not when the
                // response arrives, because fetchActiveUsers returns before the call completes.
                updateEmptyState(noInternetView);
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        activeUsers = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        userAdapter = new ProfileAdapter(activeUsers, getActivity());
        recyclerView.setAdapter(userAdapter);
        noActiveUserAvailable.setVisibility(View.GONE);
        if (view != null) {
            // onResume repeats this check each time the fragment comes back to the foreground.
            updateEmptyState(noInternetView);
        }

        return view;
    }

    private void updateEmptyState(View noInternetView) {

        // Both conditions must hold before a request is made. trim() means a CHAT_URL of only
        // spaces counts as missing, which clears the list and shows the panel.
        if (AppHelper.isNetworkAvailable(getActivity()) && !AppPreferences.getPrefOrEmpty("CHAT_URL").trim().isEmpty()) {
            noInternetView.setVisibility(View.GONE);
            fetchActiveUsers();
        } else {
            activeUsers.clear();
            userAdapter.notifyDataSetChanged();
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not an Activity is caught here, leaving activity unset.
            activity = (Activity) context;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyState(noInternetView);
    }

    /**
     * Removes duplicate chat ids through a HashSet and skips nulls before building the JSON body.
     * For example, ids [a, b, a, null] become ["a","b"], in set order rather than history order.
     */
    private void fetchActiveUsers() {
        JSONArray jsonArray = new JSONArray();
        HashSet<String> hashSet = new HashSet<>();
        hashSet.addAll(getChatUserIds());
        if(hashSet != null) {
            for (String string : hashSet) {
                if(string != null) {
                    jsonArray.put(string);
                }
            }
        }

        String urlPath= ApiUrls.getInstance().activeUsersUrl;
        AppLog.logDebug("urlbearer "+AppHelper.getDeviceId(getActivity()));

        // MlearningUtils splits the configured URL into a base, passed to RetrofitFactory, and a
        // final part, passed to getActiveUserList.
        ApiInterface apiService =
                RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(urlPath)).create(ApiInterface.class);
        apiService.getActiveUserList(MlearningUtils.getFileName(urlPath) ,jsonArray).clone().enqueue(new Callback<ActiveUsersResponse>() {
            @Override
            public void onResponse(Call<ActiveUsersResponse> call, Response<ActiveUsersResponse> response) {
                AppPreferences.hideProgressDialog(getActivity());
                // Only HTTP 200 counts as success. Any other code shows the panel; 401 also shows
                // the deleted-user dialog, and other codes show the message from the error body.
                if (response != null && response.code() == 200) {
                    if (!response.body().toString().isEmpty()) {
                        try {

                            ActiveUsersResponse activeUsersResponse = response.body();
                            // A null user list leaves the current list unchanged. A non-null one
                            // replaces it, and an empty replacement shows the panel.
                            if(null!=activeUsersResponse.getData().getActiveUsers()){
                                if(activeUsers!=null && activeUsers.size()>0){
                                    activeUsers.clear();
                                }
                                activeUsers.addAll(activeUsersResponse.getData().getActiveUsers());
                                if(activeUsers.isEmpty()){
                                    noInternetView.setVisibility(View.VISIBLE);
                                }
                                userAdapter.notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                } else {
                    noInternetView.setVisibility(View.VISIBLE);
                    if (response != null) {
                        if (response.code() == 401) {
                            AppHelper.showUserStatusDialog(getActivity(), "deleted");
                        }
                        else {
                            AppHelper.showResponseMessage(response.errorBody(),getActivity());
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ActiveUsersResponse> call, Throwable t) {
                // The null check covers a failure that arrives after the fragment has been
                // detached.
                if(getActivity()!=null){
                    AppPreferences.hideProgressDialog(getActivity());
                    Toast.makeText(getActivity(), R.string.something_wrong_msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Queries chat history rows whose CHAT_TYPE is "PERSONAL", taking only USER_OR_GROUP_ID,
     * newest delivery first. ChatHistoryManager turns the cursor into the id list.
     */
    private List<String> getChatUserIds() {
        String[] args = new String[]{"PERSONAL"};
        String[] fields = {"USER_OR_GROUP_ID"};
        Cursor chatHistoryCursor = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri,
                fields, "CHAT_TYPE =?", args, "deliveredAt  DESC");
        List<String> userOrGroupIdList = ChatHistoryManager.getInstance().getUserOrGroupIds(chatHistoryCursor);
        return userOrGroupIdList;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
