package com.netease.yofun.wrapper;

/**
 * Holds only the Key interface, the field names used when game events are reported to
 * MuMuApi.uploadGameEvent; the string values are the wire names, so renaming a value changes what
 * is sent, while renaming a constant does not.
 */
public class MuMuAnalysis {

    /**
     * Key of management add
     */
    interface Key {
        /**
         * Account ID
         */
        String ACCOUNT_ID = "account_id";
        /**
         * Location: 0-unknofun, 1-China, 2-Korea, 3-Taiwan, 4-Hong Kong and Macao, 5-Japan, 6-United States, 7-Canada, 9-Other
         */
        String LOCAITION = "locaition";
        /**
         * Game event type
         */
        String TYPE = "type";
        /**
         * Game role ID
         */
        String ROLE_ID = "role_id";
        /**
         * Game role name
         */
        String ROLE_NAME = "role_name";
        /**
         * Game role leve
         */
        String ROLE_LEVEL = "role_level";
        /**
         * Game server ID
         */
        String SERVER_ID = "server_id";
        /**
         * game server name
         */
        String SERVER_NAME = "server_name";
        /**
         * Game role type
         */
        String ROLE_TYPE = "role_type";
        /**
         * Party name
         */
        String PARTY_NAME = "party_name";
        /**
         * Combat power
         */
        String POWER_NUM = "power_num";
        /**
         * Vip level
         */
        String GAME_VIP_LEVEL = "game_vip_level";
        /**
         * Game money
         */
        String GAME_MONEY = "game_money";
        /**
         * Event type has three options:login_success: login success; role_create_success: role created; role_upgrade: upgrade
         */
        String EVENT_TYPE = "event_type";
        /**
         * Payment result
         */
        String PAYMENT_RESULT_CODE = "payment_result_code";
        /**
         * Project code
         */
        String PROJECT = "project";
        /**
         * Order ID
         */
        String PAY_ORDER_ID = "payment_order_id";
        /**
         * Prop ID
         */
        String PRODUCT_ID = "product_id";
        /**
         * Prop name
         */
        String PRODUCT_NAME = "product_name";
        /**
         * Currency
         */
        String CURRENCY = "currency";
        /**
         * Payment method
         */
        String SOURCE = "source";
        /**
         * IP address used when logging in
         */
        String IP = "ip";
        /**
         * Amount
         */
        String CASH = "cash";
        /**
         * Buy game currency at the coin recharge page, coin level ID
         */
        String COIN_LEVEL_ID = "coin_level_id";
        /**
         * Buy game currency at the coin recharge page, suggested product ID
         */
        String BY_COIN_PRODUCT_ID = "by_coin_product_id";
        /**
         * iBuy game currency at the coin recharge page, suggested product name
         */
        String BY_COIN_PRODUCT_NAME = "by_coin_product_name";
        /**
         * Buy game currency at the coin recharge page, suggested product price
         */
        String BY_COIN_PRODUCT_PRICE = "by_coin_product_price";
        /**
         * Project ID
         */
        String APP_ID = "app_id";
        /**
         * Project name
         */
        String APP_NAME = "app_name";
        /**
         * Game version number
         */
        String APP_VER = "app_ver";
        /**
         * Client IMEI
         */
        String IMEI = "imei";
        /**
         * Mac address
         */
        String MAC_ADDR = "mac_addr";
        /**
         * Android_id
         */
        String ANDROID_ID = "android_id";
        /**
         * UDID
         */
        String UDID = "udid";
        /**
         * IDPS
         */
        String SN = "sn";
        /**
         * Sdk version
         */
        String SDK_VER = "sdk_ver";
        /**
         * Device information
         */
        String DEVICE_MODEL = "device_model";
        /**
         * System version
         */
        String OS_VER = "os_ver";
        /**
         * System name
         */
        String OS_NAME = "os_name";
        /**
         * SDK channel name
         */
        String SDK_CHANNEL = "sdk_channel";
        /**
         * Game package name
         */
        String PACKAGE_NAME = "package_name";
        /**
         * Server type
         */
        String SERVER = "server";
        /**
         * Event log server receives the time
         */
        String LOGTIME = "logtime";
        /**
         * Log unique identification code
         */
        String MUMU_UUID = "mumu_uuid";
        /**
         * Network type
         */
        String NETWORK = "network";
        /**
         * Online time
         */
        String ONLINE_TIME = "online_time";
        /**
         * Bubble event type: 1-login, 2-exit
         */
        String BUBBLE_TYPE = "bubble_type";
        /**
         * Popup ID
         */
        String POPUP_ID = "popup_id";
        /**
         * Small web page access link
         */
        String POPUP_URL = "popup_url";
        /**
         * In sandbox environment, identifier of whether copy warning message exists: 0-not exist, 1-exist
         */
        String POPUP_COPY = "popup_copy";
        /**
         * In sandbox environment, identifier of whether usercenter exists: 0-not exists, 1-exist
         */
        String POPUP_USERCENTER = "popup_usercenter";
        /**
         * Prefix of keys taken from the game event's extra data
         */
        String EXTRA_DATA = "extra_";
        /**
         * Upgrade version
         */
        String UPGRADE_VER = "upgrade_ver";
        /**
         * Upgrade package md5
         */
        String UPGRADE_MD5 = "upgrade_md5";
        /**
         * Upgrade package size
         */
        String UPGRADE_SIZE = "upgrade_size";
        /**
         * Upgrade package address
         */
        String UPGRADE_URL = "upgrade_url";

    }

}
