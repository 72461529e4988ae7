/*
 * Fills a buy button with the result of a product details lookup. It shows the store price when
 * details arrive and the generic buy label when the product is missing. The activity argument is
 * not kept.
 */
package app.listeners;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.ColorBuyActivity;

import app.billing.BillingManager;

public class PassBuyButtonCallback implements BillingManager.SkuDetailsListener {
    public final MaterialButton button;


    public PassBuyButtonCallback(ColorBuyActivity activity, MaterialButton button) {
        this.button = button;
    }

    @Override
    public void onSkuMissing() {
        button.setText(R.string.buy_label);

    }

    @Override
    public void onSkuDetails(SkuDetails details) {

        button.setText(details.getPrice());

    }
}
