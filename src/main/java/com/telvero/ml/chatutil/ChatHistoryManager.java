/*
 * Persists chat traffic into the app's content provider tables and reads it back into value
 * objects. Pushed messages and group events (member added, joined, left, not a member, icon or
 * name change, group deleted) are each turned into a Data object and passed to saveChatMessage.
 * saveChatMessage skips message ids already stored, writes per-recipient status rows for group
 * messages, inserts the chat-history row and raises a per-conversation unread counter in
 * AppPreferences. Receipts flow back through updateMessageStatusGroup, which rewrites per-user
 * rows and recomputes the aggregate counts on the history row, while the cursor readers turn
 * provider rows into lists and close the cursor they are given, except getNotificationsFromCursor.
 * Static helpers build paths under a hidden .engagement folder on external storage for drive and
 * media files.
 */
package com.telvero.ml.chatutil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.comviva.palmleaf.R;
import com.google.gson.Gson;
import com.telvero.ml.activities.WriteChatActivity;
import com.telvero.ml.common.AppHelper;
import com.telvero.ml.contentprovider.PalmLeafContentProvider;
import com.telvero.ml.utils.AppLog;
import com.telvero.ml.utils.AppPreferences;
import com.telvero.ml.utils.JsonUtils;
import com.telvero.ml.utils.MlearningUtils;
import com.telvero.ml.utilites.LocalContentStore;
import com.telvero.ml.vo.filetype.FileType;
import com.telvero.ml.vo.attachmentresponseone.Data;
import com.telvero.ml.vo.chat.MessageStatusGroup;
import com.telvero.ml.vo.chat2.ChatMessage;
import com.telvero.ml.vo.chat2.ChatRecipient;
import com.telvero.ml.vo.chat2.ChatUser;
import com.telvero.ml.vo.chat2.GroupInfo;
import com.telvero.ml.vo.chat3.ChatMessageLog;
import com.telvero.ml.vo.chatgroupHistorymessage.MemberAddedDetail;
import com.telvero.ml.vo.chatnewnotification.Payload;
import com.telvero.ml.vo.chatnewnotification.RecivedNewMessage;
import com.telvero.ml.vo.memberaddedingroup.MemberAddedInGroup;
import com.telvero.ml.vo.notificationlist.Notification2;
import com.telvero.ml.vo.notificationlist.NotificationPayload;
import com.telvero.ml.vo.profile.UserProfile2;
import com.telvero.ml.vo.sentmessagestatus.SendToUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryManager {

    /**
     * Eagerly created single instance; the synchronized save methods lock on this one object, so
     * concurrent saves from different activities run one at a time.
     */
    private static final ChatHistoryManager instance = new ChatHistoryManager();

    /**
     * Private so getInstance is the only way to reach the shared instance.
     */
    private ChatHistoryManager() {
    }

    /**
     * Returns the shared instance; the event handlers below also call saveChatMessage through it,
     * so they take the same lock.
     */
    public static ChatHistoryManager getInstance() {
        return instance;
    }

    /**
     * Returns the path for a file named by the extension argument inside .engagement/drive/<dir>
     * on external storage, creating the directory on first use. For example, dir "docs" and
     * extension "a.pdf" give <external>/.engagement/drive/docs/a.pdf. The file itself is not
     * created.
     */
    public static String getDriveFilePath(String dir, String extension) {
        String parent = Environment.getExternalStorageDirectory().getPath() + File.separator + ".engagement";
        File myDir = new File(parent, File.separator + "drive" + File.separator + dir);
        // The .nomedia marker, which tells the Android media scanner to skip the folder, is
        // written only when this call creates the directory, so a directory made elsewhere keeps
        // whatever it already has.
        if (!myDir.exists()) {
            myDir.mkdirs();
            File noMediaFile = new File(myDir, ".nomedia");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                // A failed marker write is only printed; the path is still returned.
                e.printStackTrace();
            }
        }
        return (myDir.getAbsolutePath() + File.separator + extension);
    }

    /**
     * Resolves .engagement/drive/<dir>/<fileName> without touching the disk or creating folders;
     * callers check exists() themselves, for example through driveFileExists.
     */
    public static File getDriveFile(String dir, String fileName) {
        String parent = Environment.getExternalStorageDirectory().getPath() + File.separator + ".engagement";
        File myDirectory = new File(parent, File.separator + "drive" + File.separator + dir + File.separator + fileName);
        File myDir = null;
        if (myDirectory != null) {
            String myDown = myDirectory.getAbsolutePath();
            myDir = new File(myDown);
        }

        return myDir;
    }

    /**
     * Returns the root .engagement/drive folder without creating it.
     */
    public static File getDriveDirectory(Context context) {
        String parent = Environment.getExternalStorageDirectory().getPath() + File.separator + ".engagement";
        File myDirectory = new File(parent, File.separator + "drive");
        File myDirectory1 = null;
        if (myDirectory != null) {
            String myDown = myDirectory.getAbsolutePath();
            myDirectory1 = new File(myDown);
        }

        return myDirectory1;
    }

    /**
     * Returns the .engagement root on external storage without creating it; the drive and media
     * helpers place their folders beneath it.
     */
    public static File getEngagementDirectory(Context context) {
        String parent = Environment.getExternalStorageDirectory().getPath() + File.separator + ".engagement";
        File myDirectory = new File(parent);
        File myDirectory1 = null;
        if (myDirectory != null) {
            String myDown = myDirectory.getAbsolutePath();
            myDirectory1 = new File(myDown);
        }

        return myDirectory1;
    }

    /**
     * True only when .engagement/drive/<dir>/<extension> exists. The leading separator on the
     * child name still resolves inside the parent folder, so this checks the same path
     * getDriveFilePath builds.
     */
    public static boolean driveFileExists(String dir, String extension) {
        String parent = Environment.getExternalStorageDirectory().getPath() + File.separator + ".engagement";
        boolean isDriveFileExits = false;
        File myDirectory = new File(parent + File.separator + "drive" + File.separator + dir, File.separator + extension);
        if (myDirectory.exists())
            isDriveFileExits = true;
        return isDriveFileExits;
    }

    /**
     * Collapses the per-recipient statuses into one. Any SENT recipient keeps the message SENT;
     * READ needs at least one READ and no SENT or DELIVERED; DELIVERED needs at least one
     * DELIVERED and no SENT or READ. Anything else, including an empty list or a mix of READ and
     * DELIVERED, falls back to SENT. For example, [READ, READ] gives READ and [READ, DELIVERED]
     * gives SENT.
     */
    public String getOverallMessageStatus(List<SendToUser> sendToUsers) {
        String overallMessageStatus = "SENT";
        // A set is enough because only the presence of each status matters, not how many
        // recipients hold it.
        HashSet<String> messgeStatus = new HashSet<>();
        for (SendToUser sendToUser : sendToUsers) {
            messgeStatus.add(sendToUser.getMessageStatus());
        }
        if (messgeStatus.contains("SENT")) {
            overallMessageStatus = "SENT";
        } else if (messgeStatus.contains("READ") && !messgeStatus.contains("SENT") && !messgeStatus.contains("DELIVERED")) {
            overallMessageStatus = "READ";
        } else if (messgeStatus.contains("DELIVERED") && !messgeStatus.contains("SENT") && !messgeStatus.contains("READ")) {
            overallMessageStatus = "DELIVERED";
        }
        return overallMessageStatus;
    }

    /**
     * Stores one message row in chat history and returns the count reported by bulkInsert, or 0
     * when a row with data.getId() already exists. For GROUP chats with recipients it first
     * bulk-inserts one status row per recipient and tallies SENT, READ and DELIVERED onto the
     * history row. After an insert, the unread counter stored in preferences under the
     * conversation id rises by one. This happens only when the message is not the user's own and
     * its id is not in WriteChatActivity.messageIds.
     */
    public synchronized int saveChatMessage(Activity activity, String name, String id, String userRefNumber, String localUrlPath, Data data, String userType, String lastMessage, int isAttachment, int isSelf, int isLocalFile, int isEventLog) {
        // Duplicate check by server message id; event logs pass their event id as the message id,
        // so replaying the same event saves nothing.
        if (messageExists(data.getId(), activity)) return 0;
        // Messages without a recipient list, such as the group event logs built below, are stored
        // as READ.
        String overallMessageStatus = "READ";
        if (data.getSendToUsers() != null)
            overallMessageStatus = getOverallMessageStatus(data.getSendToUsers());
        // A one-element array is used so the row goes through the same provider bulkInsert path as
        // saveMessageList.
        ContentValues[] values = new ContentValues[1];
        ContentValues contentValues = new ContentValues();
        contentValues.put("CHAT_TYPE", userType);
        contentValues.put("communicationType", "TEXT");
        contentValues.put("USER_OR_GROUP_NAME", name);
        contentValues.put("USER_OR_GROUP_ID", id);
        contentValues.put("messageStatus", overallMessageStatus);
        int readCount = 0;
        int deliveredCount = 0;
        int sentCount = 0;
        int totalCount = 0;
        if (data.getSendToUsers() != null)
            totalCount = data.getSendToUsers().size();

        try {
            // Status rows are written only for group chats; a personal message keeps the three
            // status counts at 0 while the total still reflects the recipient list size.
            if (userType.equals("GROUP") && totalCount > 0) {
                ContentValues[] messageStatusContentValueses = new ContentValues[totalCount];
                for (int i = 0; i < totalCount; i++) {
                    ContentValues contentValue = new ContentValues();
                    SendToUser sendToUser = data.getSendToUsers().get(i);
                    contentValue.put("messageId", data.getId());
                    contentValue.put("group_id", id);
                    contentValue.put("user_id", sendToUser.getUser());
                    // Combined key of message id and user id, for example "m7" + "u3" gives
                    // "m7u3", giving each recipient its own key per message.
                    contentValue.put("messageId_UserId", data.getId() + sendToUser.getUser());

                    // A recipient with a null status counts in the total but in none of the three
                    // counts, and its row gets no messageStatus column; an unrecognised status
                    // string is stored but also counted nowhere.
                    if (sendToUser.getMessageStatus() != null) {
                        switch (sendToUser.getMessageStatus()) {
                            case "SENT":
                                sentCount++;
                                break;
                            case "READ":
                                readCount++;
                                break;
                            case "DELIVERED":
                                deliveredCount++;
                                break;
                        }
                        contentValue.put("messageStatus", sendToUser.getMessageStatus());
                    }
                    messageStatusContentValueses[i] = contentValue;
                }
                activity.getContentResolver().bulkInsert(PalmLeafContentProvider.groupMessageStatusUri, messageStatusContentValueses);
            }
        } catch (Exception e) {
            // A failure while building or inserting status rows is printed, and the history row is
            // still saved with whatever counts were tallied before the failure.
            e.printStackTrace();
        }
        contentValues.put("MESSAGE_STATUS_READ_COUNT", readCount);
        contentValues.put("MESSAGE_STATUS_DELIVERED_COUNT", deliveredCount);
        contentValues.put("MESSAGE_STATUS_SENT_COUNT", sentCount);
        contentValues.put("MESSAGE_STATUS_TOTAL_COUNT", totalCount);
        contentValues.put("messageId", data.getId());
        // Chooses PROFILE_URL: the group icon for groups, otherwise the sender's picture,
        // otherwise the first recipient's picture when no sender is known.
        if (userType.equals("GROUP")) {
            contentValues.put("PROFILE_URL", data.getIcon());
        } else if (data.getSendByUser() != null) {
            // The sender name is first and last name joined by a space; getChatMessagesFromCursor
            // later reads this column back into the first-name field.
            contentValues.put("USER_ID_NAME", data.getSendByUser().getFirstName() + " " + data.getSendByUser().getLastName());
            contentValues.put("USER_REF_ID", data.getSendByUser().getUserRefNum());
            contentValues.put("SENT_BY_USER_ID", data.getSendByUser().getUserId());
            contentValues.put("PROFILE_URL", data.getSendByUser().getProfilePicture());
        } else {
            contentValues.put("PROFILE_URL", data.getSendToUsers().get(0).getProfilePicture());
        }

        if (userRefNumber != null)
            contentValues.put("USER_REF_ID", userRefNumber);

        contentValues.put("USER_REF_ID", userRefNumber);
        contentValues.put("isMedia", isAttachment);
        contentValues.put("isLocalFile", isLocalFile);
        contentValues.put("local_File_Path", localUrlPath);

        // Attachment columns are written only when details are present; plain text rows leave
        // MimeType, File_Extension and Media_Url unset.
        if (data.getAttachmentDetails() != null) {

            contentValues.put("MimeType", data.getAttachmentDetails().getMime());
            contentValues.put("File_Extension", data.getAttachmentDetails().getExt());
            contentValues.put("Media_Url", data.getUrl());
        }
        contentValues.put("isSelf", isSelf);
        // The server creation time is stored under deliveredAt, which getChatMessagesFromCursor
        // reads back as createdAt.
        contentValues.put("deliveredAt", data.getCreatedAt());
        contentValues.put("MESSAGE", lastMessage);
        contentValues.put("isEventLog", isEventLog);

        int chatRowId = 0;
        values[0] = contentValues;
        try {
            AppLog.logInfo("saveToChatHistory ", values.toString());
            // The provider's bulkInsert result decides the next step; 0 means nothing was stored
            // and the unread counter is left alone.
            chatRowId = activity.getContentResolver().bulkInsert(PalmLeafContentProvider.chatHistoryUri, values);

            // The counter key is the conversation id itself, so each user or group keeps its own
            // count in AppPreferences. The user's own messages and ids listed in
            // WriteChatActivity.messageIds never raise it.
            if (chatRowId > 0 && isSelf == 0 && !WriteChatActivity.messageIds.contains(data.getId())) {
                AppPreferences.setPrefInt(id, AppPreferences.getPrefInt(id) + 1);
                AppLog.logDebug("unread message counter " + AppPreferences.getPrefInt(id));
                AppLog.logDebug("unread message counter added " + (AppPreferences.getPrefInt(id) + 1));
            }

        } catch (Exception e) {
            // An insert failure leaves chatRowId at 0, so callers see the same result as for a
            // duplicate; a failure after a successful insert still returns the insert count.
            AppLog.logInfo("saveToChatHistory ", e.getMessage());
        }
        return chatRowId;
    }

    /**
     * True when chat history already holds a row with this messageId. A null cursor counts as not
     * found, and any non-null cursor is closed before returning.
     */
    private boolean messageExists(String id, Activity activity) {
        String[] mSelectionArgs = {id};
        Cursor cursor = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, null, "messageId = ?", mSelectionArgs, null);
        if (cursor == null) return false;
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the conversation's last-message summary through LocalContentStore.saveLastChatMessage.
     * Chat history is not read here, so the caller must supply the text, time, status and
     * ownership flag.
     */
    public synchronized void saveChatRecord(Context context, String lastMessage, String name, String id, String userRefNumber, String timeLog, String userType, String messageStatus, int isMine, String profileUrl) {
        ChatMessageLog chatMessageLog = new ChatMessageLog();
        chatMessageLog.setLastMessage(lastMessage);
        chatMessageLog.setTimeLog(timeLog);
        chatMessageLog.setSentByUserOrGroupName(name);
        chatMessageLog.setSentByUserOrGroupId(id);
        chatMessageLog.setChatType(userType);
        chatMessageLog.setMessageStatus(messageStatus);
        if (profileUrl != null) chatMessageLog.setProfileUrl(profileUrl);
        chatMessageLog.setAttachmentUrl(userRefNumber);
        chatMessageLog.setIsSelf(isMine);
        LocalContentStore.saveLastChatMessage(context, chatMessageLog);
        Log.d("saved record", chatMessageLog.toString());
    }

    /**
     * Lists values of the local_File_Path column, dropping any for which AppHelper.containsHttp
     * returns true. saveMessageList writes server URLs into that same column. It reads from the
     * cursor's current position onward and closes the cursor; a null cursor gives an empty list.
     */
    public final synchronized List<String> getMediaFilePaths(Cursor cursor) {
        List<String> localMediaFilePathList = new ArrayList<>();
        if (cursor != null) {
            Log.d("eChatMediaFileFromDB", "cursor" + cursor.getCount());
            while (cursor.moveToNext()) {
                String localMediaFilePath = LocalContentStore.getColumnString(cursor, "local_File_Path");
                if (!AppHelper.containsHttp(localMediaFilePath))
                    localMediaFilePathList.add(localMediaFilePath);
            }
            cursor.close();
        }

        return localMediaFilePathList;
    }

    /**
     * Maps each remaining notification row to a Notification2 with its payload. Unlike the other
     * readers it leaves the cursor open, so the caller must close it.
     */
    public final synchronized List<Notification2> getNotificationsFromCursor(Cursor cursor) {
        List<Notification2> notificationList = new ArrayList<>();
        if (cursor != null) {
            Log.d("saved record", "getLocaleChatFromDB method called");
            while (cursor.moveToNext()) {
                Notification2 notification = new Notification2();
                NotificationPayload notificationPayload = new NotificationPayload();

                notificationPayload.setAdminAnnouncement(LocalContentStore.getColumnString(cursor, "admin_announcement"));
                notificationPayload.setCourseCode(LocalContentStore.getColumnString(cursor, "course_code"));
                notificationPayload.setCourseId(LocalContentStore.getColumnString(cursor, "course_id"));
                notificationPayload.setCourseType(LocalContentStore.getColumnString(cursor, "course_type"));
                notificationPayload.setVehicleType(LocalContentStore.getColumnString(cursor, "vehicletype"));
                notificationPayload.setCourseUrl(LocalContentStore.getColumnString(cursor, "course_url"));
                notificationPayload.setCreatedBy(LocalContentStore.getColumnInt(cursor, "created_by"));
                notificationPayload.setTitle(LocalContentStore.getColumnString(cursor, "title"));
                notificationPayload.setMessage(LocalContentStore.getColumnString(cursor, "message"));
                notificationPayload.setRole(LocalContentStore.getColumnString(cursor, "role"));
                notificationPayload.setTerrific(LocalContentStore.getColumnString(cursor, "notification_terrafic"));
                notification.setPayload(notificationPayload);

                notification.setCreatedAt(LocalContentStore.getColumnString(cursor, "created_on"));
                notification.setNotificationId(LocalContentStore.getColumnString(cursor, "notification_id"));
                // A status of "0" in any letter case marks the notification unread; every other
                // value marks it read.
                notification.setRead(!LocalContentStore.getColumnString(cursor, "status").equalsIgnoreCase("0"));
                notification.setNotificationType(LocalContentStore.getColumnString(cursor, "notification_type"));

                notificationList.add(notification);
            }
        }
        return notificationList;
    }

    /**
     * Writes PROFILE_URL and USER_OR_GROUP_NAME for a user or group into both chat history and the
     * last-chat table, including only the arguments that are non-null. The returned count is the
     * one from the last-chat update.
     */
    public int updateUserProfile(Activity activity, String profilePictureUrl, String groupName, String userOrGroupId) {
        String selection = "USER_OR_GROUP_ID =?";
        String[] selectionArgs = {userOrGroupId};
        ContentValues values = new ContentValues();
        if (profilePictureUrl != null) values.put("PROFILE_URL", profilePictureUrl);
        if (groupName != null) values.put("USER_OR_GROUP_NAME", groupName);

        int rowUpdated = LocalContentStore.updateRows(activity, PalmLeafContentProvider.chatHistoryUri, values, selection, selectionArgs);
        rowUpdated = LocalContentStore.updateRows(activity, PalmLeafContentProvider.lastChatUri, values, selection, selectionArgs);
        return rowUpdated;
    }

    /**
     * Builds chat3 ChatMessage objects from chat-history rows, reversing the column mapping used
     * by saveChatMessage and saveMessageList, then closes the cursor. A null cursor yields an
     * empty list.
     */
    public final synchronized List<com.telvero.ml.vo.chat3.ChatMessage> getChatMessagesFromCursor(Cursor cursor) {
        List<com.telvero.ml.vo.chat3.ChatMessage> chatLogList = new ArrayList<>();
        if (cursor != null) {
            Log.d("saved record", "getLocaleChatFromDB method called");
            while (cursor.moveToNext()) {
                com.telvero.ml.vo.chat3.ChatMessage message = new com.telvero.ml.vo.chat3.ChatMessage();
                ChatUser chatUser = new ChatUser();
                // USER_ID_NAME holds the full sender name as saved, so the first-name field
                // receives both names.
                chatUser.setFirstName(LocalContentStore.getColumnString(cursor, "USER_ID_NAME"));
                chatUser.setId(LocalContentStore.getColumnString(cursor, "SENT_BY_USER_ID"));
                chatUser.setUserRefNum(LocalContentStore.getColumnString(cursor, "USER_REF_ID"));

                message.setSendByUser(chatUser);

                message.setIsAttachment(MlearningUtils.intToBoolean(LocalContentStore.getColumnInt(cursor, "isMedia")));
                // Attachment details are filled only when isMedia converts to true, whether or not
                // MimeType and File_Extension were stored.
                if (message.getIsAttachment()) {
                    FileType attachment = new FileType();
                    attachment.setExt(LocalContentStore.getColumnString(cursor, "File_Extension"));
                    attachment.setMime(LocalContentStore.getColumnString(cursor, "MimeType"));
                    message.setAttachmentDetails(attachment);
                }
                message.setProfileUrl(LocalContentStore.getColumnString(cursor, "PROFILE_URL"));
                message.setUserOrGroupId(LocalContentStore.getColumnString(cursor, "USER_OR_GROUP_ID"));
                message.setUserOrGroupName(LocalContentStore.getColumnString(cursor, "USER_OR_GROUP_NAME"));
                message.setIsLocalFile(MlearningUtils.intToBoolean(LocalContentStore.getColumnInt(cursor, "isLocalFile")));
                message.setLocalUrl(LocalContentStore.getColumnString(cursor, "local_File_Path"));
                message.setUrl(LocalContentStore.getColumnString(cursor, "Media_Url"));
                message.setMessage(LocalContentStore.getColumnString(cursor, "MESSAGE"));
                message.setServerId(LocalContentStore.getColumnString(cursor, "messageId"));

                message.setIsSelf(MlearningUtils.intToBoolean(LocalContentStore.getColumnInt(cursor, "isSelf")));
                message.setCreatedAt(LocalContentStore.getColumnString(cursor, "deliveredAt"));
                message.setChatType(LocalContentStore.getColumnString(cursor, "CHAT_TYPE"));
                message.setCallSessionStatus(LocalContentStore.getColumnString(cursor, "callSessionStatus"));
                message.setCommunicationType(LocalContentStore.getColumnString(cursor, "communicationType"));
                message.setIsEventLog(MlearningUtils.intToBoolean(LocalContentStore.getColumnInt(cursor, "isEventLog")));
                message.setMessageStatus(LocalContentStore.getColumnString(cursor, "messageStatus"));
                // The row's aggregate status is wrapped in a one-element SendToUser list;
                // per-recipient rows from the group status table are not read here.
                List<SendToUser> sendToUserList = new ArrayList<>();
                SendToUser sendToUser = new SendToUser();
                sendToUser.setMessageStatus(LocalContentStore.getColumnString(cursor, "messageStatus"));
                sendToUserList.add(0, sendToUser);
                message.setSendToUsers(sendToUserList);

                chatLogList.add(message);

            }
            // The cursor is closed only after the whole list is built; a close error is printed
            // and the list is still returned.
            try {
                if (!(cursor == null || cursor.isClosed()))
                    cursor.close();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return chatLogList;
    }

    /**
     * Returns a fresh path .engagement/<dir>/palmleaf_<currentMillis><extension>, creating the
     * directory if needed. The extension must carry its own dot: ".jpg" at millis 1000 gives
     * palmleaf_1000.jpg. No .nomedia marker is written and the file is not created.
     */
    public String getNewMediaFilePath(String dir, String extension) {
        String parent = Environment.getExternalStorageDirectory().getPath() + File.separator + ".engagement";
        File myDir = new File(parent, File.separator + dir);
        String file = null;
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String timestamp = "palmleaf_" + String.valueOf(System.currentTimeMillis());
        file = myDir.getAbsolutePath() + "/" + timestamp + extension;
        return file;

    }

    /**
     * Like getNewMediaFilePath, but named after fileName and adding the dot itself. For example,
     * dir "audio", extension "mp3" and fileName "abc" give .engagement/audio/palmleaf_abc.mp3. A
     * directory created by this call also gets a .nomedia marker.
     */
    public String getMediaFilePath(String dir, String extension, String fileName) {
        String parent = Environment.getExternalStorageDirectory().getPath() + File.separator + ".engagement";
        File myDir = new File(parent, File.separator + dir);
        String file = null;
        if (!myDir.exists()) {
            myDir.mkdirs();

            File noMediaFile = new File(myDir, ".nomedia");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        String timestamp = "palmleaf_" + fileName;
        file = myDir.getAbsolutePath() + "/" + timestamp + "." + extension;
        return file;
    }

    /**
     * Starts ChatMediaDownloadService with the remote URL, the target local path, the message id
     * and the list position as extras. A null URL or one without "http" starts nothing.
     */
    public void startMediaDownload(Activity activity, String mediaUrl, String downloadableFileUrl, String messageId, int itemPosition) {
        if (mediaUrl != null && mediaUrl.contains("http")) {
            activity.startService(
                    new Intent(activity, ChatMediaDownloadService.class)
                            .putExtra("MEDIA_URL", mediaUrl)
                            .putExtra("DOWNLOADABLE_FILE_PATH", downloadableFileUrl)
                            .putExtra("MESSAGE_ID", messageId)
                            .putExtra("ITEM_POSITION", itemPosition)
            );
        }
    }

    /**
     * Collects USER_OR_GROUP_ID from each remaining row and closes the cursor. A failure reading
     * one row is printed and skipped, so the other rows are still collected.
     */
    public final List<String> getUserOrGroupIds(Cursor cursor) {
        List<String> userIds = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    userIds.add(LocalContentStore.getColumnString(cursor, "USER_OR_GROUP_ID"));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Close errors are ignored; the ids gathered so far are returned either way.
        try {
            if (!(cursor == null || cursor.isClosed()))
                cursor.close();
        } catch (Exception e) {

        }
        return userIds;
    }

    /**
     * Collects messageId from every remaining row and closes the cursor.
     */
    public final List<String> readMessageIds(Cursor cursor) {
        List<String> messageIds = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messageIds.add(LocalContentStore.getColumnString(cursor, "messageId"));
            }
            cursor.close();
        }
        return messageIds;
    }

    /**
     * Parses a member-added event with Gson and records it in the target group's history as an
     * event log whose message id is the event id. The sender becomes the row's sender. The text,
     * which is also returned, is the sender's first name followed by the group_add_msg string.
     */
    public String handleMemberAddedInGroup(JSONObject response, Activity activity) {
        Gson gson = null;
        String message = "";
        AppLog.logDebug("ActionChat memberAddedInGroup ");
        AppLog.logDebug("ActionChat memberAddedInGroup  fragment -->" + response.toString());
        gson = new Gson();
        MemberAddedInGroup storeObj = gson.fromJson(response.toString(), MemberAddedInGroup.class);

        // No recipient list is set, so saveChatMessage stores the row as READ with zero status
        // counts.
        Data data = new Data();
        data.setId(storeObj.getEventId());
        data.setCreatedAt(storeObj.getCreatedAt());
        data.setSendToUsers(null);
        data.setAttachmentDetails(null);
        UserProfile2 userProfile = new UserProfile2();
        userProfile.setFirstName(storeObj.getSendByUser().getFirstName());
        userProfile.setUserId(storeObj.getSendByUser().getId());
        userProfile.setLastName(storeObj.getSendByUser().getLastName());
        userProfile.setProfilePicture(storeObj.getSendByUser().getProfilePicture());
        userProfile.setUserRefNum(storeObj.getSendByUser().getUserRefNum());
        data.setSendByUser(userProfile);
        data.setUrl(null);
        message = storeObj.getSendByUser().getFirstName() + " " + activity.getString(R.string.group_add_msg);
        // isSelf 0 lets this event raise the group's unread counter, as in every other event
        // handler here.
        getInstance().saveChatMessage(activity, storeObj.getSendToGroup().getName(), storeObj.getSendToGroup().getId(), null, null, data, "GROUP", message, 0, 0, 0, 1);
        return message;
    }

    /**
     * Records the not_a_member_msg notice as an event log in the group's history. The notice is
     * keyed by the event id and titled with the name already stored for the group. Returns the
     * notice text.
     */
    public String handleNotAMember(JSONObject response, Activity activity) throws Exception {
        String message = "";
        String userId = JsonUtils.getStringOrEmpty(response, "userId");
        String groupId = JsonUtils.getStringOrEmpty(response, "groupId");
        String createdAt = JsonUtils.getStringOrEmpty(response, "createdAt");
        String eventId = JsonUtils.getStringOrEmpty(response, "eventId");
        Data data = new Data();
        data.setId(eventId);
        data.setCreatedAt(createdAt);
        data.setSendToUsers(null);
        data.setAttachmentDetails(null);
        data.setSendByUser(null);
        data.setUrl(null);
        message = activity.getString(R.string.not_a_member_msg);
        getInstance().saveChatMessage(activity, getGroupName(groupId, activity), groupId, null, null, data, "GROUP", message, 0, 0, 0, 1);
        return message;
    }

    /**
     * Applies a delivery or read receipt. Without a groupId it overwrites messageStatus on the
     * history rows of each listed message id. With a groupId it updates that user's row in the
     * group status table, recounts all status rows for the group and message, and writes the
     * counts and a derived overall status onto the history row. Nothing happens when the status or
     * the id list is null.
     */
    public void updateMessageStatusGroup(MessageStatusGroup details, Activity activity) {
        int count = 0;
        String messageStatus = details.getMessageStatus();
        List<String> messageIds = details.getMessageIds();
        String userId = details.getUserId();
        String groupId = details.getGroupId();
        String deliveredAt = details.getDeliveredAt();

        if (groupId == null) {
            if (messageStatus != null && messageIds != null) {
                for (String messageId : messageIds) {
                    ContentValues values = new ContentValues();

                    values.put("messageStatus", messageStatus);


                    String selectionClause = "messageId=?";
                    String[] selectionArgs = {messageId};
                    // Matches by messageId alone, so every history row with that id gets the new
                    // status.
                    count = LocalContentStore.updateRows(activity, PalmLeafContentProvider.chatHistoryUri, values, selectionClause, selectionArgs);
                }
            }
        } else {
            try {
                if (messageStatus != null && messageIds != null) {
                    for (String messageId : messageIds) {
                        ContentValues values = new ContentValues();
                        values.put("messageStatus", messageStatus);
                        String selectionClause = "messageId=? AND user_id=?";
                        String[] selectionArgs = {messageId, userId};
                        // Only the receipt sender's row changes; other recipients keep their last
                        // status.
                        count = LocalContentStore.updateRows(activity, PalmLeafContentProvider.groupMessageStatusUri, values, selectionClause, selectionArgs);
                        if (groupId != null) {
                            selectionClause = "group_id =? AND messageId =? ";
                            selectionArgs = new String[]{groupId, messageId};
                            String projection[] = new String[]{"messageStatus"};
                            // Reads back every recipient's status, including the one just written,
                            // so the tallies reflect this receipt.
                            Cursor cursor = activity.getContentResolver().query(PalmLeafContentProvider.groupMessageStatusUri, projection, selectionClause, selectionArgs, null);
                            int readCount = 0;
                            int deliveredCount = 0;
                            int sentCount = 0;
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String status = LocalContentStore.getColumnString(cursor, "messageStatus");
                                    // Rows with no status count toward the total but toward none
                                    // of the three counts.
                                    if (status == null) continue;
                                    switch (status) {
                                        case "SENT":
                                            sentCount++;
                                            break;
                                        case "READ":
                                            readCount++;
                                            break;
                                        case "DELIVERED":
                                            deliveredCount++;
                                            break;
                                    }

                                }
                                values = new ContentValues();
                                values.put("MESSAGE_STATUS_READ_COUNT", readCount);
                                values.put("MESSAGE_STATUS_DELIVERED_COUNT", deliveredCount);
                                values.put("MESSAGE_STATUS_SENT_COUNT", sentCount);
                                // The total is the number of matched rows, not the sum of the
                                // three counts, so null or unrecognised statuses push the result
                                // toward SENT.
                                int totalCount = cursor != null ? cursor.getCount() : 0;
                                cursor.close();
                                // Derives the overall status from the recount: READ when every row
                                // is READ, DELIVERED when every row is READ or DELIVERED,
                                // otherwise SENT. For example, 3 rows with 2 READ and 1 DELIVERED
                                // give 2 < 3, then 3 >= 3, so DELIVERED. With no rows the total is
                                // 0, and 0 >= 0 yields READ.
                                if (readCount >= totalCount)
                                    values.put("messageStatus", "READ");
                                else if ((readCount + deliveredCount) >= totalCount)
                                    values.put("messageStatus", "DELIVERED");
                                else
                                    values.put("messageStatus", "SENT");
                                selectionClause = "USER_OR_GROUP_ID=? AND messageId =? ";
                                selectionArgs = new String[]{groupId, messageId};
                                // Updates only the history row of this group and message, unlike
                                // the personal branch, which matches by messageId alone.
                                int updateRows = LocalContentStore.updateRows(activity, PalmLeafContentProvider.chatHistoryUri, values, selectionClause, selectionArgs);
                                Log.e(">>>>> ", "" + updateRows);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // One exception ends processing of the remaining message ids; updates already made
                // stay applied.
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves a pushed message. Group messages are filed under the payload's group id and name,
     * personal ones under the sender's user id, full name and ref number. Media messages are
     * stored with isAttachment 1 and no text, text messages with the payload text. When isMedia is
     * null nothing is saved.
     */
    public void handleNewMessage(RecivedNewMessage storeObj, Activity activity) {
        Payload payload = storeObj.getPayload();
        Data data = new Data();
        data.setId(payload.getId());
        data.setCreatedAt(payload.getCreatedAt());
        data.setSendToUsers(payload.getSendToUsers());
        data.setAttachmentDetails(payload.getAttachmentDetails());
        data.setSendByUser(payload.getSendByUser());
        data.setUrl(payload.getUrl());
        data.setIcon(payload.getIcon());

        // Media saves are wrapped so a failure is only printed; the text saves below are not
        // wrapped, so their exceptions reach the caller.
        if (payload.getIsMedia() != null && payload.getIsMedia() && payload.getChatType().equalsIgnoreCase("GROUP")) {
            try {
                getInstance().saveChatMessage(activity, payload.getGroupName(), payload.getGroupId(), null, null, data, payload.getChatType(), null, 1, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (payload.getIsMedia() != null && payload.getIsMedia() && !payload.getChatType().equalsIgnoreCase("GROUP")) {
            try {
                getInstance().saveChatMessage(activity, payload.getSendByUser().getFirstName() + " " + payload.getSendByUser().getLastName(),
                        payload.getSendByUser().getUserId(), payload.getSendByUser().getUserRefNum(),
                        null, data, payload.getChatType(), null,
                        1, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The media and text conditions exclude each other, so at most one save runs per call even
        // though they sit in separate if statements.
        if (payload.getIsMedia() != null && !payload.getIsMedia() && payload.getChatType().equalsIgnoreCase("GROUP")) {
            getInstance().saveChatMessage(activity, payload.getGroupName(),
                    payload.getGroupId(), null,
                    null, data, payload.getChatType(), payload.getMessage(),
                    0, 0, 0, 0);
        } else if (payload.getIsMedia() != null && !payload.getIsMedia() && !payload.getChatType().equalsIgnoreCase("GROUP")) {
            getInstance().saveChatMessage(activity, payload.getSendByUser().getFirstName() + " " + payload.getSendByUser().getLastName(),
                    payload.getSendByUser().getUserId(), payload.getSendByUser().getUserRefNum(),
                    null, data, payload.getChatType(), payload.getMessage(),
                    0, 0, 0, 0);
        }


    }

    /**
     * Records a member-joined notice in the group's history with the new member as sender. The
     * text is first and last name plus group_join_msg, and it is returned.
     */
    public String handleMemberJoined(MemberAddedDetail storeObj, Activity activity) {
        String message = "";
        Data data = new Data();
        data.setId(storeObj.getEventId());
        data.setCreatedAt(storeObj.getCreatedAt());
        data.setSendToUsers(null);
        data.setAttachmentDetails(null);
        UserProfile2 userProfile = new UserProfile2();
        userProfile.setFirstName(storeObj.getFirstName());
        userProfile.setUserId(storeObj.getUserId());
        userProfile.setLastName(storeObj.getLastName());
        userProfile.setProfilePicture(storeObj.getProfilePicture());
        userProfile.setUserRefNum(storeObj.getUserRefNum());
        data.setSendByUser(userProfile);
        data.setUrl(null);
        message = storeObj.getFirstName() + " " + storeObj.getLastName() + " " + activity.getString(R.string.group_join_msg);
        // The group name comes from existing history rows, so a group with no stored rows is saved
        // under the name "NA".
        getInstance().saveChatMessage(activity, getGroupName(storeObj.getGroupId(), activity), storeObj.getGroupId(), null, null, data, "GROUP", message, 0, 0, 0, 1);
        return message;
    }

    /**
     * Records a member-left notice built from the JSON's first and last name and group_leave_msg.
     * No sender is set, so saveChatMessage takes its group branch and stores the Data icon as
     * PROFILE_URL, which this handler never sets.
     */
    public String handleMemberLeft(JSONObject response, Activity activity) throws Exception {
        String message = "";
        String userId = JsonUtils.getStringOrEmpty(response, "userId");
        String groupId = JsonUtils.getStringOrEmpty(response, "groupId");
        String createdAt = JsonUtils.getStringOrEmpty(response, "createdAt");
        String eventId = JsonUtils.getStringOrEmpty(response, "eventId");
        String firstName = JsonUtils.getStringOrEmpty(response, "firstName");
        String lastName = JsonUtils.getStringOrEmpty(response, "lastName");

        Data data = new Data();
        data.setId(eventId);
        data.setCreatedAt(createdAt);
        data.setSendToUsers(null);
        data.setAttachmentDetails(null);
        data.setSendByUser(null);
        data.setUrl(null);
        message = firstName + " " + lastName + " " + activity.getString(R.string.group_leave_msg);
        getInstance().saveChatMessage(activity, getGroupName(groupId, activity), groupId, null, null, data, "GROUP", message, 0, 0, 0, 1);

        return message;
    }

    /**
     * Records icon and name changes for a group as up to two event logs, then updates PROFILE_URL
     * and USER_OR_GROUP_NAME in history and last-chat rows. Returns the text of the last event
     * saved; when both fields change, that is the name notice.
     */
    public String handleGroupUpdate(JSONObject response, Activity activity) throws Exception {
        String message = "";
        String groupId = JsonUtils.getStringOrEmpty(response, "groupId");
        String createdAt = JsonUtils.getStringOrEmpty(response, "createdAt");
        String eventId = JsonUtils.getStringOrEmpty(response, "eventId");
        String icon = null;
        // The icon event is saved only for a non-blank icon; a blank one sets icon back to null so
        // the profile update below leaves PROFILE_URL unchanged.
        if (!JsonUtils.getStringOrEmpty(response, "icon").isEmpty()) {
            icon = JsonUtils.getStringOrEmpty(response, "icon");
            if (icon != null && !(icon.trim().isEmpty())) {
                Data data = new Data();
                data.setId(eventId);
                data.setCreatedAt(createdAt);
                data.setSendToUsers(null);
                data.setAttachmentDetails(null);
                data.setSendByUser(null);
                data.setUrl(null);
                message = activity.getString(R.string.group_icon_change_msg);
                // getGroupName runs before updateUserProfile, so both event rows are filed under
                // the group's previous name.
                getInstance().saveChatMessage(activity, getGroupName(groupId, activity), groupId, null, null, data, "GROUP", message, 0, 0, 0, 1);
            } else {
                icon = null;
            }
        }

        String groupname = null;
        if (!JsonUtils.getStringOrEmpty(response, "groupName").isEmpty()) {
            groupname = JsonUtils.getStringOrEmpty(response, "groupName");
            if (groupname != null && !(groupname.isEmpty())) {
                Data data = new Data();
                // When both fields change in one event, the name notice gets the id eventId +
                // "_name", for example "e5" and "e5_name", so the duplicate check in
                // saveChatMessage does not discard the second row.
                data.setId(icon != null ? eventId + "_name" : eventId);
                data.setCreatedAt(createdAt);
                data.setSendToUsers(null);
                data.setAttachmentDetails(null);
                data.setSendByUser(null);
                data.setUrl(null);
                message = activity.getString(R.string.group_change_msg) + " '" + groupname + "'.";
                getInstance().saveChatMessage(activity, getGroupName(groupId, activity), groupId, null, null, data, "GROUP", message, 0, 0, 0, 1);
            }
        }
        // A null icon or name is left out of the update, so only changed fields are overwritten.
        getInstance().updateUserProfile(activity, icon, groupname, JsonUtils.getStringOrEmpty(response, "groupId"));
        return message;
    }

    /**
     * Removes the group's row from the last-chat table, matching on the USER_ID column, then
     * records the group_delete_msg notice in chat history. The group's existing history rows are
     * not deleted.
     */
    public String handleGroupDeleted(JSONObject response,Activity activity) throws Exception {
        String message = "";
        String groupId = JsonUtils.getStringOrEmpty(response, "groupId");
        String createdAt = JsonUtils.getStringOrEmpty(response, "createdAt");
        String eventId = JsonUtils.getStringOrEmpty(response, "eventId");
        String selection = "USER_ID=?";
        String[] selectionArgs = {groupId};
        LocalContentStore.deleteRows(activity, PalmLeafContentProvider.lastChatUri, selection, selectionArgs);
        Data data = new Data();
        data.setId(eventId);
        data.setCreatedAt(createdAt);
        data.setSendToUsers(null);
        data.setAttachmentDetails(null);
        data.setSendByUser(null);
        data.setUrl(null);
        message = activity.getString(R.string.group_delete_msg);
        getInstance().saveChatMessage(activity,getGroupName(groupId, activity), groupId, null, null, data, "GROUP", message,0, 0, 0, 1);
        return message;
    }

    /**
     * Returns the USER_OR_GROUP_NAME of the first history row matching the id, or "NA" when no row
     * matches.
     */
    private String getGroupName(String groupId,Activity activity) {
        String projection[] = new String[]{"DISTINCT USER_OR_GROUP_ID", "USER_OR_GROUP_NAME"};
        String selectionClause = "USER_OR_GROUP_ID = ?";
        String[] selectionArgs = {groupId};
        Cursor cursorChatHistory = activity.getContentResolver().query(PalmLeafContentProvider.chatHistoryUri, projection, selectionClause, selectionArgs, null);
        String groupName = "";
        if (cursorChatHistory.getCount() > 0) {
            while (cursorChatHistory.moveToNext()) {
                groupName = LocalContentStore.getColumnString(cursorChatHistory, "USER_OR_GROUP_NAME");
                break;
            }
        } else {
            groupName = "NA";
        }
        return groupName;
    }


    /**
     * Builds the attachment JSON with every dot removed from ext: ".pdf" gives "pdf" and "tar.gz"
     * gives "targz". A JSONException is printed, and whatever was put so far is serialized.
     */
    public static String buildAttachmentJson(String ext, String mime, String fileName) {
        JSONObject attachmentJson = new JSONObject();
        try {
            attachmentJson.put("ext", ext.replace(".", ""));
            attachmentJson.put("mime", mime);
            attachmentJson.put("fileName", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachmentJson.toString();
    }

    /**
     * Bulk-inserts a page of server history in one call. Unlike saveChatMessage, it runs no
     * duplicate check, writes no group status rows and leaves the unread counter unchanged. All
     * status counts are 0 and messageStatus is stored empty, with the total set to the recipient
     * count.
     */
    public synchronized void saveMessageList(Activity activity,List<ChatMessage> messages) {

        ContentValues[] values = new ContentValues[messages.size()];

        for (int j = 0; j < messages.size(); j++) {
            ChatMessage message = messages.get(j);
            String url = message.getUrl();
            String messge = message.getMessage();
            int isAttachment = message.getIsAttachment() ? 1 : 0;
            int isSelf = message.getIsSelf() ? 1 : 0;
            String chatType = message.getChatType();
            GroupInfo group = message.getSendToGroup();
            ChatUser chatUser = message.getSendByUser();
            List<ChatRecipient> chatRecipients = message.getSendToUsers();
            String userId = "";
            String userName = "";
            String userRefNum = "";
            String profilePicture = "";
            // For groups the conversation is the group itself. For personal chats it is the other
            // party: the first recipient when the message is the user's own, otherwise the sender.
            // For example, an own message to B is filed under B's id and name.
            if (chatType.equals("GROUP")) {
                userName = group.getName();
                userId = group.getId();
                profilePicture = group.getProfilePicture();
                userRefNum = chatUser.getUserRefNum();

            } else if (chatRecipients != null && chatRecipients.size() > 0) {
                // Only the first recipient is used, so a personal message is filed under one
                // counterpart even when the list holds more.
                ChatUser memberDetails = chatRecipients.get(0).getUser();
                userId = message.getIsSelf() ? memberDetails.getId() : chatUser.getId();
                userRefNum = message.getIsSelf() ? memberDetails.getUserRefNum() : chatUser.getUserRefNum();
                profilePicture = message.getIsSelf() ? memberDetails.getProfilePicture() : chatUser.getProfilePicture();
                userName = message.getIsSelf() ? memberDetails.getFirstName() + " " + memberDetails.getLastName() : chatUser.getFirstName() + " " + chatUser.getLastName();
            }


            ContentValues contentValues = new ContentValues();
            contentValues.put("CHAT_TYPE", chatType);
            contentValues.put("communicationType", "TEXT");
            contentValues.put("USER_OR_GROUP_NAME", userName);
            contentValues.put("USER_OR_GROUP_ID", userId);
            contentValues.put("messageStatus", "");
            int readCount = 0;
            int deliveredCount = 0;
            int sentCount = 0;
            int totalCount = chatRecipients != null ? chatRecipients.size() : 0;
            contentValues.put("MESSAGE_STATUS_READ_COUNT", readCount);
            contentValues.put("MESSAGE_STATUS_DELIVERED_COUNT", deliveredCount);
            contentValues.put("MESSAGE_STATUS_SENT_COUNT", sentCount);
            contentValues.put("MESSAGE_STATUS_TOTAL_COUNT", totalCount);
            contentValues.put("messageId", message.getId());
            if (chatUser != null) {
                contentValues.put("USER_ID_NAME", chatUser.getFirstName() + " " + chatUser.getLastName());
                contentValues.put("USER_REF_ID", chatUser.getUserRefNum());
                contentValues.put("SENT_BY_USER_ID", chatUser.getId());
                // Personal rows get the other party's picture, chosen above.
                if (chatType.equals("PERSONAL"))
                    contentValues.put("PROFILE_URL", profilePicture);
            }
            // Group rows get the sender's picture, not the group picture read at the top of the
            // loop.
            if (chatType.equals("GROUP"))
                contentValues.put("PROFILE_URL", chatUser.getProfilePicture());
            // USER_REF_ID is written last, so the conversation's ref number replaces the sender's
            // ref number written a few lines up.
            contentValues.put("USER_REF_ID", userRefNum);
            contentValues.put("isMedia", isAttachment);
            contentValues.put("isLocalFile", 0);
            // The server URL goes into local_File_Path with isLocalFile 0; getMediaFilePaths
            // filters on that column through AppHelper.containsHttp.
            if (url != null)
                contentValues.put("local_File_Path", url);

            if (message.getAttachmentDetails() != null) {
                contentValues.put("MimeType", message.getAttachmentDetails().getMime());
                contentValues.put("File_Extension", message.getAttachmentDetails().getExt());
                contentValues.put("Media_Url", message.getUrl());
            }
            contentValues.put("isSelf", isSelf);
            contentValues.put("deliveredAt", message.getCreatedAt());
            if (messge != null)
                contentValues.put("MESSAGE", messge);

            contentValues.put("isEventLog", 0);
            values[j] = contentValues;
        }


        // Failures are logged and not rethrown; the method returns normally either way.
        try {
            activity.getContentResolver().bulkInsert(PalmLeafContentProvider.chatHistoryUri, values);
        } catch (Exception e) {
            AppLog.logInfo("saveToChatHistory ", e.getMessage());
        }

    }
}
