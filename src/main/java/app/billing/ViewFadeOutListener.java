/*
 * Sets the view to GONE when the animation ends, so the faded view stops taking up layout space
 * and no longer gets touches.
 */
package app.billing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the view once its fade-out ends.
 */
public class ViewFadeOutListener extends AnimatorListenerAdapter {
    public final View view;

    public ViewFadeOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
