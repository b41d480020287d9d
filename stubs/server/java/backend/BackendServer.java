/*
 * Answers the app's HTTP calls from memory on the loopback address. start reads backend-data.json
 * from the classpath, and open registers every part's handlers before it starts an HttpServer and
 * a netty-socketio server on a second port. The HttpServer context (serve) and RestBridge both
 * turn a request into a Request, pass it to dispatch and write the Reply back. dispatch picks a
 * handler by switch name, or by method and path. Sessions, one-time codes and the seeded JSON
 * belong to this one object; the handlers read and change them while dispatch holds its lock.
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: NOT the real company server. A small program that answers the app's
 * calls on this machine so its jobs can run: the Allinone switch calls
 * (main/webservices/Allinone.rest.php?switch=NAME), the REST paths under the feature URLs that the
 * routing reply hands out (all pointing back here), and socket.io (netty-socketio) on a second
 * port, announced as CHAT_URL; REST calls that reach that port go through the same table.
 * State lives in memory, seeded at start from backend-data.json. Handlers sit in one file per
 * part (SignInHandlers, ...), each with a static register(BackendServer) listed in PARTS.
 */
public class BackendServer {

    /** A part's handler. Returns the reply to send. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One file per part; each adds its switch names and paths. */
    interface Part {
        void register(BackendServer server);
    }

    private static final Part[] PARTS = {
            SignInHandlers::register,
            ChatHandlers::register,
            SocialHandlers::register,
            LearningHandlers::register,
            WorkHandlers::register,
            PeopleHandlers::register,
            MediaHandlers::register,
    };

    public static final String API_PATH = "/main/webservices/Allinone.rest.php";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Handler> switches = new HashMap<>();
    private final Map<String, Handler> paths = new HashMap<>();
    private final JsonObject data;
    /** Session token -> user_id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** user_id -> the one-time code last issued and not yet used. */
    private final Map<String, String> codes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private SocketIOServer socket;
    private int chatPort;

    private BackendServer(JsonObject data) {
        this.data = data;
    }

    /** Starts on the given port (0 = a free one); socket.io goes on port+1 (or a free one). */
    public static BackendServer start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) {
                throw new IOException("backend-data.json is not on the classpath");
            }
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        BackendServer server = new BackendServer(seed);
        server.open(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("Backend stand-in on " + server.url() + " (socket.io on port " + server.chatPort() + ")");
    }

    private void open(int port) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);

        // With port 0 the HTTP port is only known after binding, so socket.io gets a separately
        // chosen free port; any other port puts socket.io on port+1.
        chatPort = port == 0 ? freePort() : port + 1;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(chatPort);
        config.setMaxHttpContentLength(16 * 1024 * 1024);
        socket = new SocketIOServer(config);
        socket.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // RestBridge answers plain REST requests on the socket.io port itself and passes
                // on anything under /socket.io, or anything that is not a full request.
                pipeline.addAfter(HTTP_ENCODER, "backendRest", new RestBridge());
            }
        });
        socket.addConnectListener(this::onSocketConnect);
        // Every part registers before either server starts, so no request can reach a half-filled
        // table.
        for (Part part : PARTS) {
            part.register(this);
        }
        http.start();
        socket.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int chatPort() {
        return chatPort;
    }

    public void stop() {
        if (socket != null) {
            socket.stop();
        }
        if (http != null) {
            http.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ---- registration ------------------------------------------------------------------------

    /** Handles main/webservices/Allinone.rest.php?switch=name. */
    public void onSwitch(String name, Handler handler) {
        switches.put(name, handler);
    }

    /** Handles a REST path, e.g. ("GET", "/bot/api/v1/user/bot/details"); a path ending in "/*" matches a prefix. */
    public void onPath(String method, String path, Handler handler) {
        paths.put(method + " " + path, handler);
    }

    // ---- state shared by the parts -----------------------------------------------------------

    public JsonObject data() {
        return data;
    }

    public JsonObject company() {
        return data.getAsJsonObject("company");
    }

    /** The user whose e-mail (any case), mobile number (with country code) or user_id is login. */
    public synchronized JsonObject findUser(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String key = login.trim();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (key.equalsIgnoreCase(text(user, "email_id")) || key.equals(text(user, "phone"))
                    || key.equals(text(user, "user_id"))) {
                return user;
            }
        }
        return null;
    }

    /** Issues a fresh six-digit one-time code for the user (printed as the user's mail); the previous one stops working. */
    synchronized String issueCode(String userId) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(userId, code);
        System.out.println("[inbox of user " + userId + "] your one-time code is " + code);
        return code;
    }

    /** True and the code is used up when it is the one last issued to the user. */
    synchronized boolean useCode(String userId, String code) {
        if (code == null || !code.trim().equals(codes.get(userId))) {
            return false;
        }
        codes.remove(userId);
        return true;
    }

    /** Stands for the user's inbox: the code last sent to this login (e-mail, mobile or id), or null. */
    public synchronized String lastCodeFor(String login) {
        JsonObject user = findUser(login);
        return user == null ? null : codes.get(text(user, "user_id"));
    }

    /** Opens a session for the user and returns its token (sent to the app as Device_id). */
    public synchronized String issueToken(String userId) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        sessions.put(token.toString(), userId);
        return token.toString();
    }

    /** The user of a session token (a bare token or "Bearer token"), or null. */
    public synchronized JsonObject userOfToken(String token) {
        if (token == null) {
            return null;
        }
        String bare = token.trim();
        // The prefix is matched without regard to case: "bearer abc", "Bearer abc" and "abc" all
        // look up session abc.
        if (bare.regionMatches(true, 0, "Bearer ", 0, 7)) {
            bare = bare.substring(7).trim();
        }
        String userId = sessions.get(bare);
        return userId == null ? null : findUser(userId);
    }

    /** The signed-in user of a request, from its authorization header, or null. */
    public JsonObject sessionUser(Request request) {
        return userOfToken(request.header("authorization"));
    }

    /** The company URL as the caller reached it, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl(Request request) {
        String host = request.header("host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
    }

    /** The socket.io server URL (no trailing slash), on the host the caller used. */
    public String chatUrl(Request request) {
        String host = baseUrl(request).substring(7);
        int colon = host.lastIndexOf(':');
        return "http://" + (colon > 0 ? host.substring(0, colon) : host.replace("/", "")) + ":" + chatPort;
    }

    public SocketIOServer socket() {
        return socket;
    }

    /** The user_id a socket client connected with, or null. */
    public static String socketUser(SocketIOClient client) {
        return client.get("user_id");
    }

    private void onSocketConnect(SocketIOClient client) {
        String token = client.getHandshakeData().getSingleUrlParam("token");
        if (token == null) {
            token = client.getHandshakeData().getSingleUrlParam("authorization");
        }
        if (token == null) {
            token = client.getHandshakeData().getSingleUrlParam("deviceId");
        }
        if (token == null) {
            token = client.getHandshakeData().getHttpHeaders().get("authorization");
        }
        JsonObject user = userOfToken(token);
        if (user != null) {
            client.set("user_id", text(user, "user_id"));
        }
    }

    // ---- JSON helpers ------------------------------------------------------------------------

    public static String text(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static JsonArray array(JsonObject object, String name) {
        JsonElement e = object.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            object.add(name, e);
        }
        return e.getAsJsonArray();
    }

    // ---- requests and replies ----------------------------------------------------------------

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final JsonElement json;
        public final byte[] body;
        private final Map<String, String> headers;

        Request(String method, URI uri, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = uri.getRawPath();
            this.query = decodeForm(uri.getRawQuery());
            this.headers = headers;
            this.body = body;
            String type = header("content-type") == null ? "" : header("content-type").toLowerCase();
            String text = new String(body, StandardCharsets.UTF_8);
            this.form = type.startsWith("application/x-www-form-urlencoded") ? decodeForm(text) : new HashMap<>();
            JsonElement parsed = null;
            if (type.startsWith("application/json") && !text.trim().isEmpty()) {
                try {
                    parsed = new JsonParser().parse(text);
                } catch (RuntimeException e) {
                    parsed = null;
                }
            }
            this.json = parsed;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** A query, form or JSON-body field; null when absent or blank. */
        public String param(String name) {
            String value = query.containsKey(name) ? query.get(name) : form.get(name);
            if (value == null && json != null && json.isJsonObject()) {
                value = text(json.getAsJsonObject(), name);
            }
            return value == null || value.trim().isEmpty() ? null : value;
        }

        private static Map<String, String> decodeForm(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    map.put(key, value);
                }
            }
            return map;
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement body) {
            return json(200, body);
        }

        public static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Finds the handler for a request and runs it, one request at a time. */
    synchronized Reply dispatch(Request request) {
        Handler handler;
        if (API_PATH.equals(request.path)) {
            handler = switches.get(request.param("switch"));
        } else {
            handler = paths.get(request.method + " " + request.path);
            for (int slash = request.path.lastIndexOf('/'); handler == null && slash >= 0;
                 slash = request.path.lastIndexOf('/', slash - 1)) {
                handler = paths.get(request.method + " " + request.path.substring(0, slash) + "/*");
            }
        }
        JsonObject error = new JsonObject();
        if (handler == null) {
            error.addProperty("status", false);
            String name = API_PATH.equals(request.path) ? "?switch=" + request.query.get("switch") : "";
            error.addProperty("message", "No such call: " + request.method + " " + request.path + name);
            return Reply.json(404, error);
        }
        try {
            return handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            error.addProperty("status", false);
            error.addProperty("message", String.valueOf(e));
            return Reply.json(500, error);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            Reply reply = dispatch(new Request(exchange.getRequestMethod(), exchange.getRequestURI(), headers, body.toByteArray()));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            // An empty body is announced as -1, which HttpServer takes as a reply with no body.
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Sends the plain HTTP requests that reach the socket.io port (CHAT_URL) through dispatch. */
    private class RestBridge extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest req = (FullHttpRequest) msg;
            try {
                Map<String, String> headers = new HashMap<>();
                for (Map.Entry<String, String> h : req.headers()) {
                    // putIfAbsent keeps the first value of a repeated header, as serve does with
                    // get(0).
                    headers.putIfAbsent(h.getKey().toLowerCase(), h.getValue());
                }
                Reply reply = dispatch(new Request(req.method().name(), URI.create(req.uri()), headers, ByteBufUtil.getBytes(req.content())));
                FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                        HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
                res.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.contentType);
                HttpUtil.setContentLength(res, reply.body.length);
                boolean keepAlive = HttpUtil.isKeepAlive(req);
                HttpUtil.setKeepAlive(res, keepAlive);
                if (keepAlive) {
                    ctx.writeAndFlush(res);
                } else {
                    ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
                }
            } finally {
                req.release();
            }
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
