// Stand-in for the AdMob SDK (com.google.android.gms.ads): ad events, no-ops unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
