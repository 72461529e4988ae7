/*
 * Plays a circular reveal on the target view. The view gets a start-to-end gradient when the
 * animation begins, and the same gradient is copied onto the activity's parent_bg_back view when
 * it ends.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.billing.AppUtils;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.ColorActivity;

/**
 * Runs a reveal animation on the target view with its gradient background,
 * then applies the same gradient to the parent background.
 */
public class ColorAnimRunnable implements Runnable {

    public final ColorActivity colorActivity;
    public final View targetView;
    public final int startColor;
    public final int endColor;

    public ColorAnimRunnable(ColorActivity colorActivity, View targetView, int startColor, int endColor) {
        this.colorActivity = colorActivity;
        this.targetView = targetView;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void run() {
        AppUtils.circularReveal(targetView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Setting the gradient at start means the reveal uncovers the new colors rather
                // than the old ones.
                AppUtils.setGradientBackground(targetView, startColor, endColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If the layout has no parent_bg_back view, the lookup returns null and only the
                // target view is recolored.
                View parent = colorActivity.findViewById(R.id.parent_bg_back);
                if (parent != null) {
                    AppUtils.setGradientBackground(parent, startColor, endColor);
                }
            }
        });
    }
}
