/*
 * Wraps a reflection-built API proxy in one process-wide client. It adds the channel, app, device
 * and token parameters to each request and builds the web page URLs. setChannelInfo must run
 * before requests, or the ids are sent empty. Device id and token are read from UserManager on
 * every call, so they follow login changes. The URL helpers append the same common parameters as
 * an encoded query.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The screens' front to the channel API: each request method is one MumuApi endpoint, with the
 * common parameters (cv, ci, app_id, sub_channel, device_id and, where the endpoint takes it,
 * user_token) filled in here. The base URL is the setting api_base_url (SdkEnvironment), else
 * the built-in one. Replies arrive on a worker thread (ResponseCallback and ActivityCallback move
 * them to the UI thread).
 */
public class SdkApiClient {
    public static final String SDK_VERSION = "3.2.36";
    /**
     * Used when the api_base_url setting is absent; the constructor adds a trailing slash if one
     * is missing.
     */
    private static final String DEFAULT_BASE_URL = "https://api.sdk.example/api/v1/";
    /** scene_type of the in-game cashier (get_pay_methods, coupons/order_choice*). */
    private static final int SCENE_IN_GAME_PAY = 1;
    /** pay_type of a cash order (as MuMuApiImpl.pay starts the cashier). */
    private static final int PAY_TYPE_CASH = 1;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * client.
     */
    private static volatile SdkApiClient instance;
    /**
     * Created on first use; getMainHandler guards it with the class lock.
     */
    private static Handler mainHandler;

    private final String baseUrl;
    private final MumuApi api;
    /**
     * These start empty, so requests made before setChannelInfo send the ids as empty values.
     */
    private String appId = "";
    private String channelId = "";
    private String subChannel = "";
    /**
     * Null until a version reply carries a non-empty privacyUrl; it is set on the thread that
     * delivers that reply.
     */
    private String agreementUrl;
    /**
     * The last URL built by passwordResetUrl; isPasswordResetUrl compares against it.
     */
    private String passwordResetUrl;

    private SdkApiClient() {
        // The setting is read only here, when the first instance is made, so later changes to it
        // do not reach this client.
        String url = SdkEnvironment.get(SdkEnvironment.KEY_API_BASE_URL, DEFAULT_BASE_URL);
        // Example: a setting ending in "v1" becomes "v1/", which baseHost and the proxy both
        // receive.
        baseUrl = url.endsWith("/") ? url : url + "/";
        api = new RestClient.Builder().setBaseUrl(baseUrl).build().create(MumuApi.class);
    }

    public static SdkApiClient getInstance() {
        // The unlocked first check keeps later calls lock-free. The second check stops two threads
        // that both saw null from each building a client.
        if (instance == null) {
            synchronized (SdkApiClient.class) {
                if (instance == null) {
                    instance = new SdkApiClient();
                }
            }
        }
        return instance;
    }

    public static synchronized Handler getMainHandler() {
        // Inside the synchronized method, concurrent first calls create only one Handler bound to
        // the main looper.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void postToMain(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /** Scheme and host of the API, e.g. "https://api.sdk.example/". */
    public static String baseHost() {
        Uri uri = Uri.parse(getInstance().baseUrl);
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
    }

    public void setChannelInfo(String appId, String channelId, String subChannel) {
        // Nulls become "" so each id is still sent as an empty value, because NetMethod leaves out
        // null arguments.
        this.appId = nonNull(appId);
        this.channelId = nonNull(channelId);
        this.subChannel = nonNull(subChannel);
    }

    public void setChannelId(String channelId) {
        // Changes only the channel id; the app id and sub channel keep their values.
        this.channelId = nonNull(channelId);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private String cv() {
        return SDK_VERSION;
    }

    private String deviceId() {
        return UserManager.getInstance().getDeviceId();
    }

    /**
     * Read on every request rather than cached, so a login or logout affects the very next
     * request. If the token is null, NetMethod leaves user_token out.
     */
    private String token() {
        return UserManager.getInstance().getToken();
    }

    private static String mumuUuid() {
        return DeviceInfo.getPlayerUuid();
    }

    // ---- start-up, device, configuration ----

    /** Also keeps the user agreement URL of the reply for userAgreementUrl(). */
    public void fetchVersionInfo(final ApiCallback<? super PrivacyPolicyInfo> callback) {
        // The callback is wrapped so the agreement URL is saved before the caller sees the reply,
        // and an empty privacyUrl keeps the previous one. The callback is called directly, so it
        // must not be null.
        api.getUserAgreementConfig(cv()).subscribe(new ApiCallback<PrivacyPolicyInfo>() {
            @Override
            public void onResponse(PrivacyPolicyInfo response) {
                if (response != null && !TextUtils.isEmpty(response.privacyUrl)) {
                    agreementUrl = response.privacyUrl;
                }
                callback.onResponse(response);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    public void fetchAnnouncements(ApiCallback<? super ConfigResponse> callback) {
        // Arguments are positional and follow the API interface's parameter order, which differs
        // between endpoints; here device id comes before sub channel. They are all strings, so a
        // swap still compiles and sends values under the wrong names.
        api.getConfigs(cv(), channelId, appId, deviceId(), subChannel).subscribe(callback);
    }

    /** other/check_update. */
    public void checkUpdate(int versionCode, String packageName, String signMd5, ApiCallback<? super UpgradeEnvelope> callback) {
        api.checkUpdate(cv(), channelId, appId, deviceId(), subChannel, versionCode, packageName, signMd5).subscribe(callback);
    }

    public void reportDeviceInfo(ApiCallback<? super DeviceInfo2> callback) {
        // The player info map goes out as one JSON string, with the player uuid beside it.
        api.deviceInit(cv(), channelId, appId, subChannel, JsonUtils.toJson(DeviceInfo.getPlayerInfoMap()), mumuUuid()).subscribe(callback);
    }

    public void heartbeat(String gameUserId, String gameUserToken, String sessionId, ApiCallback<? super ConfigResponse2> callback) {
        // The user token comes from UserManager, while the game user id, game token and session id
        // come from the caller.
        api.heartbeat(cv(), channelId, appId, deviceId(), subChannel, token(), gameUserId, gameUserToken, sessionId).subscribe(callback);
    }

    public void fetchAds(ApiCallback<? super AdsResponse> callback) {
        api.getAds(cv(), channelId, appId, subChannel, deviceId(), token()).subscribe(callback);
    }

    public void sendFeedback(String content, String contact, ApiCallback<? super BaseResponse> callback) {
        api.feedback(cv(), channelId, appId, subChannel, deviceId(), content, contact, token()).subscribe(callback);
    }

    public void setPopupNotShow(String popupId, ApiCallback<? super BaseResponse> callback) {
        api.setPopupNotShow(cv(), channelId, appId, subChannel, deviceId(), token(), popupId).subscribe(callback);
    }

    // ---- login and register ----

    /** login/by_psw. */
    public void loginByPassword(String account, String password, ApiCallback<? super UserInfo2> callback) {
        // The login calls send the player uuid and no user token; the reply carries the user's
        // info.
        api.loginByPassword(cv(), channelId, appId, subChannel, deviceId(), account, password, mumuUuid()).subscribe(callback);
    }

    /** login/by_mobile. */
    public void loginByMobile(String mobile, String code, ApiCallback<? super UserInfo2> callback) {
        api.loginByMobile(cv(), channelId, appId, subChannel, deviceId(), mobile, code, mumuUuid()).subscribe(callback);
    }

    /** login/by_pa_token. */
    public void loginByPaToken(String platformToken, ApiCallback<? super UserInfo2> callback) {
        api.loginByPaToken(cv(), channelId, appId, subChannel, deviceId(), platformToken, mumuUuid()).subscribe(callback);
    }

    /** login/with_weixin. */
    public void loginWithWeixin(String wechatTicket, ApiCallback<? super UserInfo2> callback) {
        api.loginWithWeixin(cv(), channelId, appId, subChannel, deviceId(), mumuUuid(), wechatTicket).subscribe(callback);
    }

    /**
     * register/quick/with_psw; sign = HMAC-SHA256 (app key) of password and timestamp.
     */
    public void registerQuickWithPassword(String password, ApiCallback<? super UserInfo2> callback) {
        // Seconds since the epoch, cast to int. The same value goes into the signed text and the
        // timestamp parameter.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        StringPair credentials = UserManager.getInstance().getAppCredentials();
        String sign;
        try {
            // Example: password "abc" at timestamp 1000 signs the text "abc1000". Without
            // credentials the key is "". A signing error still sends the request, with sign set to
            // "".
            sign = CryptoUtil.hmacSha256(credentials == null ? "" : nonNull(credentials.value), password + timestamp);
        } catch (Exception e) {
            sign = "";
        }
        api.registerQuickWithPassword(cv(), channelId, appId, subChannel, deviceId(), password, timestamp, sign, mumuUuid()).subscribe(callback);
    }

    /** register/mobile_bind. */
    public void registerMobileBind(String ticket, String mobile, String code, ApiCallback<? super UserInfo2> callback) {
        api.registerMobileBind(cv(), channelId, appId, subChannel, deviceId(), ticket, mobile, code, mumuUuid()).subscribe(callback);
    }

    /** register/mobile_bind/skip. */
    public void skipRegisterMobileBind(String ticket, ApiCallback<? super UserInfo2> callback) {
        api.skipRegisterMobileBind(cv(), channelId, appId, subChannel, deviceId(), ticket).subscribe(callback);
    }

    /** login/to_game with the given device id and user token. */
    public void loginToGame(String deviceId, String userToken, ApiCallback<? super LoginEnvelope.LoginTokenInfo> callback) {
        // A null or empty deviceId falls back to this device's id.
        api.loginToGame(cv(), channelId, appId, subChannel, TextUtils.isEmpty(deviceId) ? deviceId() : deviceId, userToken).subscribe(callback);
    }

    /** mibao/mobile/code: SMS code to a mobile. */
    public void sendMibaoMobileCode(String mobile, String type, ApiCallback<? super BaseResponse> callback) {
        api.sendMibaoMobileCode(cv(), channelId, appId, subChannel, deviceId(), mobile, type).subscribe(callback);
    }

    /** user/mobile/code: SMS code to the current user's mobile. */
    public void sendUserMobileCode(String type, ApiCallback<? super TicketRequest> callback) {
        api.sendUserMobileCode(cv(), channelId, appId, subChannel, deviceId(), token(), type).subscribe(callback);
    }

    public void logout(ApiCallback<? super BaseResponse> callback) {
        api.logout(cv(), channelId, appId, subChannel, deviceId(), token()).subscribe(callback);
    }

    public void checkLoginStatus(ApiCallback<? super BaseResponse> callback) {
        logout(callback);
    }

    /** login/with_weixin/get_qr_code. */
    public void fetchWeixinLoginQrCode(ApiCallback<? super WechatQrResponse> callback) {
        api.getWeixinLoginQrCode(cv(), channelId, appId, subChannel, deviceId()).subscribe(callback);
    }

    /** login/get_web_token; the uid is not sent. */
    public void fetchWebToken(int uid, String userToken, ApiCallback<? super WebTokenResponse> callback) {
        api.getWebToken(cv(), channelId, appId, subChannel, deviceId(), userToken).subscribe(callback);
    }

    // ---- account security ----

    /** user/mobile_bind. */
    public void bindMobile(String mobile, String code, String ticket, ApiCallback<? super BaseResponse> callback) {
        api.bindMobile(cv(), channelId, appId, subChannel, deviceId(), mobile, code, ticket, token()).subscribe(callback);
    }

    /** user/mobile_change. */
    public void changeMobile(String mobile, String code, String ticket, ApiCallback<? super BaseResponse> callback) {
        api.changeMobile(cv(), channelId, appId, subChannel, deviceId(), mobile, code, ticket, token()).subscribe(callback);
    }

    /** mibao/mobile/verify. */
    public void verifyMibaoMobile(String mobile, String code, ApiCallback<? super TicketRequest> callback) {
        // Sends no user token; the mobile number is passed instead. resetPasswordByMobileCode
        // works the same way.
        api.verifyMibaoMobile(cv(), channelId, appId, subChannel, deviceId(), mobile, code).subscribe(callback);
    }

    /** user/mobile/verify. */
    public void verifyUserMobile(String code, ApiCallback<? super TicketRequest> callback) {
        api.verifyUserMobile(cv(), channelId, appId, subChannel, deviceId(), token(), code).subscribe(callback);
    }

    /** user/password/check. */
    public void checkPassword(String password, String type, ApiCallback<? super TicketRequest> callback) {
        api.checkPassword(cv(), channelId, appId, subChannel, deviceId(), password, token(), type).subscribe(callback);
    }

    /** user/pay_password/check. */
    public void checkPayPassword(String password, String type, ApiCallback<? super VerifyResponse> callback) {
        api.checkPayPassword(cv(), channelId, appId, subChannel, deviceId(), token(), password, type).subscribe(callback);
    }

    /** user/pay_password/change. */
    public void changePayPassword(String ticket, String newPassword, ApiCallback<? super BaseResponse> callback) {
        api.changePayPassword(cv(), channelId, appId, subChannel, deviceId(), token(), ticket, newPassword).subscribe(callback);
    }

    /** user/password/change_by_old. */
    public void changePasswordByOld(String oldPassword, String newPassword, ApiCallback<? super BaseResponse> callback) {
        api.changePasswordByOld(cv(), channelId, appId, subChannel, deviceId(), oldPassword, newPassword, token()).subscribe(callback);
    }

    /** user/password/change_by_mobile_code. */
    public void changePasswordByMobileCode(String code, String newPassword, ApiCallback<? super BaseResponse> callback) {
        api.changePasswordByMobileCode(cv(), channelId, appId, subChannel, deviceId(), code, newPassword, token()).subscribe(callback);
    }

    /** login/password/change_by_mobile_code. */
    public void resetPasswordByMobileCode(String mobile, String code, String newPassword, ApiCallback<? super BaseResponse> callback) {
        api.resetPasswordByMobileCode(cv(), channelId, appId, subChannel, deviceId(), mobile, code, newPassword).subscribe(callback);
    }

    /** user/password/change_by_ticket. */
    public void changePasswordByTicket(String userToken, String ticket, String newPassword, ApiCallback<? super BaseResponse> callback) {
        // The user token here comes from the caller rather than UserManager, as it does for
        // setPassword and the WeChat calls below.
        api.changePasswordByTicket(cv(), channelId, appId, subChannel, deviceId(), userToken, ticket, newPassword).subscribe(callback);
    }

    /** user/password/set. */
    public void setPassword(String userToken, String password, ApiCallback<? super BaseResponse> callback) {
        api.setPassword(cv(), channelId, appId, subChannel, deviceId(), userToken, password).subscribe(callback);
    }

    /** user/info. */
    public void fetchUserInfo(int concisely, ApiCallback<? super UserInfoResponse> callback) {
        // concisely comes first here, ahead of cv, unlike the other endpoints.
        api.getUserInfo(concisely, cv(), channelId, appId, subChannel, deviceId(), token()).subscribe(callback);
    }

    /** user/notifications; the uid is not sent. */
    public void fetchNotifications(int uid, String userToken, ApiCallback<? super NotificationsResponse> callback) {
        api.getNotifications(cv(), channelId, appId, subChannel, deviceId(), userToken).subscribe(callback);
    }

    /** user/messages. */
    public void fetchMessages(int fromId, int fetchType, ApiCallback<? super MessageList> callback) {
        api.getMessages(cv(), channelId, appId, subChannel, deviceId(), token(), fromId, fetchType).subscribe(callback);
    }

    // ---- WeChat ----

    /** user/weixin/bind/qrcode/gen. */
    public void genWeixinBindQrCode(String userToken, ApiCallback<? super WechatQrResponse> callback) {
        api.genWeixinBindQrCode(cv(), channelId, appId, subChannel, deviceId(), userToken).subscribe(callback);
    }

    /** user/weixin/qrcode/gen. */
    public void genWeixinQrCode(String userToken, String type, ApiCallback<? super WechatQrResponse> callback) {
        api.genWeixinQrCode(cv(), channelId, appId, subChannel, deviceId(), userToken, type).subscribe(callback);
    }

    /** user/weixin/bind/result/get (code 1302: not bound yet). */
    public void fetchWeixinBindResult(String userToken, String ticket, ApiCallback<? super BaseResponse> callback) {
        api.getWeixinBindResult(cv(), channelId, appId, subChannel, deviceId(), userToken, ticket).subscribe(callback);
    }

    /** user/weixin/verify/ticket/get. */
    public void fetchWeixinVerifyTicket(String userToken, String wechatTicket, ApiCallback<? super WechatTicketResponse> callback) {
        api.getWeixinVerifyTicket(cv(), channelId, appId, subChannel, deviceId(), userToken, wechatTicket).subscribe(callback);
    }

    /** user/weixin/unbind. */
    public void unbindWeixin(String userToken, ApiCallback<? super BaseResponse> callback) {
        api.unbindWeixin(cv(), channelId, appId, subChannel, deviceId(), userToken).subscribe(callback);
    }

    // ---- anti-addiction ----

    /** screen_time/update. */
    public void updateScreenTime(String userToken, String updateSn, long screenTime, ApiCallback<? super ScreenTimeResponse> callback) {
        api.updateScreenTime(cv(), channelId, appId, deviceId(), subChannel, userToken, updateSn, (int) screenTime).subscribe(callback);
    }

    /** screen_time/consume; the role id is not sent. */
    public void consumeScreenTime(String userToken, String roleId, int orderPrice, ApiCallback<? super ScreenTimeResponse> callback) {
        // The pay type is always PAY_TYPE_CASH; the caller only chooses the price.
        api.consumeScreenTime(cv(), channelId, appId, deviceId(), subChannel, userToken, orderPrice, PAY_TYPE_CASH).subscribe(callback);
    }

    // ---- cashier, wallet, coupons, orders ----

    /** get_pay_methods. */
    public void fetchPayMethods(int payType, ApiCallback<? super PayMethodsResponse> callback) {
        // The caller picks the pay type, while the scene is fixed to the in-game cashier.
        api.getPayMethods(cv(), channelId, appId, subChannel, deviceId(), token(), SCENE_IN_GAME_PAY, payType).subscribe(callback);
    }

    /** coupons/order_choice. */
    public void fetchOrderCouponChoice(int orderPrice, int payType, ApiCallback<? super OrderInfoResponse> callback) {
        api.getOrderCouponChoice(cv(), channelId, appId, deviceId(), subChannel, token(), orderPrice, SCENE_IN_GAME_PAY, payType).subscribe(callback);
    }

    /** coupons/order_choice_list. */
    public void fetchOrderCouponChoiceList(int orderPrice, String checkedCouponId, ApiCallback<? super CouponListResponse> callback) {
        api.getOrderCouponChoiceList(cv(), channelId, appId, deviceId(), subChannel, token(), orderPrice, checkedCouponId, SCENE_IN_GAME_PAY).subscribe(callback);
    }

    /** user/coupons (all states). */
    public void fetchCoupons(ApiCallback<? super CouponResponse> callback) {
        // NetMethod drops the null state argument, so no state filter reaches the server.
        api.getCoupons(cv(), channelId, appId, subChannel, deviceId(), token(), null).subscribe(callback);
    }

    /** user/gifts (all states). */
    public void fetchGifts(ApiCallback<? super GiftsResponse> callback) {
        // As in fetchCoupons, the null state is left out of the request.
        api.getGifts(cv(), channelId, appId, subChannel, deviceId(), token(), null).subscribe(callback);
    }

    /** exchange_code/exchange. */
    public void exchangeCode(String exchangeCode, ApiCallback<? super CouponResponse2> callback) {
        api.exchangeCode(cv(), channelId, appId, subChannel, deviceId(), token(), exchangeCode).subscribe(callback);
    }

    /** wallet/coin/choices. */
    public void fetchCoinChoices(ApiCallback<? super RechargeResponse> callback) {
        api.getCoinChoices(cv(), channelId, appId, subChannel, deviceId(), token()).subscribe(callback);
    }

    /** wallet/configs. */
    public void fetchWalletConfig(ApiCallback<? super WalletResponse> callback) {
        api.getWalletConfigs(cv(), channelId, appId, subChannel, deviceId(), token()).subscribe(callback);
    }

    /** wallet/coin/recharge/order/create. */
    public void createCoinOrder(double orderPrice, int coin, int choiceId, ApiCallback<? super OrderRequest> callback) {
        // orderPrice is a double here, while the coin pay and mixed pay orders take int prices.
        api.createRechargeOrder(cv(), channelId, appId, deviceId(), subChannel, token(), orderPrice, coin, choiceId).subscribe(callback);
    }

    /** wallet/coin/recharge/order/create with a custom amount. */
    public void createRechargeOrder(double orderPrice, int coin, int customChoiceId, ApiCallback<? super OrderRequest> callback) {
        // Same endpoint as createCoinOrder; the custom choice id is sent in the choiceId position.
        createCoinOrder(orderPrice, coin, customChoiceId, callback);
    }

    /** wallet/coin/order/history. */
    public void fetchCoinOrderHistory(int page, int pageSize, ApiCallback<? super OrderListResponse2> callback) {
        api.getCoinOrderHistory(cv(), channelId, appId, subChannel, deviceId(), token(), page, pageSize).subscribe(callback);
    }

    /** wallet/order/history. */
    public void fetchOrderHistory(int page, int pageSize, ApiCallback<? super OrderListResponse> callback) {
        api.getOrderHistory(cv(), channelId, appId, subChannel, deviceId(), token(), page, pageSize).subscribe(callback);
    }

    /** wallet/coin/pay/order/create (code 2102: enter the pay password again). */
    public void createCoinPayOrder(int orderPrice, String payPassword, String appOrderId, String productId, String productName,
                                int productCount, float productPrice, String notifyUrl, String serverId, String roleId,
                                String reserved, ApiCallback<? super CoinPayResponse> callback) {
        // payPassword follows orderPrice here, while createMixPayOrder sends it last; each call
        // must keep its interface's order.
        api.createCoinPayOrder(cv(), channelId, appId, subChannel, deviceId(), token(), orderPrice, payPassword, appOrderId,
                productId, productName, productCount, productPrice, notifyUrl, serverId, roleId, reserved).subscribe(callback);
    }

    /** wallet/coin/mix/pay/order/create. */
    public void createMixPayOrder(int orderPrice, int rechargePrice, String appOrderId, String productId, String productName,
                               int productCount, float productPrice, String notifyUrl, String serverId, String roleId,
                               String reserved, String payPassword, ApiCallback<? super OrderCreateResponse> callback) {
        api.createMixPayOrder(cv(), channelId, appId, subChannel, deviceId(), token(), orderPrice, rechargePrice, appOrderId,
                productId, productName, productCount, productPrice, notifyUrl, serverId, roleId, reserved, payPassword).subscribe(callback);
    }

    /** wallet/coin/pay/order/status. */
    public void fetchCoinPayOrderStatus(String orderId, ApiCallback<? super OrderResponse> callback) {
        api.getCoinPayOrderStatus(cv(), channelId, appId, subChannel, deviceId(), token(), orderId).subscribe(callback);
    }

    /** order/payment/close. */
    public void closeOrderPayment(String appOrderId, ApiCallback<? super BaseResponse> callback) {
        api.closeOrderPayment(cv(), channelId, appId, subChannel, deviceId(), token(), appOrderId).subscribe(callback);
    }

    // ---- web pages ----

    /** The common parameters as a query string ("k=v&k=v"). */
    public String buildCommonQuery() {
        // LinkedHashMap keeps insertion order, so the query always lists cv, ci, app_id,
        // sub_channel, device_id and user_token in that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cv", cv());
        params.put("ci", channelId);
        params.put("app_id", appId);
        params.put("sub_channel", subChannel);
        params.put("device_id", deviceId());
        params.put("user_token", token());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are encoded. Example: channel id "a b" gives "ci=a+b", and a null token
            // gives "user_token=" with nothing after it.
            sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // Null becomes "" before encoding, and unlike NetMethod's encode, a failure gives ""
            // rather than the raw text.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private String withQuery(String url, String query) {
        // Example: "p#/x" with "q=1" gives "p#/x?q=1", while "p?a=1" gives "p?a=1&q=1".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private String webPage(String route) {
        // The route is appended with no separator. The routes start with "#", so the query added
        // later by withQuery lands inside the fragment, after the route.
        return LoginCache.getEntryUrl() + route;
    }

    /** The verification page of a 3001 reply with its ticket; null without a page. */
    public String ticketUrl(String url, String ticket) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Example: ticket "t 1" gives the url, then "?ticket=t+1&", then the common parameters.
        return withQuery(url, "ticket=" + encode(ticket) + "&" + buildCommonQuery());
    }

    /** From the last user agreement reply, else the web app's agreement page. */
    public String userAgreementUrl() {
        // Checked on every call, so once a version reply has stored a URL, that URL is used.
        return !TextUtils.isEmpty(agreementUrl) ? agreementUrl : webPage("#/sdk/user_agreement");
    }

    public String passwordResetUrl(String url) {
        // Each call replaces the stored URL, so isPasswordResetUrl recognises only the most recent
        // page.
        passwordResetUrl = withQuery(url, buildCommonQuery());
        return passwordResetUrl;
    }

    public boolean isPasswordResetUrl(String url) {
        // Only the part before the first "?" is compared, so the page matches whatever query it
        // carries. Example: with "r?cv=1" stored, "r?x=2" matches and "s" does not. Before
        // passwordResetUrl is called, the result is always false.
        return url != null && passwordResetUrl != null && url.startsWith(passwordResetUrl.split("\\?")[0]);
    }

    public String messagesUrl(int id) {
        // Example: id 7 gives the message route, then "?id=7&", then the common parameters.
        return withQuery(webPage("#/sdk/message"), "id=" + id + "&" + buildCommonQuery());
    }

    public String screenTimeFaqUrl() {
        // These notice and FAQ pages get the same common query as the API calls, built at the
        // moment the URL is requested.
        return withQuery(webPage("#/sdk/screen_time/faq"), buildCommonQuery());
    }

    public String getCoinNoticeUrl() {
        return withQuery(webPage("#/sdk/wallet/coin_notice"), buildCommonQuery());
    }

    public String getCouponNoticeUrl() {
        return withQuery(webPage("#/sdk/wallet/coupon_notice"), buildCommonQuery());
    }
}
