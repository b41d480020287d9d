/*
 * Displays a chat group's member list and the media files shared in its chat, and lets the user
 * leave the group or, once in owner mode, delete it, add members, rename it and change its image.
 * onCreate reads the group id and name from the intent, builds the member adapter from the list
 * that WriteChatActivity keeps, fills a horizontal media strip from chat-history file paths, and
 * loads the group image with Glide. The socket handlers for members leaving, being removed or
 * joining update WriteChatActivity's list and rebuild the adapter only when the event's groupId
 * matches this screen's group. Leaving and deleting share one Retrofit call; on success it removes
 * the group's last-chat row and closes both this screen and the chat screen. The rename and
 * image-edit screens report back through request codes 7000 and 9000.
 */
package com.telvero.ml.activities;


import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvero.ml.adapters2.GroupMembersAdapter;
import com.telvero.ml.adapters2.MediaAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.retrofit.ApiInterface;
import com.telvero.ml.retrofit.RetrofitFactory;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.chatgroupHistorymessage.MemberAddedDetail;
import com.telvero.ml.vo.chatgroupHistorymessage.MemberDetail;

import java.util.ArrayList;
import java.util.List;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a chat group's members and shared media, with exit, and delete and edit once onResult has
 * switched the screen. The chat listeners are attached in onCreate, reattached in onResume and
 * dropped in onPause or onDestroy.
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    private RecyclerView memberRecycler;
    private Toolbar toolbar;
    /**
     * Because this field is static, every instance of this screen shares one adapter reference.
     * Each member listener replaces it with a new adapter built from the current list.
     */
    private static GroupMembersAdapter memberAdapter;
    /**
     * The button's tag decides which request a click sends. The delete-group tag set by onResult
     * selects groupUrl; any other tag, or none, selects leaveGroupUrl.
     */
    private Button deleteExitButton;
    private MCTextView addNewButton;
    private Activity activity;
    /**
     * This is the application's shared chat client. releaseListeners sets it back to null, and
     * onResume checks for null to decide whether to fetch the client again and reattach the
     * handlers.
     */
    private Socket chatSocket;
    /**
     * Read from the USER_GROUP_ID extra. It is the selection argument for the media query and for
     * the last-chat row, the body of the leave or delete request, and the value each socket event
     * is compared against.
     */
    private String groupId;
    private MCTextView headerTitle;
    private String groupName;
    private ImageView groupImage;
    /**
     * Holds the current image location. It is passed to EditGroupImage as NEW_GROUP_IMAGE and
     * replaced by that screen's result.
     */
    private String imageUrl;
    private ImageView editButton;
    private RecyclerView mediaRecycler;
    /**
     * Stays hidden until onResult. Its click is handled by this activity's onClick rather than by
     * an anonymous listener.
     */
    private ImageView editGroupImageView;
    /**
     * Wraps the media strip and is shown only when at least one media path is left after
     * filtering.
     */
    private LinearLayout mediaLayout;


    /**
     * The order of steps matters. initViews must run before setupToolbar, which uses the toolbar
     * it binds. getMediaPaths also needs groupId, so the intent must be read first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_member_details);
        initViews();
        // setupToolbar runs only when the group id extra is present. It is what binds editButton
        // and headerTitle and sets the title.
        if (getIntent().hasExtra("USER_GROUP_ID")) {
            groupName = getIntent().getStringExtra("USER_GROUP_NAME");
            setupToolbar(toolbar, groupName);
            groupId = getIntent().getStringExtra("USER_GROUP_ID");

        }

        // The event names below are repeated in onResume and releaseListeners; keep the lists in
        // step when adding or renaming an event.
        chatSocket = MlearningApplication.getInstance().getChatClient();
        chatSocket.on("connect", connectListener);
        chatSocket.on("user leave group", userLeaveListener);
        chatSocket.on("user removed from group", userRemovedListener);
        chatSocket.on("user join group", userJoinListener);

        setSupportActionBar(toolbar);
        // The adapter gets a copy of the member list held by WriteChatActivity. The listeners change
        // that list there and then hand the adapter a fresh copy here. groupId must already be
        // read from the intent.
        memberAdapter = new GroupMembersAdapter(WriteChatActivity.getGroupMembers(), this, groupId);
        memberRecycler.setAdapter(memberAdapter);
        groupImage = (ImageView) findViewById(R.id.group_img);
        editGroupImageView = (ImageView) findViewById(R.id.iv_edit_group_image);
        mediaLayout = (LinearLayout) findViewById(R.id.media_lay);
        mediaLayout.setVisibility(View.GONE);
        // Paths equal to NA in any letter case are dropped. For example, [NA, /a.jpg, na] leaves
        // only /a.jpg, so the strip shows one item.
        ArrayList<String> uris = new ArrayList<>();
        for (String s : getMediaPaths()) {
            if (!s.equalsIgnoreCase("NA")) uris.add(s);
        }

        // With no paths left, both the wrapper and the list stay hidden. Otherwise a MediaAdapter
        // over the remaining paths is attached and both are shown.
        if (uris == null || uris.isEmpty()) {
            mediaLayout.setVisibility(View.GONE);
            mediaRecycler.setVisibility(View.GONE);
        } else {
            MediaAdapter mediaAdapter = new MediaAdapter(activity, uris);
            mediaRecycler.setAdapter(mediaAdapter);
            AppLog.logDebug("media size " + uris.size());
            mediaLayout.setVisibility(View.VISIBLE);
            mediaRecycler.setVisibility(View.VISIBLE);
        }
        editGroupImageView.setVisibility(View.GONE);
        editGroupImageView.setOnClickListener(this);
        // A URL is used only when the extra exists and is non-null and non-empty. Otherwise the
        // bundled default group drawable is loaded, and it also serves as the placeholder and the
        // error image.
        if (getIntent().hasExtra("imagePathUrl") && getIntent().getStringExtra("imagePathUrl") != null && !getIntent().getStringExtra("imagePathUrl").isEmpty()) {
            imageUrl = getIntent().getStringExtra("imagePathUrl");
            loadGroupImage(imageUrl);
        } else {
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.group_default))
                    .placeholder(R.drawable.group_default)
                    .error(R.drawable.group_default)
                    .into(groupImage);


        }

    }

    /**
     * Binds the vertical member list and the horizontal media list, hides the add-member control
     * until onResult, and wires the leave/delete and add-member clicks. activity must already be
     * assigned, because the layout managers and the network check use it.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar_profile);
        memberRecycler = (RecyclerView) findViewById(R.id.recybodyMainView);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        memberRecycler.setLayoutManager(mLayoutManager);
        mediaRecycler = (RecyclerView) findViewById(R.id.media_list);
        final LinearLayoutManager imageLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mediaRecycler.setLayoutManager(imageLayoutManager);
        addNewButton = (MCTextView) findViewById(R.id.add_new);
        addNewButton.setVisibility(View.GONE);
        deleteExitButton = (Button) findViewById(R.id.btn_detete_exit);
        // When WriteChatActivity reports the group as closed, the leave/delete button is made
        // invisible but keeps its space in the layout.
        if (WriteChatActivity.isGroupClosed()) {
            deleteExitButton.setVisibility(View.INVISIBLE);
        }
        deleteExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Without a network connection, only a toast is shown and no request is sent.
                if (AppHelper.isNetworkAvailable((Context) activity)) {
                    if (deleteExitButton.getTag() != null && deleteExitButton.getTag().equals(getString(R.string.delete_group_tag))) {

                       deleteGroup2(com.telvero.ml.retrofit.ApiUrls.getInstance().groupUrl, groupId);

                    } else {
                      deleteGroup2(com.telvero.ml.retrofit.ApiUrls.getInstance().leaveGroupUrl, groupId);
                    }
                } else {
                    AppPreferences.showToast(activity,
                            getString(com.comviva.palmleaf.R.string.network_activity_no_connectivity));

                }
            }
        });
        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                    // Opens the group-creation screen in add/edit-member mode for this group, then
                    // finishes this screen so that it is not left on the back stack behind it.
                    startActivity(new Intent(GroupDetailsActivity.this, CreateGroupActivity.class).putExtra("FROM_ADD_EDIT_MEMBER", "FROM_ADD_EDIT_MEMBER").putExtra("USER_GROUP_ID", groupId));
                    finish();
            }
        });
    }

    /**
     * Wires the toolbar back icon, the rename icon and the back_ll layout, and shows the group
     * name. The rename icon stays hidden until onResult; it opens UpdateGroupNameTopicActivity
     * with request code 7000, which onActivityResult handles.
     */
    private void setupToolbar(Toolbar toolbar, String groupName) {


        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The back icon finishes without setting a result, unlike back_ll and
                // onBackPressed.
                finish();
            }
        });

        editButton = (ImageView) toolbar.findViewById(R.id.option_edit);
        editButton.setVisibility(View.GONE);
        headerTitle = (MCTextView) toolbar.findViewById(R.id.leavesHeaderText);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivityForResult(new Intent(activity, UpdateGroupNameTopicActivity.class).putExtra("USER_GROUP_ID", groupId).putExtra("USER_GROUP_NAME", GroupDetailsActivity.this.groupName), 7000);
            }
        });
        // back_ll is looked up in the whole layout, not just the toolbar. It returns the trimmed
        // title as NEW_GROUP_NAME with RESULT_OK, so a rename made here reaches the caller.
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_ll);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent();
                intent.putExtra("NEW_GROUP_NAME", headerTitle.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        headerTitle.setText(groupName);
    }

    /**
     * The default group drawable is both placeholder and error image, so a path that fails to load
     * still shows the default picture.
     */
    private void loadGroupImage(String image_path) {
        Glide.with(this).load(image_path)
                .placeholder(R.drawable.group_default)
                .error(R.drawable.group_default)
                .into(this.groupImage);
    }

    /**
     * Sends {"groupId": id} to deleteUrl, which MlearningUtils splits into a parent path for the
     * Retrofit instance and a file name for the deleteGroup endpoint. Leave and delete differ only
     * in the URL. A progress dialog stays up until onResponse or onFailure hides it.
     */
    private void deleteGroup2(String deleteUrl,String groupId) {
        AppPreferences.showProgressDialog(activity,"");
        JsonObject obj = new JsonObject();
        obj.addProperty("groupId",groupId);

        RetrofitFactory.createRetrofit(MlearningUtils.getParentPath(deleteUrl)).
                create(ApiInterface.class).deleteGroup(MlearningUtils.getFileName(deleteUrl),obj).clone().enqueue(
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        AppPreferences.hideProgressDialog(activity);
                        // Any answer other than 200 stops here. A 401 shows the user-status dialog
                        // with "deleted", other codes show the error body, and a null response
                        // only hides the dialog.
                        if (response == null  || response.code()!=200) {
                            if(response!=null) {
                                if (response.code() == 401) {
                                    AppHelper.showUserStatusDialog(GroupDetailsActivity.this.activity,"deleted");
                                } else {
                                    AppHelper.showResponseMessage(response.errorBody(), GroupDetailsActivity.this.activity);
                                }
                            }

                            return;
                        } else {
                            // On success the group's row keyed by USER_ID is removed from
                            // the last-chat list and both this screen and the chat screen finish. After
                            // that the server message is toasted. If the body has no "message",
                            // getString throws after the screens are already finishing.
                            if(!response.body().toString().isEmpty()) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(response.body().toString());
                                    final String[] sel = {groupId};
                                    LocalContentStore.deleteRows(GroupDetailsActivity.this, PalmLeafContentProvider.lastChatUri, "USER_ID=?", sel);
                                    GroupDetailsActivity.this.finish();
                                    WriteChatActivity.finishActivity();
                                    Toast.makeText(GroupDetailsActivity.this.activity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A network or conversion failure only hides the progress dialog. No
                        // message is shown and the screen stays open.
                        AppPreferences.hideProgressDialog(activity);

                    }

                });
    }

    /**
     * Switches the screen to owner mode. The bottom button becomes Delete group and carries the
     * tag that the click handler checks, and the add-member, rename and image-edit controls
     * appear. The tag argument is not read.
     */
    @Override
    public void onResult(final String tag) {
        deleteExitButton.setText(getString(R.string.delete_group));
        deleteExitButton.setTag(getString(R.string.delete_group_tag));
        addNewButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        editGroupImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches this screen's three member handlers. The argument-less off() then clears every
     * remaining handler on the socket, including connectListener, before the socket is closed.
     * Setting chatSocket to null lets onResume fetch the client and reattach.
     */
    private void releaseListeners() {
        if (chatSocket != null) {
            chatSocket.disconnect();
            chatSocket.off("user removed from group", userRemovedListener);
            chatSocket.off("user leave group", userLeaveListener);
            chatSocket.off("user join group", userJoinListener);
            chatSocket.off();
            chatSocket.disconnect();
            chatSocket.close();
            chatSocket = null;
        }
    }

    /**
     * Only logs the connect arguments on the UI thread and changes no state.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.logDebug(args.toString());

                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }
    };

    /**
     * Every event is handed to ChatHistoryManager, but this list changes only when the event's groupId
     * matches. optString yields "" for a missing key, which matches only an empty id.
     */
    private Emitter.Listener userRemovedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.logDebug("ActionChat onUserLeft ");
                        // args[0] must be a JSONObject. Any other type throws ClassCastException,
                        // which the catch below logs.
                        JSONObject jsonObject = (JSONObject) args[0];


                        ChatHistoryManager.getInstance().handleNotAMember(jsonObject, activity);

                        String leftMemberId = jsonObject.optString("userId");
                        String groupId = jsonObject.optString("groupId");
                        if (GroupDetailsActivity.this.groupId.equals(groupId)) {
                            WriteChatActivity.removeMember(leftMemberId);
                            memberRecycler.setAdapter(memberAdapter = new GroupMembersAdapter(WriteChatActivity.getGroupMembers(), activity, groupId));
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }
    };

    /**
     * Follows the same flow as userRemovedListener but reports to
     * ChatHistoryManager.handleMemberLeft. The adapter is rebuilt from WriteChatActivity's updated
     * list rather than changed in place.
     */
    private Emitter.Listener userLeaveListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.logDebug("ActionChat onUserLeft ");
                        JSONObject jsonObject = (JSONObject) args[0];


                        ChatHistoryManager.getInstance().handleMemberLeft(jsonObject, activity);

                        String leftMemberId = jsonObject.optString("userId");
                        String groupId = jsonObject.optString("groupId");
                        if (GroupDetailsActivity.this.groupId.equals(groupId)) {
                            WriteChatActivity.removeMember(leftMemberId);
                            memberRecycler.setAdapter(memberAdapter = new GroupMembersAdapter(WriteChatActivity.getGroupMembers(), activity, groupId));
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        }
    };

    /**
     * Expects the member JSON in args[0] and the server's acknowledgement callback in args[1]. The
     * acknowledgement runs in its own try, so a missing or wrongly typed second argument does not
     * stop the member from being added.
     */
    private Emitter.Listener userJoinListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // acknowledge the event to the server
                        final Ack ackCallback = (Ack) args[1];
                        ackCallback.call(false);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    try {
                        final Gson gson = new Gson();
                        // The same JSON is parsed twice: as MemberAddedDetail for
                        // ChatHistoryManager and the group check, and as MemberDetail for the
                        // stored member list.
                        MemberAddedDetail memberAddedMeta = gson.fromJson(args[0].toString(), MemberAddedDetail.class);

                        ChatHistoryManager.getInstance().handleMemberJoined(memberAddedMeta, activity);

                        String leftMemberId = memberAddedMeta.getUserId();
                        String groupId = memberAddedMeta.getGroupId();
                        if (GroupDetailsActivity.this.groupId.equals(groupId)) {
                            WriteChatActivity.addMember(gson.fromJson(args[0].toString(), MemberDetail.class));
                            memberRecycler.setAdapter(memberAdapter = new GroupMembersAdapter(WriteChatActivity.getGroupMembers(), activity, groupId));
                        }
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }


                }
            });
        }
    };

    /**
     * Reattaches the four handlers only after releaseListeners has set chatSocket to null. On the
     * first resume after onCreate the socket is already set, so the handlers are not registered
     * twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (chatSocket == null) {
            chatSocket = MlearningApplication.getInstance().getChatClient();
            chatSocket.on("connect", connectListener);
            chatSocket.on("user leave group", userLeaveListener);
            chatSocket.on("user removed from group", userRemovedListener);
            chatSocket.on("user join group", userJoinListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners released here are attached again in onResume.
        releaseListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseListeners();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent, such as a plain cancel, is ignored for both request codes.
        if (data != null) {
            switch (requestCode) {
                case 7000:
                    // The new name is kept in groupName so that the next rename starts from it,
                    // and in headerTitle so that the back paths return it.
                    groupName = data.getStringExtra("NEW_GROUP_NAME");
                    headerTitle.setText(groupName);
                    break;
                case 9000:
                    // 9000 comes from the image-edit click. The new image is loaded, saved as
                    // IMAGE_PATH_URI and written as PROFILE_URL on the group's last-chat row.
                    loadGroupImage(data.getStringExtra("NEW_GROUP_IMAGE"));
                    // loadGroupImage above runs even when the extra is absent. imageUrl changes
                    // only when the extra exists, so the editor reopens with the last known image.
                    if (data.hasExtra("NEW_GROUP_IMAGE")) {
                        imageUrl = data.getStringExtra("NEW_GROUP_IMAGE");
                    }
                    AppPreferences.savePref("IMAGE_PATH_URI", data.getStringExtra("NEW_GROUP_IMAGE"));
                    final String[] selectionArgs1 = {groupId};
                    ContentValues values = new ContentValues();
                    values.put("PROFILE_URL", data.getStringExtra("NEW_GROUP_IMAGE"));
                    LocalContentStore.updateRows(this, PalmLeafContentProvider.lastChatUri, values, "USER_ID=?", selectionArgs1);

                    break;
            }

        }
    }

    /**
     * Returns the trimmed title as NEW_GROUP_NAME with RESULT_OK, the same as the back_ll click.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        intent.putExtra("NEW_GROUP_NAME", headerTitle.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Only the image-edit icon is routed here. It opens EditGroupImage with the current image and
     * request code 9000.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_edit_group_image:
                startActivityForResult(new Intent(this, EditGroupImage.class).putExtra("USER_GROUP_ID", groupId).putExtra("NEW_GROUP_IMAGE", imageUrl), 9000);
                break;
        }

    }
    /**
     * Returns local_File_Path for this group's messages, newest first by deliveredAt. If activity
     * is null, ChatHistoryManager receives a null cursor.
     */
    private synchronized List<String> getMediaPaths() {
        final String[] selectionArgs1 = {groupId};
        String[] projection = {"local_File_Path"};
        Cursor cursor = activity != null ? activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, projection, "USER_OR_GROUP_ID =?",
                selectionArgs1, "deliveredAt  DESC")
                : null;
        return ChatHistoryManager.getInstance().getMediaFilePaths(cursor);
    }
}
