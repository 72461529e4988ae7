/*
 * Holds the keyframes of one array-valued property. PropertyAnimator plays the keyframes back to
 * back and writes the interpolated array into values. It also stores in duration the cumulative
 * end time of the keyframe in effect.
 */
package app.model.anim;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationTrack {

    public static class Keyframe {
        public final double[] startValues, endValues;
        public final long duration;
        public final Interpolator interpolator;

        public Keyframe(double[] startValues, double[] endValues, long duration, Interpolator interpolator) {
            this.startValues = startValues;
            this.endValues = endValues;
            this.duration = duration;
            this.interpolator = interpolator;
        }
    }

    public final List<Keyframe> keyframes = new ArrayList<>();
    public double[] values;
    public long duration;
}
