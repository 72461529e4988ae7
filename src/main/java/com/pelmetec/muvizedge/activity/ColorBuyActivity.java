/*
 * Creates a BillingManager with this screen's purchase listener and queues one SKU-details request
 * per button, so each button can be labelled once its price arrives. Each button also gets its own
 * buy click listener. The screen closes when onSkuAccessChanged names the SKU held in pendingSku,
 * and the billing connection is dropped in onDestroy.
 */
package com.pelmetec.muvizedge.activity;

import android.os.Bundle;

import app.billing.BillingManager;
import app.billing.SkuDetailsLoader;
import app.listeners.AllAccessBuyClickListener;
import app.listeners.BaseActivity;
import app.listeners.ColorBuyButtonCallback;
import app.listeners.ColorFreedomBuyClickListener;
import app.listeners.PassBuyButtonCallback;

import com.google.android.material.button.MaterialButton;
import com.ranjeets.edgeanime.R;

/**
 * Offers the all-access pass and the color freedom pack, each button labelled with its price.
 */
public class ColorBuyActivity extends BaseActivity {
    public BillingManager billing;
    /**
     * While no purchase is pending this is null, and sku.equals(null) is then false, so no
     * reported SKU closes the screen.
     */
    public String pendingSku;

    public BillingManager.PurchaseListener billingListener = new BillingManager.PurchaseListener() {
        @Override
        public void onAccessChanged() {
        }

        @Override
        public void onSkuAccessChanged(String sku) {
            // The purchase started here has gone through.
            if (sku.equals(pendingSku)) {
                pendingSku = null;
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_buy);
        billing = new BillingManager(this, billingListener);
        MaterialButton passBtn = findViewById(R.id.all_access_pass_btn);
        MaterialButton colorBtn = findViewById(R.id.color_freedom_btn);
        billing.executeRequest(new SkuDetailsLoader(billing, "all_access_pass", new PassBuyButtonCallback(this, passBtn)));
        billing.executeRequest(new SkuDetailsLoader(billing, "color_freedom_pack", new ColorBuyButtonCallback(this, colorBtn)));
        passBtn.setOnClickListener(new AllAccessBuyClickListener(this));
        colorBtn.setOnClickListener(new ColorFreedomBuyClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the manager made in onCreate.
        billing.disconnect();
    }
}
