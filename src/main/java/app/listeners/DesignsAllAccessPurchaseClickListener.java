/*
 * On click, runs a purchase chain for all_access_pass: a SkuDetailsLoader for that id carries a
 * BuyFlowListener that wraps a ConnectionListener, and the activity's BillingManager executes it
 * through executeRequest.
 */
package app.listeners;

import android.view.View;

import app.billing.BillingManager;
import app.billing.BillingManager.BuyFlowListener;
import app.billing.SkuDetailsLoader;
import com.pelmetec.muvizedge.activity.DesignsActivity;

public class DesignsAllAccessPurchaseClickListener implements View.OnClickListener {
    public final DesignsActivity activity;

    public DesignsAllAccessPurchaseClickListener(DesignsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BillingManager billing = activity.billing;
        BillingManager.ConnectionListener listener = new BillingManager.ConnectionListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                // Uses the same id as the loader below, so pendingSku names the product that was
                // requested.
                activity.pendingSku = "all_access_pass";
            }
        };
        BuyFlowListener buyFlowListener = new BuyFlowListener(billing, listener);
        billing.executeRequest(new SkuDetailsLoader(billing, "all_access_pass", buyFlowListener));
    }
}
