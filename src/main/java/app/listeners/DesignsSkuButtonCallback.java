package app.listeners;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.DesignsActivity;

import app.billing.BillingManager;

public class DesignsSkuButtonCallback implements BillingManager.SkuDetailsListener {
    public final MaterialButton button;

    public DesignsSkuButtonCallback(DesignsActivity activity, MaterialButton button) {
        this.button = button;
    }

    /**
     * On failure the button falls back to the generic buy label; on success its text comes from
     * details.getPrice().
     */
    @Override
    public void onSkuMissing() {
        button.setText(R.string.buy_label);
    }

    @Override
    public void onSkuDetails(SkuDetails details) {
        button.setText(details.getPrice());
    }
}
