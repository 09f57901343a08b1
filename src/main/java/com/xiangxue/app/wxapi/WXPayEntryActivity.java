package com.xiangxue.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilato.xiangxue.LearnApplication;
import com.prilato.xiangxue.event.WxPayResultEvent;
import com.prilato.xiangxue.ui.more.OrderResultDetailsActivity;
import com.prilato.xiangxue.util.IcApi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat answers a payment started by PayUtil here. The errCode goes out as WxPayResultEvent (0
 * paid). A paid order (IcApi.order_id, kept by PayUtil) opens its result page, as the coin payment
 * does, in place of the order screen that started the payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Recharges and renewals pay with an empty order id and have no result page.
            if (baseResp.errCode == 0 && !TextUtils.isEmpty(IcApi.order_id)) {
                if (LearnApplication.orderResultActivity != null) {
                    LearnApplication.orderResultActivity.finish();
                    LearnApplication.orderResultActivity = null;
                }
                Intent resultIntent = new Intent(this, OrderResultDetailsActivity.class);
                resultIntent.putExtra("order_id", IcApi.order_id);
                resultIntent.putExtra("isPayResult", true);
                startActivity(resultIntent);
            }
            EventBus.getDefault().post(new WxPayResultEvent(baseResp.errCode));
        }
        finish();
    }
}
