/*
 * Handles a tap on a style in the home list. A supported style whose pack the user cannot access
 * opens the designs screen and logs the apply as false. Any other style is applied through a
 * ShowVisualizerTask, shown after an interstitial ad when ads are not blocked and an ad is loaded.
 */
package app.listeners;

import android.view.View;

import animation.indicator.EffectFactory;
import app.billing.AdManager;
import app.billing.InterstitialCallback;
import app.model.StyleItem;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pelmetec.muvizedge.activity.HomeActivity;

public class HomeRendererClickListener implements View.OnClickListener {

    public final HomeActivityHolder homeRef;
    public final StyleItem item;

    public HomeRendererClickListener(HomeActivityHolder homeRef, StyleItem item) {
        this.homeRef = homeRef;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // If the style belongs to a locked pack, route to the designs screen
        if (EffectFactory.isSupported(item.styleId) &&
                !homeRef.homeActivity.rendererManager.hasAccess(
                        EffectFactory.getPackName(item.titleRes))) {
            homeRef.homeActivity.openDesigns(null);
            HomeActivity.logApplyEvent(homeRef.homeActivity, item, false);
        } else {
            HomeActivity homeActivity = homeRef.homeActivity;
            AdManager adManager = homeActivity.settingsState;
            // The task is built before the ad check so the same object can either run now or be
            // handed to the ad callback.
            ShowVisualizerTask task = new ShowVisualizerTask(homeActivity, item);
            // Show the ad first when one is loaded; the callback continues the task
            if (!adManager.adBlocked) {
                InterstitialAd ad = adManager.interstitialAd;
                if (ad != null) {
                    ad.setFullScreenContentCallback(new InterstitialCallback(adManager, task));
                    adManager.interstitialAd.show(homeActivity);
                    // Returning here leaves the apply step to the callback, so the task is not
                    // also run below.
                    return;
                }
            }
            // Runs right away when ads are blocked or no interstitial is loaded.
            task.onAdClosed();
        }
    }
}
