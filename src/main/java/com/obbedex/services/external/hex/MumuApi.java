/*
 * Declares the remote endpoints as annotated methods: @GET or @POST gives the verb and the path,
 * and each parameter annotation gives the key its argument is sent under. Every call returns a
 * RequestCall typed by the response class its reply maps to. Most methods repeat cv, ci, app_id,
 * sub_channel and device_id, but not always in the same order, so callers must follow each
 * method's own argument order. Arguments marked @SecureParam instead of @QueryParam carry
 * passwords and the pa_token.
 */
package com.obbedex.services.external.hex;

public interface MumuApi {
    /**
     * concisely is an int flag passed first, ahead of cv, and user_token comes last.
     */
    @GET("user/info")
    RequestCall<UserInfoResponse> getUserInfo(@QueryParam("concisely") int concisely, @QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * Takes only cv, so it needs no device_id or user_token.
     */
    @GET("other/user_agreement/config")
    RequestCall<PrivacyPolicyInfo> getUserAgreementConfig(@QueryParam("cv") String cv);

    /**
     * No user_token; here device_id comes before sub_channel.
     */
    @GET("other/get_configs")
    RequestCall<ConfigResponse> getConfigs(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel);

    /**
     * Besides the common keys it sends the int game_version_code, pkg_name and pkg_sign, all
     * supplied by the caller.
     */
    @GET("other/check_update")
    RequestCall<UpgradeEnvelope> checkUpdate(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("game_version_code") int gameVersionCode, @QueryParam("pkg_name") String pkgName, @QueryParam("pkg_sign") String pkgSign);

    /**
     * A POST with user_token as the last argument. The reply type is the nested
     * UserInfo2.LoginTokenInfo rather than UserInfo2.
     */
    @POST("login/to_game")
    RequestCall<UserInfo2.LoginTokenInfo> loginToGame(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * order_price is a double here, whereas every other order_price in this interface is an int;
     * coin and choice_id are ints.
     */
    @POST("wallet/coin/recharge/order/create")
    RequestCall<OrderRequest> createRechargeOrder(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") double orderPrice, @QueryParam("coin") int coin, @QueryParam("choice_id") int choiceId);

    /**
     * scene_type and pay_type are ints passed after user_token; here sub_channel precedes
     * device_id.
     */
    @GET("get_pay_methods")
    RequestCall<PayMethodsResponse> getPayMethods(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("scene_type") int sceneType, @QueryParam("pay_type") int payType);

    /**
     * Takes the same int order_price, scene_type and pay_type as getPayMethods, but device_id
     * precedes sub_channel, so the common arguments are ordered differently.
     */
    @GET("coupons/order_choice")
    RequestCall<OrderInfoResponse> getOrderCouponChoice(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("scene_type") int sceneType, @QueryParam("pay_type") int payType);

    @POST("wallet/coin/mix/pay/order/create")
    RequestCall<OrderCreateResponse> createMixPayOrder(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("recharge_price") int rechargePrice, @QueryParam("app_orderid") String appOrderId, @QueryParam("productid") String productId, @QueryParam("product_name") String productName, @QueryParam("product_count") int productCount, @QueryParam("product_price") float productPrice, @QueryParam("notify_url") String notifyUrl, @QueryParam("serverid") String serverId, @QueryParam("roleid") String roleId, @QueryParam("reserved") String reserved, @SecureParam("pay_password") String payPassword);

    /**
     * checked_coupon_id is a String while order_price and scene_type are ints. Unlike
     * getOrderCouponChoice it has no pay_type.
     */
    @GET("coupons/order_choice_list")
    RequestCall<CouponListResponse> getOrderCouponChoiceList(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("checked_coupon_id") String checkedCouponId, @QueryParam("scene_type") int sceneType);

    @POST("register/quick/with_psw")
    RequestCall<UserInfo2> registerQuickWithPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @SecureParam("password") String password, @QueryParam("timestamp") int timestamp, @QueryParam("sign") String sign, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * Carries the same product fields as createMixPayOrder but no recharge_price. pay_password
     * sits right after order_price instead of at the end.
     */
    @POST("wallet/coin/pay/order/create")
    RequestCall<CoinPayResponse> createCoinPayOrder(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @SecureParam("pay_password") String payPassword, @QueryParam("app_orderid") String appOrderId, @QueryParam("productid") String productId, @QueryParam("product_name") String productName, @QueryParam("product_count") int productCount, @QueryParam("product_price") float productPrice, @QueryParam("notify_url") String notifyUrl, @QueryParam("serverid") String serverId, @QueryParam("roleid") String roleId, @QueryParam("reserved") String reserved);

    /**
     * exchange_code is a String passed last, after user_token.
     */
    @POST("exchange_code/exchange")
    RequestCall<CouponResponse2> exchangeCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("exchange_code") String exchangeCode);

    /**
     * update_sn is a String and screen_time an int; the reply type is shared with
     * consumeScreenTime.
     */
    @POST("screen_time/update")
    RequestCall<ScreenTimeResponse> updateScreenTime(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("update_sn") String updateSn, @QueryParam("screen_time") int screenTime);

    @POST("user/password/change_by_old")
    RequestCall<BaseResponse> changePasswordByOld(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @SecureParam("old_password") String oldPassword, @SecureParam("new_password") String newPassword, @QueryParam("user_token") String userToken);

    /**
     * A GET that adds game_user_id, game_user_token and session_id after user_token. Its reply
     * type is ConfigResponse2, not ConfigResponse.
     */
    @GET("user/game/heartbeat")
    RequestCall<ConfigResponse2> heartbeat(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("game_user_id") String gameUserId, @QueryParam("game_user_token") String gameUserToken, @QueryParam("session_id") String sessionId);

    /**
     * Takes only the five common keys, with no user_token.
     */
    @POST("login/with_weixin/get_qr_code")
    RequestCall<WechatQrResponse> getWeixinLoginQrCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId);

    /**
     * Posts the common keys plus user_token.
     */
    @POST("login/get_web_token")
    RequestCall<WebTokenResponse> getWebToken(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * from_id and fetch_type are ints that follow user_token.
     */
    @GET("user/messages")
    RequestCall<MessageList> getMessages(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("from_id") int fromId, @QueryParam("fetch_type") int fetchType);

    @POST("user/password/set")
    RequestCall<BaseResponse> setPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @SecureParam("password") String password);

    @POST("login/by_psw")
    RequestCall<UserInfo2> loginByPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("account") String account, @SecureParam("password") String password, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * mobile, code and ticket come before user_token, the same parameter order as changeMobile.
     */
    @POST("user/mobile_bind")
    RequestCall<BaseResponse> bindMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("ticket") String ticket, @QueryParam("user_token") String userToken);

    /**
     * Posts only the common keys and user_token; the reply is a plain BaseResponse.
     */
    @POST("login/log_out")
    RequestCall<BaseResponse> logout(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * current_page and page_size are ints. getOrderHistory has identical parameters but a
     * different reply type.
     */
    @GET("wallet/coin/order/history")
    RequestCall<OrderListResponse2> getCoinOrderHistory(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("current_page") int currentPage, @QueryParam("page_size") int pageSize);

    /**
     * A GET with ticket passed last, after user_token.
     */
    @GET("user/weixin/bind/result/get")
    RequestCall<BaseResponse> getWeixinBindResult(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket);

    @POST("user/pay_password/change")
    RequestCall<BaseResponse> changePayPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket, @SecureParam("new_password") String newPassword);

    /**
     * Same parameters in the same order as bindMobile; only the path differs.
     */
    @POST("user/mobile_change")
    RequestCall<BaseResponse> changeMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("ticket") String ticket, @QueryParam("user_token") String userToken);

    /**
     * Every other method that takes cv, ci, app_id and sub_channel also takes device_id, but this
     * one does not. It sends device_info and player_uuid instead.
     */
    @POST("device_init")
    RequestCall<DeviceInfo2> deviceInit(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_info") String deviceInfo, @QueryParam("player_uuid") String playerUuid);

    /**
     * A GET with int order_price and pay_type after user_token.
     */
    @GET("screen_time/consume")
    RequestCall<ScreenTimeResponse> consumeScreenTime(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("pay_type") int payType);

    /**
     * Posts a code with user_token; the reply is a TicketRequest, as with checkPassword and
     * verifyMibaoMobile.
     */
    @POST("user/mobile/verify")
    RequestCall<TicketRequest> verifyUserMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("code") String code);

    @POST("login/by_mobile")
    RequestCall<UserInfo2> loginByMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * ticket comes before mobile and code here, while bindMobile places it after them.
     */
    @POST("register/mobile_bind")
    RequestCall<UserInfo2> registerMobileBind(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("ticket") String ticket, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * Common keys plus user_token; genWeixinQrCode takes the same arguments plus a type.
     */
    @POST("user/weixin/bind/qrcode/gen")
    RequestCall<WechatQrResponse> genWeixinBindQrCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * Same parameters as getCoinOrderHistory, with OrderListResponse as the reply instead of
     * OrderListResponse2.
     */
    @GET("wallet/order/history")
    RequestCall<OrderListResponse> getOrderHistory(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("current_page") int currentPage, @QueryParam("page_size") int pageSize);

    /**
     * ticket follows user_token.
     */
    @POST("user/weixin/verify/ticket/get")
    RequestCall<WechatTicketResponse> getWeixinVerifyTicket(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket);

    @POST("login/password/change_by_mobile_code")
    RequestCall<BaseResponse> resetPasswordByMobileCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @SecureParam("new_password") String newPassword);

    /**
     * Common keys plus user_token.
     */
    @GET("other/get_ads")
    RequestCall<AdsResponse> getAds(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * status is a String passed last.
     */
    @GET("user/gifts")
    RequestCall<GiftsResponse> getGifts(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("status") String status);

    /**
     * ticket and new_password follow user_token.
     */
    @POST("user/password/change_by_ticket")
    RequestCall<BaseResponse> changePasswordByTicket(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket, @QueryParam("new_password") String newPassword);

    /**
     * Common keys plus user_token.
     */
    @GET("user/notifications")
    RequestCall<NotificationsResponse> getNotifications(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * type is a String passed last, after user_token.
     */
    @POST("user/weixin/qrcode/gen")
    RequestCall<WechatQrResponse> genWeixinQrCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("type") String type);

    @POST("user/password/change_by_mobile_code")
    RequestCall<BaseResponse> changePasswordByMobileCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("code") String code, @SecureParam("new_password") String newPassword, @QueryParam("user_token") String userToken);

    /**
     * Posts only the common keys and a ticket, with no user_token.
     */
    @POST("register/mobile_bind/skip")
    RequestCall<UserInfo2> skipRegisterMobileBind(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("ticket") String ticket);

    /**
     * orderid is a String passed last.
     */
    @GET("wallet/coin/pay/order/status")
    RequestCall<OrderResponse> getCoinPayOrderStatus(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("orderid") String orderId);

    @POST("user/password/check")
    RequestCall<TicketRequest> checkPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @SecureParam("password") String password, @QueryParam("user_token") String userToken, @QueryParam("type") String type);

    /**
     * Common keys plus user_token.
     */
    @POST("user/weixin/unbind")
    RequestCall<BaseResponse> unbindWeixin(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * app_orderid is a String passed last.
     */
    @POST("order/payment/close")
    RequestCall<BaseResponse> closeOrderPayment(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("app_orderid") String appOrderId);

    @POST("user/pay_password/check")
    RequestCall<VerifyResponse> checkPayPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @SecureParam("password") String password, @QueryParam("type") String type);

    /**
     * Common keys plus user_token.
     */
    @GET("wallet/coin/choices")
    RequestCall<RechargeResponse> getCoinChoices(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken);

    /**
     * mumu_uuid precedes ticket here, the reverse of registerMobileBind.
     */
    @POST("login/with_weixin")
    RequestCall<UserInfo2> loginWithWeixin(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mumu_uuid") String mumuUuid, @QueryParam("ticket") String ticket);

    /**
     * content and mobile come before user_token, which is last.
     */
    @POST("other/feedback")
    RequestCall<BaseResponse> feedback(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("content") String content, @QueryParam("mobile") String mobile, @QueryParam("user_token") String userToken);

    /**
     * Common keys plus user_token.
     */
    @GET("wallet/configs")
    RequestCall<WalletResponse> getWalletConfigs(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken);

    /**
     * popup_id is a String passed last.
     */
    @POST("popups/not_show")
    RequestCall<BaseResponse> setPopupNotShow(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("popup_id") String popupId);

    /**
     * No user_token; mobile and type are the only extra arguments.
     */
    @POST("mibao/mobile/code")
    RequestCall<BaseResponse> sendMibaoMobileCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("type") String type);

    /**
     * coupon_status is a String passed last.
     */
    @GET("user/coupons")
    RequestCall<CouponResponse> getCoupons(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("coupon_status") String couponStatus);

    /**
     * No user_token; the reply is a TicketRequest.
     */
    @POST("mibao/mobile/verify")
    RequestCall<TicketRequest> verifyMibaoMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code);

    @POST("login/by_pa_token")
    RequestCall<UserInfo2> loginByPaToken(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @SecureParam("pa_token") String paToken, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * user_token precedes type.
     */
    @POST("user/mobile/code")
    RequestCall<TicketRequest> sendUserMobileCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("type") String type);
}
