/*
 * Handles the switch's turn-off button: saves TURN_OFF_RANDOM so updateRenderer stops forcing
 * random, slides the switch out, and restarts the dim timer as an outside touch would.
 */
package app.overlay;

import android.view.View;

import common.util.CurveHelper;

public class TurnOffRandomClickListener implements View.OnClickListener {

    public final RandomModeController controller;

    public TurnOffRandomClickListener(RandomModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        CurveHelper.putBoolean(controller.prefs.sharedPreferences, "TURN_OFF_RANDOM", true);
        controller.updateRenderer();
        RandomModeController.hideRandomLayout(controller);
        ((RandomModeController.CloseListener) controller.touchListener).onOutsideTouch();
    }
}
