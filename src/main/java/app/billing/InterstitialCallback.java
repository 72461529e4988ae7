package app.billing;

public class InterstitialCallback extends c.c.b.a.a.k {
    public final AdManager adManager;
    public final c.c.b.a.a.c_2 ad;

    public InterstitialCallback(AdManager adManager, c.c.b.a.a.c_2 ad) {
        super();
        this.adManager = adManager;
        this.ad = ad;
    }

    @Override
    public void a() {
        c.c.b.a.a.c_2 ad = this.ad;
        if (ad != null) {
            ad.b();
        }
        this.adManager.loadInterstitialAd();
    }

    @Override
    public void b() {
        c.c.b.a.a.c_2 ad = this.ad;
        if (ad != null) {
            ad.g();
        }
        this.adManager.interstitialAd = null;
    }
}
