/*
 * Animator listener that makes a dim overlay visible when its animation starts, undoing the GONE a
 * finished fade-out leaves.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class VisibilityOnStartListener extends AnimatorListenerAdapter {
    public final DimOverlayView overlay;

    public VisibilityOnStartListener(DimOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        overlay.setVisibility(View.VISIBLE);
    }
}
