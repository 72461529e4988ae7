// Stand-in for the AdMob SDK (com.google.android.gms.ads), which needs Google's ad service: there is none here.
// The activity that would show a full-screen ad; no ad ever loads, so it only closes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once, unlike the SDK activity, which displays the ad.
        finish();
    }
}
