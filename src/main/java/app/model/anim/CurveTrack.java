/*
 * Holds the segments of one single-valued property. PropertyAnimator plays the segments back to
 * back, writes the interpolated result into value, and stores in duration the cumulative end time
 * of the segment in effect.
 */
package app.model.anim;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class CurveTrack {
    public static class CurveSegment {
        public final double start, end;
        public final long duration;
        public final Interpolator interpolator;

        public CurveSegment(double start, double end, long duration, Interpolator interpolator) {
            this.start = start;
            this.end = end;
            this.duration = duration;
            this.interpolator = interpolator;
        }
    }

    public final List<CurveSegment> segments = new ArrayList<>();
    public double value;
    public long duration;
}
