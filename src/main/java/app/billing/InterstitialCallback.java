package app.billing;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialCallback extends FullScreenContentCallback {
    public final AdManager adManager;
    public final AdListener ad;

    public InterstitialCallback(AdManager adManager, AdListener ad) {
        super();
        this.adManager = adManager;
        this.ad = ad;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdListener ad = this.ad;
        if (ad != null) {
            ad.onAdClosed();
        }
        this.adManager.loadInterstitialAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AdListener ad = this.ad;
        if (ad != null) {
            ad.onAdOpened();
        }
        this.adManager.interstitialAd = null;
    }
}
