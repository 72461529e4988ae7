package app.billing;

import android.content.Context;
import android.util.Log;

import common.CurveHelper;

public class AdManager {
    public c.c.b.a.a.x.a_2 interstitialAd;
    public boolean adBlocked = true;
    public final Context context;
    public final c.c.d.t.j remoteConfig;
    public final PrefsHolder prefs;

    public AdManager(Context context) {
        this.context = context;
        this.prefs = new PrefsHolder(context);
        // Only read so that Constants is initialized before the remote config instance is taken.
        int ignored = Constants.defaultValue;
        this.remoteConfig = c.c.d.t.j.a();
    }

    public final void loadInterstitialAd() {
        if (!this.adBlocked && System.currentTimeMillis() > this.prefs.preferences.getLong("FIRST_INSTALL_TIME", 0L) + 3600000L) {
            c.c.d.t.q.m handler = this.remoteConfig.g_3;
            String cachedValue = c.c.d.t.q.m.c(handler.e, "show_interstitial");
            boolean showInterstitial = true;
            check: {
                if (cachedValue != null) {
                    if (c.c.d.t.q.m.a.matcher(cachedValue).matches()) {
                        handler.a("show_interstitial", c.c.d.t.q.m.b(handler.e));
                        break check;
                    }
                    if (c.c.d.t.q.m.b.matcher(cachedValue).matches()) {
                        handler.a("show_interstitial", c.c.d.t.q.m.b(handler.e));
                        showInterstitial = false;
                        break check;
                    }
                }
                String fallbackValue = c.c.d.t.q.m.c(handler.f, "show_interstitial");
                if (fallbackValue != null) {
                    if (!c.c.d.t.q.m.a.matcher(fallbackValue).matches()) {
                        if (!c.c.d.t.q.m.b.matcher(fallbackValue).matches()) {
                            c.c.d.t.q.m.d("show_interstitial", "Boolean");
                        }
                        showInterstitial = false;
                    }
                } else {
                    c.c.d.t.q.m.d("show_interstitial", "Boolean");
                    showInterstitial = false;
                }
            }
            if (showInterstitial && this.interstitialAd == null) {
                c.c.b.a.a.x.a_2.a(this.context, "", new c.c.b.a.a.e(new c.c.b.a.a.e.a_2()), new c.c.b.a.a.x.b_2() {

                    @Override
                    public void b(Object ad) {
                        AdManager.this.interstitialAd = (c.c.b.a.a.x.a_2) ad;
                        Log.d("Ad", "onAdLoaded");
                    }

                    @Override
                    public void a(c.c.b.a.a.l error) {
                        AdManager.this.interstitialAd = null;
                        Log.d("Ad", CurveHelper.buildMessage("onAdFailedToLoad: ").append(error.b).toString());
                    }
                });
            }
        }
    }
}
