// Stand-in for the AdMob SDK (com.google.android.gms.ads): events of a full-screen ad, no-ops unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
