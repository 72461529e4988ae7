/*
 * Passes interstitial show and dismiss events to an optional AdListener and keeps AdManager in
 * step. Showing clears the held ad, and dismissal then requests the next one.
 */
package app.billing;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialCallback extends FullScreenContentCallback {
    public final AdManager adManager;
    public final AdListener adListener;

    public InterstitialCallback(AdManager adManager, AdListener adListener) {
        super();
        this.adManager = adManager;
        this.adListener = adListener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdListener adListener = this.adListener;
        if (adListener != null) {
            adListener.onAdClosed();
        }
        // Runs after the ad was cleared on show, so the held-ad check in loadInterstitialAd lets a
        // new request through.
        this.adManager.loadInterstitialAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AdListener adListener = this.adListener;
        if (adListener != null) {
            adListener.onAdOpened();
        }
        // Cleared so the same ad is not shown twice.
        this.adManager.interstitialAd = null;
    }
}
