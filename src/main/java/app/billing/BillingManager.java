package app.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Wraps the Play billing client: keeps the owned SKUs, runs requests once connected and starts
 * purchase flows. Only purchases reported by the client unlock anything.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static Collection<String> purchasedSkus = new HashSet<>();

    public final Activity activity;
    public final PurchaseListener listener;
    public final BillingClient billingClient;
    public final List<Runnable> pendingRequests = new ArrayList<>();
    public boolean isConnecting;

    public BillingManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        queryPurchases();
    }

    /**
     * The all-access pass opens every pack. A null SKU (unknown group) needs the pass.
     */
    public boolean hasAccess(String sku) {
        return purchasedSkus.contains("all_access_pass") || (sku != null && purchasedSkus.contains(sku));
    }

    /**
     * Runs the request now when connected, else after the connection attempt ends (a failed
     * attempt still runs it, so it reports its own failure).
     */
    public void executeRequest(Runnable request) {
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        pendingRequests.add(request);
        if (isConnecting) return;
        isConnecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                isConnecting = false;
                List<Runnable> requests = new ArrayList<>(pendingRequests);
                pendingRequests.clear();
                for (Runnable r : requests) r.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnecting = false;
            }
        });
    }

    public void queryPurchases() {
        executeRequest(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                    // Without a connection the owned SKUs stay as they were and nobody is told.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasedSkus.clear();
                        handlePurchases(purchases);
                        listener.onAccessChanged();
                    }
                });
            }
        });
    }

    /**
     * Looks up the SKU and starts its purchase flow; the listener hears whether the flow started.
     */
    public void querySkuDetails(String sku, ConnectionListener connectionListener) {
        executeRequest(new SkuDetailsLoader(this, sku, new BuyFlowListener(this, connectionListener)));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (String sku : handlePurchases(purchases)) listener.onSkuAccessChanged(sku);
        } else {
            listener.onAccessChanged();
        }
    }

    /**
     * Records the SKUs of completed purchases (pending ones unlock nothing) and acknowledges them.
     */
    public List<String> handlePurchases(List<Purchase> purchases) {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            skus.addAll(purchase.getSkus());
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
            }
        }
        purchasedSkus.addAll(skus);
        return skus;
    }

    public void disconnect() {
        pendingRequests.clear();
        billingClient.endConnection();
    }

    public interface PurchaseListener {
        /** The owned SKUs were re-read, or a purchase flow ended without a purchase. */
        void onAccessChanged();

        void onSkuAccessChanged(String sku);
    }

    public interface ConnectionListener {
        void onSuccess();

        void onFailure();
    }

    public interface SkuDetailsListener {
        void onSkuDetails(SkuDetails skuDetails);

        void onSkuMissing();
    }

    /**
     * Launches the purchase flow for the SKU details it receives.
     */
    public static class BuyFlowListener implements SkuDetailsListener {
        public final BillingManager billing;
        public final ConnectionListener listener;

        public BuyFlowListener(BillingManager billing, ConnectionListener listener) {
            this.billing = billing;
            this.listener = listener;
        }

        @Override
        public void onSkuDetails(SkuDetails skuDetails) {
            BillingResult result = billing.billingClient.launchBillingFlow(billing.activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) listener.onSuccess();
            else listener.onFailure();
        }

        @Override
        public void onSkuMissing() {
            listener.onFailure();
        }
    }
}
