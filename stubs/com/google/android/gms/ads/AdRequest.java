// Stand-in for the AdMob SDK (com.google.android.gms.ads): an ad request, built with its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
