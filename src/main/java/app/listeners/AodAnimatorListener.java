package app.listeners;

import android.animation.ValueAnimator;

import com.pelmetec.muvizedge.activity.AODScreensActivity;

public class AodAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final AODScreensActivity activity;
    public float lastValue;

    public AodAnimatorListener(AODScreensActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs float animated values; an int-valued animator would throw
        // ClassCastException here.
        float val = (float) animation.getAnimatedValue();
        // fakeDragBy moves by a delta, so only the change since the last frame is passed.
        activity.screenPager.fakeDragBy(val - lastValue);
        lastValue = val;
        // Uses >= because the last frame's play time can pass the duration.
        if (animation.getCurrentPlayTime() >= animation.getDuration())
            activity.screenPager.endFakeDrag();
    }
}
