package app.overlay;

import android.view.animation.Animation;

public class HideOverlayAnimationListener implements Animation.AnimationListener {

    public final RandomModeController controller;

    public HideOverlayAnimationListener(RandomModeController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The window is removed only after the slide-out finishes, so the animation stays visible.
        // It is removed immediately rather than queued; a switch that was never shown is ignored,
        // as the controller's other window removals do.
        try {
            controller.windowManager.removeViewImmediate(controller.randomLayout);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
