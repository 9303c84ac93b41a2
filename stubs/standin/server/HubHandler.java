// Stand-in for the hub's server (com.netease.yofun.network: ServerUrl, UserRegistry, PackInApiImpl):
// GET api/v1/config, POST api/v1/reg_user, POST api/v1/create_order (signed). Replies are the bare
// response objects; errors are a non-2xx status with {code,msg} (1008 = session expired).
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class HubHandler {

    private final Store store;

    HubHandler(Store store) {
        this.store = store;
    }

    StandInServer.Reply handle(StandInServer.Call c) {
        Map<String, Object> in = Json.parseObject(c.body);
        switch (c.path) {
            case "/api/v1/config":
                return StandInServer.Reply.json(Json.obj("channel_app_id", store.appId, "channel_app_key", store.appKey,
                        "forbidden", Json.obj("login", false, "payment", false, "register", false),
                        "pkg_sign", new java.util.ArrayList<>(),
                        "client_feature", store.clientFeatures));
            case "/api/v1/reg_user": {
                Store.Account a = store.byGameToken(str(in, "channel_token"));
                if (a == null || !a.gameUid().equals(str(in, "channel_uid"))) {
                    return error(401, 1008, "channel token invalid");
                }
                return StandInServer.Reply.json(Json.obj("uid", a.hubUid()));
            }
            case "/api/v1/create_order":
                return createOrder(c, in);
            default:
                return StandInServer.Reply.notFound();
        }
    }

    private StandInServer.Reply createOrder(StandInServer.Call c, Map<String, Object> in) {
        if (!hmacSha256(store.appKey, c.body).equals(c.header("X-Param-sign"))) {
            return error(401, 4005, "sign invalid");
        }
        Store.Account a = store.byGameToken(str(in, "channel_token"));
        if (a == null || !a.hubUid().equals(str(in, "user_id"))) {
            return error(401, 1008, "session expired");
        }
        long price = in.get("actual_price") instanceof Number ? ((Number) in.get("actual_price")).longValue() : 0;
        if (price <= 0) {
            return error(400, 4001, "actual_price invalid");
        }
        Store.Order o = store.newOrder("H", "hub", a.gameUid(), price);
        o.ref = str(in, "game_order_id");
        o.data.putAll(in);
        @SuppressWarnings("unchecked")
        Map<String, Object> goods = in.get("goods_info") instanceof Map ? (Map<String, Object>) in.get("goods_info") : Json.obj();
        return StandInServer.Reply.json(Json.obj("order_price", in.get("order_price"), "actual_price", price,
                "app_order_id", o.id, "product_id", str(goods, "goods_id"), "product_name", str(goods, "goods_name"),
                "product_price", goods.get("goods_price"), "callback_url", c.base + "api/v1/pay_notify"));
    }

    private static StandInServer.Reply error(int status, int code, String msg) {
        return StandInServer.Reply.json(status, Json.obj("code", code, "msg", msg));
    }

    private static String str(Map<String, Object> in, String key) {
        return AggregatorHandler.str(in, key);
    }

    /** Lowercase hex HMAC-SHA256 of the exact body, as the client signs it. */
    static String hmacSha256(String key, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Store.hex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
