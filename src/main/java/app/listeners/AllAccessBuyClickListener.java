/*
 * Starts a purchase of "all_access_pass" on click. It queues a details loader for that product on
 * the activity's billing manager and hands the result to a buy-flow listener. When the connection
 * listener reports success, the product id is stored as the activity's pendingSku, and failure is
 * ignored.
 */
package app.listeners;

import android.view.View;

import app.billing.BillingManager;
import app.billing.SkuDetailsLoader;

import com.pelmetec.muvizedge.activity.ColorBuyActivity;

public class AllAccessBuyClickListener implements View.OnClickListener {
    public final ColorBuyActivity colorBuyActivity;

    public AllAccessBuyClickListener(ColorBuyActivity colorBuyActivity) {
        this.colorBuyActivity = colorBuyActivity;
    }

    @Override
    public void onClick(View v) {

        BillingManager billing = colorBuyActivity.billing;
        BillingManager.ConnectionListener listener = new BillingManager.ConnectionListener() {
            @Override
            public void onSuccess() {
                // The id stored here is the same string passed to the loader below, so the two
                // must be changed together.
                colorBuyActivity.pendingSku = "all_access_pass";
            }

            @Override
            public void onFailure() {
            }
        };
        BillingManager.BuyFlowListener callback = new BillingManager.BuyFlowListener(billing, listener);
        billing.executeRequest(new SkuDetailsLoader(billing, "all_access_pass", callback));
    }
}
