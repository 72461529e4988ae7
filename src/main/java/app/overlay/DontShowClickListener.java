package app.overlay;

import android.view.View;

import common.util.CurveHelper;

public class DontShowClickListener implements View.OnClickListener {
    public final RandomModeController controller;

    public DontShowClickListener(RandomModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // Once saved, state 2 in stateListener hides the switch instead of showing it. Unlike
        // turn-off, this leaves the renderer unchanged.
        CurveHelper.putBoolean(controller.prefs.sharedPreferences, "DONT_SHOW_RANDOM", true);
        RandomModeController.hideRandomLayout(controller);
    }
}
