/*
 * Queries the details of a single in-app SKU through billing's BillingClient. The callback reports
 * the first returned SkuDetails, and calls onSkuMissing when the response code is not OK or the
 * list is null or empty.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

/**
 * A request run by BillingManager.executeRequest: looks up one in-app SKU and tells the listener.
 */
public class SkuDetailsLoader implements Runnable {
    public final BillingManager billing;
    public final String sku;
    public final BillingManager.SkuDetailsListener listener;

    public SkuDetailsLoader(BillingManager billing, String sku, BillingManager.SkuDetailsListener listener) {
        this.billing = billing;
        this.sku = sku;
        this.listener = listener;
    }

    @Override
    public void run() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The listener runs later from the billing client's callback, after run has returned.
        billing.billingClient.querySkuDetailsAsync(params, (result, details) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && details != null && !details.isEmpty()) {
                // Only the first entry is used, because the query asked for one SKU.
                listener.onSkuDetails(details.get(0));
            } else {
                listener.onSkuMissing();
            }
        });
    }
}
