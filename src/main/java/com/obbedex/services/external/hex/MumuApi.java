package com.obbedex.services.external.hex;

/**
 * Declarative endpoint list; each method maps to one path relative to the client's base URL, and
 * its annotations alone decide the HTTP verb and where each argument is sent.
 */
public interface MumuApi {
    /**
     * With concisely set, this call sends only the user token and the common client fields; unlike
     * most calls here it puts concisely before cv.
     */
    @GET("user/info")
    RequestCall<UserInfoResponse> getUserInfo(@Query("concisely") int concisely, @Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    /**
     * Needs only the client version, so it can be called before any device, app or user identity
     * is known.
     */
    @GET("other/user_agreement/config")
    RequestCall<UserAgreementConfig> getUserAgreementConfig(@Query("cv") String cv);

    /**
     * Carries no user token, so the configuration it returns can be fetched before login.
     */
    @GET("other/get_configs")
    RequestCall<ConfigsResponse> getConfigs(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel);

    /**
     * The game version code, package name and package signature go out as given; the server
     * decides from them whether an update applies.
     */
    @GET("other/check_update")
    RequestCall<UpdateCheckResponse> checkUpdate(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("game_version_code") int gameVersionCode, @Query("pkg_name") String pkgName, @Query("pkg_sign") String pkgSign);

    /**
     * Exchanges a platform user token for a game-side login; it is a POST but every argument
     * travels in the query string.
     */
    @POST("login/to_game")
    RequestCall<UserInfo2.GameLoginInfo> loginToGame(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    /**
     * Only call here where the order price is a double; coin and choice id should match an entry
     * from getCoinChoices.
     */
    @POST("wallet/coin/recharge/order/create")
    RequestCall<RechargeOrderResponse> createRechargeOrder(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") double orderPrice, @Query("coin") int coin, @Query("choice_id") int choiceId);

    /**
     * Scene type and pay type are sent as plain ints; their meaning is defined by the server.
     */
    @GET("get_pay_methods")
    RequestCall<PayMethodsResponse> getPayMethods(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("scene_type") int sceneType, @Query("pay_type") int payType);

    /**
     * Order price is an int here while createRechargeOrder takes a double, so callers must convert
     * units consistently between the two.
     */
    @GET("coupons/order_choice")
    RequestCall<CouponChoiceResponse> getOrderCouponChoice(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("scene_type") int sceneType, @Query("pay_type") int payType);

    /**
     * Every argument but the pay password is a query parameter; the password alone is a form
     * field, so it goes in the body rather than the URL.
     */
    @POST("wallet/coin/mix/pay/order/create")
    RequestCall<MixPayOrderResponse> createMixPayOrder(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("recharge_price") int rechargePrice, @Query("app_orderid") String appOrderId, @Query("productid") String productId, @Query("product_name") String productName, @Query("product_count") int productCount, @Query("product_price") float productPrice, @Query("notify_url") String notifyUrl, @Query("serverid") String serverId, @Query("roleid") String roleId, @Query("reserved") String reserved, @Field("pay_password") String payPassword);

    /**
     * Passing the currently checked coupon id lets the server mark it in the list it returns.
     */
    @GET("coupons/order_choice_list")
    RequestCall<CouponChoiceListResponse> getOrderCouponChoiceList(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("checked_coupon_id") String checkedCouponId, @Query("scene_type") int sceneType);

    /**
     * Password is a form field; the timestamp is a 32-bit int, so callers pass seconds, not
     * milliseconds, or the value overflows.
     */
    @POST("register/quick/with_psw")
    RequestCall<UserInfo2> registerQuickWithPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("password") String password, @Query("timestamp") int timestamp, @Query("sign") String sign, @Query("mumu_uuid") String mumuUuid);

    /**
     * Same product fields as createMixPayOrder but with no recharge price, so the whole order
     * price is paid in coins.
     */
    @POST("wallet/coin/pay/order/create")
    RequestCall<CoinPayResponse> createCoinPayOrder(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Field("pay_password") String payPassword, @Query("app_orderid") String appOrderId, @Query("productid") String productId, @Query("product_name") String productName, @Query("product_count") int productCount, @Query("product_price") float productPrice, @Query("notify_url") String notifyUrl, @Query("serverid") String serverId, @Query("roleid") String roleId, @Query("reserved") String reserved);

    /**
     * Exchange code is sent exactly as entered by the user.
     */
    @POST("exchange_code/exchange")
    RequestCall<ExchangeCodeResponse> exchangeCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("exchange_code") String exchangeCode);

    /**
     * Update sn is sent next to the screen time value, so one update can be told apart from
     * another.
     */
    @POST("screen_time/update")
    RequestCall<ScreenTimeUpdateResponse> updateScreenTime(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("update_sn") String updateSn, @Query("screen_time") int screenTime);

    /**
     * Old and new passwords are form fields and never appear in the URL; the token is a query
     * parameter.
     */
    @POST("user/password/change_by_old")
    RequestCall<BaseResponse> changePasswordByOld(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("old_password") String oldPassword, @Field("new_password") String newPassword, @Query("user_token") String userToken);

    /**
     * Sends both the platform token and the game user token and session id, so it must run only
     * after loginToGame has produced them.
     */
    @GET("user/game/heartbeat")
    RequestCall<ConfigResponse2> heartbeat(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("game_user_id") String gameUserId, @Query("game_user_token") String gameUserToken, @Query("session_id") String sessionId);

    /**
     * No user token; this QR code is for logging in, not for binding an existing account.
     */
    @POST("login/with_weixin/get_qr_code")
    RequestCall<WechatQrResponse> getWeixinLoginQrCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId);

    @POST("login/get_web_token")
    RequestCall<WebTokenResponse> getWebToken(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    /**
     * From id and fetch type together pick which page of messages is returned.
     */
    @GET("user/messages")
    RequestCall<MessageList> getMessages(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("from_id") int fromId, @Query("fetch_type") int fetchType);

    /**
     * Password is a form field; the user token must already be valid.
     */
    @POST("user/password/set")
    RequestCall<BaseResponse> setPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Field("password") String password);

    /**
     * The account goes in the query, the password in the form body.
     */
    @POST("login/by_psw")
    RequestCall<UserInfo2> loginByPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("account") String account, @Field("password") String password, @Query("mumu_uuid") String mumuUuid);

    @POST("user/mobile_bind")
    RequestCall<BaseResponse> bindMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Query("ticket") String ticket, @Query("user_token") String userToken);

    @POST("login/log_out")
    RequestCall<BaseResponse> logout(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    /**
     * Paging is by current page and page size; compare getOrderHistory, which uses a different
     * path and response type.
     */
    @GET("wallet/coin/order/history")
    RequestCall<OrderListResponse2> getCoinOrderHistory(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("current_page") int currentPage, @Query("page_size") int pageSize);

    @GET("user/weixin/bind/result/get")
    RequestCall<BaseResponse> getWeixinBindResult(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("ticket") String ticket);

    /**
     * Needs a ticket from an earlier verification step, such as checkPassword or verifyUserMobile,
     * along with the new password.
     */
    @POST("user/pay_password/change")
    RequestCall<BaseResponse> changePayPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("ticket") String ticket, @Field("new_password") String newPassword);

    @POST("user/mobile_change")
    RequestCall<BaseResponse> changeMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Query("ticket") String ticket, @Query("user_token") String userToken);

    /**
     * Unlike every other call it sends serialized device info and a player uuid in place of a
     * device id.
     */
    @POST("device_init")
    RequestCall<DeviceInitResponse> deviceInit(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_info") String deviceInfo, @Query("player_uuid") String playerUuid);

    @GET("screen_time/consume")
    RequestCall<ScreenTimeConsumeResponse> consumeScreenTime(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("pay_type") int payType);

    /**
     * Returns a ticket that later calls such as changePayPassword or changePasswordByTicket take
     * as proof of verification.
     */
    @POST("user/mobile/verify")
    RequestCall<TicketRequest> verifyUserMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("code") String code);

    @POST("login/by_mobile")
    RequestCall<UserInfo2> loginByMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Query("mumu_uuid") String mumuUuid);

    /**
     * Ticket comes from an earlier login step that asked for a mobile bind; skipRegisterMobileBind
     * takes the same ticket.
     */
    @POST("register/mobile_bind")
    RequestCall<UserInfo2> registerMobileBind(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("ticket") String ticket, @Query("mobile") String mobile, @Query("code") String code, @Query("mumu_uuid") String mumuUuid);

    @POST("user/weixin/bind/qrcode/gen")
    RequestCall<WechatQrResponse> genWeixinBindQrCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @GET("wallet/order/history")
    RequestCall<WalletOrderHistoryResponse> getOrderHistory(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("current_page") int currentPage, @Query("page_size") int pageSize);

    @POST("user/weixin/verify/ticket/get")
    RequestCall<WechatTicketResponse> getWeixinVerifyTicket(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("ticket") String ticket);

    /**
     * Has no user token, so it works for a user who is logged out.
     */
    @POST("login/password/change_by_mobile_code")
    RequestCall<BaseResponse> resetPasswordByMobileCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Field("new_password") String newPassword);

    @GET("other/get_ads")
    RequestCall<AdsResponse> getAds(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @GET("user/gifts")
    RequestCall<GiftListResponse> getGifts(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("status") String status);

    /**
     * The new password here is a query parameter, not a form field, so it is sent in the URL.
     */
    @POST("user/password/change_by_ticket")
    RequestCall<BaseResponse> changePasswordByTicket(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("ticket") String ticket, @Query("new_password") String newPassword);

    @GET("user/notifications")
    RequestCall<NotificationListResponse> getNotifications(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("user/weixin/qrcode/gen")
    RequestCall<WechatQrResponse> genWeixinQrCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("type") String type);

    /**
     * Unlike resetPasswordByMobileCode, this needs a user token and no mobile number.
     */
    @POST("user/password/change_by_mobile_code")
    RequestCall<BaseResponse> changePasswordByMobileCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("code") String code, @Field("new_password") String newPassword, @Query("user_token") String userToken);

    @POST("register/mobile_bind/skip")
    RequestCall<UserInfo2> skipRegisterMobileBind(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("ticket") String ticket);

    @GET("wallet/coin/pay/order/status")
    RequestCall<CoinPayStatusResponse> getCoinPayOrderStatus(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("orderid") String orderId);

    /**
     * The type is passed through to the server so the ticket it returns is tied to the intended
     * follow-up action.
     */
    @POST("user/password/check")
    RequestCall<TicketRequest> checkPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("password") String password, @Query("user_token") String userToken, @Query("type") String type);

    @POST("user/weixin/unbind")
    RequestCall<BaseResponse> unbindWeixin(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("order/payment/close")
    RequestCall<BaseResponse> closeOrderPayment(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("app_orderid") String appOrderId);

    /**
     * Type is passed through as with checkPassword; the result is a VerifyResponse rather than a
     * ticket.
     */
    @POST("user/pay_password/check")
    RequestCall<VerifyResponse> checkPayPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Field("password") String password, @Query("type") String type);

    @GET("wallet/coin/choices")
    RequestCall<CoinChoicesResponse> getCoinChoices(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken);

    @POST("login/with_weixin")
    RequestCall<UserInfo2> loginWithWeixin(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mumu_uuid") String mumuUuid, @Query("ticket") String ticket);

    @POST("other/feedback")
    RequestCall<BaseResponse> feedback(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("content") String content, @Query("mobile") String mobile, @Query("user_token") String userToken);

    @GET("wallet/configs")
    RequestCall<WalletConfigResponse> getWalletConfigs(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken);

    @POST("popups/not_show")
    RequestCall<BaseResponse> setPopupNotShow(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("popup_id") String popupId);

    /**
     * Sends a code to an arbitrary mobile without a user token; verifyMibaoMobile checks it.
     */
    @POST("mibao/mobile/code")
    RequestCall<BaseResponse> sendMibaoMobileCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("type") String type);

    @GET("user/coupons")
    RequestCall<CouponListResponse> getCoupons(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("coupon_status") String couponStatus);

    @POST("mibao/mobile/verify")
    RequestCall<TicketRequest> verifyMibaoMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code);

    /**
     * The pa token is sent as a form field, the same way passwords are.
     */
    @POST("login/by_pa_token")
    RequestCall<UserInfo2> loginByPaToken(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("pa_token") String paToken, @Query("mumu_uuid") String mumuUuid);

    /**
     * Sends a code to the mobile already on the account, so no number is passed; verifyUserMobile
     * checks it.
     */
    @POST("user/mobile/code")
    RequestCall<TicketRequest> sendUserMobileCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("type") String type);
}
