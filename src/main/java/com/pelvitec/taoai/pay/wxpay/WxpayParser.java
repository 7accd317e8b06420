/*
 * Converts the JSON pay-code payload returned by the server into WeChat Pay SDK values: either a
 * full PayReq or just its sign.
 */
package com.pelvitec.taoai.pay.wxpay;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WxpayParser {
	
	/**parse wxpay request information*/
    public static PayReq parsePayRequest(String result) throws JSONException{
        // Fills seven fields from the keys appid, partnerid, prepayid, noncestr, timestamp,
        // package and sign. getString throws JSONException if any key is missing, and extData is
        // always the fixed string "app data".
        JSONObject jsonObject = null;
        PayReq req = null;
        jsonObject = new JSONObject(result);
        if(jsonObject != null){
        	req = new PayReq();
        	req.appId = jsonObject.getString("appid");
        	req.partnerId = jsonObject.getString("partnerid");
        	req.prepayId = jsonObject.getString("prepayid");
        	req.nonceStr = jsonObject.getString("noncestr");
        	req.timeStamp = jsonObject.getString("timestamp");
        	req.packageValue = jsonObject.getString("package");
        	req.sign = jsonObject.getString("sign");
        	req.extData  = "app data";
        }
        return req;
    }
    
    
    
    /**
     * Used when reporting a completed payment; throws JSONException if the input is not JSON or
     * has no "sign" key.
     */
    public static String parseSign(String result) throws JSONException{
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getString("sign");
    }

}
