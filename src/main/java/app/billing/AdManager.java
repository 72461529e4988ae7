/*
 * Loads at most one interstitial ad at a time into interstitialAd for other code to show. A load
 * is requested only when ads are not blocked, the first install is over an hour old, remote config
 * enables interstitials and no ad is already held.
 */
package app.billing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import common.util.CurveHelper;

public class AdManager {
    public InterstitialAd interstitialAd;
    /**
     * Starts true, so nothing loads until other code clears it.
     */
    public boolean adBlocked = true;
    public final Context context;
    public final FirebaseRemoteConfig remoteConfig;
    public final PrefsHolder prefs;

    public AdManager(Context context) {
        this.context = context;
        this.prefs = new PrefsHolder(context);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public final void loadInterstitialAd() {
        // 3600000 ms is one hour after the stored first-install time; a missing key reads as 0, so
        // the time check then passes.
        if (!this.adBlocked && System.currentTimeMillis() > this.prefs.sharedPreferences.getLong("FIRST_INSTALL_TIME", 0L) + 3600000L) {
            boolean showInterstitial = this.remoteConfig.getBoolean("show_interstitial");
            // The null check keeps a held but unshown ad from being replaced; InterstitialCallback
            // clears the field once the ad is shown.
            if (showInterstitial && this.interstitialAd == null) {
                InterstitialAd.load(this.context, "", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        AdManager.this.interstitialAd = ad;
                        Log.d("Ad", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AdManager.this.interstitialAd = null;
                        Log.d("Ad", CurveHelper.newBuilder("onAdFailedToLoad: ").append(error.getMessage()).toString());
                    }
                });
            }
        }
    }
}
