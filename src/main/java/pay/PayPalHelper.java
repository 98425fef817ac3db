/*
 * Singleton that turns item data into a PayPal sale and launches the SDK's payment screen. One
 * sandbox configuration is handed to both PayPalService and PaymentActivity. The caller's
 * onActivityResult receives the outcome under request code 8001.
 */
package pay;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

/**
 * Pays a list of items through the PayPal SDK's own PaymentActivity, in PayPal's sandbox. The
 * merchant's client id is withheld from the source, so no payment can complete: the answer is unpaid.
 */
public class PayPalHelper {

    /** MainActivity hands this request's result to the page's bridge. */
    public static final int REQUEST_CODE_PAYMENT = 8001;

    private static PayPalHelper instance;

    /**
     * Built once per instance and shared by every pay call, so both intents always carry the same
     * environment and client id.
     */
    private final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
            .clientId("YOUR_PAYPAL_CLIENT_ID");

    public static synchronized PayPalHelper getInstance() {
        if (instance == null) {
            instance = new PayPalHelper();
        }
        return instance;
    }

    /** price is a decimal string such as "0.01". */
    public PayPalItem createItem(String name, String currency, String price, int quantity, String sku) {
        // new BigDecimal keeps the exact scale of the string ("0.01" stays at two decimals) and
        // throws NumberFormatException for text that is not a decimal number.
        return new PayPalItem(name, quantity, new BigDecimal(price), currency, sku);
    }

    /** The items share one currency; the payment is their total. */
    public void pay(Activity activity, PayPalItem[] items) {
        // The amount is getItemTotal over all items, while the currency and the payment's short
        // description come from items[0]. The array must therefore hold at least one item.
        PayPalPayment payment = new PayPalPayment(PayPalItem.getItemTotal(items), items[0].getCurrency(),
                items[0].getName(), PayPalPayment.PAYMENT_INTENT_SALE).items(items);
        Intent service = new Intent(activity, PayPalService.class);
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        // The service is started with the configuration before the payment screen opens.
        activity.startService(service);

        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
