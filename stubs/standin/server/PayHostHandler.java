// Stand-in for the channel's pay host (com.obbedex hex/BasePayHandler): POST sdk/apps/<app>/users/<uid>/matrix_orders
// and GET sdk/apps/<app>/orders/<id> (listing all the player's orders), signed with X-Client-Sign
// (HMAC-SHA256 of method + path + body by the app key);
// plus the QR image and the H5 pay page that an order's order_info points at. Orders stay unpaid
// (status 1) until StandInServer.markPaid.
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import javax.imageio.ImageIO;

final class PayHostHandler {

    private final Store store;

    PayHostHandler(Store store) {
        this.store = store;
    }

    StandInServer.Reply handle(StandInServer.Call c) {
        String[] parts = c.path.split("/"); // "", "sdk", ...
        if (parts.length == 4 && parts[2].equals("qr")) {
            return qrImage(parts[3], (int) Math.max(1, Math.min(20, toLong(c.param("picSize")))));
        }
        if (parts.length == 4 && parts[2].equals("h5")) {
            return StandInServer.Reply.page("pay " + parts[3]);
        }
        boolean create = parts.length == 7 && parts[4].equals("users") && parts[6].equals("matrix_orders") && c.method.equals("POST");
        boolean query = parts.length == 6 && parts[4].equals("orders") && c.method.equals("GET");
        if (parts.length < 4 || !parts[2].equals("apps") || !(create || query)) {
            return StandInServer.Reply.notFound();
        }
        if (!parts[3].equals(store.appId)) {
            return fail(4004, "unknown app");
        }
        String signed = c.method + c.path + (create ? c.body : "");
        if (!HubHandler.hmacSha256(store.appKey, signed).equals(c.header("X-Client-Sign"))) {
            return fail(4005, "sign invalid");
        }
        Store.Account a = store.byMatrixToken(c.header(create ? "X-Login-Token" : "LoginToken"));
        if (a == null || (create && !a.gameUid().equals(parts[5]))) {
            return fail(4001, "login expired");
        }
        return create ? createOrder(a, c) : queryOrder(a, parts[5]);
    }

    private StandInServer.Reply createOrder(Store.Account a, StandInServer.Call c) {
        Map<String, Object> in = Json.parseObject(c.body);
        double price = in.get("order_price") instanceof Number ? ((Number) in.get("order_price")).doubleValue() : 0;
        String method = str(in, "pay_method") + "/" + str(in, "pay_mode");
        if (price <= 0) {
            return fail(4002, "order_price invalid");
        }
        Store.Order o = store.newOrder("M", "matrix", a.gameUid(), Math.round(price * 100));
        o.ref = str(in, "app_orderid");
        o.data.putAll(in);
        String info;
        switch (method) {
            case "alipay/app":
                info = "app_id=" + store.appId + "&method=alipay.trade.app.pay&out_trade_no=" + o.id + "&total_amount=" + price
                        + "&subject=" + encode(str(in, "product_name")) + "&sign=" + Store.md5(o.id + store.appKey);
                break;
            case "alipay/superqr":
                info = c.base + "sdk/qr/" + o.id + "?picSize=5";
                break;
            case "weixinpay/app":
                info = "appId=wx" + store.appId + "&partnerId=" + store.appId + "&prepayId=" + o.id + "&nonceStr=" + store.token(8)
                        + "&timeStamp=" + o.created + "&package=Sign=WXPay&sign=" + Store.md5(o.id + store.appKey);
                break;
            case "weixinpay/qrcode":
                info = "weixin://wxpay/bizpayurl?pr=" + o.id;
                break;
            default: // H5 pay (weixinpay/h5, epay)
                info = c.base + "sdk/h5/" + o.id;
        }
        return StandInServer.Reply.json(Json.obj("code", 1000, "msg", "", "matrix_orderid", o.id, "order_info", info,
                "create_time", o.created, "expired_time", o.created + 1800, "order_price", price,
                "order_currency", in.containsKey("order_currency") ? str(in, "order_currency") : "CNY"));
    }

    private StandInServer.Reply queryOrder(Store.Account a, String id) {
        Store.Order o = store.orders.get(id);
        if (o == null || !"matrix".equals(o.kind) || !a.gameUid().equals(o.owner)) {
            return fail(4004, "order not found");
        }
        java.util.List<Object> orders = new java.util.ArrayList<>(); // the player's matrix orders, oldest first
        for (Store.Order each : store.orders.values()) {
            if ("matrix".equals(each.kind) && o.owner.equals(each.owner)) {
                orders.add(Json.obj("orderid", each.id, "app_orderid", each.ref, "status", ChannelHandler.status(each), "create_time", each.created,
                        "order_price", each.amount / 100.0, "order_currency", each.data.containsKey("order_currency") ? str(each.data, "order_currency") : "CNY"));
            }
        }
        return StandInServer.Reply.json(Json.obj("code", 1000, "msg", "", "orders", orders));
    }

    /** A QR-like picture made from the order id (not a scannable code). */
    private static StandInServer.Reply qrImage(String id, int scale) {
        String bits = Store.md5(id) + Store.md5(id + "/");
        int n = 21;
        int px = 4 * scale;
        BufferedImage img = new BufferedImage(n * px, n * px, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < n * px; y++) {
            for (int x = 0; x < n * px; x++) {
                int i = (y / px) * n + (x / px);
                boolean dark = (Character.digit(bits.charAt(i % bits.length()), 16) >> (i % 4) & 1) == 1;
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }

    private static StandInServer.Reply fail(int code, String msg) {
        return StandInServer.Reply.json(Json.obj("code", code, "msg", msg));
    }

    private static String str(Map<String, Object> in, String key) {
        return AggregatorHandler.str(in, key);
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 5;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }
}
