/*
 * Lists chat conversations, one row per user or group, newest first, either for all history or
 * only for names matching a search. The content provider's chat history table is the source:
 * refreshList reads the distinct ids, takes each one's latest message through findLastChat, sorts
 * the messages and fills userIds and historyByUser. Both of those fields are public, and the
 * adapter is given this fragment. fetchChatUsers pages older history from the server into the
 * table and rebuilds the list. newMessageReceiver is registered in onResume and unregistered in
 * onPause, and moves a conversation to the top when a message arrives.
 */
package com.telvero.ml.fragments2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comviva.palmleaf.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvero.ml.adapters2.ChatListAdapter;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.date.DateUtils;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.ApiUrls;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCButton;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.chat3.ChatMessage;
import com.telvero.ml.vo.chat2.ChatHistory;
import com.telvero.ml.vo.chat2.ChatHistoryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatHistoryFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Conversation ids in display order, where index i is row i, so each change here is paired
     * with an adapter notify call.
     */
    public ArrayList<String> userIds;
    /**
     * The latest message for each conversation id, kept in step with userIds.
     */
    public HashMap<String, ChatMessage> historyByUser;
    private boolean fromChatSearch;
    private String searchText;
    private View noSearchResultView;
    private ImageView noResultsImage;
    private MCTextView nothingFoundText;
    private LinearLayout searchMainLayout;
    private View searchResultView;
    private View noNetLayout;
    private ChatListAdapter chatAdapter;
    private MCTextView loadMoreText;
    /**
     * Running count used to decide whether the server holds more history. It starts at 5 and grows
     * by each page's message count.
     */
    private int pageSize = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b =getArguments();
        // In search mode the list is filtered by searchText, and opening the screen sends no
        // server request.
        fromChatSearch=b.getBoolean("from_chat_search");
        searchText=b.getString("search_text");
    }
    @Override
    public void onPause() {
        super.onPause();
        try{
            // unregisterReceiver throws IllegalArgumentException with "Receiver not registered"
            // when the receiver was never registered, for example on a pause before any resume.
            // Only that message is swallowed here.
            activity.unregisterReceiver(newMessageReceiver);
        }catch (IllegalArgumentException e) {
            if (e.getMessage().contains("Receiver not registered")) {
                Log.i("TAG", "Tried to unregister the reciver when it's not registered");
            } else {
                // Any other IllegalArgumentException is rethrown
                throw e;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_chat_home, container,false);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.homeTab_chat_list_view);
        searchMainLayout = (LinearLayout) rootView.findViewById(R.id.search_main_lay);
        searchResultView = rootView.findViewById(R.id.search_result_view);
        noResultsImage = (ImageView) rootView.findViewById(R.id.no_results_image);
        nothingFoundText = (MCTextView) rootView.findViewById(R.id.nothing_found_text);
        nothingFoundText.setText(getString(R.string.no_chat_history));
        loadMoreText= (MCTextView) rootView.findViewById(R.id.load_more);
        noNetLayout=rootView.findViewById(R.id.inclu_lay_no_net);
        // The no-net layout serves as the empty state: its message is set to the no-history text
        // and its retry button is hidden.
        noNetLayout.setVisibility(View.GONE);
        MCButton retryButton=(MCButton)noNetLayout.findViewById(R.id.bt_retry) ;
        TextView errorTitle=(TextView)noNetLayout.findViewById(R.id.tv_error_titel) ;
        TextView errorMessage=(TextView)noNetLayout.findViewById(R.id.tv_error_msg) ;
        errorMessage.setText(R.string.no_chat_history);
        retryButton.setVisibility(View.INVISIBLE);
        chatAdapter=new ChatListAdapter(activity,this);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(chatAdapter);
        noSearchResultView = rootView.findViewById(R.id.no_search_result_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        userIds=new ArrayList<>();
        historyByUser=new HashMap<>();

        if(fromChatSearch){
            searchResultView.setVisibility(View.VISIBLE);
        }else{
            searchResultView.setVisibility(View.GONE);
        }

        // The first page is requested only when the local table is empty and the screen is not a
        // search. The current time, in ISO UTC form, is the upper date bound.
        if(!hasChatHistory()&&!fromChatSearch){
            fetchChatUsers(false, DateUtils.formatIsoUtc(new Date()));
        }
        // Load more asks for history older than the earliest stored message. With nothing stored
        // the date is empty and no request is sent.
        loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastDeliveredAt=getLastDeliveredAt();
                if(!lastDeliveredAt.equals(""))
                    fetchChatUsers(true, lastDeliveredAt);

            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the list from the local table, so messages saved while paused
        // appear, and only then starts listening for new messages.
        refreshList(false);
        IntentFilter filter=new IntentFilter();
        filter.addAction("NEW_MESSAGE");
        activity.registerReceiver(newMessageReceiver,filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Moves the conversation of an incoming message to the top. Example: with userIds [a, b, c]
     * and a message for c, c is removed at index 2 and that removal is notified, then c is
     * inserted at 0, giving [c, a, b]. An unknown id is only inserted at 0. In both cases
     * historyByUser gets the latest stored message for that id.
     */
    private BroadcastReceiver newMessageReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userId=intent.getStringExtra("RecipientID");
            if(userIds.contains(userId)){
                // The index is taken before the removal so the adapter is told the exact position
                // that was removed; remove with a String argument removes by value.
                int replacedIndex=userIds.indexOf(userId);
                userIds.remove(userId);
                chatAdapter.notifyItemRemoved(replacedIndex);
                userIds.add(0,userId);
                historyByUser.put(userId,findLastChat(userId));
                chatAdapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            }else{
                userIds.add(0,userId);
                historyByUser.put(userId,findLastChat(userId));
                chatAdapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            }

        }
    };

    /**
     * Rebuilds the whole list from the content provider. The query asks for distinct ids ordered
     * by deliveredAt descending. In search mode a LIKE filter with searchText wrapped in % matches
     * any name that contains it. The adapter is notified only when rows exist; otherwise the empty
     * state shows, and in search mode the no-search-result view with the groups-not-found image
     * replaces it.
     */
    private void refreshList(boolean fromLoad) {
        userIds.clear();
        historyByUser.clear();
        List<ChatMessage>  chatMessages=new ArrayList<>();
        ArrayList<String> userIdList = new ArrayList<>();
        String[] PROJECTION = new String[]{"DISTINCT USER_OR_GROUP_ID"};
        String mSelectionClause=null;
        String mArgs[]=null;
        if(fromChatSearch) {
            mSelectionClause = "USER_OR_GROUP_NAME LIKE ?";
            mArgs=new String[]{"%"+searchText+"%"};
        }

        Cursor cursor = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, PROJECTION,mSelectionClause,mArgs, "deliveredAt  DESC");
        while (cursor.moveToNext()) {
            String userId = LocalContentStore.getColumnString(cursor, "USER_OR_GROUP_ID");
            userIdList.add(userId);
        }
        cursor.close();
        for (String userId : userIdList) {
            ChatMessage lastMessage = findLastChat(userId);
            chatMessages.add(lastMessage);
        }

        // The query orders ids by delivery time, but the final order comes from ChatDateComparator
        // applied to each latest message's createdAt.
        Collections.sort(chatMessages,new ChatDateComparator());
        for(ChatMessage message:chatMessages){
            userIds.add(message.getUserOrGroupId());
            historyByUser.put(message.getUserOrGroupId(),message);
        }
        if (userIds.size() > 0&&activity!=null) {
            chatAdapter.notifyDataSetChanged();
            noNetLayout.setVisibility(View.GONE);
        } else {
                noNetLayout.setVisibility(View.VISIBLE);
            if(fromChatSearch) {
                noSearchResultView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                searchMainLayout.setVisibility(View.GONE);
                noResultsImage.setImageResource(R.drawable.groups_not_found);
                nothingFoundText.setText(activity.getString(R.string.no_group_result));
            }
        }
    }



    /**
     * Returns the conversation's newest message by deliveredAt, using LIMIT 1 appended to the sort
     * order, or null when the id has no rows.
     */
    private ChatMessage findLastChat(String userId) {
        String[] PROJECTION = {userId};
        Cursor cursor = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, null, "USER_OR_GROUP_ID =?", PROJECTION, "deliveredAt  DESC LIMIT 1");
        if (cursor.getCount() > 0) {
            List temp = ChatHistoryManager.getInstance().getChatMessagesFromCursor(cursor);
            cursor.close();
            return (ChatMessage) temp.get(0);
        }
        cursor.close();
        return null;
    }

    /**
     * Returns true when the local chat table has any row at all; a null cursor counts as no
     * history.
     */
    private boolean hasChatHistory() {
        Cursor cursor = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, null, null, null, null);
        if (cursor != null)
            return cursor.getCount() > 0;
        return false;
    }

    /**
     * Fetches one page of chat history ending at date. The date replaces the boundDate placeholder
     * in the chat history URL, and the URL is split into its parent path as base URL and its file
     * name as relative path. Callback work is skipped once the fragment is no longer added, so no
     * dialog or view is touched after it has left the activity.
     */
    private void fetchChatUsers( final boolean fromLoad, String date){
        String url = ApiUrls.getInstance().chatHistoryUrl;
        url = url.replace(ApiUrls.getInstance().boundDate, date);
        ApiInterface apiService =
                RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(url)).create(ApiInterface.class);
        String chatUrl = MlearningUtils.getFileName(url);
        Call<ChatHistoryResponse> call = apiService.getChatUserListWithHistory(chatUrl);
        AppPreferences.showProgressDialog(activity, "");
        call.clone().enqueue(new Callback<ChatHistoryResponse>() {
            @Override
            public void onResponse(Call<ChatHistoryResponse> call, Response<ChatHistoryResponse> response) {
                if(isAdded()) {
                    AppPreferences.hideProgressDialog(activity);
                    try {
                        if (response != null && response.isSuccessful()) {
                            ChatHistory chatHistory = response.body().getData();
                            if (chatHistory != null) {
                                List<com.telvero.ml.vo.chat2.ChatMessage> chatMessages = chatHistory.getHistory();
                                if (chatMessages != null)
                                    if (chatMessages.size() > 0) {
                                        // Messages are saved to the local table first and the list
                                        // is rebuilt from that table, so the screen shows all
                                        // stored history and not just this page.
                                        ChatHistoryManager.getInstance().saveMessageList(activity, chatMessages);
                                        refreshList(fromLoad);
                                        // Trace with totalCount 12 and pages of 5: the first page
                                        // passes 5 < 12, shows load more and makes pageSize 10.
                                        // The second passes 10 < 12 and makes it 15. After the
                                        // third page 15 < 12 fails and load more is hidden. An
                                        // empty page changes nothing, so load more stays as it
                                        // was.
                                        if (pageSize < chatHistory.getTotalCount()) {
                                            pageSize = pageSize + chatMessages.size();
                                            loadMoreText.setVisibility(View.VISIBLE);
                                            // The label names the day of the earliest stored
                                            // message, which is where the next page starts.
                                            loadMoreText.setText(getString(R.string.chat_history_msg, DateUtils.formatDayMonthYear(getLastDeliveredAt())));
                                        } else {
                                            loadMoreText.setVisibility(View.GONE);
                                        }
                                    }
                            }
                        } else if (response != null) {
                            // A 401 is treated as the user being deleted; other errors show the
                            // server's message.
                            if (response.code() == 401) {
                                AppHelper.showUserStatusDialog(activity, "deleted");
                            } else {
                                AppHelper.showResponseMessage(response.errorBody(), activity);
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        // Any exception while handling the response shows the
                        // server-not-responding dialog.
                        AppHelper.showErrorDialog(activity, getString(R.string.server_not_responding));
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatHistoryResponse> call, Throwable t) {
                // On failure only the dialog is hidden, and no message is shown.
                if(isAdded())
                    AppPreferences.hideProgressDialog(activity);
            }

        });
    }
    /**
     * Returns the earliest deliveredAt in the local table, because the order is ascending and only
     * the first row is read. It returns an empty string when the table is empty.
     */
    private String getLastDeliveredAt() {
        Cursor cursor = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, new String[]{"deliveredAt"}, null, null, "deliveredAt");
        if (cursor.moveToNext()) {
            return LocalContentStore.getColumnString(cursor, "deliveredAt");
        } else {
            return "";
        }
    }
    /**
     * Orders messages by createdAt, newest first, by comparing the strings with the arguments
     * swapped. This is a text comparison, so it follows time order only when every timestamp has
     * the same format.
     */
    private class ChatDateComparator implements Comparator {
        public int compare(Object chat0, Object chat1) {
            return this.compareByDate((ChatMessage) chat0, (ChatMessage) chat1);
        }

        public int compareByDate(ChatMessage chatGroup0, ChatMessage chatGroup1) {
            String dateStr0 = chatGroup0.getCreatedAt();
            String dateStr1 = chatGroup1.getCreatedAt();
            return dateStr1.compareTo(dateStr0);
        }
    }
}
