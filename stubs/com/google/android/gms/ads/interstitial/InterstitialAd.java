// Stand-in for the AdMob SDK (com.google.android.gms.ads): no ad service exists here, so every load
// reports a failure through its callback and no interstitial is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Fails on every call, before load returns, unlike the SDK, which reports asynchronously.
        callback.onAdFailedToLoad(new LoadAdError("No ad service is available"));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
