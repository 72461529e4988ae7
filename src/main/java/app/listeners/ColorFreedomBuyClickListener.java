/*
 * Starts a purchase of "color_freedom_pack" on click. It queues a details loader for that product
 * on the activity's billing manager and wraps a connection listener in a buy-flow listener. When
 * the connection listener reports success, the id is stored as the activity's pendingSku, and
 * failure does nothing.
 */
package app.listeners;

import android.view.View;

import app.billing.BillingManager;
import app.billing.SkuDetailsLoader;

import com.pelmetec.muvizedge.activity.ColorBuyActivity;

public class ColorFreedomBuyClickListener implements View.OnClickListener {
    public final ColorBuyActivity colorBuyActivity;

    public ColorFreedomBuyClickListener(ColorBuyActivity colorBuyActivity) {
        this.colorBuyActivity = colorBuyActivity;
    }

    @Override
    public void onClick(View v) {
        BillingManager billing = colorBuyActivity.billing;
        BillingManager.ConnectionListener listener = new BillingManager.ConnectionListener() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess() {
                // This id must match the string given to the loader below.
                colorBuyActivity.pendingSku = "color_freedom_pack";
            }
        };
        BillingManager.BuyFlowListener callback = new BillingManager.BuyFlowListener(billing, listener);
        billing.executeRequest(new SkuDetailsLoader(billing, "color_freedom_pack", callback));
    }
}
