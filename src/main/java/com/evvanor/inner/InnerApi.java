/*
 * Builds a signed order-notify URL: caller values and fixed fields go into a map, orderNotifySign
 * signs them, and the map is joined onto the notify base URL.
 */
package com.evvanor.inner;

import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.httpdns.HttpsRequest;

import java.util.HashMap;

public class InnerApi {
    public static String getOrderNotifyUrl(String urlTitle,String uid, String game_id, String fee, String out_order_no,String role_id, String timestamp){

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("fee", fee);
        params.put("game_id", game_id);
        params.put("order_id", out_order_no);
        params.put("role_id", role_id);
        params.put("area_id", "0");
        params.put("callback_info", out_order_no);
        params.put("status", "1");
        params.put("type", "27");
        params.put("timestamp", timestamp);
        params.put("channel", "gowan");
        // The signature covers uid, fee, area "0", the order number twice (as order_id and as
        // callback_info), role_id and timestamp, in that order; game_id, status, type and channel
        // are not signed.
        params.put("sign", orderNotifySign(uid,fee,"0",out_order_no,role_id,out_order_no,timestamp,"YOUR_SECRET_KEY"));
        return HttpsRequest.getUrl ( Constants.getUrlNotify ( urlTitle ), params );
    }

    //MD5签名
    public static String orderNotifySign(String uid,String fee,String areaId,String out_order_no,String role_id , String out_order_no1 , String timestamp,String secretKey){
        // Values are joined with no separator, so a null argument adds the text null to the digest
        // input.
        return EncoderUtil.encodeByMD5(uid + fee +areaId + out_order_no +role_id+out_order_no1+timestamp+secretKey);
    }
}
