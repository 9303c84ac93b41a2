/*
 * Maps a PayChannel to a handler type with a switch, then returns one shared handler per type from
 * a static map, creating it on first use. Both methods lock the class, so two threads never build
 * two handlers of the same type. reset empties the map, so the next call creates fresh handlers.
 */
package com.obbedex.services.external.hex;

import java.util.HashMap;

/**
 * The pay handler of each PayChannel: Alipay, WeChat and QQ wallet channels each share one
 * handler; the others have none (null).
 */
public class ChannelFactory {
    private static final HashMap<Class<? extends BasePayHandler>, BasePayHandler> handlers = new HashMap<>();

    public static synchronized BasePayHandler createChannel(PayChannel channel) {
        Class<? extends BasePayHandler> type;
        // Switching on a null channel throws NullPointerException.
        switch (channel) {
            case ALIAPPPAY:
            case ALISUPERQRPAY:
                type = AliPayHandler.class;
                break;
            case WEIXINAPPPAY:
            case WEIXINQRPAY:
            case WEIXINH5PAY:
                type = WeixinPayProvider.class;
                break;
            case QQAPPPAY:
            case QQQRPAY:
                type = QqPayProvider.class;
                break;
            // Every other channel gets null, so callers must check the result before using it.
            default:
                return null;
        }
        BasePayHandler handler = handlers.get(type);
        if (handler == null) {
            // After the switch the type can only be one of three classes, so anything that is not
            // the Alipay or WeChat type here is the QQ type.
            handler = type == AliPayHandler.class ? new AliPayHandler()
                    : type == WeixinPayProvider.class ? new WeixinPayProvider() : new QqPayProvider();
            handlers.put(type, handler);
        }
        return handler;
    }

    public static synchronized void reset() {
        // Handlers already handed out stay with their holders; only the cache forgets them.
        handlers.clear();
    }
}
