/*
 * Socket listeners take the server's lock themselves, and REST handlers run under it through
 * dispatch, so changes to groups, messages and the two counters happen one call at a time, and now
 * keeps rising. store fixes a message's recipients as SENT receipts. An ack from a recipient's
 * socket moves that receipt to DELIVERED once, and messageRead groups newly read ids by sender and
 * group, so each sender gets one READ update per group. Chat ids come from chatId: user_id 42
 * gives "5c" followed by 42 zero-padded to 22 digits.
 */
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static backend.BackendServer.text;

/**
 * Part of the backend stand-in (not the real chat server): chat over socket.io and the chat REST
 * calls under CHAT_URL. A socket belongs to the user whose session token it connected with; a user
 * is online while one of their sockets is connected. "connect with recipient" opens a conversation
 * on a socket; messages sent there are stored and handed to the recipients' sockets, as "new
 * message" where that conversation is open and as "new notification" elsewhere (again on each new
 * socket until acknowledged). A recipient's acknowledgement makes the message DELIVERED and
 * "message read" makes it READ, each reported to the sender as "message status update". Groups
 * (created, renamed, joined, left, deleted through REST) tell their members by socket events.
 * Users carry two ids: the company user_id (userRefNum) and a chat id (_id / userId).
 * Groups and calls stand as rows of the data (chat_groups, chat_calls), kept up to date there.
 */
final class ChatHandlers {

    private static final String PERSONAL = "PERSONAL";
    private static final String GROUP = "GROUP";
    private static final String SENT = "SENT";
    private static final String DELIVERED = "DELIVERED";
    private static final String READ = "READ";
    private static final int ACK_TIMEOUT_SECONDS = 60;
    private static final String ICON_PATH = "files/chat/group_icons/";
    private static final String ATTACHMENT_PATH = "files/chat/attachments/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final BackendServer server;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** Stored uploads by path (without the leading slash), with their content types. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private long lastMillis;
    private long idCounter;

    private static final class Group {
        String id;
        String name;
        String picture = "";
        String createdAt;
        boolean deleted;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> admins = new LinkedHashSet<>();
    }

    private static final class Message {
        String id;
        String chatType;
        String sender;
        String groupId;
        String text;
        String url;
        JsonObject attachment;
        String createdAt;
        /** Recipient user_id -> its delivery state, fixed when the message is sent. */
        final Map<String, Receipt> receipts = new LinkedHashMap<>();
    }

    private static final class Receipt {
        String status = SENT;
        String deliveredAt;
        String readAt;
    }

    private ChatHandlers(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        ChatHandlers part = new ChatHandlers(server);
        part.seed();
        SocketIOServer socket = server.socket();
        socket.addConnectListener(part::connected);
        socket.addDisconnectListener(part::disconnected);
        socket.addEventListener("connect with recipient", Object.class, part::connectWithRecipient);
        socket.addEventListener("disconnect from recipient", Object.class, part::disconnectFromRecipient);
        socket.addEventListener("send message", Object.class, part::sendMessage);
        socket.addEventListener("send attachment", Object.class, part::sendAttachment);
        socket.addEventListener("message read", Object.class, part::messageRead);
        server.onPath("GET", "/api/v1/searchUserByName", part::searchUsers);
        server.onPath("GET", "/api/v1/user/active", part::activeUsers);
        server.onPath("GET", "/api/v2/chat/history", part::history);
        server.onPath("POST", "/api/v2/group", part::createGroup);
        server.onPath("PUT", "/api/v2/group", part::updateGroup);
        server.onPath("PUT", "/api/v1/group/user/add", part::addMembers);
        server.onPath("DELETE", "/api/v1/group/user/remove", part::removeMember);
        server.onPath("DELETE", "/api/v1/group/user/leave", part::leaveGroup);
        server.onPath("DELETE", "/api/v1/group", part::deleteGroup);
        server.onPath("POST", "/api/v1/chat/av/call", part::startCall);
        server.onPath("PUT", "/api/v1/chat/av/call", part::answerCall);
        server.onPath("GET", "/files/chat/*", part::file);
    }

    /** Loads chat_groups, chat_messages and chat_files (attachments, base64) of the data file. */
    private void seed() {
        JsonObject data = server.data();
        if (data.has("chat_groups")) {
            for (JsonElement e : data.getAsJsonArray("chat_groups")) {
                JsonObject g = e.getAsJsonObject();
                Group group = new Group();
                group.id = text(g, "_id");
                group.name = text(g, "name");
                group.picture = text(g, "profilePicture") == null ? "" : text(g, "profilePicture");
                group.createdAt = text(g, "createdAt");
                for (JsonElement m : g.getAsJsonArray("members")) {
                    group.members.add(m.getAsString());
                }
                for (JsonElement a : g.getAsJsonArray("admins")) {
                    group.admins.add(a.getAsString());
                }
                groups.put(group.id, group);
            }
        }
        if (data.has("chat_messages")) {
            for (JsonElement e : data.getAsJsonArray("chat_messages")) {
                JsonObject m = e.getAsJsonObject();
                Message message = new Message();
                message.id = text(m, "_id");
                message.chatType = text(m, "chatType");
                message.sender = text(m, "sendBy");
                message.groupId = text(m, "groupId");
                message.text = text(m, "message");
                message.createdAt = text(m, "createdAt");
                if (m.has("attachmentDetails")) {
                    message.attachment = m.getAsJsonObject("attachmentDetails");
                    message.url = server.url() + ATTACHMENT_PATH + text(m, "file");
                }
                for (Map.Entry<String, JsonElement> r : m.getAsJsonObject("status").entrySet()) {
                    Receipt receipt = new Receipt();
                    receipt.status = r.getValue().getAsString();
                    receipt.deliveredAt = SENT.equals(receipt.status) ? null : message.createdAt;
                    receipt.readAt = READ.equals(receipt.status) ? message.createdAt : null;
                    message.receipts.put(r.getKey(), receipt);
                }
                messages.add(message);
            }
        }
        if (data.has("chat_files")) {
            for (JsonElement e : data.getAsJsonArray("chat_files")) {
                JsonObject f = e.getAsJsonObject();
                files.put(ATTACHMENT_PATH + text(f, "file"), java.util.Base64.getDecoder().decode(text(f, "base64")));
                fileTypes.put(ATTACHMENT_PATH + text(f, "file"), text(f, "type"));
            }
        }
    }

    // ---- users, ids and times -----------------------------------------------------------------

    /** The chat id of a company user: 24 characters, like the chat server's record ids. */
    static String chatId(String userId) {
        try {
            return String.format("5c%022d", Long.parseLong(userId));
        } catch (NumberFormatException e) {
            StringBuilder hex = new StringBuilder("5c");
            for (byte b : userId.getBytes(StandardCharsets.UTF_8)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
    }

    /** The user named by a chat id or a user_id, or null. */
    private JsonObject user(String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (id.equals(text(user, "user_id")) || id.equals(chatId(text(user, "user_id")))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userById(String userId) {
        return server.findUser(userId);
    }

    private static String name(JsonObject user) {
        return (blank(text(user, "FirstName")) + " " + blank(text(user, "LastName"))).trim();
    }

    private static String blank(String value) {
        return value == null ? "" : value;
    }

    private String newId() {
        idCounter++;
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, idCounter);
    }

    /** Now in ISO UTC with milliseconds; strictly later than the previous call. */
    private String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(lastMillis));
    }

    // ---- JSON shapes the app reads ------------------------------------------------------------

    /** {userId, userRefNum, firstName, lastName, profilePicture} */
    private static JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", chatId(text(user, "user_id")));
        p.addProperty("userRefNum", text(user, "user_id"));
        p.addProperty("firstName", blank(text(user, "FirstName")));
        p.addProperty("lastName", blank(text(user, "LastName")));
        p.addProperty("profilePicture", blank(text(user, "image_url")));
        return p;
    }

    /** {_id, userRefNum, firstName, lastName, profilePicture} */
    private static JsonObject chatUser(JsonObject user) {
        JsonObject p = profile(user);
        p.add("_id", p.remove("userId"));
        return p;
    }

    private JsonObject memberDetail(JsonObject user, Group group) {
        JsonObject m = profile(user);
        m.addProperty("isOnline", isOnline(text(user, "user_id")));
        m.addProperty("isAdmin", group != null && group.admins.contains(text(user, "user_id")));
        return m;
    }

    private static JsonObject groupInfo(Group group) {
        JsonObject g = new JsonObject();
        g.addProperty("_id", group.id);
        g.addProperty("name", group.name);
        g.addProperty("profilePicture", group.picture);
        return g;
    }

    private JsonArray sendToUsers(Message message) {
        JsonArray to = new JsonArray();
        for (Map.Entry<String, Receipt> r : message.receipts.entrySet()) {
            JsonObject user = userById(r.getKey());
            JsonObject t = new JsonObject();
            t.addProperty("user", chatId(r.getKey()));
            t.addProperty("messageStatus", r.getValue().status);
            t.addProperty("deliveredAt", r.getValue().deliveredAt);
            t.addProperty("readAt", r.getValue().readAt);
            t.addProperty("profilePicture", user == null ? "" : blank(text(user, "image_url")));
            t.addProperty("isDeleted", false);
            to.add(t);
        }
        return to;
    }

    /** A stored message as sent back to its sender and to the socket that has its chat open. */
    private JsonObject messageJson(Message message) {
        JsonObject m = new JsonObject();
        m.addProperty("_id", message.id);
        m.addProperty("message", message.text);
        m.addProperty("createdAt", message.createdAt);
        m.add("sendToUsers", sendToUsers(message));
        m.add("sendByUser", profile(userById(message.sender)));
        if (message.attachment != null) {
            m.add("attachmentDetails", message.attachment);
            m.addProperty("url", message.url);
            m.addProperty("fileName", message.url.substring(message.url.lastIndexOf('/') + 1));
        }
        return m;
    }

    /** The "new notification" form: {payload:{...}} with the conversation it belongs to. */
    private JsonObject notificationJson(Message message) {
        JsonObject p = messageJson(message);
        Group group = message.groupId == null ? null : groups.get(message.groupId);
        p.addProperty("chatType", message.chatType);
        p.addProperty("communicationType", "TEXT");
        p.addProperty("isSelf", false);
        p.addProperty("isAttachment", message.attachment != null);
        p.addProperty("groupId", message.groupId);
        p.addProperty("groupName", group == null ? null : group.name);
        p.addProperty("icon", group == null ? null : group.picture);
        JsonObject n = new JsonObject();
        n.add("payload", p);
        return n;
    }

    /** One history row (chat2.ChatMessage) as the viewer sees it. */
    private JsonObject historyJson(Message message, String viewer) {
        JsonObject h = new JsonObject();
        h.addProperty("_id", message.id);
        h.addProperty("message", message.text);
        h.add("sendByUser", chatUser(userById(message.sender)));
        JsonArray to = new JsonArray();
        for (String recipient : message.receipts.keySet()) {
            JsonObject r = new JsonObject();
            r.add("user", chatUser(userById(recipient)));
            to.add(r);
        }
        h.add("sendToUsers", to);
        h.addProperty("isSelf", message.sender.equals(viewer));
        if (GROUP.equals(message.chatType)) {
            h.add("sendToGroup", groupInfo(groups.get(message.groupId)));
        }
        h.addProperty("chatType", message.chatType);
        h.addProperty("isAttachment", message.attachment != null);
        h.addProperty("url", message.url);
        h.add("attachmentDetails", message.attachment == null ? JsonNull.INSTANCE : message.attachment);
        h.addProperty("createdAt", message.createdAt);
        return h;
    }

    // ---- sockets -------------------------------------------------------------------------------

    private List<SocketIOClient> clientsOf(String userId, SocketIOClient except) {
        List<SocketIOClient> list = new ArrayList<>();
        for (SocketIOClient c : server.socket().getAllClients()) {
            if (userId.equals(BackendServer.socketUser(c)) && c.isChannelOpen()
                    && (except == null || !c.getSessionId().equals(except.getSessionId()))) {
                list.add(c);
            }
        }
        return list;
    }

    private boolean isOnline(String userId) {
        return !clientsOf(userId, null).isEmpty();
    }

    /** Sends an event that the app acknowledges; onAck (may be null) runs under the server lock. */
    private void send(SocketIOClient client, String event, JsonObject payload, Runnable onAck) {
        client.sendEvent(event, new AckCallback<Object>(Object.class, ACK_TIMEOUT_SECONDS) {
            @Override
            public void onSuccess(Object result) {
                if (onAck != null) {
                    synchronized (server) {
                        onAck.run();
                    }
                }
            }
        }, plain(payload));
    }

    private void sendToUser(String userId, String event, JsonObject payload) {
        for (SocketIOClient c : clientsOf(userId, null)) {
            send(c, event, payload, null);
        }
    }

    private void sendToMembers(Group group, String except, String event, JsonObject payload) {
        for (String member : group.members) {
            if (!member.equals(except)) {
                sendToUser(member, event, payload);
            }
        }
    }

    /** Tells every other user's sockets that this user came online or went offline. */
    private void announce(String userId, String event, SocketIOClient except) {
        JsonObject payload = new JsonObject();
        payload.addProperty("userId", chatId(userId));
        Object data = plain(payload);
        for (SocketIOClient c : server.socket().getAllClients()) {
            String other = BackendServer.socketUser(c);
            if (other != null && !other.equals(userId) && (except == null || !c.getSessionId().equals(except.getSessionId()))) {
                c.sendEvent(event, data);
            }
        }
    }

    private void connected(SocketIOClient client) {
        String userId = BackendServer.socketUser(client);
        if (userId == null) {
            return;
        }
        synchronized (server) {
            if (clientsOf(userId, client).isEmpty()) {
                announce(userId, "user online", client);
            }
            for (Message message : messages) {
                Receipt receipt = message.receipts.get(userId);
                if (receipt != null && SENT.equals(receipt.status)) {
                    send(client, "new notification", notificationJson(message), () -> markDelivered(message, userId));
                }
            }
        }
    }

    private void disconnected(SocketIOClient client) {
        String userId = BackendServer.socketUser(client);
        if (userId == null) {
            return;
        }
        synchronized (server) {
            if (clientsOf(userId, client).isEmpty()) {
                announce(userId, "user offline", client);
            }
        }
    }

    private static JsonObject socketError(int statusCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", statusCode);
        error.addProperty("message", message);
        return error;
    }

    /** {recipientId, chatType}: opens the conversation on this socket; acks (null, ConnectWithUserDetails). */
    private void connectWithRecipient(SocketIOClient client, Object data, AckRequest ack) {
        synchronized (server) {
            String userId = BackendServer.socketUser(client);
            JsonObject in = json(data);
            String recipientId = text(in, "recipientId");
            String chatType = text(in, "chatType");
            if (userId == null) {
                reply(ack, socketError(401, "Your session has expired. Please sign in again."));
                return;
            }
            JsonArray members = new JsonArray();
            String conversation;
            if (GROUP.equalsIgnoreCase(chatType)) {
                Group group = groups.get(recipientId);
                if (group == null || group.deleted) {
                    reply(ack, socketError(1, "This group no longer exists."));
                    return;
                }
                if (!group.members.contains(userId)) {
                    reply(ack, socketError(2, "You are not a member of this group."));
                    return;
                }
                for (String member : group.members) {
                    members.add(memberDetail(userById(member), group));
                }
                conversation = group.id;
            } else {
                JsonObject recipient = user(recipientId);
                if (recipient == null) {
                    reply(ack, socketError(401, "This user is no longer available."));
                    return;
                }
                members.add(memberDetail(recipient, null));
                conversation = text(recipient, "user_id");
            }
            client.set("chat_type", GROUP.equalsIgnoreCase(chatType) ? GROUP : PERSONAL);
            client.set("chat_recipient", conversation);
            int unread = 0;
            for (Message message : messages) {
                Receipt receipt = message.receipts.get(userId);
                if (receipt != null && !READ.equals(receipt.status) && inConversation(message, userId, client)) {
                    unread++;
                }
            }
            JsonObject details = new JsonObject();
            details.add("memberDetails", members);
            details.addProperty("unreadMessagesCount", unread);
            reply(ack, null, details);
        }
    }

    /** True when the message belongs to the conversation open on the client of this user. */
    private static boolean inConversation(Message message, String userId, SocketIOClient client) {
        String type = client.get("chat_type");
        String recipient = client.get("chat_recipient");
        if (recipient == null) {
            return false;
        }
        if (GROUP.equals(type)) {
            return GROUP.equals(message.chatType) && recipient.equals(message.groupId);
        }
        return PERSONAL.equals(message.chatType)
                && (message.sender.equals(recipient) && message.receipts.containsKey(userId)
                || message.sender.equals(userId) && message.receipts.containsKey(recipient));
    }

    private void disconnectFromRecipient(SocketIOClient client, Object data, AckRequest ack) {
        client.del("chat_type");
        client.del("chat_recipient");
        JsonObject done = new JsonObject();
        done.addProperty("message", "Disconnected from the conversation.");
        reply(ack, done);
    }

    /** "{"message": text}" (a JSON string): stores it for the open conversation and delivers it. */
    private void sendMessage(SocketIOClient client, Object data, AckRequest ack) {
        synchronized (server) {
            String text = text(json(data), "message");
            if (text == null || text.trim().isEmpty()) {
                reply(ack, socketError(0, "The message is empty."));
                return;
            }
            Message message = store(client, ack, text, null, null);
            if (message != null) {
                reply(ack, null, messageJson(message));
            }
        }
    }

    /** "{ext, mime, fileName}" (a JSON string) of a file the app has uploaded under its user folder. */
    private void sendAttachment(SocketIOClient client, Object data, AckRequest ack) {
        synchronized (server) {
            JsonObject in = json(data);
            String fileName = text(in, "fileName");
            if (fileName == null || text(in, "mime") == null) {
                reply(ack, socketError(0, "The attachment has no file name or type."));
                return;
            }
            JsonObject details = new JsonObject();
            details.addProperty("ext", blank(text(in, "ext")));
            details.addProperty("mime", text(in, "mime"));
            String userId = BackendServer.socketUser(client);
            String url = socketBase(client) + ATTACHMENT_PATH + userId + "/" + fileName;
            Message message = store(client, ack, null, details, url);
            if (message != null) {
                reply(ack, null, messageJson(message));
            }
        }
    }

    private static String socketBase(SocketIOClient client) {
        String host = client.getHandshakeData().getHttpHeaders().get("Host");
        return "http://" + (host == null ? "127.0.0.1:" + client.getHandshakeData().getLocal().getPort() : host) + "/";
    }

    /** Stores a message for the conversation open on the client and hands it to the recipients; null after an error ack. */
    private Message store(SocketIOClient client, AckRequest ack, String text, JsonObject attachment, String url) {
        String userId = BackendServer.socketUser(client);
        String recipient = client.get("chat_recipient");
        if (userId == null) {
            reply(ack, socketError(401, "Your session has expired. Please sign in again."));
            return null;
        }
        if (recipient == null) {
            reply(ack, socketError(0, "Open a conversation first."));
            return null;
        }
        Message message = new Message();
        message.id = newId();
        message.sender = userId;
        message.text = text;
        message.attachment = attachment;
        message.url = url;
        message.createdAt = now();
        if (GROUP.equals(client.get("chat_type"))) {
            Group group = groups.get(recipient);
            if (group.deleted) {
                reply(ack, socketError(1, "This group no longer exists."));
                return null;
            }
            if (!group.members.contains(userId)) {
                reply(ack, socketError(2, "You are not a member of this group."));
                return null;
            }
            message.chatType = GROUP;
            message.groupId = group.id;
            for (String member : group.members) {
                if (!member.equals(userId)) {
                    message.receipts.put(member, new Receipt());
                }
            }
        } else {
            message.chatType = PERSONAL;
            message.receipts.put(recipient, new Receipt());
        }
        messages.add(message);
        deliver(message);
        return message;
    }

    /** Hands a new message to every socket of its recipients. */
    private void deliver(Message message) {
        for (String recipient : message.receipts.keySet()) {
            for (SocketIOClient c : clientsOf(recipient, null)) {
                boolean open = inConversation(message, recipient, c);
                String event = !open ? "new notification" : message.attachment == null ? "new message" : "new attachment";
                send(c, event, open ? messageJson(message) : notificationJson(message), () -> markDelivered(message, recipient));
            }
        }
    }

    private void markDelivered(Message message, String userId) {
        Receipt receipt = message.receipts.get(userId);
        if (receipt != null && SENT.equals(receipt.status)) {
            receipt.status = DELIVERED;
            receipt.deliveredAt = now();
            List<String> ids = new ArrayList<>();
            ids.add(message.id);
            reportStatus(message.sender, message.groupId, ids, userId, DELIVERED, receipt.deliveredAt);
        }
    }

    /** Tells a sender that a reader's copies of the messages changed status. */
    private void reportStatus(String sender, String groupId, List<String> ids, String reader, String status, String at) {
        JsonObject update = new JsonObject();
        if (groupId != null) {
            update.addProperty("groupId", groupId);
        }
        JsonArray messageIds = new JsonArray();
        for (String id : ids) {
            messageIds.add(id);
        }
        update.add("messageIds", messageIds);
        update.addProperty("userId", chatId(reader));
        update.addProperty("messageStatus", status);
        update.addProperty("deliveredAt", at);
        sendToUser(sender, "message status update", update);
    }

    /** {messageIds, userId}: the socket's user has read these messages; acks false (no error). */
    private void messageRead(SocketIOClient client, Object data, AckRequest ack) {
        synchronized (server) {
            String reader = BackendServer.socketUser(client);
            JsonObject in = json(data);
            if (reader == null || in == null || !in.has("messageIds")) {
                reply(ack, true);
                return;
            }
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement e : in.getAsJsonArray("messageIds")) {
                ids.add(e.getAsString());
            }
            String at = now();
            Map<String, List<String>> bySender = new LinkedHashMap<>();
            Map<String, String> groupOf = new HashMap<>();
            for (Message message : messages) {
                Receipt receipt = message.receipts.get(reader);
                if (ids.contains(message.id) && receipt != null && !READ.equals(receipt.status)) {
                    receipt.status = READ;
                    receipt.readAt = at;
                    if (receipt.deliveredAt == null) {
                        receipt.deliveredAt = at;
                    }
                    String key = message.sender + " " + message.groupId;
                    bySender.computeIfAbsent(key, k -> new ArrayList<>()).add(message.id);
                    groupOf.put(key, message.groupId);
                }
            }
            for (Map.Entry<String, List<String>> e : bySender.entrySet()) {
                reportStatus(e.getKey().substring(0, e.getKey().indexOf(' ')), groupOf.get(e.getKey()), e.getValue(), reader, READ, at);
            }
            reply(ack, false);
        }
    }

    private static void reply(AckRequest ack, Object... args) {
        if (ack.isAckRequested()) {
            Object[] out = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                out[i] = args[i] instanceof JsonElement ? plain((JsonElement) args[i]) : args[i];
            }
            ack.sendAckData(out);
        }
    }

    /** An event's data (a map from the socket layer, or a JSON string) as a JSON object, or null. */
    private static JsonObject json(Object data) {
        try {
            JsonElement e = data instanceof String ? new JsonParser().parse((String) data) : BackendServer.GSON.toJsonTree(data);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Gson tree -> maps, lists and boxed values, which the socket layer writes as JSON. */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }

    // ---- REST ----------------------------------------------------------------------------------

    private static Reply message(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return Reply.json(status, reply);
    }

    private static Reply notSignedIn() {
        return message(401, "Your session has expired. Please sign in again.");
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** offset, limit, search: company users other than the caller whose name contains the text. */
    private Reply searchUsers(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        String search = request.param("search") == null ? "" : request.param("search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!text(user, "user_id").equals(text(me, "user_id")) && name(user).toLowerCase(Locale.ROOT).contains(search)) {
                found.add(user);
            }
        }
        int offset = number(request.param("offset"), 0);
        int limit = number(request.param("limit"), 10);
        JsonArray users = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JsonObject user = found.get(i);
            JsonObject u = new JsonObject();
            u.addProperty("recordId", text(user, "user_id"));
            u.addProperty("userRefId", text(user, "user_id"));
            u.addProperty("chatUserId", chatId(text(user, "user_id")));
            u.addProperty("username", name(user));
            u.addProperty("pictureUrl", blank(text(user, "image_url")));
            u.addProperty("isOnline", isOnline(text(user, "user_id")) ? 1 : 0);
            u.addProperty("isAdmin", 0);
            users.add(u);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("totalCount", found.size());
        reply.addProperty("message", found.isEmpty() ? "No users found." : found.size() + " user(s) found.");
        reply.add("users", users);
        return Reply.json(reply);
    }

    /** userIds=["id",...]: those of the users who are online now. */
    private Reply activeUsers(Request request) {
        if (server.sessionUser(request) == null) {
            return notSignedIn();
        }
        JsonArray active = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        String ids = request.param("userIds");
        if (ids != null) {
            JsonElement parsed;
            try {
                parsed = new JsonParser().parse(ids);
            } catch (RuntimeException e) {
                return message(400, "userIds must be a JSON array.");
            }
            if (!parsed.isJsonArray()) {
                return message(400, "userIds must be a JSON array.");
            }
            for (JsonElement id : parsed.getAsJsonArray()) {
                JsonObject user = id.isJsonNull() ? null : user(id.getAsString());
                if (user != null && seen.add(text(user, "user_id")) && isOnline(text(user, "user_id"))) {
                    JsonObject a = new JsonObject();
                    a.addProperty("_id", chatId(text(user, "user_id")));
                    a.addProperty("firstName", blank(text(user, "FirstName")));
                    a.addProperty("lastName", blank(text(user, "LastName")));
                    a.addProperty("profileImage", blank(text(user, "image_url")));
                    active.add(a);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("activeUsers", active);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", active.size() + " user(s) online.");
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** limit, skip, boundDate: the caller's messages, newest first, older than boundDate when given. */
    private Reply history(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        String userId = text(me, "user_id");
        String bound = request.param("boundDate");
        List<Message> mine = new ArrayList<>();
        for (Message message : messages) {
            if ((message.sender.equals(userId) || message.receipts.containsKey(userId))
                    && (bound == null || message.createdAt.compareTo(bound) < 0)) {
                mine.add(message);
            }
        }
        mine.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
        int skip = number(request.param("skip"), 0);
        int limit = number(request.param("limit"), 50);
        JsonArray page = new JsonArray();
        for (int i = skip; i < mine.size() && i < skip + limit; i++) {
            page.add(historyJson(mine.get(i), userId));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", mine.size());
        data.add("history", page);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "");
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        String fileName;
        String contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data request by name (empty for other bodies). */
    private static Map<String, Part> parts(Request request) {
        Map<String, Part> parts = new HashMap<>();
        String type = request.header("content-type");
        int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headerEnd);
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                part.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name, part);
            }
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private static String field(Map<String, Part> parts, Request request, String name) {
        Part part = parts.get(name);
        String value = part != null && part.fileName == null ? part.text() : request.param(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** A string holding a JSON array of user ids, as userRefNums is sent; null when it is not one. */
    private static List<String> idList(String value) {
        if (value == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        try {
            JsonElement parsed = new JsonParser().parse(value);
            if (!parsed.isJsonArray()) {
                return null;
            }
            for (JsonElement e : parsed.getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            return null;
        }
        return ids;
    }

    /** Stores an uploaded icon and returns its URL. */
    private String storeIcon(Request request, Group group, Part icon) {
        String fileName = icon.fileName == null || icon.fileName.trim().isEmpty() ? "icon" : icon.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = ICON_PATH + group.id + "/" + fileName;
        files.put(path, icon.bytes);
        fileTypes.put(path, icon.contentType == null ? "application/octet-stream" : icon.contentType);
        return server.baseUrl(request) + path;
    }

    /** Multipart groupName, userRefNums (JSON array text) and an optional file "icon". */
    private Reply createGroup(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        Map<String, Part> parts = parts(request);
        String name = field(parts, request, "groupName");
        List<String> refs = idList(field(parts, request, "userRefNums"));
        if (name == null) {
            return message(400, "Please enter a group name.");
        }
        if (refs == null || refs.isEmpty()) {
            return message(400, "Please select at least one member.");
        }
        String creator = text(me, "user_id");
        Group group = new Group();
        group.id = newId();
        group.name = name;
        group.createdAt = now();
        group.members.add(creator);
        group.admins.add(creator);
        for (String ref : refs) {
            JsonObject user = user(ref);
            if (user == null) {
                return message(400, "No user has the id " + ref + ".");
            }
            group.members.add(text(user, "user_id"));
        }
        Part icon = parts.get("icon");
        if (icon != null && icon.fileName != null && icon.bytes.length > 0) {
            group.picture = storeIcon(request, group, icon);
        }
        groups.put(group.id, group);
        save(group);
        JsonObject added = new JsonObject();
        added.addProperty("eventId", newId());
        added.add("sendToGroup", groupInfo(group));
        added.add("sendByUser", chatUser(me));
        added.addProperty("createdAt", group.createdAt);
        sendToMembers(group, creator, "added in group", added);
        JsonObject data = groupInfo(group);
        JsonArray members = new JsonArray();
        for (String member : group.members) {
            members.add(memberDetail(userById(member), group));
        }
        data.add("memberDetails", members);
        data.addProperty("createdAt", group.createdAt);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Group " + name + " created.");
        reply.add("data", data);
        return Reply.json(201, reply);
    }

    /** The live group named by the request's groupId, checked against the caller; a refusal in refusal[0] otherwise. */
    private Group group(String groupId, String userId, boolean adminOnly, Reply[] refusal) {
        Group group = groupId == null ? null : groups.get(groupId);
        if (group == null || group.deleted) {
            refusal[0] = message(404, "This group no longer exists.");
        } else if (!group.members.contains(userId)) {
            refusal[0] = message(403, "You are not a member of this group.");
        } else if (adminOnly && !group.admins.contains(userId)) {
            refusal[0] = message(403, "Only a group admin can do this.");
        } else {
            return group;
        }
        return null;
    }

    /** Multipart groupId with groupName, or icon (a file name, or a file) and isRemoveIcon. */
    private Reply updateGroup(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        Map<String, Part> parts = parts(request);
        Reply[] refusal = new Reply[1];
        Group group = group(field(parts, request, "groupId"), text(me, "user_id"), true, refusal);
        if (group == null) {
            return refusal[0];
        }
        String name = field(parts, request, "groupName");
        String iconName = field(parts, request, "icon");
        Part iconFile = parts.get("icon") != null && parts.get("icon").fileName != null ? parts.get("icon") : null;
        boolean removeIcon = "true".equalsIgnoreCase(field(parts, request, "isRemoveIcon"));
        if (name == null && iconName == null && iconFile == null && !removeIcon) {
            return message(400, "Nothing to change.");
        }
        JsonObject update = new JsonObject();
        update.addProperty("groupId", group.id);
        update.addProperty("eventId", newId());
        update.addProperty("createdAt", now());
        if (name != null) {
            group.name = name;
            update.addProperty("groupName", name);
        }
        if (removeIcon) {
            group.picture = "";
        } else if (iconFile != null) {
            group.picture = storeIcon(request, group, iconFile);
        } else if (iconName != null) {
            group.picture = server.baseUrl(request) + ICON_PATH + text(me, "user_id") + "/" + iconName;
        }
        if (removeIcon || iconFile != null || iconName != null) {
            update.addProperty("icon", group.picture);
        }
        save(group);
        sendToMembers(group, text(me, "user_id"), "group update", update);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Group updated.");
        reply.add("data", groupInfo(group));
        return Reply.json(reply);
    }

    /** {groupId, userRefNums: "[...]"}: an admin adds members. */
    private Reply addMembers(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        Reply[] refusal = new Reply[1];
        Group group = group(request.param("groupId"), text(me, "user_id"), true, refusal);
        if (group == null) {
            return refusal[0];
        }
        List<String> refs = idList(request.param("userRefNums"));
        if (refs == null || refs.isEmpty()) {
            return message(400, "Please select at least one member.");
        }
        List<JsonObject> joining = new ArrayList<>();
        for (String ref : refs) {
            JsonObject user = user(ref);
            if (user == null) {
                return message(400, "No user has the id " + ref + ".");
            }
            if (!group.members.contains(text(user, "user_id")) && !joining.contains(user)) {
                joining.add(user);
            }
        }
        for (JsonObject user : joining) {
            String userId = text(user, "user_id");
            String createdAt = now();
            JsonObject joined = memberDetail(user, group);
            joined.addProperty("eventId", newId());
            joined.addProperty("createdAt", createdAt);
            joined.addProperty("groupId", group.id);
            sendToMembers(group, null, "user join group", joined);
            group.members.add(userId);
            JsonObject added = new JsonObject();
            added.addProperty("eventId", newId());
            added.add("sendToGroup", groupInfo(group));
            added.add("sendByUser", chatUser(me));
            added.addProperty("createdAt", createdAt);
            sendToUser(userId, "added in group", added);
        }
        save(group);
        return message(200, joining.isEmpty() ? "They are already members of the group." : joining.size() + " member(s) added to the group.");
    }

    /** Tells the remaining members that a member has gone. */
    private void memberGone(Group group, JsonObject user) {
        JsonObject left = new JsonObject();
        left.addProperty("groupId", group.id);
        left.addProperty("eventId", newId());
        left.addProperty("createdAt", now());
        left.addProperty("userId", chatId(text(user, "user_id")));
        left.addProperty("firstName", blank(text(user, "FirstName")));
        left.addProperty("lastName", blank(text(user, "LastName")));
        sendToMembers(group, null, "user leave group", left);
    }

    private void removeFromGroup(Group group, String userId) {
        group.members.remove(userId);
        group.admins.remove(userId);
        if (group.admins.isEmpty() && !group.members.isEmpty()) {
            group.admins.add(group.members.iterator().next());
        }
        save(group);
    }

    /** Writes the group into its chat_groups row of the data (a new row for a new group). */
    private void save(Group group) {
        JsonArray rows = BackendServer.array(server.data(), "chat_groups");
        JsonObject row = null;
        for (JsonElement e : rows) {
            if (group.id.equals(text(e.getAsJsonObject(), "_id"))) {
                row = e.getAsJsonObject();
            }
        }
        if (row == null) {
            row = new JsonObject();
            rows.add(row);
        }
        row.addProperty("_id", group.id);
        row.addProperty("name", group.name);
        row.addProperty("profilePicture", group.picture);
        row.addProperty("createdAt", group.createdAt);
        row.addProperty("deleted", group.deleted);
        JsonArray members = new JsonArray();
        group.members.forEach(members::add);
        row.add("members", members);
        JsonArray admins = new JsonArray();
        group.admins.forEach(admins::add);
        row.add("admins", admins);
    }

    /** {groupId, userId}: an admin removes a member (userId is the chat id). */
    private Reply removeMember(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        Reply[] refusal = new Reply[1];
        Group group = group(request.param("groupId"), text(me, "user_id"), true, refusal);
        if (group == null) {
            return refusal[0];
        }
        JsonObject user = user(request.param("userId"));
        if (user == null || !group.members.contains(text(user, "user_id"))) {
            return message(400, "This user is not a member of the group.");
        }
        if (text(user, "user_id").equals(text(me, "user_id"))) {
            return message(400, "Use exit group to leave the group.");
        }
        removeFromGroup(group, text(user, "user_id"));
        JsonObject removed = new JsonObject();
        removed.addProperty("groupId", group.id);
        removed.addProperty("eventId", newId());
        removed.addProperty("createdAt", now());
        removed.addProperty("userId", chatId(text(user, "user_id")));
        sendToUser(text(user, "user_id"), "user removed from group", removed);
        memberGone(group, user);
        return message(200, name(user) + " was removed from the group.");
    }

    /** {groupId}: the caller leaves the group. */
    private Reply leaveGroup(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        Reply[] refusal = new Reply[1];
        Group group = group(request.param("groupId"), text(me, "user_id"), false, refusal);
        if (group == null) {
            return refusal[0];
        }
        removeFromGroup(group, text(me, "user_id"));
        memberGone(group, me);
        return message(200, "You left the group " + group.name + ".");
    }

    /** {groupId}: an admin deletes the group. */
    private Reply deleteGroup(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        Reply[] refusal = new Reply[1];
        Group group = group(request.param("groupId"), text(me, "user_id"), true, refusal);
        if (group == null) {
            return refusal[0];
        }
        group.deleted = true;
        save(group);
        JsonObject deleted = new JsonObject();
        deleted.addProperty("groupId", group.id);
        deleted.addProperty("eventId", newId());
        deleted.addProperty("createdAt", now());
        sendToMembers(group, text(me, "user_id"), "group deleted", deleted);
        return message(200, "The group " + group.name + " was deleted.");
    }

    /** {recipientId, chatType, communicationType}: opens a call session between the caller and the recipient. */
    private Reply startCall(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        JsonObject recipient = user(request.param("recipientId"));
        String type = request.param("communicationType");
        if (recipient == null || !PERSONAL.equalsIgnoreCase(request.param("chatType"))) {
            return message(400, "Calls can only be made to a person.");
        }
        if (!"AUDIO_CALL".equals(type) && !"VIDEO_CALL".equals(type)) {
            return message(400, "communicationType must be AUDIO_CALL or VIDEO_CALL.");
        }
        String sessionId = newId();
        byte[] token = new byte[16];
        RANDOM.nextBytes(token);
        StringBuilder callToken = new StringBuilder();
        for (byte b : token) {
            callToken.append(String.format("%02x", b));
        }
        JsonObject call = new JsonObject();
        call.addProperty("callSessionId", sessionId);
        call.addProperty("callToken", callToken.toString());
        call.addProperty("caller", text(me, "user_id"));
        call.addProperty("recipient", text(recipient, "user_id"));
        call.addProperty("communicationType", type);
        call.addProperty("status", "INIT");
        BackendServer.array(server.data(), "chat_calls").add(call);
        JsonObject data = new JsonObject();
        data.addProperty("callSessionId", sessionId);
        data.addProperty("callToken", callToken.toString());
        data.addProperty("communicationType", type);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Calling " + name(recipient) + ".");
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** {callSessionId, callStatus}: a party accepts, rejects or cancels a call. */
    private Reply answerCall(Request request) {
        JsonObject me = server.sessionUser(request);
        if (me == null) {
            return notSignedIn();
        }
        JsonObject call = null;
        for (JsonElement e : BackendServer.array(server.data(), "chat_calls")) {
            if (e.getAsJsonObject().get("callSessionId").getAsString().equals(request.param("callSessionId"))) {
                call = e.getAsJsonObject();
            }
        }
        String status = request.param("callStatus");
        String userId = text(me, "user_id");
        if (call == null || !userId.equals(text(call, "caller")) && !userId.equals(text(call, "recipient"))) {
            return message(404, "No such call.");
        }
        if (!"ACCEPTED".equals(status) && !"REJECTED".equals(status) && !"CANCELLED".equals(status)) {
            return message(400, "callStatus must be ACCEPTED, REJECTED or CANCELLED.");
        }
        String now = text(call, "status");
        if (!"INIT".equals(now) && !("ACCEPTED".equals(now) && "CANCELLED".equals(status))) {
            return message(409, "The call is already " + now + ".");
        }
        call.addProperty("status", status);
        return message(200, "The call is " + status + ".");
    }

    /** An uploaded group icon, or a seeded attachment. */
    private Reply file(Request request) {
        String path = request.path.substring(1);
        byte[] bytes = files.get(path);
        if (bytes == null) {
            return message(404, "No such file.");
        }
        return new Reply(200, fileTypes.get(path), bytes);
    }
}
