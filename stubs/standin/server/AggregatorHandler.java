// Stand-in for the aggregator SDK's server (com.evvanor ApiClient/HttpsRequest): the ?ct=..&ac=.. API with
// the encrypted p/ts request and {code,msg,data:{d,ts}} reply, the maintenance notice file, and the ad
// attribution and track-log endpoints. The cipher is the one documented in EncryptionUtil, written here anew.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AggregatorHandler {

    private final Store store;

    AggregatorHandler(Store store) {
        this.store = store;
    }

    /** A refused call: the reply's code and msg. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    StandInServer.Reply handle(StandInServer.Call c) {
        String path = c.path;
        if (path.equals("/yisdk/notice.json")) {
            return StandInServer.Reply.json(store.downtime);
        }
        if (path.startsWith("/api/v1/attributions/")) {
            return StandInServer.Reply.json(Json.obj("code", 0, "msg", "", "data", inquiry(c)));
        }
        if (!c.query.containsKey("ct")) { // attribution report, track log
            store.events.add(Json.parseObject(c.body));
            return StandInServer.Reply.json(Json.obj("code", 0, "msg", ""));
        }
        String ct = c.query.get("ct");
        String ac = c.param("ac");
        if (ct.equals("notify")) {
            // Pay results come from the pay platform; the client's own claim changes nothing.
            store.events.add(new LinkedHashMap<>(c.query));
            return StandInServer.Reply.json(Json.obj("code", 1, "msg", "notify is not accepted from the client"));
        }
        String ts = c.param("ts");
        boolean sdkKey = !ts.matches("[0-9a-f]{32}"); // SDK requests send unix seconds, common ones an md5
        Map<String, Object> in;
        try {
            in = Json.parseObject(decrypt(c.param("p"), key(ts, sdkKey)));
        } catch (Exception e) {
            return StandInServer.Reply.json(Json.obj("code", 1, "msg", "参数解密失败"));
        }
        Map<String, Object> data;
        try {
            data = call(ct, ac, in, c);
        } catch (Refusal r) {
            return StandInServer.Reply.json(Json.obj("code", r.code, "msg", r.getMessage()));
        }
        String replyTs = sdkKey ? String.valueOf(System.currentTimeMillis() / 1000)
                : Store.md5(System.currentTimeMillis() + store.token(3));
        return StandInServer.Reply.json(Json.obj("code", 0, "msg", "", "data",
                Json.obj("d", encrypt(Json.write(data), key(replyTs, sdkKey)), "ts", replyTs)));
    }

    private Map<String, Object> call(String ct, String ac, Map<String, Object> in, StandInServer.Call c) {
        switch (ct + "/" + ac) {
            case "init/":
                return Json.obj("init_notice", store.initNotice == null ? Json.obj() : store.initNotice,
                        "weiduan", Json.obj("app_game_url", c.base + "game/index.html?game_id=" + str(in, "game_id")),
                        "open_heartbeat", 1);
            case "init/check_update": // the running version is the latest
                return Json.obj("app_version", str(in, "game_version"), "update_level", 0, "update_msg", "", "update_url", "");
            case "loadlog/active":
                return Json.obj("device_uuid", store.deviceUuid(str(in, "android_id") + str(in, "utma")));
            case "loadlog/online":
            case "log/putin_log":
            case "evaluate/log_record":
                store.events.add(in);
                return Json.obj();
            case "union/login":
                return loginVerify(in);
            case "union/make_order":
                return makeOrder(in);
            case "order/get_status":
            case "order/pay_status": {
                Store.Order o = store.orders.get(str(in, "order_id"));
                if (o == null || !"aggregator".equals(o.kind)) {
                    throw new Refusal(1, "订单不存在");
                }
                return Json.obj("order_id", o.id, "status", o.paid ? "1" : "0");
            }
            case "role/add":
            case "role/login":
            case "role/level":
                return Json.obj("role_uuid", role(user(in), in).get("role_uuid"));
            case "addiction/heartbeat":
                user(in).heartbeats.add(strings(in));
                return Json.obj("interval", 5);
            case "user/real_name":
                return realName(user(in), in);
            case "evaluate/get_info":
                return Json.obj("is_receive", user(in).giftClaimed ? 1 : 0);
            case "evaluate/receive_gift": {
                Store.AggUser u = user(in);
                if (u.giftClaimed) {
                    throw new Refusal(1, "礼包已领取");
                }
                u.giftClaimed = true;
                return Json.obj("cp_gift_id", "GIFT-" + Store.md5(u.userId).substring(0, 10).toUpperCase());
            }
            default:
                if (ct.equals("api_extend")) {
                    role(user(in), in);
                    return Json.obj();
                }
                throw new Refusal(1, "unknown api " + ct + "/" + ac);
        }
    }

    /** data is the channel's login result {user_id, channel_token}: the token must be the channel's game token of that user. */
    private Map<String, Object> loginVerify(Map<String, Object> in) {
        Map<String, Object> channel = Json.parseObject(str(in, "data"));
        String uid = channel.isEmpty() ? str(in, "uid") : str(channel, "user_id");
        Store.Account a = store.byGameToken(str(channel, "channel_token"));
        if (a == null || !(uid.equals(a.gameUid()) || uid.equals(a.hubUid()))) {
            throw new Refusal(1, "登录校验失败，请重新登录");
        }
        Store.AggUser u = store.aggUsers.get(a.gameUid());
        boolean register = u == null;
        if (u != null && u.banned) {
            throw new Refusal(1, "该账号已被封禁");
        }
        if (register) {
            u = new Store.AggUser();
            u.userId = String.valueOf(50000000 + a.id);
            u.guid = Store.md5("guid" + u.userId);
            u.uuid = java.util.UUID.randomUUID().toString();
            u.regGameId = str(in, "game_id");
            store.aggUsers.put(a.gameUid(), u);
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        boolean realName = !u.idNumber.isEmpty();
        return Json.obj("from_id", str(in, "from_id"), "reg_game_id", u.regGameId, "user_id", u.userId,
                "guid", u.guid, "user_uuid", u.uuid, "cp_ext", "",
                // the game server checks new_sign = md5(user_id + timestamp + game id)
                "new_sign", Store.md5(u.userId + timestamp + str(in, "game_id")), "timestamp", timestamp,
                "is_register", register ? 1 : 0, "sdk_channel", str(in, "channel"),
                "ext", Json.obj("access_token", str(channel, "channel_token"), "is_realname", realName ? 1 : 0,
                        "real_pi", realName ? Store.md5(u.idNumber) : ""),
                "device_uuid", store.deviceUuid(str(in, "android_id") + str(in, "utma")),
                "vip", Json.obj("vip_label", 0, "vip_image_url", ""));
    }

    private Map<String, Object> makeOrder(Map<String, Object> in) {
        Store.AggUser u = user(in);
        long amount;
        try {
            amount = (long) Double.parseDouble(str(in, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Refusal(1, "充值金额有误");
        }
        Store.Order o = store.newOrder("Q", "aggregator", u.userId, amount);
        o.data.putAll(in);
        return Json.obj("order_id", o.id, "order_sign", Store.md5(o.id + amount + u.userId), "cut_pay", "0",
                "ext", "", "channel_product_id", str(in, "cp_order_id"));
    }

    private Map<String, Object> realName(Store.AggUser u, Map<String, Object> in) {
        if ("1".equals(str(in, "mode"))) {
            String id = str(in, "id_number");
            if (str(in, "real_name").isEmpty() || !id.matches("[0-9]{17}[0-9Xx]")) {
                throw new Refusal(1, "姓名或身份证号有误");
            }
            u.realName = str(in, "real_name");
            u.idNumber = id;
            return Json.obj();
        }
        if (u.idNumber.isEmpty()) {
            throw new Refusal(1, "未实名认证");
        }
        return Json.obj();
    }

    /** Keeps the role (one per server and role id) and gives it a stable uuid. */
    private Map<String, String> role(Store.AggUser u, Map<String, Object> in) {
        Map<String, String> role = strings(in);
        role.put("role_uuid", Store.md5(u.userId + "/" + role.get("server_id") + "/" + role.get("role_id")));
        u.roles.removeIf(r -> r.get("role_uuid").equals(role.get("role_uuid")));
        u.roles.add(role);
        return role;
    }

    private Store.AggUser user(Map<String, Object> in) {
        String userId = str(in, "user_id");
        for (Store.AggUser u : store.aggUsers.values()) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        throw new Refusal(1, "用户信息过期，请重新登录");
    }

    /** report is true once the event happened here: the order is paid, or the user exists. */
    private Map<String, Object> inquiry(StandInServer.Call c) {
        Store.Order o = store.orders.get(c.param("order_id"));
        boolean report;
        long amount = 0;
        if (!c.param("order_id").isEmpty()) {
            report = o != null && o.paid;
            amount = o == null ? 0 : o.amount;
        } else {
            report = false;
            for (Store.AggUser u : store.aggUsers.values()) {
                report |= u.userId.equals(c.param("user_id"));
            }
        }
        return Json.obj("report", report, "rule_id", "1", "rule_track_id", Store.md5(c.param("user_id") + c.param("order_id")),
                "transform", Json.obj("order_amount", amount));
    }

    private static Map<String, String> strings(Map<String, Object> in) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : in.keySet()) {
            out.put(k, str(in, k));
        }
        return out;
    }

    static String str(Map<String, Object> in, String key) {
        Object v = in.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    // ---- the cipher (see the top of EncryptionUtil) ----

    /** md5(ts) twice, then the characters at even (common API) or odd (SDK API) indices. */
    static String key(String ts, boolean sdk) {
        String m = Store.md5(ts);
        String both = m + m;
        StringBuilder sb = new StringBuilder();
        for (int i = sdk ? 1 : 0; i < both.length(); i += 2) {
            sb.append(both.charAt(i));
        }
        return sb.toString();
    }

    static String encrypt(String plain, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return cipher;
    }
}
