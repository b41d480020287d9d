/*
 * Shows a searchable, paged list of chat users, plus shortcuts to create a group or start a
 * discussion post. onCreate wires the search field, a scroll listener and an adapter over the
 * shared userList, then queries the local chat-user table: offline, LoadUsersTask fills the list
 * from that cache, and online, loadUsers fetches the first page. loadUsers requests one page at a
 * given offset for the current search text. Its callback replaces or appends to userList, advances
 * pageOffset, and writes the page back to the local table through SaveUsersTask. The canLoadMore
 * and isLoadMore fields coordinate the scroll listener with the request in flight.
 */
package com.telvero.ml.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.UserListAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.common.GaEventKeys;
import com.telvero.ml.common.QgEventKeys;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.discussionforum.AddPostActivity;
import com.telvero.ml.rest.ApiInterface;
import com.telvero.ml.rest.RetrofitClient;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utilites.WrapContentLinearLayoutManager;
import com.telvero.ml.utils.ApiConstants;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.chat4.ChatUser;
import com.telvero.ml.vo.chat4.ChatUserResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CreateCollebrationActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Activity activity;
    private MCEditText searchEditText;
    /**
     * Holds the latest query over the local chat-user table; onCreate assigns it and
     * readUsersFromCursor reassigns it.
     */
    private Cursor cursor;
    private UserListAdapter adapter;
    /**
     * Backing list of the adapter; while a load-more request runs, its last element is a null
     * placeholder row.
     */
    private List<ChatUser> userList;
    /**
     * pageOffset is the offset of the next page to request and grows by 10 per non-empty page;
     * totalCount is the server-reported total that stops paging.
     */
    private int pageOffset, totalCount;
    /**
     * Mode of the most recent loadUsers call, read by its callback to decide whether to drop the
     * placeholder row and whether to replace or append.
     */
    private boolean isLoadMore;
    /**
     * The scroll listener clears this when it reaches the end, and either callback sets it again,
     * so scroll events don't start a second page meanwhile.
     */
    private boolean canLoadMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_colleboration_actvity);
        activity = this;

        View mToolBarView = findViewById(R.id.toolbar_colleboration);
        View toolbar = findViewById(R.id.toolbar);
        MlearningUtils.applyThemeColor(activity, toolbar);

        TextView tv_header = (TextView) mToolBarView.findViewById(R.id.header_title);
        tv_header.setText(R.string.initiate_chat);
        ImageView iv_upButton = (ImageView) mToolBarView.findViewById(R.id.back_button);
        iv_upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateCollebrationActivity.this.finish();
            }
        });
        try {

            MCTextView mTvGoLive = (MCTextView) findViewById(R.id.tv_golive);
            MCTextView mTvCreteNewGrp = (MCTextView) findViewById(R.id.tv_create_new_group);
            MCTextView mTvStartDiscussion = (MCTextView) findViewById(R.id.tv_start_discussion);

            searchEditText = (MCEditText) findViewById(R.id.et_searchUser);
            searchEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // touch on the right-hand drawable clears the search
                        if (event.getRawX() >= (searchEditText.getRight() - searchEditText.getCompoundDrawables()[2].getBounds().width())) {
                            searchEditText.setText("");
                            // Reloads from offset 0 with the now-empty search text, replacing the
                            // whole list.
                            loadUsers(0, false);
                            // Returning true consumes the tap so it isn't also handled as an
                            // ordinary touch on the field.
                            return true;
                        }
                    }
                    return false;
                }
            });
            mTvGoLive.setOnClickListener(this);
            mTvGoLive.setVisibility(View.GONE);
            mTvCreteNewGrp.setOnClickListener(this);
            mTvStartDiscussion.setOnClickListener(this);
            recyclerView = (RecyclerView) findViewById(R.id.create_colleboration);
            showSoftKeyboard(searchEditText);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

            // implement pagination
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    final LinearLayoutManager layoutManager = (LinearLayoutManager) CreateCollebrationActivity.this.recyclerView.getLayoutManager();
                    final int visibleItemCount = layoutManager.getChildCount();
                    final int totalItemCount = layoutManager.getItemCount();
                    final int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();


                    // Only downward scrolls with network available can trigger the next page.
                    if (dy > 0) {
                        //check for scroll down
                        if (canLoadMore) {
                            if (AppHelper.isNetworkAvailable(activity)) {
                                // The end is reached when the visible children plus the first
                                // fully visible position cover the item count; for example, 6
                                // visible from position 4 with 10 items gives 10 >= 10.
                                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                    canLoadMore = false;

                                    // load record from next offset
                                    if (pageOffset < totalCount) {
                                        // The null entry is the loading row; the callback later
                                        // removes the last element on the basis that it is still
                                        // this placeholder.
                                        userList.add(null);
                                        adapter.notifyItemInserted(userList.size() - 1);
                                        loadUsers(pageOffset, true);
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // userList and adapter are created after the scroll listener is attached but before
            // any load can run, since both are used by the listener and the callbacks.
            userList = new ArrayList<>();
            adapter = new UserListAdapter(userList, activity);
            recyclerView.setAdapter(adapter);

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    // Matches the search or done IME action, or a hardware Enter key; keyEvent is
                    // null for IME actions, hence the null check.
                    if (i == EditorInfo.IME_ACTION_SEARCH
                            || i == EditorInfo.IME_ACTION_DONE
                            || keyEvent != null
                            && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // searching for users here
                        loadUsers(0, false);
                        if (searchEditText.hasFocus()) {
                            searchEditText.clearFocus();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Only the row count of this query is used here; the offline task runs its own query.
            cursor = activity.getContentResolver().query(
                    PalmLeafContentProvider.chatUserListUri,
                    null,
                    null,
                    null,
                    "userName ASC");

            if (cursor.getCount() > 0) {
                // The cache is shown only when it has rows and there is no network; with no rows
                // and no network the list stays empty.
                if (!AppHelper.isNetworkAvailable(activity)) {
                    new LoadUsersTask().execute();
                }
            }

            // With network, the first page always comes from the server, which also rebuilds the
            // cache.
            if (AppHelper.isNetworkAvailable(activity)) {
                loadUsers(0, false);

                if (searchEditText.hasFocus()) {
                    searchEditText.clearFocus();
                }

            }
        } catch (NullPointerException npExpection) {
            ThrowableExtension.printStackTrace(npExpection);
        }
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests one page starting at offset, filtered by the search field's text. With isLoadMore
     * false, it shows a progress dialog, and the callback replaces the list and clears the cache
     * table. With isLoadMore true, the caller has already appended the null placeholder that the
     * callback removes before appending.
     */
    private void loadUsers(int offset, boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (!isLoadMore) {
            AppPreferences.showProgressDialog(activity, "");
        }


        // The offset and the search text are substituted into placeholders of the configured
        // search URL.
        String absoluteUrl = ApiUrls.getInstance().searchUserUrl.replace(ApiConstants.searchPeopleOffsetKey, offset + "");
        AppLog.logDebug("urlbearer " + AppHelper.getDeviceId(this));
        String finalUrl = absoluteUrl.replace(ApiUrls.getInstance().searchWord,
                searchEditText.getText().toString());
        // clone yields a fresh Call that can be enqueued independently.
        Call<ChatUserResponse> call = RetrofitClient.createRetrofit().create(ApiInterface.class).getActiveUserListData(finalUrl).clone();
        call.enqueue(new retrofit2.Callback<ChatUserResponse>() {
            @Override
            public void onResponse(Call<ChatUserResponse> callbck, Response<ChatUserResponse> response) {
                canLoadMore = true;
                AppPreferences.hideProgressDialog(activity);

                // Drops the placeholder before any new rows are added so that notifyItemRemoved
                // points at the right position.
                if (CreateCollebrationActivity.this.isLoadMore) {
                    // Remove loading item
                    int size = userList.size();
                    userList.remove(size - 1);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(size - 1);
                    }
                }

                if (response != null && response.isSuccessful() && response.code() == 200) {
                    ChatUserResponse mUserResp = response.body();
                    if (AppHelper.isValidString(response.body().toString())) {

                        if (mUserResp != null) {
                            // totalCount is refreshed on every non-null body, so paging stops at
                            // the latest server total.
                            totalCount = mUserResp.getTotalCount();
                            // An empty page leaves the list, the offset and the cache untouched.
                            if (mUserResp != null && mUserResp.getUsers() != null && !mUserResp.getUsers().isEmpty()) {
                                if (!CreateCollebrationActivity.this.isLoadMore) {
                                    userList.clear();
                                    pageOffset = 0;
                                }
                                // Advances by a fixed 10 per non-empty page: a fresh search leaves
                                // pageOffset at 10, the next load-more requests offset 10 and
                                // leaves 20.
                                pageOffset += 10;
                                userList.addAll(mUserResp.getUsers());
                                adapter.notifyDataSetChanged();
                                if (!CreateCollebrationActivity.this.isLoadMore) {
                                    // A first page clears the local table before the save task
                                    // writes it, so the cache starts over from the latest search;
                                    // load-more pages are added on top.
                                    LocalContentStore.deleteRows(activity, PalmLeafContentProvider.chatUserListUri, null, null);
                                }
                                new SaveUsersTask().execute(mUserResp.getUsers());
                            }
                        }
                    }

                } else {

                    if (response != null) {
                        // 401 is reported through the user-status dialog; any other error shows
                        // the message from the error body.
                        if (response.code() == 401) {
                            AppHelper.showUserStatusDialog(activity, "deleted");
                        } else {
                            AppHelper.showResponseMessage(response.errorBody(), activity);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ChatUserResponse> callbk, Throwable t) {
                // Failure also restores canLoadMore and removes the placeholder, so a later scroll
                // retries the same pageOffset.
                canLoadMore = true;
                ThrowableExtension.printStackTrace(t);
                AppPreferences.hideProgressDialog(activity);
                if (CreateCollebrationActivity.this.isLoadMore) {
                    // Remove loading item
                    int size = userList.size();
                    userList.remove(size - 1);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(size - 1);
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        // tv_golive does nothing here; onCreate hides that view.
        switch (view.getId()) {
            case R.id.tv_golive:
                break;
            case R.id.tv_create_new_group:
                // Both shortcuts send an event built from device details and a screen view before
                // navigating.
                JSONObject jsonObject = AppHelper.buildDeviceJson(activity);
                MlearningApplication.getInstance().handleEvent(QgEventKeys.createGroupEvent, jsonObject);
                MlearningApplication.getInstance().trackScreenView(GaEventKeys.createGroupEvent);

                startActivity(new Intent(this, CreateGroupActivity.class));
                // Creating a group replaces this screen, while starting a discussion leaves it on
                // the back stack.
                this.finish();
                break;
            case R.id.tv_start_discussion:
                JSONObject jsonObjectDis = AppHelper.buildDeviceJson(activity);
                MlearningApplication.getInstance().handleEvent(QgEventKeys.createDiscussionForumEvent, jsonObjectDis);
                MlearningApplication.getInstance().trackScreenView(GaEventKeys.createDiscussionForumEvent);

                Intent addPostIntent = new Intent(activity, AddPostActivity.class);
                addPostIntent.putExtra(AppHelper.childPositionKey, 2);
                addPostIntent.putExtra("ACTIVITY_MODE", "mode_add_post");
                addPostIntent.putExtra("from_activity", "fromDiscuss");
                startActivity(addPostIntent);
                break;
        }
    }


    /**
     * Hides the soft keyboard from the currently focused view
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard for the given view
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the given view's window token; onCreate calls this with the search field.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Writes one page of users to the local chat-user table off the UI thread; only the first list
     * passed to execute is saved.
     */
    public class SaveUsersTask extends AsyncTask<List<ChatUser>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(List<ChatUser>... params) {
            return saveUsers(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishSave(result);
        }

        protected Void saveUsers(List<ChatUser>... users) {
            LocalContentStore.saveChatUsers(activity, users[0]);
            return null;
        }

        protected void finishSave(Void results) {
            // Delegates to the base implementation; nothing on screen changes after a save.
            super.onPostExecute(results);
        }
    }

    /**
     * Reads the cached users in the background and then, on the UI thread, replaces userList with
     * them; the task ignores its parameters.
     */
    private class LoadUsersTask extends AsyncTask<List<ChatUser>, Void, List<ChatUser>> {

        @Override
        protected List<ChatUser> doInBackground(List<ChatUser>... params) {
            return readUsers(params);
        }

        @Override
        protected void onPostExecute(List<ChatUser> result) {
            showUsers(result);
        }

        protected List<ChatUser> readUsers(List<ChatUser>... users) {
            return readUsersFromCursor();
        }

        protected void showUsers(List<ChatUser> result) {
            super.onPostExecute(result);
            int size = result.size();
            AppLog.logInfo("dnotify size", size + "");
            // An empty cache leaves the current list unchanged.
            if (result == null || size <= 0) {
                return;
            }

            if (userList != null && userList.size() > 0)
                userList.clear();

            // Rows are sorted by userName from the query in readUsersFromCursor.
            userList.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries the local table sorted by userName, stores the cursor in the field, and converts the
     * rows to ChatUser objects.
     */
    private List<ChatUser> readUsersFromCursor() {
        AppLog.logInfo("mira", "record updated ");
        cursor = activity.getContentResolver().query(
                PalmLeafContentProvider.chatUserListUri,
                null,
                null,
                null,
                "userName ASC");

        return LocalContentStore.readChatUsers(cursor);
    }
}
