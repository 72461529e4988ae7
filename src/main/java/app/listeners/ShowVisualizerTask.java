package app.listeners;

import android.content.SharedPreferences;

import com.pelmetec.muvizedge.activity.HomeActivity;

import app.billing.AppUtils;
import app.billing.ServiceController;
import app.model.StyleItem;
import common.prefs.PrefsWriter;

/**
 * Makes the chosen style the live renderer. If the visualizer was off, it also turns it on and
 * starts its service.
 */
public class ShowVisualizerTask extends c.c.b.a.a.c_2 {
    public final HomeActivity homeActivity;
    public final StyleItem renderer;

    public ShowVisualizerTask(HomeActivity publicHomeActivity, StyleItem renderer) {

        this.homeActivity = publicHomeActivity;
        this.renderer = renderer;
    }

    @Override
    public void b() {
        // Always written, whether or not the visualizer was already on.
        PrefsWriter.putInt(homeActivity.prefs.preferences, "LIVE_RENDERER_ID", renderer.styleId);
        boolean wasVizOff = !homeActivity.prefs.preferences.getBoolean("SHOW_VIZ", false);
        if (wasVizOff) {
            SharedPreferences.Editor editor = homeActivity.prefs.preferences.edit();
            // Written with commit, which blocks, before SHOW_VIZ is set to true.
            editor.putString("STATUS_CHANGE_SOURCE", "");
            editor.commit();
            PrefsWriter.putBoolean(homeActivity.prefs.preferences, "SHOW_VIZ", true);
            boolean wasAodOff = !homeActivity.prefs.preferences.getBoolean("SHOW_AOD", false);
            boolean wasOverlayOff = !homeActivity.prefs.preferences.getBoolean("SHOW_OVERLAY", false);
            // AOD is turned on only when neither AOD nor overlay was on, so at least one display
            // mode ends up active.
            if (wasAodOff && wasOverlayOff) {
                PrefsWriter.putBoolean(homeActivity.prefs.preferences, "SHOW_AOD", true);
            }


            // Started only after every preference above has been written.
            AppUtils.startVisualizerService(homeActivity.appContext);
            AppUtils.sendAction(homeActivity.appContext, 6);
            ServiceController.forContext(homeActivity.appContext).start();
        }

        // Logging and the button refresh run in both cases.
        HomeActivity.logApplyEvent(homeActivity, renderer, true);

        homeActivity.updateCurrentButtons();
    }
}
