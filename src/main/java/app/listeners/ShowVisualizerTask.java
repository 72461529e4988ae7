/*
 * The chosen style's id is always saved as LIVE_RENDERER_ID. Only when SHOW_VIZ was off does it
 * clear STATUS_CHANGE_SOURCE, set SHOW_VIZ, possibly enable SHOW_AOD, start the visualizer
 * service, send action 6 and start the ServiceController. The apply event is logged and the home
 * buttons are refreshed in every case.
 */
package app.listeners;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.pelmetec.muvizedge.activity.HomeActivity;

import app.billing.AppUtils;
import app.billing.ServiceController;
import app.model.StyleItem;
import common.util.CurveHelper;

/**
 * Makes the chosen style the live renderer. If the visualizer was off, it also turns it on and
 * starts its service. It runs when the interstitial closes, or at once without one.
 */
public class ShowVisualizerTask extends AdListener {
    public final HomeActivity homeActivity;
    public final StyleItem renderer;

    public ShowVisualizerTask(HomeActivity homeActivity, StyleItem renderer) {

        this.homeActivity = homeActivity;
        this.renderer = renderer;
    }

    @Override
    public void onAdClosed() {
        CurveHelper.putInt(homeActivity.prefs.sharedPreferences, "LIVE_RENDERER_ID", renderer.styleId);
        // A missing SHOW_VIZ key reads as false, so a fresh install takes the start-up path.
        boolean wasVizOff = !homeActivity.prefs.sharedPreferences.getBoolean("SHOW_VIZ", false);
        if (wasVizOff) {
            SharedPreferences.Editor editor = homeActivity.prefs.sharedPreferences.edit();
            editor.putString("STATUS_CHANGE_SOURCE", "");
            // commit writes synchronously, so the cleared source is stored before SHOW_VIZ is
            // changed.
            editor.commit();
            CurveHelper.putBoolean(homeActivity.prefs.sharedPreferences, "SHOW_VIZ", true);
            boolean wasAodOff = !homeActivity.prefs.sharedPreferences.getBoolean("SHOW_AOD", false);
            boolean wasOverlayOff = !homeActivity.prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false);
            // AOD is turned on only when neither AOD nor the overlay is on, which leaves at least
            // one display mode active. If the overlay is already on, AOD is left unchanged.
            if (wasAodOff && wasOverlayOff) {
                CurveHelper.putBoolean(homeActivity.prefs.sharedPreferences, "SHOW_AOD", true);
            }


            // The preferences are fully written before the service starts and the action is sent.
            AppUtils.startVisualizerService(homeActivity.appContext);
            AppUtils.sendAction(homeActivity.appContext, 6);
            ServiceController.getInstance(homeActivity.appContext).start();
        }

        // These last two steps run whether or not the visualizer was already on.
        HomeActivity.logApplyEvent(homeActivity, renderer, true);

        homeActivity.updateCurrentButtons();
    }
}
