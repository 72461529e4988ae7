/*
 * When run, plays a circular reveal on the given view through AppUtils and paints it with the
 * start-to-end gradient. When the reveal finishes, the same gradient is copied onto the activity's
 * parent_bg_back view.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.HomeActivity;

import app.billing.AppUtils;

public class HomeBackgroundRunnable implements Runnable {
    public final View view;
    public final int endColor;
    public final int startColor;
    public final HomeActivity homeActivity;

    public HomeBackgroundRunnable(HomeActivity homeActivity, View view, int startColor, int endColor) {

        this.homeActivity = homeActivity;
        this.view = view;
        this.startColor = startColor;
        this.endColor = endColor;

    }

    @Override
    public void run() {
        AppUtils.circularReveal(view, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The gradient is applied as the animation begins, so the revealed area already
                // shows the new colors while it grows.
                AppUtils.setGradientBackground(view, startColor, endColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, the back layer gets the same colors as the front view. The null
                // check covers a layout that has no parent_bg_back view.
                View backView = homeActivity.findViewById(R.id.parent_bg_back);
                if (backView != null)
                    AppUtils.setGradientBackground(backView, startColor, endColor);
            }
        });
    }
}
