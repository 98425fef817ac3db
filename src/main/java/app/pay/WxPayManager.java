/*
 * Keeps one lazily made WeChat API object and one current result listener for the app. pay copies
 * the server-prepared order into a PayReq, stores the listener and then sends the request. Results
 * come back through notifyPayResult, which forwards them to whichever listener was set last.
 * getWxApi reads the context from BasicConfig2, so that context must be set before the first
 * payment.
 */
package app.pay;

import app.config.BasicConfig2;
import app.util2.AppLogger;

import com.evsaria.newretail.model.PayBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay: holds the app's WeChat API (registered with the app id), sends an order's pay request
 * to WeChat and passes each pay result that WXPayEntryActivity receives to the listener of the
 * payment under way.
 */
public class WxPayManager {

    /** The app's WeChat app id, withheld from the source. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /** Told the result of a payment: 0 paid, -2 cancelled, -1 failed. */
    public interface PayResultListener {
        void onPayResult(int code, String msg, Object extra);
    }

    private static WxPayManager instance;

    private IWXAPI wxApi;
    /**
     * Only one listener is held at a time: each pay replaces it, and notifyPayResult leaves it in
     * place after a result.
     */
    private PayResultListener payResultListener;

    /**
     * Synchronized, so two threads asking at once still get the same instance.
     */
    public static synchronized WxPayManager getInstance() {
        if (instance == null) {
            instance = new WxPayManager();
        }
        return instance;
    }

    /**
     * The API is created and registered once, on first use; later calls return the same object.
     */
    public synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BasicConfig2.getInstance().getContext(), WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }

    /** Sends the order the server prepared (its prepay id and signature) to WeChat. */
    public void pay(PayBean.PayloadBean order, PayResultListener listener) {
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.packageValue = order.packageStr;
        req.sign = order.sign;
        // The listener is set before sendReq, so the failure reported just below already reaches
        // it.
        setPayResultListener(listener);
        boolean sent = getWxApi().sendReq(req);
        AppLogger.info("WxPayManager", "pay request sent " + sent);
        if (!sent) {
            // No WeChat to pay with: failed, as WeChat itself would answer
            notifyPayResult(-1, "未安装微信", null);
        }
    }

    public void setPayResultListener(PayResultListener listener) {
        this.payResultListener = listener;
    }

    public void notifyPayResult(int code, String msg, Object extra) {
        AppLogger.info("WxPayManager", "pay result " + code + " " + msg);
        // With no listener set, a result is only logged.
        if (payResultListener != null) {
            payResultListener.onPayResult(code, msg, extra);
        }
    }
}
