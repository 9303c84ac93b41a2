// Stand-in server for the three servers the program talks to: the aggregator's API (AggregatorHandler)
// with its picture host (Images) and app downloads, the hub's API (HubHandler) and the channel's API
// with its pay host (ChannelHandler, PayHostHandler).
// JDK only, in-memory state (Store), on 127.0.0.1:18960, the port the shipped settings name.
// Run: java -cp target/classes standin.server.StandInServer [port]; tests call start()/stop().
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final int PORT = 18960;

    private static StandInServer current;

    final Store store = new Store();
    private final AggregatorHandler aggregator = new AggregatorHandler(store);
    private final HubHandler hub = new HubHandler(store);
    private final ChannelHandler channel = new ChannelHandler(store);
    private final PayHostHandler payHost = new PayHostHandler(store);
    private HttpServer server;
    private ExecutorService executor;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /** Starts a server with fresh state on 127.0.0.1:PORT (stopping one already running). */
    public static StandInServer start() throws IOException {
        return start(PORT);
    }

    public static synchronized StandInServer start(int port) throws IOException {
        stop();
        StandInServer s = new StandInServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::exchange);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        current = s;
        log("listening on http://127.0.0.1:" + port + "/");
        return s;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    private static synchronized Store store() {
        if (current == null) {
            throw new IllegalStateException("the stand-in server is not running");
        }
        return current.store;
    }

    // ---- a test's own calls: what the outside world (a payment, a scan, an operator) would do ----

    /** Marks an order paid (by any of its ids: aggregator, hub, pay host, wallet), and the orders it pays for. */
    public static boolean markPaid(String orderId) {
        Store s = store();
        synchronized (s) {
            return s.markPaid(orderId);
        }
    }

    /** The orders made so far, oldest first, each as "id kind state" (state: paid, closed or open). */
    public static List<String> orders() {
        Store s = store();
        synchronized (s) {
            List<String> out = new ArrayList<>();
            for (Store.Order o : s.orders.values()) {
                out.add(o.id + " " + o.kind + " " + (o.paid ? "paid" : o.closed ? "closed" : "open"));
            }
            return out;
        }
    }

    /** The last SMS code sent to the phone (the one printed to the log), or null. */
    public static String smsCode(String phone) {
        Store s = store();
        synchronized (s) {
            return s.smsCodes.get(phone);
        }
    }

    /** The user scans a WeChat QR code (ticket from a get_qr_code/qrcode/gen reply) as WeChat user wechatId. */
    public static boolean confirmWechat(String ticket, String wechatId) {
        Store s = store();
        synchronized (s) {
            Store.WechatTicket t = s.wechatTickets.get(ticket);
            if (t == null) {
                return false;
            }
            t.wechatId = wechatId;
            log("WeChat QR " + ticket + " scanned by " + wechatId);
            return true;
        }
    }

    /** The user scans the QR code shown last (the last QR image fetched) as WeChat user wechatId; false if none. */
    public static boolean scanShownQr(String wechatId) {
        String ticket;
        synchronized (store()) {
            ticket = store().shownQr;
        }
        return ticket != null && confirmWechat(ticket, wechatId);
    }

    /** An account made elsewhere (another game, the website): its id, for a login by phone or id and password. */
    public static int addAccount(String mobile, String password) {
        Store s = store();
        synchronized (s) {
            Store.Account a = s.newAccount();
            a.mobile = mobile;
            a.password = password;
            return a.id;
        }
    }

    /** The player passes the verification page of a 3001 reply: the reply its script hands to the app (JSON). */
    public static String passVerification(String ticket) {
        Store s = store();
        synchronized (s) {
            return Json.write(current.channel.verified(ticket));
        }
    }

    /** Every login ends (the tokens' lifetime is over): the tokens issued so far are refused. */
    public static void expireTokens() {
        Store s = store();
        synchronized (s) {
            for (Store.Account a : s.accounts) {
                a.userToken = a.gameToken = a.matrixToken = a.paToken = null;
            }
        }
    }

    /** An operator bans (or lets back) the aggregator's user with this user_id; false if there is none. */
    public static boolean ban(String userId, boolean banned) {
        Store s = store();
        synchronized (s) {
            for (Store.AggUser u : s.aggUsers.values()) {
                if (u.userId.equals(userId)) {
                    u.banned = banned;
                    return true;
                }
            }
            return false;
        }
    }

    /** An operator gives the channel account a gift pack, valid for days from now (past if negative); its code. */
    public static String giveGift(int userId, String name, String content, int days) {
        Store s = store();
        synchronized (s) {
            long now = System.currentTimeMillis() / 1000;
            String sn = s.token(6).toUpperCase();
            for (Store.Account a : s.accounts) {
                if (a.id == userId) {
                    a.gifts.add(0, Json.obj("name", name, "content", content, "sn", sn, "instructions", "在游戏内兑换",
                            "begin_use_time", now - 30 * 86400L, "expired_time", now + days * 86400L));
                    return sn;
                }
            }
            return null;
        }
    }

    /** An operator issues an exchange code for one coupon of parValue cents, usable from minimumCharge cents. */
    public static void addExchangeCode(String code, int parValue, int minimumCharge) {
        Store s = store();
        synchronized (s) {
            s.exchangeCodes.put(code, Json.obj("par_value", parValue, "minimum_charges", minimumCharge, "discount", 0,
                    "coupon_type_desc", "满" + minimumCharge / 100 + "元可用", "issue_name", parValue / 100 + "元代金券",
                    "usable_game", "全部游戏", "usable_channel", "", "mobile_only", false));
        }
    }

    /** Sets the notice that the aggregator's init sends (keys of init_notice); null clears it. */
    public static void setInitNotice(Map<String, Object> notice) {
        Store s = store();
        synchronized (s) {
            s.initNotice = notice;
        }
    }

    /** Sets the maintenance window of the aggregator's notice.json ("yyyy-MM-dd HH:mm:ss"). */
    public static void setDowntime(String start, String end, String content) {
        Store s = store();
        synchronized (s) {
            s.downtime = Json.obj("start_time", start, "end_time", end, "content", content);
        }
    }

    /** Sets a client feature of the hub's config (e.g. "disable_lifecycle_view" to "1"), for the next start. */
    public static void setClientFeature(String name, String value) {
        Store s = store();
        synchronized (s) {
            s.clientFeatures.put(name, value);
        }
    }

    /** Sets the good-comment offer that evaluate/get_info gives (the keys of GoodCommentInfo); null: none. */
    public static void setGoodComment(Map<String, Object> offer) {
        Store s = store();
        synchronized (s) {
            s.goodComment = offer;
        }
    }

    // ---- in-game: what an operator sets, and what the servers kept ----

    /** Minutes to the next anti-addiction heartbeat that the aggregator asks for; null: replies without one. */
    public static void setHeartbeatInterval(Integer minutes) {
        Store s = store();
        synchronized (s) {
            s.heartbeatInterval = minutes;
        }
    }

    /** Makes the account of this phone a minor's, with this much play time a day (minutes). */
    public static void setPlayLimit(String phone, int minutes) {
        Store s = store();
        synchronized (s) {
            s.playLimits.put(phone, minutes);
        }
    }

    /** Offers a newer app version: its file (null withdraws the offer), and the md5 that its release lists (null: the file's own). */
    public static void publishUpdate(long versionCode, byte[] apk, String md5) {
        Store s = store();
        synchronized (s) {
            if (apk == null) {
                s.update = null;
                return;
            }
            try {
                s.update = Json.obj("version_code", versionCode, "file", apk.clone(),
                        "md5", md5 != null ? md5 : Store.hex(java.security.MessageDigest.getInstance("MD5").digest(apk)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Publishes an app version: init/check_update offers it to the other versions, at level 1
     * (optional) or 2 (forced), with the package served under /download/ (null: none uploaded).
     * A null version withdraws it.
     */
    public static void setAppUpdate(String version, int level, String msg, byte[] apk) {
        Store s = store();
        synchronized (s) {
            s.appUpdate = version == null ? null : Json.obj("app_version", version, "update_level", level, "update_msg", msg);
            s.appPackage = apk;
        }
    }

    /**
     * What the servers kept, oldest first: reports and logs, role reports {role: add|login|level, data},
     * heartbeats {addiction: heartbeat, data} and {heartbeat: game uid, session_id}, downloads {download, from}.
     */
    public static List<Object> events() {
        Store s = store();
        synchronized (s) {
            return new ArrayList<>(s.events);
        }
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    // ---- HTTP ----

    /** One request: its path, query and form parameters, body and headers. */
    static final class Call {
        String method;
        String path;
        String body;
        Headers headers;
        String base; // http://host:port/ as the client addressed it
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();

        /** A form field, else a query parameter, else "". */
        String param(String name) {
            String value = form.get(name);
            if (value == null) {
                value = query.get(name);
            }
            return value == null ? "" : value;
        }

        String header(String name) {
            String value = headers.getFirst(name);
            return value == null ? "" : value;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        int pace; // ms between 8 KB pieces of the body (a slow link); 0 sends it at once

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            return text(status, "application/json; charset=UTF-8", Json.write(value));
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply page(String title) {
            return text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        }

        /** A QR-like PNG: 21x21 modules from the text's digest, with the three finder squares. */
        static Reply qr(String text) {
            byte[] bits = Store.md5(text).concat(Store.md5(text + "/")).getBytes(StandardCharsets.UTF_8);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(21 * 8, 21 * 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 21; y++) {
                for (int x = 0; x < 21; x++) {
                    boolean finder = (x < 7 || x > 13) && y < 7 || x < 7 && y > 13;
                    int fx = x > 13 ? x - 14 : x;
                    int fy = y > 13 ? y - 14 : y;
                    boolean dark = finder ? Math.max(Math.abs(fx - 3), Math.abs(fy - 3)) != 2
                            : (bits[(y * 21 + x) % bits.length] >> ((y * 21 + x) / bits.length % 7) & 1) == 1;
                    for (int i = 0; i < 64; i++) {
                        img.setRGB(x * 8 + i % 8, y * 8 + i / 8, dark ? 0x000000 : 0xffffff);
                    }
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(img, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Reply(200, "image/png", png.toByteArray());
        }

        static Reply notFound() {
            return json(404, Json.obj("code", 404, "msg", "not found"));
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = read(ex);
            synchronized (store) {
                reply = route(call);
            }
            log(call.method + " " + ex.getRequestURI().getRawPath() + (call.query.containsKey("ct")
                    ? "?ct=" + call.query.get("ct") + "&ac=" + call.param("ac") : "") + " -> " + reply.status);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("code", 500, "msg", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        try {
            for (int at = 0; at < reply.body.length; at += 8192) {
                out.write(reply.body, at, Math.min(8192, reply.body.length - at));
                if (reply.pace > 0) {
                    out.flush();
                    Thread.sleep(reply.pace);
                }
            }
        } catch (InterruptedException | IOException e) {
            ex.close(); // the client went away, or the server stops
            return;
        }
        out.close();
    }

    private Reply route(Call c) {
        String p = c.path;
        if (c.query.containsKey("ct") || p.equals("/yisdk/notice.json") || p.startsWith("/api/v1/attributions/")
                || p.startsWith("/api/v1/events/") || p.startsWith("/api/v2/collect/")) {
            return aggregator.handle(c);
        }
        if (p.equals("/api/v1/config") || p.equals("/api/v1/reg_user") || p.equals("/api/v1/create_order")) {
            return hub.handle(c);
        }
        if (p.startsWith("/sdk/")) {
            return payHost.handle(c);
        }
        if (p.startsWith("/game/")) {
            return Reply.page("game"); // the web game's page
        }
        if (p.startsWith("/files/")) {
            return channel.file(c);
        }
        if (p.startsWith("/qr/")) {
            store.shownQr = p.substring("/qr/".length()).replace(".png", "");
            return Reply.qr(store.shownQr);
        }
        if (p.startsWith("/images/")) {
            return Images.png(p.substring("/images/".length())); // notice pictures
        }
        if (p.startsWith("/download/")) { // the published app package
            return store.appPackage == null || !p.equals("/download/" + store.appUpdate.get("app_version") + ".apk")
                    ? Reply.notFound() : new Reply(200, "application/vnd.android.package-archive", store.appPackage);
        }
        if (p.startsWith("/pages/")) {
            return Reply.page(p.substring("/pages/".length()));
        }
        return channel.handle(c);
    }

    private static Call read(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.method = ex.getRequestMethod();
        c.path = ex.getRequestURI().getPath();
        c.headers = ex.getRequestHeaders();
        String host = c.headers.getFirst("Host");
        c.base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
        parseForm(ex.getRequestURI().getRawQuery(), c.query);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        c.body = bytes.toString("UTF-8");
        String type = c.header("Content-Type");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(c.body, c.form);
        }
        return c;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(key, value);
            }
        }
    }
}
