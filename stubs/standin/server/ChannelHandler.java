// Stand-in for the channel SDK's server (com.obbedex hex/MumuApi through RestClient/SdkApiClient): each
// MumuApi path, under the channel base URL (/, /channel/ or /api/v1/ prefixes are accepted), replying
// {code,msg,...fields} with HTTP 200; and the emulator frontend's POST /player/channel (MumuUtils).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ChannelHandler {

    private static final long POLICY_TIME = 1704067200L; // when the user agreement last changed
    private static final int[] COIN_CHOICES = {6, 30, 68, 128, 328, 648}; // yuan; 1 yuan = 100 coins
    private static final int CUSTOM_CHOICE = 99;

    private final Store store;

    ChannelHandler(Store store) {
        this.store = store;
    }

    StandInServer.Reply handle(StandInServer.Call c) {
        String path = c.path;
        for (String prefix : new String[]{"/channel", "/api/v1", "/"}) {
            if (path.startsWith(prefix)) {
                path = path.substring(prefix.length());
            }
        }
        if (path.equals("player/channel")) {
            StandInServer.log("host browser opens " + AggregatorHandler.str(Json.parseObject(c.body), "body"));
            return StandInServer.Reply.json(Json.obj("code", 0, "msg", ""));
        }
        Map<String, Object> out;
        try {
            out = call(path, c);
        } catch (AggregatorHandler.Refusal r) {
            out = Json.obj("code", r.code, "msg", r.getMessage());
        }
        if (out == null) {
            return StandInServer.Reply.notFound();
        }
        return StandInServer.Reply.json(out);
    }

    private Map<String, Object> call(String path, StandInServer.Call c) {
        switch (path) {
            // ---- start ----
            case "other/user_agreement/config":
                return ok("content", "用户协议与隐私政策", "update_time", POLICY_TIME, "user_agreement_url", c.base + "pages/agreement");
            case "other/get_configs":
                return ok("config", Json.obj("feedback", Json.obj("content", "", "type", ""), "contacts", ""), "online_interval", 300);
            case "other/check_update": { // a newer version on offer, else the running build is the latest
                Map<String, Object> u = store.update;
                long version = u == null ? 0 : ((Number) u.get("version_code")).longValue();
                if (version <= toInt(c.param("game_version_code"))) {
                    return ok("need_update", false);
                }
                return ok("need_update", true, "update_info", Json.obj("md5", u.get("md5"), "size", ((byte[]) u.get("file")).length,
                        "tips", "新版本 1.0." + version, "url", c.base + "files/upgrade.apk", "version_code", version,
                        "version_name", "1.0." + version));
            }
            case "device_init": {
                String deviceId = store.deviceUuid("device/" + c.param("player_uuid") + c.param("device_info"));
                return ok("device_id", deviceId, "device_key", Store.md5(deviceId + store.appKey));
            }
            case "other/get_ads": {
                auth(c);
                List<Object> ads = list();
                for (Map<String, Object> ad : store.ads) {
                    ads.add(Json.obj("image", c.base + ad.get("image"), "url", c.base + ad.get("url")));
                }
                return ok("ads", ads);
            }
            // ---- SMS codes and tickets ----
            case "mibao/mobile/code":
                store.sendSms(mobile(c), c.param("type"));
                return ok();
            case "user/mobile/code": {
                Store.Account a = auth(c);
                if (a.mobile.isEmpty()) {
                    throw refuse(2001, "未绑定手机号");
                }
                store.sendSms(a.mobile, c.param("type"));
                return ok();
            }
            case "mibao/mobile/verify":
                sms(c.param("mobile"), c);
                return ok("ticket", store.newTicket(store.byMobile(c.param("mobile")), c.param("mobile"), "mobile"));
            case "user/mobile/verify": {
                Store.Account a = auth(c);
                sms(a.mobile, c);
                return ok("ticket", store.newTicket(a, a.mobile, "mobile"));
            }
            case "user/password/check": {
                Store.Account a = auth(c);
                if (a.password.isEmpty() || !a.password.equals(c.param("password"))) {
                    throw refuse(1001, "密码错误");
                }
                return ok("ticket", store.newTicket(a, a.mobile, "password"));
            }
            case "user/pay_password/check": {
                Store.Account a = auth(c);
                Map<String, Object> wrong = payPassword(a, c.param("password"));
                return wrong != null ? wrong : ok("ticket", store.newTicket(a, a.mobile, "pay_password"), "error_count", 0, "remain_chance", 5);
            }
            // ---- login and register ----
            case "login/by_psw": {
                Store.Account a = store.byAccountName(c.param("account"));
                if (a == null || a.password.isEmpty() || !a.password.equals(c.param("password"))) {
                    if (a != null) {
                        a.passwordErrors++;
                    }
                    throw refuse(1001, "账号或密码错误");
                }
                if (a.passwordErrors >= 3) { // 3001: the player passes the web verification page first
                    String ticket = store.newTicket(a, a.mobile, "verify");
                    store.tickets.get(ticket).base = c.base;
                    return Json.obj("code", 3001, "msg", "请完成安全验证", "url", c.base + "pages/verify",
                            "ticket", ticket, "cancelable", true);
                }
                a.passwordErrors = 0;
                return login(a, false, c);
            }
            case "login/by_mobile": {
                sms(c.param("mobile"), c);
                Store.Account a = store.byMobile(c.param("mobile"));
                boolean register = a == null;
                if (register) {
                    a = store.newAccount();
                    a.mobile = c.param("mobile");
                }
                return login(a, register, c);
            }
            case "login/by_pa_token": {
                Store.Account a = store.byPaToken(c.param("pa_token"));
                if (a == null) {
                    throw refuse(4012, "登录信息已失效，请重新登录");
                }
                return login(a, false, c);
            }
            case "login/with_weixin/get_qr_code":
                return wechatQr(null, "login", c);
            case "login/with_weixin": {
                Store.WechatTicket t = wechat(c.param("ticket"), null);
                Store.Account a = store.byWechat(t.wechatId);
                boolean register = a == null;
                if (register) {
                    a = store.newAccount();
                    a.wechatId = t.wechatId;
                }
                store.wechatTickets.remove(c.param("ticket"));
                if (a.mobile.isEmpty()) { // 3002: bind a phone first
                    return Json.obj("code", 3002, "msg", "请绑定手机号", "user_id", a.id, "nickname", a.nickname,
                            "is_register", register, "ticket", store.newTicket(a, "", "register"));
                }
                return login(a, register, c);
            }
            case "register/quick/with_psw": {
                String password = c.param("password");
                if (password.length() < 6) {
                    throw refuse(2001, "密码至少6位");
                }
                // sign = HMAC-SHA256 of password + timestamp by the app key
                if (!HubHandler.hmacSha256(store.appKey, password + c.param("timestamp")).equals(c.param("sign"))) {
                    throw refuse(2001, "签名错误");
                }
                Store.Account a = store.newAccount();
                a.password = password;
                return ok("user_id", a.id, "nickname", a.nickname, "is_register", true, "is_bind_mobile", false,
                        "ticket", store.newTicket(a, "", "register"));
            }
            case "register/mobile_bind": {
                Store.Account a = ticket(c, "register", null).account;
                sms(c.param("mobile"), c);
                bindMobile(a, c.param("mobile"));
                store.tickets.remove(c.param("ticket"));
                return login(a, true, c);
            }
            case "register/mobile_bind/skip": {
                Store.Account a = ticket(c, "register", null).account;
                store.tickets.remove(c.param("ticket"));
                return login(a, true, c);
            }
            case "login/to_game": {
                Store.Account a = auth(c);
                a.gameToken = store.token(16);
                a.matrixToken = store.token(16);
                return ok("game_user_token", a.gameToken, "game_user_id", a.gameUid(), "matrix_token", a.matrixToken,
                        "ticket", "", "cancelable", true, "web_url_map", webUrls(c));
            }
            case "login/log_out":
                auth(c).userToken = null;
                return ok();
            case "login/get_web_token": {
                Store.Account a = auth(c);
                String host = c.base.replaceAll("^http://|:[0-9]+/$|/$", "");
                return ok("cookies", list(Json.obj("value", "user_token=" + a.userToken, "domain", host)));
            }
            // ---- account security ----
            case "user/password/set": {
                Store.Account a = auth(c);
                if (!a.password.isEmpty()) {
                    throw refuse(2001, "已设置过密码");
                }
                a.password = newPassword(c.param("password"));
                return ok();
            }
            case "user/password/change_by_old": {
                Store.Account a = auth(c);
                if (!a.password.equals(c.param("old_password"))) {
                    throw refuse(1001, "原密码错误");
                }
                a.password = newPassword(c.param("new_password"));
                return ok();
            }
            case "user/password/change_by_mobile_code": {
                Store.Account a = auth(c);
                sms(a.mobile, c);
                a.password = newPassword(c.param("new_password"));
                return ok();
            }
            case "login/password/change_by_mobile_code": {
                Store.Account a = store.byMobile(c.param("mobile"));
                if (a == null) {
                    throw refuse(2001, "账号不存在");
                }
                sms(a.mobile, c);
                a.password = newPassword(c.param("new_password"));
                return ok();
            }
            case "user/password/change_by_ticket": {
                Store.Account a = auth(c);
                ticket(c, null, a);
                a.password = newPassword(c.param("new_password"));
                store.tickets.remove(c.param("ticket"));
                return ok();
            }
            case "user/pay_password/change": {
                Store.Account a = auth(c);
                ticket(c, null, a);
                if (!c.param("new_password").matches("[0-9]{6}")) {
                    throw refuse(2001, "支付密码为6位数字");
                }
                a.payPassword = c.param("new_password");
                store.tickets.remove(c.param("ticket"));
                return ok();
            }
            case "user/mobile_bind": {
                Store.Account a = auth(c);
                if (!a.mobile.isEmpty()) {
                    throw refuse(2001, "已绑定手机号");
                }
                sms(c.param("mobile"), c);
                bindMobile(a, c.param("mobile"));
                return ok();
            }
            case "user/mobile_change": {
                Store.Account a = auth(c);
                ticket(c, "mobile", a);
                sms(c.param("mobile"), c);
                bindMobile(a, c.param("mobile"));
                store.tickets.remove(c.param("ticket"));
                return ok();
            }
            case "user/weixin/bind/qrcode/gen":
            case "user/weixin/qrcode/gen":
                return wechatQr(auth(c), c.param("type"), c);
            case "user/weixin/bind/result/get": {
                Store.Account a = auth(c);
                Store.WechatTicket t = wechat(c.param("ticket"), a);
                Store.Account other = store.byWechat(t.wechatId);
                if (other != null && other != a) {
                    throw refuse(2001, "该微信已绑定其他账号");
                }
                a.wechatId = t.wechatId;
                store.wechatTickets.remove(c.param("ticket"));
                return ok();
            }
            case "user/weixin/verify/ticket/get": {
                Store.Account a = auth(c);
                Store.WechatTicket t = wechat(c.param("ticket"), a);
                if (!t.wechatId.equals(a.wechatId)) {
                    throw refuse(2001, "微信账号不一致");
                }
                store.wechatTickets.remove(c.param("ticket"));
                return ok("ticket", store.newTicket(a, a.mobile, "wechat"));
            }
            case "user/weixin/unbind": {
                Store.Account a = auth(c);
                if (a.wechatId.isEmpty()) {
                    throw refuse(2001, "未绑定微信");
                }
                a.wechatId = "";
                return ok();
            }
            // ---- user centre ----
            case "user/info": {
                Store.Account a = auth(c);
                return ok("user_id", a.id, "nickname", a.nickname,
                        "mobile", a.mobile.length() == 11 ? a.mobile.substring(0, 3) + "****" + a.mobile.substring(7) : a.mobile,
                        "is_bind_mobile", !a.mobile.isEmpty(), "is_set_psw", !a.password.isEmpty(),
                        "is_set_pay_psw", !a.payPassword.isEmpty(), "guide_bind_mobile_after_pay", false,
                        "check_screen_time", store.playLimits.containsKey(a.mobile), "msg_unread_count", unread(a), "is_bind_weixin", !a.wechatId.isEmpty(),
                        "vip_info", Json.obj("current_exp", 0, "exp_promotion", 0, "expired_at", "", "level", 0, "name", "",
                                "next_level_distance", 100, "promotion_progress", 0, "url", ""),
                        "items", "1".equals(c.param("concisely")) ? list() : menu(a));
            }
            case "user/notifications": { // a bubble for each unread message; the red dot (2, else 1) while there are any
                Store.Account a = auth(c);
                List<Object> bubbles = new ArrayList<>();
                for (Map<String, Object> m : a.messages) {
                    if (((Number) m.get("show_redot")).intValue() == 2) { // unread
                        bubbles.add(Json.obj("bubble_type", 7, "text", m.get("title"), "url", c.base + "pages/message"));
                    }
                }
                return ok("show_reddot", bubbles.isEmpty() ? 1 : 2, "popup_url", "", "bubbles_info", bubbles);
            }
            case "user/messages": {
                Store.Account a = auth(c);
                int from = toInt(c.param("from_id"));
                boolean older = "2".equals(c.param("fetch_type"));
                List<Object> items = list();
                for (Map<String, Object> m : a.messages) { // newest first; fetch_type 1 newer than from_id, 2 older
                    int id = ((Number) m.get("id")).intValue();
                    if (from == 0 || (older ? id < from : id > from)) {
                        items.add(new java.util.LinkedHashMap<>(m)); // as it stood when fetched
                        m.put("show_redot", 1); // fetched: read
                    }
                }
                return ok("flush", 0, "items", items);
            }
            case "popups/not_show":
            case "other/feedback": {
                if (path.equals("other/feedback") && c.param("content").trim().isEmpty()) {
                    throw refuse(2001, "请填写反馈内容");
                }
                store.events.add(Json.obj("path", path, "params", new java.util.LinkedHashMap<>(c.query), "form", c.form));
                return ok();
            }
            case "user/gifts": {
                Store.Account a = auth(c);
                List<Object> gifts = list();
                for (Map<String, Object> g : a.gifts) {
                    Map<String, Object> gift = new java.util.LinkedHashMap<>(g);
                    gift.put("is_expired", ((Number) g.get("expired_time")).longValue() < System.currentTimeMillis() / 1000);
                    gifts.add(gift);
                }
                return ok("gifts", gifts);
            }
            case "user/coupons": {
                Store.Account a = auth(c);
                List<Object> unused = list(), expired = list(), used = list();
                for (Map<String, Object> coupon : a.coupons) {
                    boolean past = ((Number) coupon.get("expired_time")).longValue() < System.currentTimeMillis() / 1000;
                    (((Number) coupon.get("use_time")).longValue() > 0 ? used : past ? expired : unused).add(coupon);
                }
                return ok("coupons", Json.obj("UNUSED", unused, "EXPIRED", expired, "USED", used));
            }
            case "exchange_code/exchange": {
                Store.Account a = auth(c);
                Map<String, Object> coupon = store.exchangeCodes.remove(c.param("exchange_code").trim());
                if (coupon == null) {
                    throw refuse(2001, "兑换码无效或已使用");
                }
                long now = System.currentTimeMillis() / 1000;
                coupon.put("user_coupon_id", store.token(8));
                coupon.put("begin_use_time", now);
                coupon.put("expired_time", now + 30 * 86400L);
                coupon.put("use_time", 0);
                coupon.put("show_redot", 1);
                a.coupons.add(0, coupon);
                return ok("coupon", coupon);
            }
            // ---- anti-addiction ----
            case "user/game/heartbeat": {
                Store.Account a = auth(c);
                if (!c.param("game_user_token").equals(a.gameToken) || !c.param("game_user_id").equals(a.gameUid())) {
                    throw refuse(4001, "登录已失效，请重新登录");
                }
                store.events.add(Json.obj("heartbeat", a.gameUid(), "session_id", c.param("session_id")));
                return ok("data", Json.obj("ttl", 120));
            }
            case "screen_time/update": { // screen_time: ms played since the last update; remain_time in minutes
                Store.Account a = auth(c);
                a.screenTime += Math.max(0, toInt(c.param("screen_time")));
                Integer limit = store.playLimits.get(a.mobile);
                long remain = limit == null ? 24 * 60 : Math.max(0, limit - a.screenTime / 60000);
                String notice = limit == null || remain > 15 ? "" : remain == 0 ? "您今日的游戏时间已用完，请注意休息"
                        : "您今日的游戏时间还剩" + remain + "分钟";
                return ok("data", Json.obj("notice", notice, "remain_time", remain));
            }
            case "screen_time/consume": { // order_price in fen; a minor pays at most 50 yuan at a time
                Store.Account a = auth(c);
                boolean refused = store.playLimits.containsKey(a.mobile) && toInt(c.param("order_price")) > 5000;
                return ok("data", Json.obj("notice", refused ? "未成年人单笔充值不得超过50元" : ""));
            }
            // ---- pay and wallet ----
            case "get_pay_methods": {
                Store.Account a = auth(c);
                List<Object> items = list();
                String[][] methods = {{"payment_alipay_app", "支付宝"}, {"payment_alipay_qrcode", "支付宝扫码"},
                        {"payment_weixin_qrcode", "微信扫码"}, {"payment_weixin_h5", "微信支付"},
                        {"payment_qq_app", "QQ钱包"}, {"payment_qq_qrcoe", "QQ扫码"}, {"payment_sdk_coin", "平台币"}};
                for (String[] m : methods) {
                    boolean enabled = !m[0].equals("payment_sdk_coin") || a.coins > 0;
                    items.add(Json.obj("enabled", enabled, "key", m[0], "label", "", "name", m[1], "reason", enabled ? "" : "余额不足"));
                }
                return ok("coin_balance", a.coins, "default_method_key", "payment_alipay_app", "has_recharge_activity", false, "items", items);
            }
            case "coupons/order_choice": { // the order takes the usable coupon of the highest value (paying at least 1 cent)
                Store.Account a = auth(c);
                int price = toInt(c.param("order_price"));
                Map<String, Object> best = null;
                int usable = 0;
                for (Map<String, Object> coupon : a.coupons) {
                    if (open(coupon) && intOf(coupon, "minimum_charges") <= price) {
                        usable++;
                        best = best == null || intOf(coupon, "par_value") > intOf(best, "par_value") ? coupon : best;
                    }
                }
                int par = best == null ? 0 : intOf(best, "par_value");
                int rebate = Math.min(par, price - 1);
                return ok("order_info", Json.obj("should_pay", price - rebate, "order_price", price, "coupon_par", par, "coupon_rebate", rebate,
                        "coupon_name", best == null ? "" : best.get("issue_name"), "user_coupon_id", best == null ? "" : best.get("user_coupon_id")),
                        "usable_coupon_cnt", usable);
            }
            case "coupons/order_choice_list": { // the open coupons; those above the order's price come with a reason
                Store.Account a = auth(c);
                int price = toInt(c.param("order_price"));
                List<Object> coupons = list(), reasons = list();
                for (Map<String, Object> coupon : a.coupons) {
                    if (open(coupon)) {
                        coupons.add(coupon);
                        if (intOf(coupon, "minimum_charges") > price) {
                            reasons.add(Json.obj("user_coupon_id", coupon.get("user_coupon_id"), "reason", coupon.get("coupon_type_desc")));
                        }
                    }
                }
                return ok("coupons", coupons, "unusable_reasons", reasons);
            }
            case "wallet/configs":
                auth(c);
                return ok("data", Json.obj("coin", Json.obj("unread_count", 0, "enabled", true, "seleted", true),
                        "coupon", Json.obj("unread_count", 0, "enabled", true, "seleted", false)));
            case "wallet/coin/choices": {
                Store.Account a = auth(c);
                List<Object> choices = list();
                for (int i = 0; i < COIN_CHOICES.length; i++) {
                    choices.add(Json.obj("choice_id", i + 1, "coin", COIN_CHOICES[i] * 100, "label", COIN_CHOICES[i] * 100 + "平台币",
                            "price", (double) COIN_CHOICES[i]));
                }
                return ok("data", Json.obj("choices", choices, "coin_balance", a.coins, "recharge_tips", "1元=100平台币",
                        "exchange_rate", 100, "custom_choice_id", CUSTOM_CHOICE));
            }
            case "wallet/coin/recharge/order/create":
                return rechargeOrder(auth(c), c);
            case "wallet/coin/pay/order/create":
            case "wallet/coin/mix/pay/order/create":
                return coinPayOrder(auth(c), path.contains("mix"), c);
            case "wallet/coin/pay/order/status": {
                Store.Account a = auth(c);
                Store.Order o = store.orders.get(c.param("orderid"));
                if (o == null || !a.gameUid().equals(o.owner)) {
                    throw refuse(2001, "订单不存在");
                }
                return ok("data", Json.obj("orderid", o.id, "status", status(o)));
            }
            case "wallet/coin/order/history":
            case "wallet/order/history": {
                Store.Account a = auth(c);
                boolean coin = path.contains("coin");
                List<Object> rows = list();
                for (Store.Order o : store.orders.values()) {
                    // coin history: recharges; order history: the channel's own orders for game purchases
                    Store.Order paysFor = store.orders.get(o.ref);
                    boolean purchase = "coin".equals(o.kind) || "mix".equals(o.kind)
                            || "matrix".equals(o.kind) && (paysFor == null || !"recharge".equals(paysFor.kind));
                    if (a.gameUid().equals(o.owner) && (coin ? "recharge".equals(o.kind) : purchase)) {
                        // the bill's codes: status 1 paid, 0 not (yet); order_type 0 coins in (a recharge)
                        rows.add(Json.obj("orderid", o.id, "status", o.paid ? 1 : 0, "coin", o.data.getOrDefault("coin", 0),
                                "order_type", coin ? 0 : 1, "occurred_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.created * 1000),
                                "pay_method", o.data.containsKey("pay_method") ? o.data.get("pay_method") : coin ? "" : "coin",
                                "product_name", o.data.getOrDefault("product_name", ""), "order_price", o.amount / 100.0,
                                "order_pay_type", 0));
                    }
                }
                // pages count from 0
                int size = toInt(c.param("page_size")), from = Math.min(rows.size(), toInt(c.param("current_page")) * size);
                return ok("data", size > 0 ? rows.subList(from, Math.min(rows.size(), from + size)) : rows);
            }
            case "order/payment/close": {
                Store.Account a = auth(c);
                for (Store.Order o : store.orders.values()) {
                    if (a.gameUid().equals(o.owner) && !o.paid
                            && (o.id.equals(c.param("app_orderid")) || o.ref.equals(c.param("app_orderid")))) {
                        if ("mix".equals(o.kind) && !o.closed) {
                            a.coins += ((Number) o.data.get("coin")).intValue(); // the coins part goes back
                        }
                        o.closed = true;
                    }
                }
                return ok();
            }
            default:
                return null;
        }
    }

    /** GET files/...: the update on offer (resumable, at a modest pace) and the quit screen's ad image. */
    StandInServer.Reply file(StandInServer.Call c) {
        if (c.path.equals("/files/quit_ad.png")) {
            return new StandInServer.Reply(200, "image/png", adImage());
        }
        if (!c.path.equals("/files/upgrade.apk") || store.update == null) {
            return StandInServer.Reply.notFound();
        }
        byte[] apk = (byte[]) store.update.get("file");
        String range = c.header("Range");
        int from = range.matches("bytes=[0-9]+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= apk.length) {
            return new StandInServer.Reply(416, "text/plain", new byte[0]);
        }
        store.events.add(Json.obj("download", c.path, "from", from));
        StandInServer.Reply r = new StandInServer.Reply(from > 0 ? 206 : 200, "application/vnd.android.package-archive",
                java.util.Arrays.copyOfRange(apk, from, apk.length));
        if (from > 0) {
            r.headers.put("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        r.pace = 100;
        return r;
    }

    private static byte[] adImage() {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(240, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x2E7D32));
        g.fillRect(0, 0, 240, 120);
        g.setColor(new java.awt.Color(0xFFD54F));
        g.fillOval(80, 20, 80, 80);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A wallet recharge order (coins for money), unpaid until its payment is made. */
    private Map<String, Object> rechargeOrder(Store.Account a, StandInServer.Call c) {
        double price = toDouble(c.param("order_price"));
        int coin = toInt(c.param("coin"));
        int choice = toInt(c.param("choice_id"));
        boolean known = choice >= 1 && choice <= COIN_CHOICES.length && COIN_CHOICES[choice - 1] == price;
        if (price <= 0 || coin != Math.round(price * 100) || !(known || choice == CUSTOM_CHOICE)) {
            throw refuse(2001, "充值档位有误");
        }
        Store.Order o = store.newOrder("R", "recharge", a.gameUid(), Math.round(price * 100));
        o.data.put("coin", coin);
        o.data.put("product_name", coin + "平台币");
        return ok("data", Json.obj("notify_url", c.base + "api/v1/pay_notify", "product_count", 1, "product_price", price,
                "product_name", coin + "平台币", "productid", choice, "orderid", o.id));
    }

    /** Pays an order with coins (all of it, or the coins part with the rest paid by money later). */
    private Map<String, Object> coinPayOrder(Store.Account a, boolean mix, StandInServer.Call c) {
        Map<String, Object> wrong = payPassword(a, c.param("pay_password"));
        if (wrong != null) {
            return wrong;
        }
        int price = toInt(c.param("order_price"));
        int coins = mix ? price - toInt(c.param("recharge_price")) : price;
        if (price <= 0 || coins < 0 || coins > a.coins || (mix && coins == price)) {
            throw refuse(2001, "平台币余额不足");
        }
        Store.Order o = store.newOrder("C", mix ? "mix" : "coin", a.gameUid(), price);
        o.ref = c.param("app_orderid");
        o.data.put("coin", coins);
        o.data.put("product_name", c.param("product_name"));
        a.coins -= coins;
        if (!mix) {
            store.markPaid(o.id);
            return ok("orderid", o.id, "data", Json.obj("orderid", o.id));
        }
        return ok("data", Json.obj("notify_url", c.base + "api/v1/pay_notify", "orderid", o.id, "product_count", 1,
                "productid", toInt(c.param("productid")), "product_name", c.param("product_name"),
                "product_price", toDouble(c.param("product_price"))));
    }

    /** null when right; else the 2102 reply with the chances left. */
    private Map<String, Object> payPassword(Store.Account a, String password) {
        if (a.payPassword.isEmpty()) {
            throw refuse(2001, "请先设置支付密码");
        }
        if (a.payErrors >= 5) {
            throw refuse(2001, "支付密码错误次数过多");
        }
        if (a.payPassword.equals(password)) {
            a.payErrors = 0;
            return null;
        }
        a.payErrors++;
        return Json.obj("code", 2102, "msg", "支付密码错误", "error_count", a.payErrors, "remain_chance", 5 - a.payErrors);
    }

    /** The verification page passed (ticket from a 3001 reply): the login reply that the page hands to the app. */
    Map<String, Object> verified(String ticket) {
        Store.Ticket t = store.tickets.remove(ticket);
        if (t == null || !"verify".equals(t.purpose)) {
            return Json.obj("code", 1001, "msg", "验证已失效，请重新验证");
        }
        t.account.passwordErrors = 0;
        StandInServer.Call c = new StandInServer.Call();
        c.base = t.base;
        return login(t.account, false, c);
    }

    private Map<String, Object> login(Store.Account a, boolean register, StandInServer.Call c) {
        store.issueTokens(a);
        return ok("user_id", a.id, "user_token", a.userToken, "game_user_token", a.gameToken, "game_user_id", a.gameUid(),
                "matrix_token", a.matrixToken, "pa_token", a.paToken, "cancelable", true,
                "is_bind_mobile", !a.mobile.isEmpty(), "is_set_psw", !a.password.isEmpty(), "is_register", register,
                "is_bind_weixin", !a.wechatId.isEmpty(), "nickname", a.nickname, "ticket", "", "web_url_map", webUrls(c));
    }

    private static Map<String, Object> webUrls(StandInServer.Call c) {
        return Json.obj("wallet", c.base + "pages/wallet", "vip", c.base + "pages/vip", "coupon", c.base + "pages/coupon",
                "gift", c.base + "pages/gift", "entry", c.base + "pages/entry");
    }

    private Map<String, Object> wechatQr(Store.Account a, String purpose, StandInServer.Call c) {
        Store.WechatTicket t = new Store.WechatTicket();
        t.account = a;
        t.purpose = purpose;
        String ticket = store.token(12);
        store.wechatTickets.put(ticket, t);
        StandInServer.log("WeChat QR " + ticket + " (" + purpose + ") waits for a scan");
        return ok("data", Json.obj("url", c.base + "qr/" + ticket + ".png", "ticket", ticket));
    }

    /** The scanned QR ticket; 1302 while nobody has scanned it. */
    private Store.WechatTicket wechat(String ticket, Store.Account owner) {
        Store.WechatTicket t = store.wechatTickets.get(ticket);
        if (t == null || t.account != owner) {
            throw refuse(1001, "二维码已失效");
        }
        if (t.wechatId == null) {
            throw refuse(1302, "等待扫码");
        }
        return t;
    }

    private Store.Ticket ticket(StandInServer.Call c, String purpose, Store.Account owner) {
        Store.Ticket t = store.tickets.get(c.param("ticket"));
        if (t == null || (purpose != null && !purpose.equals(t.purpose)) || (owner != null && t.account != owner) || t.account == null) {
            throw refuse(1001, "验证已失效，请重新验证");
        }
        return t;
    }

    private Store.Account auth(StandInServer.Call c) {
        Store.Account a = store.byUserToken(c.param("user_token"));
        if (a == null) {
            throw refuse(4001, "登录已失效，请重新登录");
        }
        return a;
    }

    private void sms(String mobile, StandInServer.Call c) {
        if (!store.checkSms(mobile, c.param("code"))) {
            throw refuse(1002, "验证码错误");
        }
    }

    private void bindMobile(Store.Account a, String mobile) {
        Store.Account other = store.byMobile(mobile);
        if (other != null && other != a) {
            throw refuse(2001, "该手机号已绑定其他账号");
        }
        a.mobile = mobile;
    }

    private static String mobile(StandInServer.Call c) {
        String mobile = c.param("mobile");
        if (!mobile.matches("1[0-9]{10}")) {
            throw refuse(2001, "手机号格式有误");
        }
        return mobile;
    }

    private static String newPassword(String password) {
        if (password.length() < 6) {
            throw refuse(2001, "密码至少6位");
        }
        return password;
    }

    /** The native user centre's entries (action_type 1: its own screens), with the account's counts. */
    private static List<Object> menu(Store.Account a) {
        int coupons = 0;
        for (Map<String, Object> coupon : a.coupons) {
            coupons += ((Number) coupon.get("use_time")).longValue() == 0 ? 1 : 0;
        }
        List<Object> items = list();
        if (!a.mobile.isEmpty()) {
            items.add(item("change_mobile", "更换手机", 0, 0));
        }
        items.addAll(list(item("my_message", "消息", 0, unread(a)), item("gift", "礼包", a.gifts.size(), 0),
                item("coupon", "优惠券", coupons, 0), item("wallet", "钱包", 0, 0), item("feedback", "意见反馈", 0, 0)));
        return items;
    }

    private static Map<String, Object> item(String action, String name, int count, int unread) {
        return Json.obj("action", action, "action_type", 1, "count", count, "display_name", name, "icon", "", "label", "",
                "unread_count", unread, "url", "");
    }

    private static int unread(Store.Account a) {
        int n = 0;
        for (Map<String, Object> m : a.messages) {
            n += ((Number) m.get("show_redot")).intValue() == 2 ? 1 : 0; // 2: unread (the list shows its dot), 1: read
        }
        return n;
    }

    /** 4 paid, 3 closed, 1 waiting for payment: the pay host's status codes. */
    static int status(Store.Order o) {
        return o.paid ? 4 : o.closed ? 3 : 1;
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> out = Json.obj("code", 0, "msg", "");
        out.putAll(Json.obj(keyValues));
        return out;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    private static AggregatorHandler.Refusal refuse(int code, String msg) {
        return new AggregatorHandler.Refusal(code, msg);
    }

    /** A coupon neither used nor expired. */
    private static boolean open(Map<String, Object> coupon) {
        return intOf(coupon, "use_time") == 0 && ((Number) coupon.get("expired_time")).longValue() >= System.currentTimeMillis() / 1000;
    }

    private static int intOf(Map<String, Object> coupon, String key) {
        return ((Number) coupon.get(key)).intValue();
    }

    private static int toInt(String s) {
        return (int) Math.round(toDouble(s));
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
