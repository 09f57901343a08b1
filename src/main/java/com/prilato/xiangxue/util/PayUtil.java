/*
 * Starts a WeChat app payment from server-supplied order data. pay checks the context, the data
 * and the installed WeChat support level through wxVersionIsOk, then copies the bean's fields into
 * a PayReq and sends it through the SDK. When the request is dispatched, the order id is kept in
 * the static IcApi.order_id so code outside this class can read it later.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.widget.Toast;

import com.prilato.xiangxue.bean.WxPayBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtil {
    public static void pay(Context context, WxPayBean.DataBean data, String order_id) {
        if (context != null && data != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, data.getAppid(), true);
            // If the support level is too low, the user has already seen a toast from
            // wxVersionIsOk and nothing more happens here.
            if (wxVersionIsOk(context, api)) {
                Toast.makeText(context, "获取订单中...", Toast.LENGTH_SHORT).show();
                PayReq payReq = new PayReq();
                payReq.appId = data.getAppid();
                payReq.partnerId = data.getMch_id();
                payReq.prepayId = data.getPrepay_id();
                payReq.nonceStr = data.getNonce_str();
                // PayReq wants the timestamp as a String, so the number is concatenated with an
                // empty string.
                payReq.timeStamp = data.getTimestamp() + "";
                payReq.packageValue = "Sign=WXPay";
                payReq.sign = data.getNewsign();
                boolean isSendReq = api.sendReq(payReq);
                if (!isSendReq) {
                    Toast.makeText(context, "支付失败!", Toast.LENGTH_SHORT).show();
                } else {
                    // The order id is stored only when sendReq returns true, so a request that was
                    // never dispatched leaves the previous value in place.
                    IcApi.order_id = order_id;


                }
                LogUtils.e("print", "掉起微信app支付" + isSendReq);


            }

        }


    }

    /**
     * Compares the level reported by the installed app with the fixed minimum, shows a toast when
     * it is lower and returns false in that case.
     */
    private static boolean wxVersionIsOk(Context context, IWXAPI api) {
        // lowest WeChat API level that supports payment
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(context, "当前微信版本太低，无法支付...", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
