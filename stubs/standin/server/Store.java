// Stand-in server (for the aggregator, hub and channel servers): the in-memory state they share:
// channel accounts and their tokens, SMS codes, tickets, aggregator users, orders. Guarded by its own lock.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {

    private final SecureRandom random = new SecureRandom();

    /** The channel app that the hub's config names; its key signs the hub's and the pay host's requests. */
    final String appId = "10001";
    final String appKey = token(16);
    private int nextId = 10001;
    private long nextOrder = 1;

    /** A channel account: found by id, phone, WeChat or token; its ids on the other servers follow from its id. */
    static final class Account {
        int id;
        String mobile = "";
        String password = "";
        String payPassword = "";
        String nickname;
        String wechatId = "";
        String userToken;
        String gameToken;
        String matrixToken;
        String paToken;
        int coins;
        int payErrors;
        int passwordErrors; // wrong passwords in a row: from 3 on, a login needs the web verification
        long screenTime; // ms played today, as screen_time/update reports it
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> gifts = new ArrayList<>(); // gift packs given to the player
        final List<Map<String, Object>> coupons = new ArrayList<>(); // coupons got by exchange codes

        String gameUid() {
            return String.valueOf(900000000 + id);
        }

        String hubUid() {
            return String.valueOf(700000000 + id);
        }
    }

    /** An aggregator user, made at its first login verify. */
    static final class AggUser {
        String userId;
        String guid;
        String uuid;
        String regGameId;
        String realName = "";
        String idNumber = "";
        boolean giftClaimed;
        boolean banned; // by an operator: the login verify refuses the user
        final List<Map<String, String>> roles = new ArrayList<>();
        final List<Map<String, String>> heartbeats = new ArrayList<>();
    }

    /** Proof of an earlier step (a code, a password, a registration) that a later call takes. */
    static final class Ticket {
        Account account;
        String mobile;
        String purpose;
        String base; // a verification ticket: the server's URL as the client addressed it
    }

    static final class WechatTicket {
        Account account; // the account binding or verifying WeChat, null for a login
        String purpose;
        String wechatId; // set when the user scans the code
    }

    /** An order of any server; ref is the id of the order it pays for. */
    static final class Order {
        String id;
        String kind;
        String ref = "";
        String owner;
        long amount;
        boolean paid;
        boolean closed;
        long created = System.currentTimeMillis() / 1000;
        final Map<String, Object> data = new LinkedHashMap<>();
    }

    final List<Account> accounts = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    final Map<String, WechatTicket> wechatTickets = new HashMap<>();
    final Map<String, AggUser> aggUsers = new HashMap<>(); // by channel game uid
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> devices = new HashMap<>();
    final Map<String, Map<String, Object>> exchangeCodes = new HashMap<>(); // code -> the coupon it gives, until used
    final List<Object> events = new ArrayList<>(); // reports, logs, feedback: kept
    Map<String, Object> initNotice;
    /** The hub's client features ("1" turns one off); an operator may change them. */
    final Map<String, Object> clientFeatures = Json.obj("disable_login_close", "0", "disable_switch_account", "0",
            "disable_lifecycle_view", "0", "disable_id_registration", "0",
            "disable_webview_preload_v2", "0", "disable_game_webview_reuse", "0");
    String shownQr; // the ticket of the QR image fetched last
    Map<String, Object> goodComment; // the game's good-comment offer (evaluate/get_info); null: none
    Map<String, Object> appUpdate; // the published app version (init/check_update); null: none
    byte[] appPackage; // its package, served under /download/; null: none uploaded
    /** Minutes to the next anti-addiction heartbeat that the aggregator asks for; null sends none. */
    Integer heartbeatInterval = 5;
    /** Daily play time in minutes of a minor's account, by phone number (the others have no limit). */
    final Map<String, Integer> playLimits = new HashMap<>();
    /** The app version on offer: version_code, the file's bytes and the md5 its release lists. */
    Map<String, Object> update;
    /** The quit screen's ads (image and page under this server). */
    final List<Map<String, Object>> ads = new ArrayList<>(java.util.Collections.singletonList(
            Json.obj("image", "files/quit_ad.png", "url", "pages/ad")));
    Map<String, Object> downtime = Json.obj("start_time", "1970-01-01 08:00:00", "end_time", "1970-01-01 08:00:00", "content", "");

    Account newAccount() {
        Account a = new Account();
        a.id = nextId++;
        a.nickname = "玩家" + a.id;
        accounts.add(a);
        a.messages.add(Json.obj("id", 1, "title", "欢迎 " + a.nickname, "msg_type", 1, "show_redot", 2,
                "created_at", System.currentTimeMillis() / 1000));
        return a;
    }

    private Account find(Predicate<Account> match) {
        for (Account a : accounts) {
            if (match.test(a)) {
                return a;
            }
        }
        return null;
    }

    Account byMobile(String mobile) {
        return mobile.isEmpty() ? null : find(a -> mobile.equals(a.mobile));
    }

    /** By phone number or id. */
    Account byAccountName(String name) {
        Account a = byMobile(name);
        return a != null ? a : find(b -> String.valueOf(b.id).equals(name));
    }

    Account byWechat(String wechatId) {
        return wechatId == null || wechatId.isEmpty() ? null : find(a -> wechatId.equals(a.wechatId));
    }

    Account byUserToken(String token) {
        return token.isEmpty() ? null : find(a -> token.equals(a.userToken));
    }

    Account byGameToken(String token) {
        return token.isEmpty() ? null : find(a -> token.equals(a.gameToken));
    }

    Account byPaToken(String token) {
        return token.isEmpty() ? null : find(a -> token.equals(a.paToken));
    }

    Account byMatrixToken(String token) {
        return token.isEmpty() ? null : find(a -> token.equals(a.matrixToken));
    }

    Account byGameUid(String gameUid) {
        return find(a -> a.gameUid().equals(gameUid));
    }

    /** A login issues new tokens for every server. */
    void issueTokens(Account a) {
        a.userToken = token(16);
        a.gameToken = token(16);
        a.matrixToken = token(16);
        a.paToken = token(16);
    }

    /** Issues an SMS code for the phone and prints it: only this code passes. */
    String sendSms(String mobile, String purpose) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        StandInServer.log("SMS to " + mobile + " (" + purpose + "): code " + code);
        return code;
    }

    /** The code is used up when it matches. */
    boolean checkSms(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || code.isEmpty() || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    String newTicket(Account account, String mobile, String purpose) {
        Ticket t = new Ticket();
        t.account = account;
        t.mobile = mobile;
        t.purpose = purpose;
        String id = token(12);
        tickets.put(id, t);
        return id;
    }

    Order newOrder(String prefix, String kind, String owner, long amount) {
        Order o = new Order();
        o.id = prefix + (System.currentTimeMillis() / 1000) + String.format("%04d", nextOrder++);
        o.kind = kind;
        o.owner = owner;
        o.amount = amount;
        orders.put(o.id, o);
        return o;
    }

    /** A payment settles the order and the orders it pays for (hub order → aggregator order). */
    boolean markPaid(String id) {
        Order o = orders.get(id);
        if (o == null) {
            return false;
        }
        while (o != null && !o.paid) {
            o.paid = true;
            StandInServer.log("order " + o.id + " (" + o.kind + ") paid");
            if ("recharge".equals(o.kind)) {
                Account a = byGameUid(o.owner);
                if (a != null) {
                    a.coins += ((Number) o.data.get("coin")).intValue();
                }
            }
            o = orders.get(o.ref);
        }
        return true;
    }

    String deviceUuid(String key) {
        String uuid = devices.get(key);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            devices.put(key, uuid);
        }
        return uuid;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex, two digits a byte. */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

}
