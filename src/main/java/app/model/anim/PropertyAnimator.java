package app.model.anim;

import android.util.ArrayMap;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Iterator;

/**
 * Run property animations. This utility class does not perform paint operations directly. Rather it
 * evaluates values of properties based on time.
 * <p>
 * "CurrentValue of property" refers to the value of the property at this time.
 * <p>
 * Caller must call the {@link #update()} whenever the values need to be evaluated. This method can be called
 * in a loop that paints the property on the screen. While it returns {@code true}, the
 * values were updated. Otherwise the values would be unchanged.
 */
public class PropertyAnimator {

    public final String TAG = PropertyAnimator.class.getName();

    public final ArrayMap<Integer, CurveTrack> curves = new ArrayMap<Integer, CurveTrack>(5);
    public final ArrayMap<Integer, AnimationTrack> arrays  = new ArrayMap<Integer, AnimationTrack>(5);
    public final ArrayMap<Integer, Double> constants = new ArrayMap<Integer, Double>(5);
    public final long duration;
    public final Interpolator defaultInterpolator;
    /**
     * Zero means not started; the first update() call sets it, and it is never reset.
     */
    public long startTime = 0;
    /**
     * Set by the update that evaluates the end of the duration; every later update returns false.
     */
    public boolean ended;

    /**
     * A PropertyAnimator instance with default parameters will use a default duration
     * of 300ms for key frames that are added without a duration.
     */
    public PropertyAnimator() {
        this(300, new LinearInterpolator());
    }

    /**
     * Create a new PropertyAnimator instance that will us the specified parameters as defaults.
     *
     * @param duration The duration specified for animations not having a duration specified.
     * @param interpolator The interpolator used for key frames added without one.
     */
    public PropertyAnimator(long duration, Interpolator interpolator) {
        // Non-positive durations fall back to 300 ms. This value also caps the whole animation:
        // update() stops once it has elapsed, so keyframe time beyond it never plays.
        this.duration = duration > 0? duration: 300;
        defaultInterpolator = interpolator;
    }


    /**
     * Add a key frame to the animation of specified type.
     *
     * @param key     A unique identifier for associated property. The same key must
     *                be passed to {@link #getCurrentValue(int)}} to obtain current value of
     *                the property being animated.
     * @param startValue The start value of the animation.
     * @param endValue   The end value of the animation.
     */
    public void addKeyframe(int key, double startValue, double endValue) {
        // The keyframe takes the animator's default duration and interpolator.
        addInterpolatedKeyframe(key, startValue, endValue, duration, defaultInterpolator);
    }

    /**
     * Overload method that accepts the duration of animation.
     *
     * @param key     A unique identifier for associated property. The same key must
     *                be passed to {@link #getCurrentValue(int)}} to obtain current value of
     *                the property being animated.
     * @param startValue The start value of the animation.
     * @param endValue   The end value of the animation.
     * @param duration The duration, in milliseconds of the animation.
     */
    public void addTimedKeyframe(int key, double startValue, double endValue, long duration) {
        addInterpolatedKeyframe(key, startValue, endValue, duration, defaultInterpolator);
    }

    /**
     * Segments added for the same key play one after another, in the order they were added.
     */
    public void addInterpolatedKeyframe(int key, double startValue, double endValue, long duration, Interpolator interpolator) {
        var curveTrack = curves.get(key);
        if (curveTrack == null) {
            curveTrack = new CurveTrack();
            curves.put(key, curveTrack);
        }

        var curve = new CurveTrack.CurveSegment(startValue, endValue, duration, interpolator);
        curveTrack.segments.add(curve);
    }


    /**
     * Add a key frame of value arrays to the animation.
     *
     * @param key     A unique identifier for associated property. The same key must
     *                be passed to {@link #getValues(int)}} to obtain the values of
     *                the property being animated.
     * @param startValues The start values of the animation.
     * @param endValues   The end values of the animation.
     * @param duration The duration, in milliseconds of the animation.
     */
    public void addArrayKeyframe(int key, double[] startValues, double[] endValues, long duration) {
        // Array keyframes always use the default interpolator.
        var interpolator = defaultInterpolator;
        var keyTrack = arrays.get(key);
        if (keyTrack == null) {
            keyTrack = new AnimationTrack();
            arrays.put(key, keyTrack);
        }

        var keyframe = new AnimationTrack.Keyframe(startValues, endValues, duration, interpolator);
        keyTrack.keyframes.add(keyframe);
    }


    /**
     * Gets the values last computed by the {@link #update()} method for the specified key.
     *
     * @return the current values, or {@code null} if no array key frame was added for the key.
     */
    public double[] getValues(int key) {
        var keyTrack = arrays.get(key);
        if (keyTrack != null) {
            return keyTrack.values;
        } else {
            // Also reached for a key added before any update, since values stays null until then.
            Log.w(TAG, "Min and Max values are not set for Key: " + key);
            return null;
        }
    }

    public double getConstant(int key) {
        if (constants.containsKey(key)) {
            return constants.get(key);
        } else {
            Log.w(TAG, "Constant not set for Key: " + key);
            // A missing constant reads as 0 after logging a warning.
            return 0;
        }
    }

    public void setConstant(int key, double value) {
        constants.put(key, value);
    }

    /**
     * Obtains the current value of property based on specified key.
     *
     * @param key The unique identifier for the property. This must be same as the key
     *            value passed to {@link #addKeyframe(int, double, double)} or it's overload methods.
     */
    public double getCurrentValue(int key) {
        // Returns the value from the last update, 0 before any segment has been evaluated, and the
        // last computed value after all segments have passed.
        var curveTrack = curves.get(key);
        if (curveTrack != null) {
            return curveTrack.value;
        } else {
            Log.w(TAG, "Min and Max values are not set for Key: " + key);
        }
        return 0;
    }

    /**
     * Updates the current values of all key frames added to the animator.
     * @return {@code false} after the update that evaluated the end of the animator's duration,
     * otherwise {@code true}.
     */
    public boolean update() {
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        // Time is measured from the first update() call, not from when keyframes were added. It is
        // held at the duration, so the update that reaches it evaluates the end values.
        var elapsedTime = Math.min(System.currentTimeMillis() - startTime, duration);
        if (ended) {
            return false;
        }
        ended = elapsedTime == duration;
        //update curve values
        for (var track: curves.values()) {
            long time = 0;
            CurveTrack.CurveSegment current = null;
            // Picks the first segment whose cumulative end lies at or after the elapsed time, e.g.
            // segments of 100 and 200 ms at 150 ms elapsed select the second, ending at 300.
            for (CurveTrack.CurveSegment segment: track.segments) {
                time += segment.duration;
                if (elapsedTime <= time) {
                    current = segment;
                    track.duration = time;
                    break;
                }
            }
            // Once every segment has passed, no segment is found and the track keeps its last
            // value.
            if (current != null) {
                // The ratio is the time since the segment's start over its duration: in the example
                // above it is (150 - 100) / 200 = 0.25.
                float ratio = (elapsedTime - (track.duration - current.duration)) / (float) current.duration;
                double frameValue = current.interpolator.getInterpolation(ratio);
                track.value = (frameValue * (current.end - current.start)) + current.start;
            }
        }
        
        for (var track: arrays.values()) {
            long time = 0;
            AnimationTrack.Keyframe current = null;
            for (AnimationTrack.Keyframe keyframe: track.keyframes) {
                time += keyframe.duration;
                if (elapsedTime <= time) {
                    current = keyframe;
                    track.duration = time;
                    break;
                }
            }
            if (current != null) {
                // The loop indexes both arrays up to the longer length, so start and end arrays
                // must be the same length.
                int len = Math.max(current.startValues.length, current.endValues.length);
                double[] frameValues = new double[len];
                for (int i = 0; i < frameValues.length; i++) {
                    float ratio = (elapsedTime - (track.duration - current.duration)) / (float) current.duration;
                    double frameValue = current.interpolator.getInterpolation(ratio);
                    frameValues[i] = (frameValue * (current.endValues[i] - current.startValues[i])) + current.startValues[i];
                }
                // A new array is stored on each update, so arrays already returned by getValues
                // keep their old contents.
                track.values = frameValues;
            }
        }
        return true;
    }
}
