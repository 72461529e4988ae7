/*
 * On click, asks the activity's BillingManager, via querySkuDetails, for the product named by key,
 * and on success stores that same key as the activity's pendingSku.
 */
package app.listeners;

import android.view.View;

import app.billing.BillingManager;
import com.pelmetec.muvizedge.activity.DesignsActivity;

public class DesignsPurchaseClickListener implements View.OnClickListener {
    public final DesignsActivity activity;
    public final String key;

    public DesignsPurchaseClickListener(DesignsActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        activity.billing.querySkuDetails(key, new BillingManager.ConnectionListener() {
            // Failure is ignored, leaving pendingSku as it was.
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                activity.pendingSku = key;
            }
        });
    }
}
