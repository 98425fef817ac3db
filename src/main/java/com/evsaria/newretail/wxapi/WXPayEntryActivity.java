/*
 * Receives WeChat payment results. Both onCreate and onNewIntent hand the intent to the shared API
 * object, which calls onReq or onResp on this activity. onResp turns the response's errCode into a
 * status and a message for WxPayManager, then closes the activity.
 */
package com.evsaria.newretail.wxapi;

import app.pay.WxPayManager;

import app.util2.AppLogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WxPayManager.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it rather than the one that
        // first created the activity.
        setIntent(intent);
        WxPayManager.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        AppLogger.debug("WXPayEntryActivity", "wwd weixinPay onRea:" + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppLogger.debug("WXPayEntryActivity", "weixinPay onPayFinish, errCode = " + baseResp.errCode + ", type=" + baseResp.getType());
        // Mapping: auth denied gives -1, user cancel gives -2, success gives 0, and any other code
        // gives -1 with a generic failure message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                AppLogger.debug("WXPayEntryActivity", "RechargeCenter:third pay failure by weixin! AUTH_DENIED");
                WxPayManager.getInstance().notifyPayResult(-1, "支付授权失败", null);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                AppLogger.debug("WXPayEntryActivity", "RechargeCenter:third pay cancel by weixin! USER_CANCEL");
                WxPayManager.getInstance().notifyPayResult(-2, "支付已取消", null);
                break;
            case BaseResp.ErrCode.ERR_OK:
                AppLogger.debug("WXPayEntryActivity", "RechargeCenter:third pay success by weixin!");
                WxPayManager.getInstance().notifyPayResult(0, "支付成功", null);
                break;
            default:
                AppLogger.debug("WXPayEntryActivity", "RechargeCenter:third pay failure by weixin! errCode=" + baseResp.errCode);
                WxPayManager.getInstance().notifyPayResult(-1, "支付失败", null);
                break;
        }
        // The activity finishes after every response, whatever the result.
        finish();
    }
}
