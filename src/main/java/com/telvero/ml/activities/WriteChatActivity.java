/*
 * Runs one chat conversation, personal or group, over a shared socket.io client. onCreate reads
 * the recipient from the intent and loads stored history from the chat content provider off the
 * main thread. onResume attaches the socket listeners and announces the recipient to the server,
 * and onPause detaches them again. Incoming events are saved through ChatHistoryManager and
 * appended as OrderDetails rows to chatItems, while the static messageIds list stays index-aligned
 * with chatItems so status updates can find their row. Outgoing text is a socket emit whose ack
 * drives the local save and display; attachments are copied or re-encoded into a Sent folder,
 * uploaded to S3 with TransferUtility, then announced with a socket emit. Group members, the user
 * id and the closed flag sit in static fields behind public static helpers.
 */
package com.telvero.ml.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvero.ml.adapters2.ChatAdapter;
import com.telvero.ml.adapters2.ChatOptionAdapter;
import com.telvero.ml.application.MlearningApplication;
import com.telvero.ml.audiovideochat.VideoChatScreen;
import com.telvero.ml.audiovideochat.VoiceOnlyActivity;
import com.telvero.ml.chatutil.AttachmentClickListener;
import com.telvero.ml.chatutil.ChatHistoryManager;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.customviews.PermissionDialog;
import com.telvero.ml.engagement.MainDrawerActivity;
import com.telvero.ml.fcmservices.ComvivaFirebaseMessagingService;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.utilites.WrapContentLinearLayoutManager;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.AwsS3Manager;
import com.telvero.ml.utils.FilePathUtils;
import com.telvero.ml.utils.IntentExtraKeys;
import com.telvero.ml.utils.JsonUtils;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utils.ProfileNavigator;
import com.telvero.ml.utils.RequestBodyFactory;
import com.telvero.ml.view.MCEditText;
import com.telvero.ml.view.MCTextView;
import com.telvero.ml.vo.OrderDetails;
import com.telvero.ml.vo.attachmentresponseone.Data;
import com.telvero.ml.vo.chat.MessageStatusGroup;
import com.telvero.ml.vo.chat3.ChatMessage;
import com.telvero.ml.vo.chatgroupHistorymessage.MemberAddedDetail;
import com.telvero.ml.vo.chatgroupHistorymessage.MemberDetail;
import com.telvero.ml.vo.chatnewnotification.RecivedNewMessage;
import com.telvero.ml.vo.chat4.ChatUser;
import com.telvero.ml.vo.memberaddedingroup.MemberAddedInGroup;
import com.telvero.ml.vo.newattachmnet.NewAttachmentFound;
import com.telvero.ml.vo.onconnectuserdetails.ConnectWithUserDetails;
import com.telvero.ml.vo.sentmessagestatus.SentMessageWR;
import com.telvero.ml.vo.socketnewmessage.SocketNewMessage;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteChatActivity extends BaseActivity {
    /**
     * Server ids of the rows on screen, in the same order as chatItems, so an index found here is
     * also that row's index in chatItems. Each add method appends to both lists together, and
     * LoadMessagesTask clears both together. Being static, it is shared by every instance of this
     * screen.
     */
    public static ArrayList<String> messageIds = new ArrayList();
    /**
     * Set in onCreate; most socket listeners post onto it and pass it to ChatHistoryManager as the
     * Context, and the static permission helpers and finishActivity depend on it being set.
     */
    private static Activity activeActivity = null;
    /**
     * Members of the open group as last reported by the connect ack; join and leave events edit it
     * through addMember and removeMember. While it is null every lookup helper gives an empty
     * list, false or null.
     */
    private static List<MemberDetail> groupMembers = null;
    /**
     * Ref numbers of the listed members, rebuilt from scratch each time getGroupMembers runs and
     * cleared in onDestroy.
     */
    private static Set<String> memberRefNums = new HashSet();
    /**
     * Id read from the USER_ID_ENGAGEMENT preference in onCreate; it is compared with members'
     * userRefNum for the admin check and for leave events, and forms a folder segment of S3 upload
     * keys.
     */
    private static String engagementUserId = null;
    /**
     * Static so isGroupClosed can report it; set when the open group is deleted, a removal or
     * matching leave arrives, or the connect ack reports status 1 or 2, and cleared by a
     * member-added event.
     */
    private static boolean groupClosed = false;
    /**
     * Banner that showConnectionStatus restyles for connected, connecting, offline and error
     * states.
     */
    private MCTextView connectionFailedText = null;
    private String groupName;
    /**
     * User or group id of the other side. It comes from intent extras, falls back to
     * recipientRefId, and in personal chats is replaced by the user id from the connect ack. It
     * keys the unread-count preference, history queries and the checks that decide whether a
     * socket event belongs to this screen.
     */
    private String recipientId;
    /**
     * Ref number of the other user; personal-chat history queries and MarkSentTask prefer it over
     * recipientId when it is set.
     */
    private String recipientRefId;
    private String pictureUrl;
    /**
     * PERSONAL (the constructor default) or GROUP, compared case-insensitively to choose event
     * filters, query columns, the connect-ack format and whether call buttons show.
     */
    private String chatType;
    private TextView titleText = null;
    private LinearLayout detailsLayout = null;
    private LinearLayout messageLayout = null;
    private ImageView sendButton = null;
    private ImageView addMediaIcon = null;
    private ImageView closeIcon = null;
    private RelativeLayout menuLayout = null;
    private ListView menuList = null;
    private PermissionDialog attachDialog;
    /**
     * True while the attach menu is showing; pause, destroy, back and the close icon hide the menu
     * first, and the attach icon opens it only when this is false.
     */
    private boolean attachMenuOpen;
    /**
     * Attach-menu icons in the same order as the labels built in setupAttachMenu, so
     * ChatOptionAdapter can pair label and icon by position.
     */
    private ArrayList<Integer> attachIconIds;
    private ProgressBar progressBar = null;
    private ImageView audioCallIcon = null;
    private ImageView videoCallIcon = null;
    private MCTextView noMessageText = null;
    private TextView userStatusText = null;
    private RecyclerView messageList;
    private MCEditText messageInput;
    private RecyclerView.Adapter chatAdapter;
    /**
     * Rows behind chatAdapter. Each is an OrderDetails used as a chat item: the builder type picks
     * the row kind (0 text, 1 system, 96 call, otherwise a media type from mimeToAttachmentType),
     * and its fields carry sender, text or url, self flag, time, chat type, send status and
     * message id.
     */
    private List<OrderDetails> chatItems;
    /**
     * Shared client taken from MlearningApplication in connectSocket and set to null by
     * disconnectSocket; sendTextMessage and the network receiver treat null or disconnected as a
     * reason to call connectSocket.
     */
    private Socket socket;
    private NetworkChangeReceiver networkReceiver;
    /**
     * S3 transfer helper from AwsS3Manager, created in onCreate and used by uploadFileToS3.
     */
    private TransferUtility transferUtility = null;
    private Activity activity = null;
    private ImageView profileImage;
    /**
     * Local file of the attachment being sent; written by copyFileToSent, saveGalleryBitmap or
     * saveCameraBitmap on a background task, then read for the upload and when the sent message is
     * saved.
     */
    private String attachmentPath;
    /**
     * Sent-folder name that onActivityResult picks before CopyFileTask runs; copyFileToSent reads
     * it on the background thread.
     */
    private String sentFolder;
    /**
     * Content type of the attachment being sent, from the content resolver or set from the file
     * extension; passed on as the type when uploading.
     */
    private String mimeType;
    /**
     * Set by uploadAttachment from IntentExtraKeys.requestMode and read again when the upload
     * completes, giving the new self media row its type and extension.
     */
    private int uploadMediaType;
    private String uploadExtension;
    /**
     * Hold the same values as the literal request codes 101 (voice) and 102 (video) that
     * requestCallPermissions and onRequestPermissionsResult use.
     */
    private final int audioCallRequestCode;
    private final int videoCallRequestCode;
    private Handler handler;
    private Emitter.Listener newNotificationListener;
    private Emitter.Listener messageStatusListener;
    private Emitter.Listener groupDeletedListener;
    private Emitter.Listener memberAddedListener;
    private Emitter.Listener groupUpdateListener;
    private Emitter.Listener userRemovedListener;
    private Emitter.Listener newAttachmentListener;
    private Emitter.Listener newMessageListener;
    private Emitter.Listener userJoinListener;
    private Emitter.Listener userLeaveListener;
    private BroadcastReceiver mediaDownloadReceiver;
    private Emitter.Listener connectErrorListener;
    private Emitter.Listener userOnlineListener;
    private Emitter.Listener userOfflineListener;

    /**
     * Builds every socket listener up front so connectSocket and disconnectSocket pass the same
     * instances to on and off; socket.io's off removes a listener only by that instance. Most
     * listeners post onto activeActivity, which is set only in onCreate, so they rely on being
     * attached from onResume onwards.
     */
    public WriteChatActivity() {
        this.audioCallRequestCode = 101;
        this.videoCallRequestCode = 102;
        this.activity = null;
        this.attachmentPath = null;
        this.chatItems = new ArrayList();
        this.chatType = "PERSONAL";
        this.handler = new Handler();
        this.newNotificationListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // The other listeners that post onto activeActivity do not check it; this one
                // returns quietly when no chat screen has been created.
                if (WriteChatActivity.activeActivity == null) {
                    return;
                }

                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        JSONObject payload = (JSONObject) args[0];
                        // The second event argument is the server's ack callback, and answering it
                        // with false is the pattern most listeners here follow; an event that
                        // carries no ack only logs the failed cast or index.
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                        try {
                            // The message is stored through ChatHistoryManager before any
                            // filtering, so conversations that are not open here still get their
                            // history updated.
                            RecivedNewMessage recivedNewMessage = (new Gson()).fromJson(payload.toString(), RecivedNewMessage.class);
                            ChatHistoryManager.getInstance().handleNewMessage(recivedNewMessage, WriteChatActivity.activeActivity);
                            if (recivedNewMessage.getPayload().getAttachmentDetails() != null) {
                                // Since && binds tighter than ||, the test has two cases: a
                                // message whose groupId equals recipientId while a group chat is
                                // open, or a message with no groupId whose sender userId equals
                                // recipientId while a personal chat is open. Anything else is
                                // stored but not drawn.
                                if (recivedNewMessage.getPayload().getGroupId() != null && WriteChatActivity.this.chatType.equalsIgnoreCase("GROUP") && recivedNewMessage.getPayload().getGroupId().equalsIgnoreCase(WriteChatActivity.this.recipientId) || recivedNewMessage.getPayload().getGroupId() == null && WriteChatActivity.this.chatType.equalsIgnoreCase("PERSONAL") && recivedNewMessage.getPayload().getSendByUser().getUserId().equalsIgnoreCase(WriteChatActivity.this.recipientId)) {
                                    int mediaType = WriteChatActivity.this.mimeToAttachmentType(recivedNewMessage.getPayload().getAttachmentDetails().getMime());
                                    WriteChatActivity.this.addMediaItem(recivedNewMessage.getPayload().getSendByUser().getDisplayName(), recivedNewMessage.getPayload().getUrl(), false, recivedNewMessage.getPayload().getCreatedAt(), WriteChatActivity.this.chatType, "SENT", mediaType, recivedNewMessage.getPayload().getAttachmentDetails().getExt(), false, null, recivedNewMessage.getPayload().getId(), true);
                                    WriteChatActivity.this.markMessagesRead();
                                    // Resets the unread counter stored under recipientId, since
                                    // the message was just shown and read receipts were sent.
                                    AppPreferences.setPrefInt(WriteChatActivity.this.recipientId, Integer.valueOf(0));
                                }
                            } else if (recivedNewMessage.getPayload().getGroupId() != null && WriteChatActivity.this.chatType.equalsIgnoreCase("GROUP") && recivedNewMessage.getPayload().getGroupId().equalsIgnoreCase(WriteChatActivity.this.recipientId) || recivedNewMessage.getPayload().getGroupId() == null && WriteChatActivity.this.chatType.equalsIgnoreCase("PERSONAL") && recivedNewMessage.getPayload().getSendByUser().getUserId().equalsIgnoreCase(WriteChatActivity.this.recipientId)) {
                                WriteChatActivity.this.addTextItem(recivedNewMessage.getPayload().getSendByUser().getDisplayName(), recivedNewMessage.getPayload().getMessage(), false, recivedNewMessage.getPayload().getCreatedAt(), WriteChatActivity.this.chatType, "SENT", recivedNewMessage.getPayload().getId(), true);
                                WriteChatActivity.this.markMessagesRead();
                                AppPreferences.setPrefInt(WriteChatActivity.this.recipientId, Integer.valueOf(0));
                            }
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.messageStatusListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                        MessageStatusGroup messageStatus = (new Gson()).fromJson(args[0].toString(), MessageStatusGroup.class);
                        // The database is updated first, so getMessageStatus2 below reads the new
                        // status rather than the old one.
                        ChatHistoryManager.getInstance().updateMessageStatusGroup(messageStatus, WriteChatActivity.activeActivity);

                        // Leaves unless the update names the open conversation, by groupId or by
                        // userId equal to recipientId.
                        if ((messageStatus.getGroupId() == null || !messageStatus.getGroupId().equalsIgnoreCase(WriteChatActivity.this.recipientId)) && (messageStatus.getUserId() == null || !messageStatus.getUserId().equalsIgnoreCase(WriteChatActivity.this.recipientId))) {
                            return;
                        }

                        Iterator ex2 = messageStatus.getMessageIds().iterator();

                        while (ex2.hasNext()) {
                            String messId = (String)ex2.next();
                            // Because messageIds and chatItems share indexes, the id's position is
                            // also the row to refresh; ids not on screen give -1 and are skipped.
                            // The new status is re-read from the database and stored in
                            // couponCode, the field that holds a row's send status.
                            int index = WriteChatActivity.messageIds.indexOf(messId);
                            if (index >= 0 && index < WriteChatActivity.messageIds.size()) {
                                WriteChatActivity.this.chatItems.get(index).setCouponCode(WriteChatActivity.this.getMessageStatus2(messId));
                                WriteChatActivity.this.chatAdapter.notifyItemChanged(index);
                            }
                        }

                    }
                });
            }
        };
        this.groupDeletedListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                        try {
                            AppLog.logDebug("ActionChat groupDeleted ");
                            JSONObject payload = (JSONObject) args[0];
                            String groupId = JsonUtils.getStringOrEmpty(payload, "groupId");
                            String eventId = JsonUtils.getStringOrEmpty(payload, "eventId");
                            // ChatHistoryManager records the deletion and returns the text for the
                            // system row; this runs even when the deleted group is not the open
                            // one.
                            String text = ChatHistoryManager.getInstance().handleGroupDeleted(payload, WriteChatActivity.activeActivity);
                            // Only for the open group: the system row is added, the input bar
                            // hidden and groupClosed set so isGroupClosed reports it.
                            if (groupId != null && !groupId.trim().isEmpty() && WriteChatActivity.this.recipientId.equals(groupId)) {
                                WriteChatActivity.this.addSystemItem(text, true, eventId);
                                WriteChatActivity.this.messageLayout.setVisibility(View.INVISIBLE);
                                WriteChatActivity.groupClosed = true;
                            }
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                    }
                });
            }
        };
        this.memberAddedListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                        try {
                            AppLog.logDebug("ActionChat memberAddedInGroup ");
                            JSONObject payload = (JSONObject) args[0];
                            String eventId = JsonUtils.getStringOrEmpty(payload, "eventId");
                            MemberAddedInGroup data = (new Gson()).fromJson(payload.toString(), MemberAddedInGroup.class);
                            String msg = ChatHistoryManager.getInstance().handleMemberAddedInGroup(payload, WriteChatActivity.activeActivity);
                            // An addition to the open group undoes what deletion and removal do
                            // here: the input bar comes back and groupClosed is cleared before the
                            // system row is added.
                            if (WriteChatActivity.this.recipientId.equalsIgnoreCase(data.getSendToGroup().getId())) {
                                WriteChatActivity.this.messageLayout.setVisibility(View.VISIBLE);
                                WriteChatActivity.groupClosed = false;
                                WriteChatActivity.this.addSystemItem(msg, true, eventId);
                            }
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                    }
                });
            }
        };
        this.groupUpdateListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        AppLog.logDebug("ActionChat groupUpdate ");

                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                        try {
                            JSONObject payload = (JSONObject) args[0];
                            String text = ChatHistoryManager.getInstance().handleGroupUpdate(payload, WriteChatActivity.activeActivity);
                            String groupId = JsonUtils.getStringOrEmpty(payload, "groupId");
                            String eventId = JsonUtils.getStringOrEmpty(payload, "eventId");
                            String image;
                            // Icon and name are handled independently. When one event changes
                            // both, the second addSystemItem call finds eventId already in
                            // messageIds and adds nothing, so one system row appears.
                            if (!JsonUtils.getStringOrEmpty(payload, "icon").isEmpty()) {
                                image = JsonUtils.getStringOrEmpty(payload, "icon");
                                if (image != null && !image.trim().isEmpty() && groupId.equalsIgnoreCase(WriteChatActivity.this.recipientId)) {
                                    // pictureUrl is replaced so later call intents and the
                                    // group-details screen get the new icon.
                                    WriteChatActivity.this.pictureUrl = image;
                                    Glide.with(WriteChatActivity.activeActivity).load(WriteChatActivity.this.pictureUrl).into(WriteChatActivity.this.profileImage);
                                    WriteChatActivity.this.addSystemItem(text, true, eventId);
                                }
                            }

                            if (!JsonUtils.getStringOrEmpty(payload, "groupName").isEmpty()) {
                                image = JsonUtils.getStringOrEmpty(payload, "groupName");
                                if (image != null && !image.isEmpty() && groupId.equalsIgnoreCase(WriteChatActivity.this.recipientId)) {
                                    // groupName also labels this user's own sent rows and guards
                                    // sendTextMessage, so updating it keeps those in step with the
                                    // title.
                                    WriteChatActivity.this.titleText.setText(image);
                                    WriteChatActivity.this.groupName = image;
                                    WriteChatActivity.this.addSystemItem(text, true, eventId);
                                }
                            }
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.userRemovedListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex3) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex3);
                        }

                        try {
                            // The payload is parsed from its string form into a JSONObject before
                            // the fields are read.
                            JSONObject newNotify = new JSONObject(args[0].toString());
                            String newGroupId = JsonUtils.getStringOrEmpty(newNotify, "groupId");
                            String eventId = JsonUtils.getStringOrEmpty(newNotify, "eventId");
                            String msg = ChatHistoryManager.getInstance().handleNotAMember(newNotify, WriteChatActivity.activeActivity);
                            String userId = JsonUtils.getStringOrEmpty(newNotify, "userId");

                            // A removal event for the open group hides the input bar and sets
                            // groupClosed; the system row and the member-list update follow under
                            // an exact-case match on the same id.
                            if (WriteChatActivity.this.recipientId.equalsIgnoreCase(newGroupId)) {
                                WriteChatActivity.this.messageLayout.setVisibility(View.INVISIBLE);
                                WriteChatActivity.groupClosed = true;
                            }

                            if (WriteChatActivity.this.recipientId.equals(newGroupId)) {
                                WriteChatActivity.this.addSystemItem(msg, true, eventId);
                                WriteChatActivity.removeMember(userId);
                            }
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                    }
                });
            }
        };
        this.newAttachmentListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                        try {
                            // Copies the event into the Data shape that saveChatMessage expects
                            // and stores it under the open conversation's recipientId and
                            // groupName before drawing an incoming media row.
                            NewAttachmentFound attachment = (new Gson()).fromJson(args[0].toString(), NewAttachmentFound.class);
                            Data data = new Data();
                            data.setId(attachment.getId());
                            data.setCreatedAt(attachment.getCreatedAt());
                            data.setSendToUsers(attachment.getSendToUsers());
                            data.setAttachmentDetails(attachment.getAttachmentDetails());
                            data.setSendByUser(attachment.getSendByUser());
                            data.setUrl(attachment.getUrl());
                            ChatHistoryManager.getInstance().saveChatMessage(WriteChatActivity.this.activity, WriteChatActivity.this.groupName, WriteChatActivity.this.recipientId, WriteChatActivity.this.recipientRefId, WriteChatActivity.this.attachmentPath, data, WriteChatActivity.this.chatType, null, 1, 0, 0, 0);
                            int mediaType = WriteChatActivity.this.mimeToAttachmentType(attachment.getAttachmentDetails().getMime());
                            WriteChatActivity.this.addMediaItem(attachment.getSendByUser().getDisplayName(), attachment.getUrl(), false, attachment.getCreatedAt(), WriteChatActivity.this.chatType, "SENT", mediaType, attachment.getAttachmentDetails().getExt(), false, null, attachment.getId(), true);
                            WriteChatActivity.this.markMessagesRead();
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.newMessageListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AppLog.logDebug("new message   onNewMessage socket");
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                        try {
                            // Text counterpart of newAttachmentListener: the message is stored
                            // under the open conversation, drawn as an incoming row with status
                            // SENT, then read receipts are sent.
                            SocketNewMessage newMessage = (new Gson()).fromJson(args[0].toString(), SocketNewMessage.class);
                            String message = newMessage.getMessage();
                            Data data = new Data();
                            data.setId(newMessage.getId());
                            data.setCreatedAt(newMessage.getCreatedAt());
                            data.setSendByUser(newMessage.getSendByUser());
                            data.setSendToUsers(newMessage.getSendToUsers());
                            ChatHistoryManager.getInstance().saveChatMessage(WriteChatActivity.this.activity, WriteChatActivity.this.groupName, WriteChatActivity.this.recipientId, WriteChatActivity.this.recipientRefId, null, data, WriteChatActivity.this.chatType, message, 0, 0, 0, 0);
                            WriteChatActivity.this.addTextItem(newMessage.getSendByUser().getDisplayName(), message, false, newMessage.getCreatedAt(), WriteChatActivity.this.chatType, "SENT", newMessage.getId(), true);
                            WriteChatActivity.this.markMessagesRead();
                        } catch (JsonSyntaxException ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.userJoinListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                        try {
                            // Builds a MemberDetail from the join event so the new user enters
                            // groupMembers; addMember skips the add when that userId is already
                            // listed as a userId or ref number.
                            MemberAddedDetail joined = (new Gson()).fromJson(args[0].toString(), MemberAddedDetail.class);
                            String msg = ChatHistoryManager.getInstance().handleMemberJoined(joined, WriteChatActivity.activeActivity);
                            if (WriteChatActivity.this.recipientId.equals(joined.getGroupId())) {
                                String userName = joined.getFirstName() + " " + joined.getLastName();
                                MemberDetail memberDetail = new MemberDetail();
                                memberDetail.setFirstName(joined.getFirstName());
                                memberDetail.setLastName(joined.getLastName());
                                memberDetail.setIsOnline(joined.getIsOnline());
                                memberDetail.setProfilePicture(joined.getProfilePicture());
                                memberDetail.setUserId(joined.getUserId());
                                memberDetail.setUserRefNum(joined.getUserRefNum());
                                memberDetail.setIsAdmin(joined.getIsAdmin());
                                WriteChatActivity.addMember(memberDetail);
                                WriteChatActivity.this.addSystemItem(msg, true, joined.getEventId());
                            }
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.userLeaveListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((Ack) args[1]).call(false);
                        } catch (Exception ex2) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                        }

                        try {
                            JSONObject payload = new JSONObject(args[0].toString());
                            String msg = ChatHistoryManager.getInstance().handleMemberLeft(payload, WriteChatActivity.activeActivity);
                            String userId = JsonUtils.getStringOrEmpty(payload, "userId");
                            String groupId = JsonUtils.getStringOrEmpty(payload, "groupId");
                            String eventId = JsonUtils.getStringOrEmpty(payload, "eventId");
                            // The ref number is looked up before removeMember runs below, because
                            // removing the member also removes the userId-to-ref mapping this
                            // lookup reads. When it equals engagementUserId the input bar is
                            // hidden and groupClosed set.
                            String engagementId = WriteChatActivity.getRefNumByUserId(userId);
                            if (engagementId != null && !engagementId.trim().isEmpty() && engagementId.equals(WriteChatActivity.engagementUserId)) {
                                WriteChatActivity.this.messageLayout.setVisibility(View.INVISIBLE);
                                WriteChatActivity.groupClosed = true;
                            }

                            if (WriteChatActivity.this.recipientId.equals(groupId)) {
                                WriteChatActivity.this.addSystemItem(msg, true, eventId);
                                WriteChatActivity.removeMember(userId);
                            }
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.mediaDownloadReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if(intent != null && intent.hasExtra("MEDIA_DOWNLOAD_COMPLETE")) {
                    // The MEDIA_DOWNLOAD_COMPLETE extra carries a user id, which is what the toast
                    // shows.
                    String sentByUserId = intent.getStringExtra("MEDIA_DOWNLOAD_COMPLETE");
                    String downloadedFilePath = intent.getStringExtra("DOWNLOADABLE_FILE_PATH");
                    MlearningUtils.showToast(activity, sentByUserId);
                    int itemPos = intent.getIntExtra("ITEM_POSITION", -1);

                    // Only positions above zero are updated, so the default -1 and position 0
                    // leave the list alone. The row is flagged as a local file, shippingAddress
                    // takes the downloaded path, and the current item count is passed as the
                    // change payload.
                    if(itemPos > 0) {
                        OrderDetails orderDetails = chatItems.get(itemPos);
                        orderDetails.setShipped(true);
                        orderDetails.setShippingAddress(downloadedFilePath);
                        chatAdapter.notifyItemChanged(itemPos, Integer.valueOf(chatAdapter.getItemCount()));
                    }
                }
            }
        };
        this.connectErrorListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            AppLog.logDebug("onConnectError   " + args.toString());
                            // Registered for both connect_error and connect_timeout; it posts
                            // through this activity directly and hides the presence or member
                            // line.
                            WriteChatActivity.this.showConnectionStatus(R.string.error_connect, R.color.graph_red_color);
                            WriteChatActivity.this.userStatusText.setVisibility(View.GONE);
                        } catch (Exception ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.userOnlineListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.activeActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String userIdJson = new JSONObject(args[0].toString()).getString("userId");
                            // Presence is only shown in personal chats and only for the open
                            // recipient; in group chats userStatusText holds the member list
                            // instead.
                            if (WriteChatActivity.this.chatType.equalsIgnoreCase("PERSONAL") && WriteChatActivity.this.recipientId.equals(userIdJson)) {
                                WriteChatActivity.this.userStatusText.setText(R.string.user_online);
                                WriteChatActivity.this.userStatusText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
        this.userOfflineListener = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            String userId = new JSONObject(args[0].toString()).getString("userId");
                            if (WriteChatActivity.this.chatType.equalsIgnoreCase("PERSONAL") && WriteChatActivity.this.recipientId.equals(userId)) {
                                WriteChatActivity.this.userStatusText.setText(R.string.user_offline);
                                WriteChatActivity.this.userStatusText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException ex1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                        }

                    }
                });
            }
        };
    }

    /**
     * Converts groupMembers into ChatUser rows and, as a side effect, rebuilds memberRefNums from
     * the same list; with no members set it returns an empty list. Names are first and last joined
     * by a space, e.g. Ann and Lee give "Ann Lee", and the online and admin booleans become ints
     * through MlearningUtils.booleanToInt.
     */
    public static final List<ChatUser> getGroupMembers() {
        ArrayList usersInGroup = new ArrayList();
        if(memberRefNums != null && !memberRefNums.isEmpty()) {
            memberRefNums.clear();
        }

        if(groupMembers != null) {
            for (MemberDetail memberDetail : groupMembers){
                ChatUser user = new ChatUser();
                user.setUsername(memberDetail.getFirstName() + " " + memberDetail.getLastName());
                user.setPictureUrl(memberDetail.getProfilePicture());
                user.setOnline(MlearningUtils.booleanToInt(memberDetail.getIsOnline()));
                user.setAdmin(MlearningUtils.booleanToInt(memberDetail.getIsAdmin()));
                user.setUserRefId(memberDetail.getUserRefNum());
                user.setChatUserId(memberDetail.getUserId());
                usersInGroup.add(user);
                memberRefNums.add(memberDetail.getUserRefNum());
            }

            return usersInGroup;
        } else {
            return usersInGroup;
        }
    }

    /**
     * Stores the reference given, so addMember and removeMember edit that same list object.
     */
    public static void setGroupMembers(List<MemberDetail> memebrs) {
        groupMembers = memebrs;
    }

    /**
     * Walks the members until one is admin and has userRefNum equal to engagementUserId; reaching
     * the end without one, or having no member list, gives false.
     */
    public static boolean isCurrentUserAdmin() {
        if(groupMembers != null) {
            Iterator it = groupMembers.iterator();

            MemberDetail memberDetail;
            do {
                if(!it.hasNext()) {
                    return false;
                }

                memberDetail = (MemberDetail)it.next();
            } while(!memberDetail.getIsAdmin() || !engagementUserId.equals(memberDetail.getUserRefNum()));

            AppLog.logDebug("admin details --" + engagementUserId + " getUserRefNum " + memberDetail.getUserRefNum() + " memberDetail.getIsAdmin()  " + memberDetail.getIsAdmin());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares id with both userId and userRefNum, so callers may pass either kind of id.
     */
    public static boolean isMember(String id) {
        AppLog.logDebug("all exist menm id  " + memberRefNums.toString());
        if(groupMembers != null) {
            int size = groupMembers.size();

            for(int i = 0; i < size; ++i) {
                MemberDetail memberDetail = groupMembers.get(i);
                if(memberDetail.getUserId().equals(id) || memberDetail.getUserRefNum().equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes the first member whose userId equals id. The break matters: the list has shrunk by
     * one, and going on with the old size would step past its end.
     */
    public static final void removeMember(String id) {
        if(groupMembers != null) {
            int memberDetail = groupMembers.size();

            for(int i = 0; i < memberDetail; ++i) {
                MemberDetail memberDetail1 = groupMembers.get(i);
                if(memberDetail1.getUserId().equals(id)) {
                    groupMembers.remove(memberDetail1);
                    memberRefNums.remove(id);
                    break;
                }
            }
        }

    }

    /**
     * Appends only when a member list exists and no member already matches this userId, so a
     * repeated join event does not duplicate the member.
     */
    public static final void addMember(MemberDetail memberDetail) {
        if(groupMembers != null && !isMember(memberDetail.getUserId())) {
            groupMembers.add(memberDetail);
        }

    }

    /**
     * Builds a userId-to-ref map from the members on each call and looks up userId; an unknown id
     * or a null member list gives null, and if two members share a userId the later one wins.
     */
    public static final String getRefNumByUserId(String userId) {
        HashMap usersInGroup = new HashMap();
        if(groupMembers != null) {
            int size = groupMembers.size();
            for(int i = 0; i < size; ++i) {
                usersInGroup.put(groupMembers.get(i).getUserId(), groupMembers.get(i).getUserRefNum());
            }
        }

        return (String)usersInGroup.get(userId);
    }

    /**
     * Lets code outside the instance close the chat screen created most recently.
     */
    public static void finishActivity() {
        if(activeActivity != null) {
            activeActivity.finish();
        }

    }

    /**
     * Static checks made against activeActivity, so a chat screen must have been created first;
     * hasStoragePermissions needs both storage write and camera granted.
     */
    public static boolean hasStoragePermissions() {
        int permission2 = ContextCompat.checkSelfPermission(activeActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        int camPermission = ContextCompat.checkSelfPermission(activeActivity, "android.permission.CAMERA");
        return permission2 == PackageManager.PERMISSION_GRANTED && camPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWritePermission() {
        int permission = ContextCompat.checkSelfPermission(activeActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports the flag set by group deletion, removal, a matching leave or a failed connect, and
     * cleared by a member-added event.
     */
    public static boolean isGroupClosed() {
        return groupClosed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_write_chat);
        // Read here, before any listener or upload can need it for admin checks, leave handling
        // and S3 keys.
        engagementUserId = AppPreferences.getPrefOrEmpty("USER_ID_ENGAGEMENT");
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        Activity activity = this;
        MlearningUtils.applyThemeColor(activity, this.findViewById(R.id.toolbar));
        this.transferUtility = AwsS3Manager.getTransferUtility(this);
        AppPreferences.setPrefInt(this.recipientId, Integer.valueOf(0));
        this.setSupportActionBar(toolbar);
        // Static and instance references are both set here, before onResume attaches listeners
        // that post onto them.
        activeActivity = this;
        this.activity = this;
        // Icon order must match the label order in setupAttachMenu: camera, document, gallery,
        // audio, video.
        this.attachIconIds = new ArrayList();
        this.attachIconIds.add(Integer.valueOf(R.drawable.attach_camera));
        this.attachIconIds.add(Integer.valueOf(R.drawable.attach_document));
        this.attachIconIds.add(Integer.valueOf(R.drawable.attach_gallery));
        this.attachIconIds.add(Integer.valueOf(R.drawable.attach_audio));
        this.attachIconIds.add(Integer.valueOf(R.drawable.attach_video));
        this.audioCallIcon = (ImageView)toolbar.findViewById(R.id.iv_audio_call);
        this.videoCallIcon = (ImageView)toolbar.findViewById(R.id.iv_video_call);
        ImageView backArrow = (ImageView)toolbar.findViewById(R.id.back);
        this.profileImage = (ImageView)toolbar.findViewById(R.id.leavesHeaderChar_profile);
        this.connectionFailedText = (MCTextView)this.findViewById(R.id.tv_connection_faild);
        this.titleText = (TextView)toolbar.findViewById(R.id.titleHeaderText);
        this.detailsLayout = (LinearLayout)toolbar.findViewById(R.id.details_layout);
        this.messageLayout = (LinearLayout)this.findViewById(R.id.massagelayout);
        this.userStatusText = (TextView)toolbar.findViewById(R.id.titleHeaderText_user_action);
        this.userStatusText.setVisibility(View.GONE);
        this.noMessageText = (MCTextView)this.findViewById(R.id.tv_no_message);
        this.networkReceiver = new NetworkChangeReceiver();
        this.videoCallIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WriteChatActivity.this.requestCallPermissions("VIDEO_CALL");
            }
        });
        this.audioCallIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WriteChatActivity.this.requestCallPermissions("AUDIO_CALL");
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WriteChatActivity.this.exitChat();
            }
        });
        // Order matters: the adapter must exist before initViews attaches it to the RecyclerView,
        // and initViews must find the progress bar, menu list and attach icon before
        // loadRecipientFromIntent, setupAttachMenu and LoadMessagesTask use them.
        this.initChatAdapter(this);
        this.initViews();
        this.loadRecipientFromIntent();
        this.profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WriteChatActivity.this.exitChat();
            }
        });
        // Opening a chat clears the pending chat-notification senders kept by the FCM messaging
        // service and resets their count.
        if(ComvivaFirebaseMessagingService.chatSenders != null && !ComvivaFirebaseMessagingService.chatSenders.isEmpty()) {
            ComvivaFirebaseMessagingService.chatSenders.clear();
            ComvivaFirebaseMessagingService.chatNotificationCount = 0;
        }

        // A MEDIA_DOWNLOAD_COMPLETE local broadcast marks the downloaded row; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mediaDownloadReceiver, new IntentFilter("MEDIA_DOWNLOAD_COMPLETE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.attachMenuOpen) {
            this.hideAttachMenu();
        }

        try {
            if(memberRefNums != null) {
                memberRefNums.clear();
            }

            // Once onPause has run, socket is already null and this call does nothing; it only
            // acts when a socket is still set.
            this.disconnectSocket();
        } catch (Exception ex1) {
            new Exception("Socket connect Error Writechat while disconnecting");
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mediaDownloadReceiver);
    }

    /**
     * Whether newMessageListener is already attached serves as the marker that all listeners are
     * on the socket. If so, only the connect-with-recipient emit is repeated, which is how the
     * send and upload acks re-announce the recipient. Otherwise every listener field is attached,
     * connectErrorListener to both connect_error and connect_timeout, and the recipient is
     * announced. With no client available the banner shows offline.
     */
    protected void connectSocket() {
        this.socket = MlearningApplication.getInstance().getChatClient();
        if (this.socket != null && this.socket.listeners("new message").contains(this.newMessageListener)) {
            this.sendConnectRecipient();
        } else if (this.socket != null) {
            this.socket.on("user removed from group", this.userRemovedListener);
            this.socket.on("new attachment", this.newAttachmentListener);
            this.socket.on("new message", this.newMessageListener);
            this.socket.on("message status update", this.messageStatusListener);
            this.socket.on("group deleted", this.groupDeletedListener);
            this.socket.on("added in group", this.memberAddedListener);
            this.socket.on("group update", this.groupUpdateListener);
            this.socket.on("connect_error", this.connectErrorListener);
            this.socket.on("connect_timeout", this.connectErrorListener);
            this.socket.on("user online", this.userOnlineListener);
            this.socket.on("user offline", this.userOfflineListener);
            this.socket.on("user join group", this.userJoinListener);
            this.socket.on("user leave group", this.userLeaveListener);
            this.socket.on("new notification", this.newNotificationListener);
            this.sendConnectRecipient();
            AppLog.logDebug("mSocket   mSocket connected");
        } else {
            this.showConnectionStatus(R.string.user_offline, R.color.red);
        }

    }

    private void disconnectSocket() {
        // Announces the disconnect while the socket and listeners still exist, detaches each
        // listener by instance, clears any left with off(), closes the client and drops the
        // reference so connectSocket fetches it again.
        if (this.socket != null) {
            this.disconnectRecipient();
            this.socket.off("user removed from group", this.userRemovedListener);
            this.socket.off("new attachment", this.newAttachmentListener);
            this.socket.off("new message", this.newMessageListener);
            this.socket.off("message status update", this.messageStatusListener);
            this.socket.off("group deleted", this.groupDeletedListener);
            this.socket.off("added in group", this.memberAddedListener);
            this.socket.off("group update", this.groupUpdateListener);
            this.socket.off("connect_error", this.connectErrorListener);
            this.socket.off("connect_timeout", this.connectErrorListener);
            this.socket.off("user online", this.userOnlineListener);
            this.socket.off("user offline", this.userOfflineListener);
            this.socket.off("user join group", this.userJoinListener);
            this.socket.off("user leave group", this.userLeaveListener);
            this.socket.off("new notification", this.newNotificationListener);
            this.socket.off();
            this.socket.disconnect();
            this.socket.close();
            this.socket = null;
            AppLog.logDebug("mSocket   mSocket disconnected");
        }

    }

    private void disconnectRecipient() {
        // runOnUiThread runs its block at once when already on the main thread, as from onPause,
        // onDestroy and the network receiver, so this emit happens before disconnectSocket
        // detaches and nulls the socket. The ack only logs a single-object reply.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                WriteChatActivity.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        WriteChatActivity.this.socket.emit("disconnect from recipient", new Ack() {
                            @Override
                            public void call(Object... os) {
                                try {
                                    if (os != null && os.length == 1) {
                                        AppLog.logDebug("disconnectWithRecipent" + ((JSONObject) os[0]).toString());
                                    }
                                } catch (Exception ex1) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                                    AppLog.logDebug("disconnectWithRecipent printStackTrace");
                                }

                            }
                        });
                    }
                });
            }
        });
    }

    private void exitChat() {
        // Clears the unread counter for this conversation. When CALLED_FROM_FCM_CHAT is set and
        // MlearningApplication.isAppFlag() is false, MainDrawerActivity is started before
        // finishing and the flag is reset, so this applies once.
        AppPreferences.setPrefInt(this.recipientId, Integer.valueOf(0));
        if(AppPreferences.getPrefBoolean("CALLED_FROM_FCM_CHAT") && !MlearningApplication.isAppFlag()) {
            this.startActivity(new Intent(activeActivity, MainDrawerActivity.class));
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM_CHAT", Boolean.valueOf(false));
            this.finish();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logInfo("lifecycle writechat", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled. Both tasks are created up front, but each
        // branch executes at most one of them, and an AsyncTask instance can run only once.
        if(data != null && resultCode == Activity.RESULT_OK) {
            WriteChatActivity.CopyFileTask activity = new WriteChatActivity.CopyFileTask();
            WriteChatActivity.PrepareAttachmentTask fileType1 = new WriteChatActivity.PrepareAttachmentTask();
            int fileType = -1;
            switch(requestCode) {
                // 7000 is the request sent to GroupDetailsActivity from the header click; its
                // result can carry a new group name for the title.
                case 7000:
                    this.titleText.setText(data.getStringExtra("NEW_GROUP_NAME"));
                    break;
                // requestMode 5007 makes PrepareAttachmentTask save the camera thumbnail and makes
                // uploadAttachment tag it as media type 3 with extension .png.
                case 11:
                    IntentExtraKeys.requestMode = 5007;
                    fileType1.execute(new Intent[]{data});
                    break;
                case 102:
                    // A picked file: its MIME type from the content resolver selects a local
                    // fileType code, which in turn sets the Sent folder, requestMode and which
                    // task runs.
                    Uri selectedImageUri = data.getData();
                    this.mimeType = activeActivity.getContentResolver().getType(selectedImageUri);
                    // URIs from the Drive legacy storage provider with an application MIME type
                    // are refused with a toast.
                    if(selectedImageUri.toString().contains("content://com.google.android.apps.docs.storage.legac") && this.mimeType.contains("application/")) {
                        MlearningUtils.showToast(activeActivity, this.getString(R.string.drive_file_not_suported));
                        return;
                    }

                    if(this.mimeType != null) {
                        // Exact-string match, so image/png gives 4 and image/PNG gives 5; unlisted
                        // types keep -1 and end at the unsupported-format toast.
                        switch(this.mimeType) {
                            case "image/jpeg":
                                fileType = 2;
                                break;
                            case "image/tiff":
                                fileType = 7;
                                break;
                            case "image/webp":
                                fileType = 9;
                                break;
                            case "application/pdf":
                                fileType = 10;
                                break;
                            case "application/vnd.ms-powerpoint":
                                fileType = 11;
                                break;
                            case "image/PNG":
                                fileType = 5;
                                break;
                            case "image/bmp":
                                fileType = 8;
                                break;
                            case "image/gif":
                                fileType = 6;
                                break;
                            case "image/jpg":
                                fileType = 3;
                                break;
                            case "image/png":
                                fileType = 4;
                                break;
                            case "audio/x-wav":
                                fileType = 16;
                                break;
                            case "application/vnd.ms-excel":
                                fileType = 12;
                                break;
                            case "application/vnd.android.package-archive":
                                fileType = 0;
                                break;
                            case "image":
                                fileType = 1;
                                break;
                            case "audio/amr":
                                fileType = 17;
                                break;
                            case "application/msword":
                                fileType = 13;
                                break;
                            case "video/mp4":
                                fileType = 14;
                                break;
                            case "audio/mpeg":
                                fileType = 15;
                                break;
                            default:
                                break;
                        }

                        switch(fileType) {
                            case 0:
                                this.sentFolder = "palmleaf archive/Sent";
                                IntentExtraKeys.requestMode = 5011;
                                activity.execute(new Intent[]{data});
                                break;
                            case 1:
                            // Images go through PrepareAttachmentTask, which decodes and
                            // re-encodes the bitmap, while every other type is copied byte for
                            // byte by CopyFileTask. Example: image/png gives fileType 4, the
                            // picture folder and requestMode 5006, which uploadAttachment later
                            // turns into type 3 with extension .png.
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                this.sentFolder = "palmleaf picture/Sent";
                                IntentExtraKeys.requestMode = 5006;
                                fileType1.execute(new Intent[]{data});
                                break;
                            case 10:
                                IntentExtraKeys.requestMode = 5012;
                                this.sentFolder = "palmleaf document/Sent";
                                activity.execute(new Intent[]{data});
                                break;
                            case 11:
                                this.sentFolder = "palmleaf document/Sent";
                                IntentExtraKeys.requestMode = 5011;
                                activity.execute(new Intent[]{data});
                                break;
                            case 12:
                                this.sentFolder = "palmleaf document/Sent";
                                IntentExtraKeys.requestMode = 5014;
                                activity.execute(new Intent[]{data});
                                break;
                            case 13:
                                this.sentFolder = "palmleaf document/Sent";
                                IntentExtraKeys.requestMode = 5013;
                                activity.execute(new Intent[]{data});
                                break;
                            case 14:
                                // video/mp4 uses requestMode 5009, which uploadAttachment maps to
                                // type 5 and .mp4; the audio branch below maps 5008 to type 4 and
                                // .mp3.
                                this.sentFolder = "palmleaf vedio/Sent";
                                IntentExtraKeys.requestMode = 5009;
                                activity.execute(new Intent[]{data});
                                break;
                            case 15:
                            case 16:
                            case 17:
                                this.sentFolder = "palmleaf audio/Sent";
                                IntentExtraKeys.requestMode = 5008;
                                activity.execute(new Intent[]{data});
                                break;
                            default:
                                MlearningUtils.showToast(activeActivity, this.getString(R.string.file_format_not_suported));
                        }
                    } else {
                        // Without a MIME type the file extension decides, through its own code
                        // table, and each branch also fills mimeType for the upload. Example: a
                        // .pptx file gives 9, the PowerPoint MIME type, requestMode 5011 and
                        // CopyFileTask.
                        String fileType2 = this.getFileNameFromUri(activeActivity, selectedImageUri);
                        switch(fileType2) {
                            case ".doc":
                                fileType = 6;
                                break;
                            case ".jpg":
                                fileType = 3;
                                break;
                            case ".mp3":
                                fileType = 0;
                                break;
                            case ".mp4":
                                fileType = 2;
                                break;
                            case ".pdf":
                                fileType = 1;
                                break;
                            case ".png":
                                fileType = 4;
                                break;
                            case ".ppt":
                                fileType = 8;
                                break;
                            case ".xls":
                                fileType = 7;
                                break;
                            case ".docx":
                                fileType = 5;
                                break;
                            case ".pptx":
                                fileType = 9;
                                break;
                            default:
                                break;
                        }

                        switch(fileType) {
                            case 0:
                                this.mimeType = "audio/mpeg";
                                this.sentFolder = "palmleaf audio/Sent";
                                IntentExtraKeys.requestMode = 5008;
                                activity.execute(new Intent[]{data});
                                break;
                            case 1:
                                this.mimeType = "application/pdf";
                                this.sentFolder = "palmleaf document/Sent";
                                IntentExtraKeys.requestMode = 5012;
                                activity.execute(new Intent[]{data});
                                break;
                            case 2:
                                this.mimeType = "video/mp4";
                                IntentExtraKeys.requestMode = 5009;
                                this.sentFolder = "palmleaf vedio/Sent";
                                activity.execute(new Intent[]{data});
                                break;
                            // Here .jpg and .png files take the byte-copy path rather than
                            // re-encoding.
                            case 3:
                            case 4:
                                this.mimeType = "image/jpeg";
                                this.sentFolder = "palmleaf picture/Sent";
                                IntentExtraKeys.requestMode = 5006;
                                activity.execute(new Intent[]{data});
                                break;
                            case 5:
                            case 6:
                                this.sentFolder = "palmleaf document/Sent";
                                this.mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                                IntentExtraKeys.requestMode = 5013;
                                activity.execute(new Intent[]{data});
                                break;
                            case 7:
                                this.sentFolder = "palmleaf document/Sent";
                                this.mimeType = "application/vnd.ms-excel";
                                IntentExtraKeys.requestMode = 5014;
                                activity.execute(new Intent[]{data});
                                break;
                            case 8:
                            case 9:
                                this.sentFolder = "palmleaf document/Sent";
                                this.mimeType = "application/vnd.ms-powerpoint";
                                IntentExtraKeys.requestMode = 5011;
                                activity.execute(new Intent[]{data});
                                break;
                            default:
                                MlearningUtils.showToast(activeActivity, this.getString(R.string.file_format_not_suported));
                        }
                    }
                    break;
                default:
                    MlearningUtils.showToast(activeActivity, this.getString(R.string.file_format_not_suported));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Same exit handling as exitChat, except that outside the notification case it falls back
        // to the default back behaviour instead of finish.
        if(this.attachMenuOpen) {
            this.hideAttachMenu();
        }

        AppPreferences.setPrefInt(this.recipientId, Integer.valueOf(0));
        if(AppPreferences.getPrefBoolean("CALLED_FROM_FCM_CHAT") && !MlearningApplication.isAppFlag()) {
            this.startActivity(new Intent(this, MainDrawerActivity.class));
            AppPreferences.setPrefBoolean("CALLED_FROM_FCM_CHAT", Boolean.valueOf(false));
            this.finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        // Detaching here means the listeners receive no socket events while the screen is in the
        // background; onResume attaches them again.
        super.onPause();
        if(this.attachMenuOpen) {
            this.hideAttachMenu();
        }

        this.disconnectSocket();
        this.unregisterReceiver(this.networkReceiver);
        AppLog.logInfo("lifecycle writechat", "onActivityResult");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver handles connectivity changes, screen on and off, and a custom "power"
        // action; onReceive reacts to each by checking the active network.
        this.registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        IntentFilter screenStateFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        screenStateFilter.addAction("android.intent.action.SCREEN_OFF");
        this.registerReceiver(this.networkReceiver, screenStateFilter);
        this.registerReceiver(this.networkReceiver, new IntentFilter("power"));
        // Connects after the receiver is registered, so a network change during the connect still
        // reaches onReceive.
        this.connectSocket();
        // A non-empty IMAGE_PATH_URI preference is applied once as a circular toolbar image and
        // then cleared.
        if(!AppPreferences.getPrefOrEmpty("IMAGE_PATH_URI").trim().isEmpty()) {
            this.pictureUrl = AppPreferences.getPrefOrEmpty("IMAGE_PATH_URI");
            Glide.with(this.activity).load(this.pictureUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(this.profileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(WriteChatActivity.activeActivity.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    WriteChatActivity.this.profileImage.setImageDrawable(circularBitmapDrawable);
                }
            });
            AppPreferences.savePref("IMAGE_PATH_URI", "");
        }

        // The attach icon is re-tinted black on every resume, as initViews does on creation.
        Drawable attachIcon = this.addMediaIcon.getDrawable();
        attachIcon.setColorFilter(this.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        this.addMediaIcon.setImageDrawable(attachIcon);
        AppLog.logInfo("lifecycle writechat", "onResume");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Code 1 needs both results granted before handing back to ChatOptionAdapter; code 2
            // needs only the first.
            case 1:
                if(grantResults.length > 0) {
                    boolean rCallCode = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean wCallCode = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if(rCallCode && wCallCode) {
                        (new ChatOptionAdapter()).handlePermissionResult(1, this.activity);
                    } else {
                        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2:
                if(grantResults.length > 0) {
                    boolean wCallCode1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if(wCallCode1) {
                        (new ChatOptionAdapter()).handlePermissionResult(2, this.activity);
                    } else {
                        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Code 99 resumes the pending attachment download through AttachmentClickListener once
            // the permission is granted.
            case 99:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new AttachmentClickListener().startDownload();
                }else{
                    MlearningUtils.showToast(activeActivity, this.getString(R.string.allow_permission));
                }
                break;
            case 101:
            case 102:
                // The map starts with every call permission marked granted and only the
                // permissions in this result overwrite it, so permissions that were not
                // re-requested count as granted. Example: a video request for CAMERA alone that is
                // denied stores -1 for CAMERA and no call starts.
                Map perms = new HashMap();
                perms.put("android.permission.CAMERA", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                perms.put("android.permission.INTERNET", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                perms.put("android.permission.RECORD_AUDIO", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                perms.put("android.permission.MODIFY_AUDIO_SETTINGS", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                perms.put("android.permission.WRITE_EXTERNAL_STORAGE", Integer.valueOf(PackageManager.PERMISSION_GRANTED));

                for(int i = 0; i < permissions.length; ++i) {
                    perms.put(permissions[i], Integer.valueOf(grantResults[i]));
                }

                if(((Integer)perms.get("android.permission.CAMERA")).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer)perms.get("android.permission.INTERNET")).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer)perms.get("android.permission.RECORD_AUDIO")).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer)perms.get("android.permission.MODIFY_AUDIO_SETTINGS")).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer)perms.get("android.permission.WRITE_EXTERNAL_STORAGE")).intValue() == PackageManager.PERMISSION_GRANTED) {
                    // 101 and 102 are the codes requestCallPermissions picks for voice and video.
                    if(requestCode == 101) {
                        this.startVoiceCall();
                    } else {
                        this.startVideoCall();
                    }
                } else {
                    this.dismissAttachDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Hands the call screen the recipient, chat type, display name and picture; startVideoCall
     * passes the same extras and adds FLAG_ACTIVITY_NEW_TASK.
     */
    private void startVoiceCall() {
        Intent intent = new Intent(activeActivity, VoiceOnlyActivity.class);
        intent.putExtra("recipientId", this.recipientId);
        intent.putExtra("chatType", this.chatType);
        intent.putExtra("userOrGroupName", this.groupName);
        intent.putExtra("user_or_group_pic_key", this.pictureUrl);
        this.startActivity(intent);
    }

    private void startVideoCall() {
        Intent intent = new Intent(activeActivity, VideoChatScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("recipientId", this.recipientId);
        intent.putExtra("chatType", this.chatType);
        intent.putExtra("userOrGroupName", this.groupName);
        intent.putExtra("user_or_group_pic_key", this.pictureUrl);
        this.startActivity(intent);
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed.
     */
    private void dismissAttachDialog() {
        if(this.attachDialog != null && this.attachDialog.isShowing()) {
            this.attachDialog.dismiss();
        }

    }

    // returns the file extension (including the dot) of the file behind the uri
    private String getFileNameFromUri(Activity activity, Uri uri) {
        new FilePathUtils();
        String path = FilePathUtils.getPath(activeActivity, uri);
        // Everything from the last dot on, e.g. /sdcard/a/report.pptx gives ".pptx"; a path with
        // no dot makes substring(-1) throw StringIndexOutOfBoundsException.
        String fileExtension = path.substring(path.lastIndexOf("."));
        return fileExtension;
    }

    /**
     * Runs on CopyFileTask's background thread. The picked URI is resolved to a path, its
     * extension kept, ChatHistoryManager supplies a new file path in folderName with that
     * extension, and the bytes are copied across in 1 KB chunks; attachmentPath then points at the
     * copy for the upload that follows.
     */
    private void copyFileToSent(Activity activity, Intent data, String folderName) {
        Uri intent = data.getData();
        new FilePathUtils();
        String path = FilePathUtils.getPath(activity, intent);

        String extension;
        try {
            // A null path throws here, and the method returns without changing attachmentPath.
            extension = path.substring(path.lastIndexOf("."));
        } catch (NullPointerException ex2) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
            return;
        }

        this.attachmentPath = ChatHistoryManager.getInstance().getNewMediaFilePath(folderName, extension);
        File file = new File(this.attachmentPath);
        Integer.parseInt(String.valueOf(file.length() / 1024L));

        try {
            file.createNewFile();
        } catch (IOException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }

        try {
            InputStream in = new FileInputStream(path);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            int read;
            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.flush();
            out.close();
        } catch (Exception ex1) {
            Log.e("tag", ex1.getMessage());
            MlearningUtils.showToast(activity, this.getString(R.string.something_wrong_msg));
        }

    }

    /**
     * Runs on PrepareAttachmentTask's background thread: decodes the picked image and writes it as
     * JPEG at quality 100 into a new file in the picture Sent folder. The name keeps the source
     * extension, or .png when the path cannot be read, so a picked .png is stored as JPEG bytes
     * under a .png name.
     */
    private void saveGalleryBitmap(Intent data) {
        if(data != null) {
            Bitmap bm = null;

            try {
                bm = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException ex2) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
            }

            String extension;
            try {
                Uri selectedImageUri = data.getData();
                new FilePathUtils();
                String path = FilePathUtils.getPath(this.activity, selectedImageUri);
                extension = path.substring(path.lastIndexOf("."));
            } catch (Exception ex1) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                extension = ".png";
            }

            ByteArrayOutputStream bytes1 = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes1);
            this.attachmentPath = ChatHistoryManager.getInstance().getNewMediaFilePath("palmleaf picture/Sent", extension);
            File f1 = new File(this.attachmentPath);

            try {
                // Bytes are written only when createNewFile makes a new file; an existing file at
                // that path is left as it is.
                if(f1.createNewFile()) {
                    FileOutputStream fo1 = new FileOutputStream(f1);
                    fo1.write(bytes1.toByteArray());
                    fo1.close();
                }
            } catch (FileNotFoundException ex3) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex3);
            } catch (IOException ex4) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex4);
            }
        }

    }

    /**
     * Takes the bitmap the camera returned in the data extra, compresses it as JPEG at quality 100
     * and writes it to a new .jpg file in the picture Sent folder, which becomes attachmentPath. A
     * null bitmap leaves the byte stream empty, so an empty file is written.
     */
    private void saveCameraBitmap(Intent data) {
        Bitmap photo = (Bitmap)data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if(photo != null) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        }

        this.attachmentPath = ChatHistoryManager.getInstance().getNewMediaFilePath("palmleaf picture/Sent", ".jpg");
        File f = new File(this.attachmentPath);

        try {
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            out.write(bytes.toByteArray());
        } catch (IOException ex1) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Video uses request code 102 and anything else 101, the codes onRequestPermissionsResult
     * dispatches on. Record audio is checked for both, camera only for video. Missing permissions
     * are explained in a PermissionDialog before the system prompt; with none missing the call
     * starts at once.
     */
    private void requestCallPermissions(String callType) {
        int rCode;
        if(callType.equals("VIDEO_CALL")) {
            rCode = 102;
        } else {
            rCode = 101;
        }

        final List permissionsNeeded = new ArrayList();
        final List permissions = new ArrayList();
        String newMsg3 = this.getString(R.string.video_permission, new Object[]{AppHelper.getAppName(this.activity)});
        String permissionText = "";
        int[] icon = new int[]{R.drawable.ic_perm_device, 0};
        if(!this.addPermissionIfMissing(permissions, "android.permission.RECORD_AUDIO")) {
            permissionsNeeded.add("Record Audio");
        }

        if(rCode == 102 && !this.addPermissionIfMissing(permissions, "android.permission.CAMERA")) {
            permissionsNeeded.add("Camera");
        }

        String newMsg;
        // Builds a readable list in the order permissions were added, e.g. [RECORD_AUDIO, CAMERA]
        // gives "Record Audio, Camera, ", and the trailing comma and space are cut below before it
        // is appended to the message.
        for(int i = 0; i < permissions.size(); ++i) {
            newMsg = (String)permissions.get(i);
            if(rCode == 102 && newMsg.equals("android.permission.CAMERA")) {
                permissionText = permissionText + "Camera, ";
            } else if(newMsg.equals("android.permission.RECORD_AUDIO")) {
                permissionText = permissionText + "Record Audio, ";
            }
        }

        int length = permissionText.length();
        if(permissions.size() > 0) {
            newMsg = newMsg3 + permissionText.substring(0, length - 2);
            View.OnClickListener grantListener = new View.OnClickListener() {
                public void onClick(View v) {
                    WriteChatActivity.this.attachDialog.dismiss();
                    // requestPermissions exists only from API 23, the only level at which
                    // addPermissionIfMissing adds anything to the list.
                    if(Build.VERSION.SDK_INT >= 23) {
                        WriteChatActivity.this.requestPermissions((String[])permissions.toArray(new String[permissions.size()]), rCode);
                    }

                }
            };
            View.OnClickListener cancelListener = new View.OnClickListener() {
                public void onClick(View v) {
                    WriteChatActivity.this.attachDialog.dismiss();
                    WriteChatActivity.this.dismissAttachDialog();
                }
            };
            this.attachDialog = new PermissionDialog(this.activity, newMsg, icon, grantListener, cancelListener);
            this.attachDialog.show();
        } else if(rCode == 101) {
            this.startVoiceCall();
        } else {
            this.startVideoCall();
        }

    }

    /**
     * Adds the permission to the list on API 23 and above when it is not granted; below 23 the
     * list stays empty and requestCallPermissions starts the call without a dialog.
     */
    private boolean addPermissionIfMissing(List<String> permissions, String permission) {
        boolean newMsg = false;
        if(Build.VERSION.SDK_INT >= 23 && this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            newMsg = false;
        }

        return newMsg;
    }

    private void initChatAdapter(Activity activity) {
        try {
            // A ClassCastException from the adapter constructor is rethrown with the activity's
            // name in its message.
            this.chatAdapter = new ChatAdapter(activity, this.chatItems);
        } catch (ClassCastException ex1) {
            throw new ClassCastException(activity.toString() + " must implement ChatUserStatus");
        }
    }

    /**
     * Tells the server which conversation this screen is in; the ack decides what the screen may
     * do, and a two-element reply carries the connection details in args[1].
     */
    private void sendConnectRecipient() {
        JSONObject connectPayload = new JSONObject();
        try {
            connectPayload.put("recipientId", this.recipientId);
            connectPayload.put("chatType", this.chatType);
            AppLog.logDebug("userID-->  connectWithRecipient " + this.recipientId);
        } catch (JSONException ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }

        this.socket.emit("connect with recipient", connectPayload, new Ack() {
            @Override
            public void call(final Object... args) {
                WriteChatActivity.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // a single ack argument carries the error object
                            if (args != null && args.length == 1) {
                                WriteChatActivity.this.progressBar.setVisibility(View.GONE);
                                JSONObject dataJson1 = (JSONObject) args[0];
                                AppLog.logDebug("error" + dataJson1.toString());
                                // statusCode defaults to 0 when missing. Codes 1 and 2 close the
                                // group locally; 401 finishes the screen and deletes this
                                // recipient's last-chat and history rows; 0 also shows the generic
                                // failure text. Each error reply ends with the input bar hidden.
                                String errorMessage = dataJson1.optString("message", "");
                                int statusCode = dataJson1.optInt("statusCode", 0);
                                if (statusCode != 1 && statusCode != 2) {
                                    if (statusCode == 401) {
                                        MlearningUtils.showToast(WriteChatActivity.this.activity, errorMessage);
                                        WriteChatActivity.this.finish();
                                        String[] whereArgs = new String[]{WriteChatActivity.this.recipientId};
                                        LocalContentStore.deleteRows(WriteChatActivity.this.activity, PalmLeafContentProvider.lastChatUri, "USER_ID=?", whereArgs);
                                        LocalContentStore.deleteRows(WriteChatActivity.this.activity, PalmLeafContentProvider.chatHistoryUri, "USER_ID=?", whereArgs);
                                    }
                                } else {
                                    WriteChatActivity.this.messageLayout.setVisibility(View.INVISIBLE);
                                    WriteChatActivity.this.showConnectionStatus(R.string.wrong_group, R.color.red);
                                    WriteChatActivity.groupClosed = true;
                                }

                                if (statusCode == 0) {
                                    WriteChatActivity.this.showConnectionStatus(R.string.something_went_wrong, R.color.red);
                                    WriteChatActivity.this.userStatusText.setVisibility(View.GONE);
                                }

                                WriteChatActivity.this.messageLayout.setVisibility(View.INVISIBLE);
                                return;
                            }
                        } catch (Exception ex) {
                            AppLog.logDebug("" + ex.toString());
                        }

                        try {
                            // A readable second argument means the connect succeeded: the banner
                            // and progress bar are hidden and the input bar shown.
                            if (args[1].toString() != null) {
                                WriteChatActivity.this.showConnectionStatus(R.string.connected, R.color.greenThemeColor);
                                WriteChatActivity.this.connectionFailedText.setVisibility(View.GONE);
                                WriteChatActivity.this.progressBar.setVisibility(View.GONE);
                                WriteChatActivity.this.messageLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex5) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex5);
                        }

                        AppPreferences.setPrefBoolean("MEDIA_ATTACHMENT", Boolean.valueOf(true));
                        AppLog.logDebug(WriteChatActivity.this.chatType + "iiiiiiiii  " + args[1].toString());
                        if (WriteChatActivity.this.chatType.equalsIgnoreCase("GROUP")) {
                            ConnectWithUserDetails onlineStatus = null;
                            try {
                                assert args != null;
                                onlineStatus = (new Gson()).fromJson(args[1].toString(), ConnectWithUserDetails.class);
                                AppLog.logDebug(WriteChatActivity.this.chatType + "getUnreadMessagesCount on connect  " + onlineStatus.getUnreadMessagesCount());
                            } catch (NullPointerException ex3) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex3);
                            } catch (JsonSyntaxException ex4) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex4);
                            }

                            if (onlineStatus == null) {
                                return;
                            }

                            // For groups the reported members replace groupMembers, and their
                            // names are joined for the subtitle: Ann Lee and Bo Kim give "Ann Lee,
                            // Bo Kim". getGroupMembers also rebuilds memberRefNums along the way.
                            WriteChatActivity.setGroupMembers(onlineStatus.getMemberDetails());
                            StringBuilder member = new StringBuilder();
                            Iterator onlineStatus1 = WriteChatActivity.getGroupMembers().iterator();

                            while (onlineStatus1.hasNext()) {
                                ChatUser member1 = (ChatUser) onlineStatus1.next();
                                if (member.toString().isEmpty()) {
                                    member.append(member1.getUsername());
                                } else {
                                    member.append(", " + member1.getUsername());
                                }
                            }

                            WriteChatActivity.this.userStatusText.setText(member);
                            WriteChatActivity.this.userStatusText.setVisibility(View.VISIBLE);
                            WriteChatActivity.this.markMessagesRead();
                            AppLog.logDebug("userID--> Group after commected  " + WriteChatActivity.this.recipientId);
                        } else {
                            ConnectWithUserDetails connectWithUserDetails;
                            if (args != null) {
                                try {
                                    WriteChatActivity.this.markMessagesRead();
                                    connectWithUserDetails = (new Gson()).fromJson(args[1].toString(), ConnectWithUserDetails.class);
                                } catch (JsonSyntaxException ex2) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
                                    connectWithUserDetails = null;
                                }
                            } else {
                                connectWithUserDetails = null;
                            }

                            // In personal chats the first member entry describes the other user:
                            // its online flag sets the subtitle, and its userId and userRefNum
                            // replace recipientId and recipientRefId, which later event filters
                            // and queries then use.
                            if (connectWithUserDetails.getMemberDetails().get(0).getIsOnline()) {
                                WriteChatActivity.this.userStatusText.setText(R.string.online);
                                WriteChatActivity.this.userStatusText.setVisibility(View.VISIBLE);
                            }

                            WriteChatActivity.this.recipientId = connectWithUserDetails.getMemberDetails().get(0).getUserId();
                            WriteChatActivity.this.recipientRefId = connectWithUserDetails.getMemberDetails().get(0).getUserRefNum();
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies stringRes as text and colorRes as background to the shared connection banner; the
     * listeners, the connect ack, the send path and the network receiver all report state through
     * it.
     */
    private void showConnectionStatus(int stringRes, int colorRes) {
        this.connectionFailedText.setBackgroundColor(this.getResources().getColor(colorRes));
        this.connectionFailedText.setText(stringRes);
        this.connectionFailedText.setVisibility(View.GONE);
    }

    private void loadRecipientFromIntent() {
        // Extras are read in order, so GROUP_ID values override those read with USER_GROUP_NAME,
        // and recipientId falls back to recipientRefId when neither supplies an id.
        if(this.getIntent().hasExtra("USER_REF_ID")) {
            this.recipientRefId = this.getIntent().getStringExtra("USER_REF_ID");
        }

        if(this.getIntent().hasExtra("USER_GROUP_NAME")) {
            this.recipientId = this.getIntent().getStringExtra("USER_GROUP_ID");
            this.groupName = this.getIntent().getStringExtra("USER_GROUP_NAME");
            this.chatType = this.getIntent().getStringExtra("CHAT_TYPE");
            if(this.getIntent().hasExtra("PICTURE_URL")) {
                this.pictureUrl = this.getIntent().getStringExtra("PICTURE_URL");
            }
        }

        if(this.getIntent().hasExtra("GROUP_ID")) {
            this.recipientId = this.getIntent().getStringExtra("GROUP_ID");
            this.groupName = this.getIntent().getStringExtra("group_name");
            this.chatType = this.getIntent().getStringExtra("GROUP");
            if(this.getIntent().hasExtra("PICTURE_URL")) {
                this.pictureUrl = this.getIntent().getStringExtra("PICTURE_URL");
            }
        }

        if(this.recipientId == null || this.recipientId.trim().isEmpty()) {
            this.recipientId = this.recipientRefId;
        }

        // Without a picture a stock person or group icon is shown by chat type; with one, Glide
        // loads it center-cropped and the target wraps it in a circular drawable.
        if(this.pictureUrl == null || this.pictureUrl.isEmpty()) {
            if(this.chatType.equalsIgnoreCase("PERSONAL")) {
                Glide.with(this.activity).load(Integer.valueOf(R.drawable.user_icon_128)).into(this.profileImage);
            } else if(this.chatType.equalsIgnoreCase("GROUP")) {
                Glide.with(this.activity).load(Integer.valueOf(R.drawable.create_group)).into(this.profileImage);
            }
        } else {
            Glide.with(this.activity).load(this.pictureUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(this.profileImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(WriteChatActivity.this.activity.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    WriteChatActivity.this.profileImage.setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        AppLog.logDebug("user details " + this.recipientId + " " + this.recipientRefId + " " + this.groupName);
        // The conversation is saved to preferences and the title is then read back from them.
        AppPreferences.savePref("USER_GROUP_NAME", this.groupName);
        AppPreferences.savePref("USER_GROUP_ID", this.recipientId);
        AppPreferences.savePref("CHAT_TYPE", this.chatType);
        this.titleText.setText(AppPreferences.getPrefOrEmpty("USER_GROUP_NAME"));
        AppLog.logDebug("userID--> saved after commected  " + this.recipientId);
        this.detailsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The header opens group details with request 7000 only when members are known
                // from the connect ack, the chat is a group and the network is up; a personal chat
                // opens the profile when online, recipientRefId is set and USERPROFILE_STATUS is
                // 1. Any other case shows the no-internet toast.
                if(WriteChatActivity.getGroupMembers() != null && WriteChatActivity.getGroupMembers().size() > 0 && WriteChatActivity.this.chatType.equalsIgnoreCase("GROUP") && AppHelper.isNetworkAvailable(WriteChatActivity.this)) {
                    WriteChatActivity.this.startActivityForResult((new Intent(WriteChatActivity.this, GroupDetailsActivity.class)).putExtra("USER_GROUP_ID", WriteChatActivity.this.recipientId).putExtra("USER_GROUP_NAME", WriteChatActivity.this.groupName).putExtra("imagePathUrl", WriteChatActivity.this.pictureUrl), 7000);
                } else if(WriteChatActivity.this.chatType.equalsIgnoreCase("PERSONAL") && AppHelper.isNetworkAvailable(WriteChatActivity.this) && WriteChatActivity.this.recipientRefId != null && AppPreferences.getPrefInt("USERPROFILE_STATUS") == 1) {
                    ProfileNavigator.openProfile(WriteChatActivity.this, WriteChatActivity.this.recipientRefId);
                } else {
                    MlearningUtils.showToast(WriteChatActivity.this, WriteChatActivity.this.getString(R.string.internet_connect_error));
                }

            }
        });
        // Runs after initViews has found the menu views, and history loading starts only once the
        // intent has set recipientId and chatType for the query.
        this.setupAttachMenu();
        (new WriteChatActivity.LoadMessagesTask()).execute(new List[0]);
        // Call buttons are hidden for groups; in personal chats each shows only when its
        // AUDIO_CALL_STATUS or VIDEO_CALL_STATUS preference is 1.
        if(this.chatType.equalsIgnoreCase("GROUP")) {
            this.audioCallIcon.setVisibility(View.INVISIBLE);
            this.videoCallIcon.setVisibility(View.INVISIBLE);
        } else {
            if(AppPreferences.getPrefInt("AUDIO_CALL_STATUS") == 1) {
                this.audioCallIcon.setVisibility(View.VISIBLE);
            } else {
                this.audioCallIcon.setVisibility(View.INVISIBLE);
            }

            if(AppPreferences.getPrefInt("VIDEO_CALL_STATUS") == 1) {
                this.videoCallIcon.setVisibility(View.VISIBLE);
            } else {
                this.videoCallIcon.setVisibility(View.INVISIBLE);
            }

        }
    }

    private void initViews() {
        this.messageList = (RecyclerView)this.findViewById(R.id.messages);
        this.messageList.setLayoutManager(new WrapContentLinearLayoutManager(this.activity, 1, false));
        this.messageList.setAdapter(this.chatAdapter);
        this.messageInput = (MCEditText)this.findViewById(R.id.message_input);
        this.sendButton = (ImageView)this.findViewById(R.id.send_button);
        // The tag holds the drawable id the button shows; both send paths compare it with
        // sendactive before sending.
        this.sendButton.setTag(Integer.valueOf(R.drawable.sendactive));
        this.addMediaIcon = (ImageView)this.findViewById(R.id.add_media_iv);
        Drawable attachIcon = this.addMediaIcon.getDrawable();
        attachIcon.setColorFilter(this.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        this.addMediaIcon.setImageDrawable(attachIcon);
        this.closeIcon = (ImageView)this.findViewById(R.id.close);
        this.menuLayout = (RelativeLayout)this.findViewById(R.id.the_menu);
        this.menuList = (ListView)this.findViewById(R.id.menu_list);
        this.progressBar = (ProgressBar)this.findViewById(R.id.message_progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        this.messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the send action and action id 0; returning true consumes the event so
                // the editor does nothing further with it.
                if(actionId == R.id.send || actionId == 0) {
                    if(WriteChatActivity.this.sendButton.getTag().equals(Integer.valueOf(R.drawable.sendactive))) {
                        if(AppHelper.isNetworkAvailable(WriteChatActivity.this.activity)) {
                            WriteChatActivity.this.sendTextMessage();
                        } else {
                            WriteChatActivity.this.showConnectionStatus(R.string.error_connect, R.color.graph_red_color);
                            WriteChatActivity.this.userStatusText.setVisibility(View.GONE);
                        }

                        // 5010 has no case in uploadAttachment, which would then give media type 0
                        // and an empty extension.
                        IntentExtraKeys.requestMode = 5010;
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        this.messageInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if(WriteChatActivity.this.groupName == null) {
                    return;
                }

                // arg3 is the number of characters just inserted, so typing or pasting activates
                // the button while deleting leaves it as it is; nothing happens before groupName
                // is set.
                if(arg3 > 0) {
                    WriteChatActivity.this.sendButton.setImageDrawable(WriteChatActivity.this.getResources().getDrawable(R.drawable.sendactive));
                    WriteChatActivity.this.sendButton.setTag(Integer.valueOf(R.drawable.sendactive));
                    IntentExtraKeys.requestMode = 5010;
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(WriteChatActivity.this.sendButton.getTag().equals(Integer.valueOf(R.drawable.sendactive))) {
                    WriteChatActivity.this.sendTextMessage();
                }

            }
        });
    }

    private void sendTextMessage() {
        AppLog.logDebug("ActionChat memberAddedInGroup  fragment -->" + this.recipientId);
        if(this.groupName == null) {
            return;
        }

        // With no connected socket the text stays in the field and only connectSocket runs.
        if(this.socket != null && this.socket.connected()) {
            String payLoadTemp = this.messageInput.getText().toString().trim();
            if(TextUtils.isEmpty(payLoadTemp)) {
                this.messageInput.requestFocus();
                return;
            }

            // The field is cleared before the emit; the row appears only when the ack returns the
            // stored message in args[1].
            this.messageInput.setText("");
            JSONObject chatMessage = new JSONObject();

            try {
                chatMessage.put("message", payLoadTemp);
            } catch (JSONException ex) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            }

            this.socket.emit("send message", chatMessage.toString(), new Ack() {
                @Override
                public void call(final Object... args) {
                    WriteChatActivity.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (args == null) {
                                    return;
                                }

                                AppLog.logDebug("" + args);

                                try {
                                    // A non-null first ack argument triggers connectSocket, which,
                                    // with listeners already attached, only re-announces the
                                    // recipient.
                                    if ((JSONObject) (args[0]) != null) {
                                        WriteChatActivity.this.connectSocket();
                                    }
                                } catch (Exception ex9) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex9);
                                }

                                if (WriteChatActivity.this.connectionFailedText != null) {
                                    WriteChatActivity.this.connectionFailedText.setVisibility(View.GONE);
                                }

                                if (WriteChatActivity.this.progressBar != null) {
                                    WriteChatActivity.this.progressBar.setVisibility(View.GONE);
                                }

                                WriteChatActivity.this.appendSentMessage(args[1]);
                            } catch (Exception ex9) {
                                AppLog.logDebug("" + ex9.toString());
                            }

                        }
                    });
                }
            });
        } else {
            this.connectSocket();
        }

    }

    /**
     * Turns the server's copy of a sent text into a stored message, a last-chat record and a self
     * row labelled with groupName. Group messages take the combined status of all recipients from
     * getOverallMessageStatus; personal ones take the first recipient's status, and pictureUrl is
     * set on that recipient before saving.
     */
    private void appendSentMessage(Object args) {
        JSONObject payload = (JSONObject)args;
        SentMessageWR sentMessageWR = (new Gson()).fromJson(payload.toString(), SentMessageWR.class);
        Data data = new Data();
        data.setId(sentMessageWR.getId());
        data.setCreatedAt(sentMessageWR.getCreatedAt());
        data.setSendToUsers(sentMessageWR.getSendToUsers());
        String message;
        if(this.chatType.equalsIgnoreCase("GROUP")) {
            ChatHistoryManager.getInstance().saveChatMessage(this.activity, this.groupName, this.recipientId, this.recipientRefId, null, data, this.chatType, sentMessageWR.getMessage(), 0, 1, 0, 0);
            message = ChatHistoryManager.getInstance().getOverallMessageStatus(sentMessageWR.getSendToUsers());
            ChatHistoryManager.getInstance().saveChatRecord(this.activity, sentMessageWR.getMessage(), this.groupName, this.recipientId, this.recipientRefId, sentMessageWR.getCreatedAt(), this.chatType, message, 1, this.pictureUrl);
            this.addTextItem(this.groupName, sentMessageWR.getMessage(), true, sentMessageWR.getCreatedAt(), this.chatType, message, sentMessageWR.getId(), true);
        } else {
            sentMessageWR.getSendToUsers().get(0).setProfilePicture(this.pictureUrl);
            ChatHistoryManager.getInstance().saveChatMessage(this.activity, this.groupName, this.recipientId, this.recipientRefId, null, data, this.chatType, sentMessageWR.getMessage(), 0, 1, 0, 0);
            ChatHistoryManager.getInstance().saveChatRecord(this.activity, sentMessageWR.getMessage(), this.groupName, this.recipientId, this.recipientRefId, sentMessageWR.getCreatedAt(), this.chatType, sentMessageWR.getSendToUsers().get(0).getMessageStatus(), 1, this.pictureUrl);
            this.addTextItem(this.groupName, sentMessageWR.getMessage(), true, sentMessageWR.getCreatedAt(), this.chatType, sentMessageWR.getSendToUsers().get(0).getMessageStatus(), sentMessageWR.getId(), true);
        }

    }

    public void uploadAttachment(Activity activity, String path, String type) {
        hideAttachMenu();
        MultipartBody.Part file = RequestBodyFactory.getInstance().createFilePart("file", "file", path, type);
        this.uploadMediaType = 0;
        this.uploadExtension = "";
        // requestMode must be set before this call, since it alone decides the type and extension;
        // values without a case, such as 5010, leave 0 and an empty extension. The numbers match
        // mimeToAttachmentType, so sent and received rows of one kind share a type: 5012 gives 7
        // and .pdf, as application/pdf does there.
        switch(IntentExtraKeys.requestMode) {
        case 5006:
        case 5007:
            this.uploadMediaType = 3;
            this.uploadExtension = ".png";
            break;
        case 5008:
            this.uploadMediaType = 4;
            this.uploadExtension = ".mp3";
            break;
        case 5009:
            this.uploadMediaType = 5;
            this.uploadExtension = ".mp4";
            break;
        case 5011:
            this.uploadMediaType = 6;
            this.uploadExtension = ".ppt";
            break;
        case 5012:
            this.uploadMediaType = 7;
            this.uploadExtension = ".pdf";
            break;
        case 5013:
            this.uploadMediaType = 8;
            this.uploadExtension = ".doc";
            break;
        case 5014:
            this.uploadMediaType = 9;
            this.uploadExtension = ".xls";
        }

        // The multipart part built above only gates the upload here; the file itself goes to S3
        // through uploadFileToS3.
        if(AppHelper.isNetworkAvailable(activity) && file != null) {
            if(this.connectionFailedText != null) {
                this.connectionFailedText.setVisibility(View.GONE);
            }

            this.uploadFileToS3(path, this.uploadExtension, type);
        } else {
            MlearningUtils.showToast(activity, this.getString(R.string.internet_connect_error));
        }

    }

    /**
     * Example: with engagementUserId 42 and file /sdcard/x/a.pdf the key is
     * engagement/chat/attachments/42/a.pdf, in the bucket named by the lowercased company
     * identifier, uploaded public-read. The listener keeps the attachment JSON and the local path
     * for the emit after completion.
     */
    private void uploadFileToS3(String filepath, String fileExtension, String frag) {
        AppPreferences.showProgressDialog(this, "");
        if(filepath == null) {
            Toast.makeText(this, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
        } else {
            File file = new File(filepath);
            String fileName = file.getName();
            String s3Url = "engagement/chat/attachments/" + engagementUserId + "/" + fileName;
            TransferObserver observer = this.transferUtility.upload(AppPreferences.getCompIdentifier(this.activity).toLowerCase(), s3Url, file, CannedAccessControlList.PublicRead);
            observer.setTransferListener(new WriteChatActivity.AttachmentTransferListener(ChatHistoryManager.buildAttachmentJson(fileExtension, frag, fileName), filepath));
        }
    }

    /**
     * Shrinks the menu with a circular reveal centred 100 px right of its left edge at its top,
     * from its width down to zero, and only when the animation ends swaps back to the text input;
     * below API 21 the swap is immediate.
     */
    public void hideAttachMenu() {
        this.attachMenuOpen = false;
        int cx = this.menuLayout.getLeft() + 100;
        int cy = this.menuLayout.getTop();
        int radius = this.menuLayout.getWidth();
        if(Build.VERSION.SDK_INT >= 21) {
            Animator menuAnimate = ViewAnimationUtils.createCircularReveal(this.menuLayout, cx, cy, (float)radius, 0.0F);
            menuAnimate.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    WriteChatActivity.this.menuLayout.setVisibility(View.GONE);
                    WriteChatActivity.this.messageInput.setVisibility(View.VISIBLE);
                    WriteChatActivity.this.messageInput.invalidate();
                }
            });
            menuAnimate.start();
        } else {
            this.menuLayout.setVisibility(View.GONE);
            this.messageInput.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adds a media row once per messageId; repeated ids are ignored, which keeps history reloads
     * and repeated socket events from doubling rows. Fields: url in productName, self in paid,
     * time in trackingNumber, chat type in cardType, status in couponCode, extension in
     * billingAddress, local path in notes, local flag in shipped, id in deliveryDate.
     */
    private void addMediaItem(String user, String url, boolean self, String time, String messageType, String sendStatus, int mType, String extension, boolean localFile, String localFileUrl, String messageId, boolean scroll) {
        if(!messageIds.contains(messageId)) {
            messageIds.add(messageId);
            this.chatItems.add((new OrderDetails.Builder(mType)).setCustomerName(user).setProductName(url).setPaid(self).setTrackingNumber(time).setCardType(messageType).setCouponCode(sendStatus).setBillingAddress(extension).setNotes(localFileUrl).setShipped(localFile).setDeliveryDate(messageId).build());
            if(scroll) {
                this.scrollToBottom();
            }
        }

        if(this.chatAdapter.getItemCount() != 0) {
            this.noMessageText.setVisibility(View.GONE);
        }

    }

    /**
     * Posts the insert notification and scroll to the main looper, so they run after the current
     * add has finished; the notification covers only the last item.
     */
    private void scrollToBottom() {
        (new Handler()).post(new Runnable() {
            public void run() {
                try {
                    WriteChatActivity.this.chatAdapter.notifyItemInserted(WriteChatActivity.this.chatItems.size() - 1);
                    if(WriteChatActivity.this.messageList != null) {
                        WriteChatActivity.this.messageList.scrollToPosition(WriteChatActivity.this.chatAdapter.getItemCount() - 1);
                    }
                } catch (Exception ex1) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                }

            }
        });
    }

    // maps a MIME type (or file extension) to the attachment type of a chat item
    private int mimeToAttachmentType(String mime) {
        // Starts at 5, which video/mp4 and video/mov keep by breaking out; any other unlisted
        // value gives 0. The numbers match uploadAttachment's uploadMediaType, e.g. audio/amr
        // gives 4 as requestMode 5008 does. A null mime throws NullPointerException from the
        // string switch.
        int type = 5;
        switch(mime) {
            case "image/jpeg":
            case "image/jpg":
            case "image/png":
            case "image/PNG":
            case "image/gif":
            case "image/tiff":
            case "image/bmp":
            case "image/webp":
                type = 3;
                break;
            case "application/pdf":
                type = 7;
                break;
            case "application/msword":
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
            case ".docx":
            case ".doc":
                type = 8;
                break;
            case "application/vnd.ms-excel":
                type = 9;
                break;
            case "application/vnd.ms-powerpoint":
                type = 6;
                break;
            case "audio/mpeg":
            case "audio/x-wav":
            case "audio/amr":
                type = 4;
                break;
            case "video/mp4":
            case "video/mov":
                break;
            default:
                type = 0;
                break;
        }

        return type;
    }

    /**
     * History arrives newest first (queryMessages sorts by deliveredAt descending) and is walked
     * from the end, so rows are appended oldest first. Rows are added with scroll false, and one
     * notifyDataSetChanged and a scroll to the last row follow the loop.
     */
    private void loadHistory(List<ChatMessage> chatHistory) {
        int histSize = chatHistory.size();

        for(int idx = histSize - 1; idx >= 0; --idx) {
            ChatMessage historyItem = chatHistory.get(idx);
            // A null communication type ends the whole load at that entry, including the notify
            // and scroll after the loop.
            if(historyItem.getCommunicationType() == null) {
                return;
            }

            byte id = -1;
            // Maps TEXT to 0, AUDIO_CALL to 1 and VIDEO_CALL to 2, checking each hash case with
            // equals; other types keep -1 and are skipped.
            switch(historyItem.getCommunicationType().hashCode()) {
            case -1103720510:
                if(historyItem.getCommunicationType().equals("VIDEO_CALL")) {
                    id = 2;
                }
                break;
            case 2571565:
                if(historyItem.getCommunicationType().equals("TEXT")) {
                    id = 0;
                }
                break;
            case 2063493447:
                if(historyItem.getCommunicationType().equals("AUDIO_CALL")) {
                    id = 1;
                }
            }

            switch(id) {
            case 0:
                // Event-log entries become system rows keyed by their server id.
                if(historyItem.getIsEventLog()) {
                    this.addSystemItem(historyItem.getMessage(), false, historyItem.getServerId());
                } else {
                    String messageType;
                    // The stored status wins; without one a group takes the combined status of all
                    // recipients and a personal chat takes the first recipient's status.
                    if(historyItem != null && historyItem.getMessageStatus() != null) {
                        messageType = historyItem.getMessageStatus();
                    } else if(this.chatType.equalsIgnoreCase("GROUP")) {
                        messageType = ChatHistoryManager.getInstance().getOverallMessageStatus(historyItem.getSendToUsers());
                    } else {
                        messageType = historyItem.getSendToUsers().get(0).getMessageStatus();
                    }

                    // Attachments become media rows typed from their MIME; the sender label is
                    // first and last name when a last name exists, otherwise the first name alone.
                    if(historyItem.getIsAttachment() != null && historyItem.getIsAttachment().booleanValue()) {
                        int id2 = this.mimeToAttachmentType(historyItem.getAttachmentDetails().getMime());
                        if(historyItem.getSendByUser() != null && historyItem.getSendByUser().getLastName() != null) {
                            this.addMediaItem(historyItem.getSendByUser().getFirstName() + " " + historyItem.getSendByUser().getLastName(), historyItem.getUrl(), historyItem.getIsSelf().booleanValue(), historyItem.getCreatedAt(), this.chatType, messageType, id2, historyItem.getAttachmentDetails().getExt(), historyItem.getIsLocalFile().booleanValue(), historyItem.getLocalUrl(), historyItem.getServerId(), false);
                        } else {
                            this.addMediaItem(historyItem.getSendByUser().getFirstName(), historyItem.getUrl(), historyItem.getIsSelf().booleanValue(), historyItem.getCreatedAt(), this.chatType, messageType, id2, historyItem.getAttachmentDetails().getExt(), historyItem.getIsLocalFile().booleanValue(), historyItem.getLocalUrl(), historyItem.getServerId(), false);
                        }
                    } else if(historyItem.getCommunicationType().equalsIgnoreCase("TEXT") && historyItem.getMessage() != null) {
                        if(historyItem.getSendByUser() != null && historyItem.getSendByUser().getLastName() != null) {
                            this.addTextItem(historyItem.getSendByUser().getFirstName() + " " + historyItem.getSendByUser().getLastName(), historyItem.getMessage(), historyItem.getIsSelf().booleanValue(), historyItem.getCreatedAt(), this.chatType, messageType, historyItem.getServerId(), false);
                        } else {
                            this.addTextItem(historyItem.getSendByUser().getFirstName(), historyItem.getMessage(), historyItem.getIsSelf().booleanValue(), historyItem.getCreatedAt(), this.chatType, messageType, historyItem.getServerId(), false);
                        }
                    }
                }
                break;
            case 1:
            case 2:
                // Audio and video call records become call rows, with the same sender-label rule
                // as messages.
                if(historyItem.getSendByUser() != null && historyItem.getSendByUser().getLastName() != null) {
                    this.addCallItem(historyItem.getSendByUser().getFirstName() + " " + historyItem.getSendByUser().getLastName(), historyItem.getCommunicationType(), historyItem.getIsSelf().booleanValue(), historyItem.getCreatedAt(), this.chatType, historyItem.getCallSessionStatus(), historyItem.getServerId(), false);
                } else {
                    this.addCallItem(historyItem.getSendByUser().getFirstName(), historyItem.getCommunicationType(), historyItem.getIsSelf().booleanValue(), historyItem.getCreatedAt(), this.chatType, historyItem.getCallSessionStatus(), historyItem.getServerId(), false);
                }
            }
        }

        this.chatAdapter.notifyDataSetChanged();
        this.progressBar.setVisibility(View.GONE);
        if(this.messageList != null) {
            this.messageList.scrollToPosition(this.chatAdapter.getItemCount() - 1);
        }

    }

    /**
     * Builder type 0 marks a text row; the message goes in productName and the send status in
     * couponCode, the field messageStatusListener later rewrites.
     */
    private void addTextItem(String user, String message, boolean self, String time, String messageType, String sendStatus, String messageId, boolean scroll) {
        if(!messageIds.contains(messageId)) {
            messageIds.add(messageId);
            OrderDetails details = (new OrderDetails.Builder(0)).setCustomerName(user).setProductName(message).setPaid(self).setTrackingNumber(time).setCardType(messageType).setCouponCode(sendStatus).setDeliveryDate(messageId).build();
            this.chatItems.add(details);
            if(scroll) {
                this.scrollToBottom();
            }
        }

        if(this.chatAdapter.getItemCount() != 0) {
            this.noMessageText.setVisibility(View.GONE);
        }

    }

    /**
     * Type 96 rows keep the call status in status and the call kind, AUDIO_CALL or VIDEO_CALL, in
     * shippingAddress. The empty-list label is only touched when a row was actually added.
     */
    private void addCallItem(String user, String callMode, boolean self, String time, String messageType, String callStatus, String messageId, boolean scroll) {
        if(!messageIds.contains(messageId)) {
            messageIds.add(messageId);
            OrderDetails details = (new OrderDetails.Builder(96)).setCustomerName(user).setStatus(callStatus).setPaid(self).setTrackingNumber(time).setCardType(messageType).setShippingAddress(callMode).setDeliveryDate(messageId).build();
            this.chatItems.add(details);
            if(scroll) {
                this.scrollToBottom();
            }

            if(this.chatAdapter.getItemCount() != 0) {
                this.noMessageText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Type 1 rows carry only the text. The event id in messageIds stops a repeated event, or two
     * updates from one event, from adding the row twice; the insert is notified here before any
     * scroll.
     */
    private void addSystemItem(String message, boolean scroll, String messageId) {
        if(!messageIds.contains(messageId)) {
            messageIds.add(messageId);
            OrderDetails details = (new OrderDetails.Builder(1)).setProductName(message).build();
            this.chatItems.add(details);
            this.chatAdapter.notifyItemInserted(this.chatItems.size() - 1);
            if(scroll) {
                this.scrollToBottom();
            }

            if(this.chatAdapter.getItemCount() != 0) {
                this.noMessageText.setVisibility(View.GONE);
            }
        }

    }

    private void setupAttachMenu() {
        // Labels follow attachIconIds' order so each entry gets its icon by position.
        ArrayList menuItems = new ArrayList();
        menuItems.add(this.getString(R.string.attach_camera));
        menuItems.add(this.getString(R.string.attach_doc));
        menuItems.add(this.getString(R.string.attach_gallery));
        menuItems.add(this.getString(R.string.attch_audio));
        menuItems.add(this.getString(R.string.attach_video));
        if(!menuItems.isEmpty()) {
            ChatOptionAdapter menuAdapter = new ChatOptionAdapter(this.activity, menuItems, this.attachIconIds);
            this.menuList.setAdapter(menuAdapter);
            this.addMediaIcon.setVisibility(View.VISIBLE);
            this.closeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(WriteChatActivity.this.attachMenuOpen) {
                        WriteChatActivity.this.hideAttachMenu();
                    }

                }
            });
            this.addMediaIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opening needs the menu closed and the network up; otherwise the
                    // no-connectivity toast is shown.
                    if(!WriteChatActivity.this.attachMenuOpen && AppHelper.isNetworkAvailable(WriteChatActivity.this.activity)) {
                        WriteChatActivity.this.showAttachMenu();
                    } else {
                        MlearningUtils.showToast(WriteChatActivity.this.activity, WriteChatActivity.this.getString(com.comviva.palmleaf.R.string.network_activity_no_connectivity));
                    }

                }
            });
        }

    }

    /**
     * Grows the reveal from zero to the larger of width and height over 600 ms, e.g. a 720 by 400
     * menu uses radius 720; the menu is shown and the input hidden straight after the animation
     * starts.
     */
    public void showAttachMenu() {
        this.attachMenuOpen = true;
        int cx = this.menuLayout.getLeft() + 100;
        int cy = this.menuLayout.getTop();
        int radius = Math.max(this.menuLayout.getWidth(), this.menuLayout.getHeight());
        if(Build.VERSION.SDK_INT >= 21) {
            Animator menuAnimate = ViewAnimationUtils.createCircularReveal(this.menuLayout, cx, cy, 0.0F, (float)radius);
            menuAnimate.setDuration(600L);
            menuAnimate.start();
        }

        this.menuLayout.setVisibility(View.VISIBLE);
        this.messageInput.setVisibility(View.INVISIBLE);
    }

    /**
     * Synchronized and run on LoadMessagesTask's background thread. Personal chats with a ref id
     * query by USER_REF_ID, everything else by USER_OR_GROUP_ID, newest delivered first. An empty
     * result closes the cursor and returns null, which showMessages treats as nothing to load; a
     * non-empty cursor goes to ChatHistoryManager for conversion.
     */
    private synchronized List<ChatMessage> queryMessages() {
        List chatMesgList = null;
        String selection;
        String[] selectionArgs ;
        Cursor chatMessageCursor = null;
        if(this.chatType.equalsIgnoreCase("PERSONAL") && this.recipientRefId != null) {
            selection = "USER_REF_ID =?";
            selectionArgs = new String[]{this.recipientRefId};
        } else if(this.chatType.equalsIgnoreCase("PERSONAL") && this.recipientId != null && this.recipientId.trim().length() > 8) {
            selection = "USER_OR_GROUP_ID =?";
            selectionArgs = new String[]{this.recipientId};
        } else {
            selection = "USER_OR_GROUP_ID =?";
            selectionArgs = new String[]{this.recipientId};
        }

        if(this.activity != null) {
            chatMessageCursor = this.activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, null, selection, selectionArgs, "deliveredAt  DESC");
        }

        if(chatMessageCursor != null && chatMessageCursor.getCount() > 0) {
            chatMesgList = ChatHistoryManager.getInstance().getChatMessagesFromCursor(chatMessageCursor);
        } else if(chatMessageCursor != null && !chatMessageCursor.isClosed()) {
            chatMessageCursor.close();
        }

        return chatMesgList;
    }

    /**
     * Returns SENT when no row has this messageId; with several rows, the one read last, the
     * oldest by deliveredAt, decides.
     */
    private String getMessageStatus2(String messageId) {
        String[] projection = new String[]{"messageStatus"};
        String selection = "messageId =?";
        String[] selectionArgs = new String[]{messageId};
        Cursor mCursor = this.activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, projection, selection, selectionArgs, "deliveredAt  DESC");
        String currentStatus = "SENT";

        while(mCursor.moveToNext()) {
            currentStatus = LocalContentStore.getColumnString(mCursor, "messageStatus");
        }

        mCursor.close();
        return currentStatus;
    }

    // sends read receipts for unread incoming messages, in batches of at most 100 ids
    private void markMessagesRead() {
        // Unread means sendStatus 0 on rows from others (isSelf 0); in groups event-log rows are
        // excluded and ids are grouped by SENT_BY_USER_ID so each receipt names one sender.
        // Example: 250 ids from one sender go out as 100, 100 and 50, the last flushed because the
        // count reaches the list size. MarkSentTask later sets sendStatus to 1, which drops those
        // rows from this query.
        if(this.chatType.equalsIgnoreCase("GROUP")) {
            String messageIdColumn = "messageId";
            String senderColumn = "SENT_BY_USER_ID";
            String[] projection = new String[]{messageIdColumn, senderColumn};
            String[] selectionArgs1 = new String[]{this.recipientId, String.valueOf(0), String.valueOf(0), String.valueOf(0)};
            String selection1 = "USER_OR_GROUP_ID =?  AND  sendStatus  =?  AND isSelf =?  AND isEventLog =?";
            Cursor mCursor = this.activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, projection, selection1, selectionArgs1, null);
            HashMap userMessages = new HashMap();

            // Each row copies the sender's list so far into a new list, appends the id and puts it
            // back under the sender.
            while(mCursor.moveToNext()) {
                String senderId = LocalContentStore.getColumnString(mCursor, senderColumn);
                String messageId = LocalContentStore.getColumnString(mCursor, messageIdColumn);
                ArrayList messages = new ArrayList();
                if(userMessages.get(senderId) != null) {
                    messages.addAll((Collection)userMessages.get(senderId));
                }

                messages.add(messageId);
                userMessages.put(senderId, messages);
            }

            mCursor.close();
            Iterator senders = userMessages.keySet().iterator();

            while(senders.hasNext()) {
                String senderId = (String)senders.next();
                List senderMessageIds = (List)userMessages.get(senderId);
                JSONArray batch = new JSONArray();
                int idx = 0;
                Iterator pending = senderMessageIds.iterator();

                while(pending.hasNext()) {
                    String markedRead = (String)pending.next();
                    ++idx;
                    batch.put(markedRead);
                    // Flushes on each hundredth id and on the last id, then starts a fresh array
                    // for the next batch.
                    if(idx % 100 == 0 || idx == senderMessageIds.size()) {
                        (new WriteChatActivity.SendReadReceiptTask(senderId, batch)).execute(new String[0]);
                        batch = new JSONArray();
                    }
                }
            }
        } else {
            String[] projection = new String[]{"messageId"};
            String[] selectionArgs = new String[]{this.recipientId, String.valueOf(0), String.valueOf(0)};
            String selection = "USER_OR_GROUP_ID =?  AND  sendStatus  =?  AND isSelf =?";
            Cursor cursor = this.activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, projection, selection, selectionArgs, null);
            // In personal chats recipientId is the userId the receipt names.
            List<String> unreadIds = ChatHistoryManager.getInstance().readMessageIds(cursor);
            JSONArray batch = new JSONArray();
            int count = 0;

            for (String unreadId : unreadIds) {
                ++count;
                batch.put(unreadId);
                if(count % 100 == 0 || count == unreadIds.size()) {
                    (new WriteChatActivity.SendReadReceiptTask(this.recipientId, batch)).execute(new String[0]);
                    batch = new JSONArray();
                }
            }

        }
    }

    /**
     * Reacts to connectivity and screen broadcasts. With a connected active network it confirms
     * reachability on a background task before reconnecting; with an active but disconnected
     * network it shows offline and drops the socket; with no active network it does nothing.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        public final String tag = NetworkChangeReceiver.class.getSimpleName();

        public NetworkChangeReceiver() {
        }

        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager cmg = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cmg.getActiveNetworkInfo();
            if(activeNetwork != null) {
                if(activeNetwork != null && activeNetwork.isConnected()) {
                    (new WriteChatActivity.NetworkChangeReceiver.ConnectivityCheckTask()).execute(new Integer[0]);
                    AppLog.logDebug("activeNetwork.isConnected() t");
                } else {
                    WriteChatActivity.this.showConnectionStatus(R.string.user_offline, R.color.red);
                    if(WriteChatActivity.this.socket != null && WriteChatActivity.this.socket.connected()) {
                        Log.d(this.tag, "NetReceiver: disconnecting socket");
                        WriteChatActivity.this.disconnectSocket();
                    }
                }
            }

        }

        /**
         * Makes one HTTP request to Google's home page with a 1 s connect and 2 s read timeout and
         * returns the status code, or 0 when the request fails.
         */
        private final int pingGoogle() {
            HttpURLConnection urlc = null;

            try {
                URL url = new URL("http://www.google.com");
                urlc = (HttpURLConnection)url.openConnection();
            } catch (MalformedURLException ex1) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
            } catch (IOException ex2) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex2);
            }

            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1000);
            urlc.setReadTimeout(2000);

            try {
                urlc.connect();
                return urlc.getResponseCode();
            } catch (IOException ex3) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex3);
                return 0;
            }
        }

        /**
         * Runs the ping off the main thread, where Android forbids network I/O, then reconnects on
         * the main thread in onPostExecute.
         */
        private class ConnectivityCheckTask extends AsyncTask<Integer, Object, Integer> {
            private ConnectivityCheckTask() {
            }

            protected Integer doInBackground(Integer... params) {
                return this.checkConnection(params);
            }

            protected void onPostExecute(Integer result) {
                this.handleResult(result);
            }

            protected Integer checkConnection(Integer... params) {
                int code = NetworkChangeReceiver.this.pingGoogle();
                return Integer.valueOf(code);
            }

            protected void handleResult(Integer result) {
                super.onPostExecute(result);
                AppLog.logDebug("activeNetwork.isConnected() t  " + result);
                // Only HTTP 200 counts as online. Reconnection is tried for a missing or
                // disconnected socket, then again, with a connecting banner, when the screen is
                // interactive and no socket exists or a socket exists but is not connected.
                if(result != null && result.intValue() == 200) {
                    if(WriteChatActivity.this.socket == null) {
                        WriteChatActivity.this.connectSocket();
                    } else if(WriteChatActivity.this.socket != null && !WriteChatActivity.this.socket.connected()) {
                        WriteChatActivity.this.connectSocket();
                    }

                    PowerManager pm = (PowerManager)WriteChatActivity.this.activity.getSystemService(Context.POWER_SERVICE);
                    if(Build.VERSION.SDK_INT >= 20) {
                        if(pm.isInteractive() && WriteChatActivity.this.socket == null || WriteChatActivity.this.socket != null && !WriteChatActivity.this.socket.connected()) {
                            Log.d(NetworkChangeReceiver.this.tag, "NetReceiver: Connecting Socket");
                            WriteChatActivity.this.connectSocket();
                            WriteChatActivity.this.showConnectionStatus(R.string.connecting, R.color.greenThemeColor);
                        }
                    } else if(Build.VERSION.SDK_INT < 20 && pm.isScreenOn() && WriteChatActivity.this.socket == null || WriteChatActivity.this.socket != null && !WriteChatActivity.this.socket.connected()) {
                        Log.d(NetworkChangeReceiver.this.tag, "NetReceiver: Connecting Socket");
                        WriteChatActivity.this.connectSocket();
                        WriteChatActivity.this.showConnectionStatus(R.string.connecting, R.color.greenThemeColor);
                    }

                }
            }
        }
    }

    /**
     * Shows the progress bar, queries history in the background, then on the main thread clears
     * chatItems and messageIds together, keeping them index-aligned, before loadHistory rebuilds
     * them. With no rows the empty-conversation label shows.
     */
    private class LoadMessagesTask extends AsyncTask<List<ChatMessage>, Object, List<ChatMessage>> {
        private LoadMessagesTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            WriteChatActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        protected List<ChatMessage> doInBackground(List<ChatMessage>... params) {
            return this.loadMessages(params);
        }

        protected List<ChatMessage> loadMessages(List<ChatMessage>... params) {
            return WriteChatActivity.this.queryMessages();
        }

        protected void onPostExecute(List<ChatMessage> result) {
            this.showMessages(result);
        }

        protected void showMessages(List<ChatMessage> result) {
            super.onPostExecute(result);
            WriteChatActivity.this.progressBar.setVisibility(View.GONE);
            if(result != null) {
                WriteChatActivity.this.chatItems.clear();
                WriteChatActivity.messageIds.clear();
                int histSize = result.size();
                AppLog.logInfo(" notify size", "" + histSize);
                if(result != null && histSize > 0) {
                    WriteChatActivity.this.loadHistory(result);
                }
            }

            if(WriteChatActivity.this.chatAdapter.getItemCount() == 0) {
                WriteChatActivity.this.noMessageText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Emits one message read event with {messageIds, userId} from a background thread. In the ack,
     * a first argument of false starts MarkSentTask for the same userId, and a second argument,
     * when present, is treated as an ack and answered with false.
     */
    private class SendReadReceiptTask extends AsyncTask<String, Object, List<String>> {
        String userId;
        JSONArray messageIds;

        SendReadReceiptTask(String userId, JSONArray messageIds) {
            this.userId = userId;
            this.messageIds = messageIds;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected List<String> doInBackground(String... params) {
            return this.sendReceipt(params);
        }

        protected List<String> sendReceipt(String... params) {
            if(this.messageIds != null && this.messageIds.length() > 0) {
                final JSONObject receipt = new JSONObject();

                try {
                    receipt.put("messageIds", this.messageIds);
                    receipt.put("userId", this.userId);
                } catch (JSONException ex) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                }

                // Nothing is sent without a socket or when the first id is null.
                if(WriteChatActivity.this.socket != null && !this.messageIds.isNull(0)) {
                    AppLog.logDebug(" MESSAGE_READ  " + receipt.toString());
                    WriteChatActivity.this.socket.emit("message read", receipt, new Ack() {
                        @Override
                        public void call(Object... os) {
                            try {
                                ((Ack) os[1]).call(false);
                            } catch (Exception ex5) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex5);
                            }

                            try {
                                Boolean acknowledged = (Boolean) os[0];
                                if(os != null && !acknowledged) {
                                    AppLog.logDebug(" MESSAGE_READ ack received " + receipt.toString());
                                    (new WriteChatActivity.MarkSentTask(SendReadReceiptTask.this.userId)).execute(new String[0]);
                                }
                            } catch (Exception ex4) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex4);
                                AppLog.logDebug("message read event ex ");
                            }

                        }
                    });
                }
            }

            return null;
        }

        protected void onPostExecute(List<String> result) {
            this.onSent(result);
        }

        protected void onSent(List<String> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sets sendStatus to 1 on history rows chosen by the first matching key: USER_REF_ID for
     * personal chats with a ref id, else USER_ID with the receipt's userId, else USER_OR_GROUP_ID.
     * Rows at 1 are no longer picked up by markMessagesRead.
     */
    private class MarkSentTask extends AsyncTask<String, Object, String> {
        private String userId;

        MarkSentTask(String userId) {
            this.userId = userId;
        }

        protected String doInBackground(String... params) {
            return this.markSent(params);
        }

        protected String markSent(String... params) {
            String selection;
            String[] selectionArgs ;
            if(WriteChatActivity.this.chatType.equalsIgnoreCase("PERSONAL") && WriteChatActivity.this.recipientRefId != null) {
                selection = "USER_REF_ID =?";
                selectionArgs = new String[]{WriteChatActivity.this.recipientRefId};
            } else if(this.userId != null) {
                selection = "USER_ID =?";
                selectionArgs = new String[]{this.userId};
            } else if(WriteChatActivity.this.chatType.equalsIgnoreCase("PERSONAL") && WriteChatActivity.this.recipientId != null && WriteChatActivity.this.recipientId.trim().length() > 8) {
                selection = "USER_OR_GROUP_ID =?";
                selectionArgs = new String[]{WriteChatActivity.this.recipientId};
            } else {
                selection = "USER_OR_GROUP_ID =?";
                selectionArgs = new String[]{WriteChatActivity.this.recipientId};
            }

            ContentValues statusValues = new ContentValues();
            statusValues.put("sendStatus", Integer.valueOf(1));
            LocalContentStore.updateRows(WriteChatActivity.this.activity, PalmLeafContentProvider.chatHistoryUri, statusValues, selection, selectionArgs);
            return null;
        }
    }

    /**
     * Shows a progress dialog, writes the image file in the background (the camera thumbnail when
     * requestMode is 5007, otherwise the picked gallery image), then hides the dialog and uploads
     * attachmentPath with mimeType. The camera path sets mimeType to image/jpeg because no
     * content-resolver type was read for it.
     */
    private class PrepareAttachmentTask extends AsyncTask<Intent, Object, Void> {
        private PrepareAttachmentTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            AppPreferences.showProgressDialog(WriteChatActivity.activeActivity, "");
        }

        protected Void doInBackground(Intent... params) {
            return this.prepare(params);
        }

        protected Void prepare(Intent... intent) {
            if(IntentExtraKeys.requestMode == 5007) {
                WriteChatActivity.this.saveCameraBitmap(intent[0]);
                WriteChatActivity.this.mimeType = "image/jpeg";
            } else {
                WriteChatActivity.this.saveGalleryBitmap(intent[0]);
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            this.onPrepared(result);
        }

        protected void onPrepared(Void result) {
            super.onPostExecute(result);
            AppPreferences.hideProgressDialog(WriteChatActivity.activeActivity);
            WriteChatActivity.this.uploadAttachment(WriteChatActivity.this.activity, WriteChatActivity.this.attachmentPath, WriteChatActivity.this.mimeType);
        }
    }

    /**
     * Copies the picked file into sentFolder in the background, then closes the attach menu and
     * uploads the copy; sentFolder, mimeType and requestMode are set by onActivityResult before
     * execute.
     */
    private class CopyFileTask extends AsyncTask<Intent, Object, Void> {
        private CopyFileTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            AppPreferences.showProgressDialog(WriteChatActivity.activeActivity, "");
        }

        protected Void doInBackground(Intent... params) {
            return this.copy(params);
        }

        protected Void copy(Intent... intent) {
            WriteChatActivity.this.copyFileToSent(WriteChatActivity.this.activity, intent[0], WriteChatActivity.this.sentFolder);
            return null;
        }

        protected void onPostExecute(Void result) {
            this.onCopied(result);
        }

        protected void onCopied(Void result) {
            super.onPostExecute(result);
            AppPreferences.hideProgressDialog(WriteChatActivity.activeActivity);
            if(WriteChatActivity.this.attachMenuOpen) {
                WriteChatActivity.this.hideAttachMenu();
            }

            WriteChatActivity.this.uploadAttachment(WriteChatActivity.this.activity, WriteChatActivity.this.attachmentPath, WriteChatActivity.this.mimeType);
        }
    }

    /**
     * Waits for the S3 transfer to finish, then announces the upload on the socket with the
     * prepared JSON payload, keeping the local path to show the new row.
     */
    private class AttachmentTransferListener implements TransferListener {
        String payload = "";
        String fileUrl = "";

        public AttachmentTransferListener(String payload, String fileUrl) {
            this.payload = payload;
            this.fileUrl = fileUrl;
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            if(newState == TransferState.COMPLETED) {
                AppPreferences.hideProgressDialog(WriteChatActivity.this);
                // The ack's second argument is the stored message. It is saved with the local
                // attachmentPath and shown as a self media row whose url, local url and message id
                // are all the local path, stamped with the device clock in milliseconds;
                // connectSocket first re-announces the recipient.
                WriteChatActivity.this.socket.emit("send attachment", this.payload, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        WriteChatActivity.this.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (args == null) {
                                        return;
                                    }

                                    AppLog.logDebug("" + args);

                                    try {
                                        JSONObject response = (JSONObject) args[1];
                                        if (response != null) {
                                            WriteChatActivity.this.connectSocket();
                                        }

                                        Data data = (new Gson()).fromJson(response.toString(), Data.class);
                                        ChatHistoryManager.getInstance().saveChatMessage(WriteChatActivity.this.activity, WriteChatActivity.this.groupName, WriteChatActivity.this.recipientId, WriteChatActivity.this.recipientRefId, WriteChatActivity.this.attachmentPath, data, WriteChatActivity.this.chatType, null, 1, 1, 1, 0);
                                        WriteChatActivity.this.addMediaItem(WriteChatActivity.this.groupName, AttachmentTransferListener.this.fileUrl, true, String.valueOf((new Date()).getTime()), WriteChatActivity.this.chatType, "SENT", WriteChatActivity.this.uploadMediaType, WriteChatActivity.this.uploadExtension, true, AttachmentTransferListener.this.fileUrl, AttachmentTransferListener.this.fileUrl, true);
                                        if (WriteChatActivity.this.connectionFailedText != null) {
                                            WriteChatActivity.this.connectionFailedText.setVisibility(View.GONE);
                                        }

                                        if (WriteChatActivity.this.progressBar != null) {
                                            WriteChatActivity.this.progressBar.setVisibility(View.GONE);
                                        }
                                    } catch (Exception ex1) {
                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex1);
                                    }
                                } catch (Exception ex9) {
                                    AppLog.logDebug("" + ex9.toString());
                                }

                            }
                        });
                    }
                });
            }

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            // On failure only the progress dialog is hidden; no row is added and nothing is
            // emitted.
            AppPreferences.hideProgressDialog(WriteChatActivity.this);
        }
    }

}
