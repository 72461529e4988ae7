/*
 * Draws three audio-reactive wave bands along the left and right screen edges, one per beat
 * channel. onBeat turns each AudioFrame into a PropertyAnimator holding a colour (key 1), a bin
 * array (key 2) and an amplitude (key 3), and puts it at the front of the matching WaveLayer.
 * draw() has each layer render its animators through drawAnimator, which bends the bins along the
 * edge paths measured in updatePaths. updatePaths must rerun after any size or setting change,
 * because it rebuilds the edge measures, padding, duration, amplitude scale and resting array that
 * onBeat and drawing read.
 */
package animation.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;
import common.util.CurveHelper;
import app.model.AudioFrame;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.anim.AnimationRenderer;
import app.model.anim.ColorPalette;
import app.model.anim.PropertyAnimator;
import app.billing.AppUtils;
import app.dialog.screen.DefineScreenPadSettings;
import app.dialog.screen.OutlineRenderer;

import com.ranjeets.edgeanime.R;

import java.util.Arrays;

public class SideWaves extends BaseEffect {

    /**
     * Layers for frame indices 3, 2 and 1; draw() paints them in this order.
     */
    public final WaveLayer firstLayer;
    public final WaveLayer secondLayer;
    public final WaveLayer thirdLayer;

    /**
     * Colours for the first, second and third layer, taken from palette slots 2, 1 and 0 after the
     * luminance adjustments in updatePalette.
     */
    public int leftColor;
    public int centerColor;
    public int rightColor;
    /**
     * Shared fill paint with corners rounded at radius 20 and SCREEN blending, so overlapping
     * layers lighten each other instead of covering.
     */
    public final Paint wavePaint;
    /**
     * Milliseconds divided by the frame's beatsPerSecond to get one beat; derived from setting 4
     * in updatePaths.
     */
    public int duration;
    public int sampleCount;
    /**
     * Resting bin array, sampleCount long and all 1.0, that each beat's bins fall back to.
     */
    public double[] waveData;
    public int amplitudeScale;
    /**
     * Signed amplitude target of the last accepted beat, reused as the start when the live
     * amplitude reads exactly 0.
     */
    public double lastValue;
    /**
     * Toggled on each accepted beat so amplitude targets alternate in sign, e.g. 1.2 then -1.4.
     */
    public boolean flipped;
    public DefineScreenPadSettings padding;

    public SideWaves(PropertyMap propertyMap, ColorPalette colorPalette, DefineScreenPadSettings displayUtils, int w, int h) {
        super(propertyMap, colorPalette, displayUtils, w, h);
        this.styleId = 14;
        this.priority = 2;
        this.nameResId = R.string.design_side_waves;
        this.iconResId = R.drawable.design_side_waves;

        wavePaint = new Paint();
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAntiAlias(true);
        wavePaint.setPathEffect(new CornerPathEffect(20));
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // wavePaint has to be configured before this point, because each WaveLayer copies it in
        // its field initializer.
        firstLayer = new WaveLayer();
        secondLayer = new WaveLayer();
        thirdLayer = new WaveLayer();

        updatePalette();
        // Sets duration, sampleCount and waveData, which onBeat reads on its first call.
        updatePaths();
    }

    @Override
    public PropertyMap createDefaults() {
        // Built once and cached; keys 1, 2 and 4 feed the amplitude scale, bin count and duration
        // in updatePaths.
        if (defaultParams != null)
            return defaultParams;
        defaultParams = new PropertyMap();
        defaultParams.setValue(1, 6);
        defaultParams.setValue(2, 25);
        defaultParams.setValue(4, 40);
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (curves != null)
            return curves;
        // Cached like the defaults; the start and end of entry 4 bound the duration formula in
        // updatePaths.
        curves = new EntryStore();
        CurveHelper.addRange(4, 10, curves, 1);
        CurveHelper.addRange(20, 40, curves, 2);
        CurveHelper.addRange(30, 50, curves, 4);
        return curves;
    }

    @Override
    public void onPaletteChanged() {
        updatePalette();
    }

    @Override
    public void onConfigChanged() {
        updatePaths();
    }


    @Override
    public void setSize(int w, int h) {
        // Edge paths, padding and the amplitude-to-pixel conversion all depend on the size, so
        // everything is rebuilt.
        width = w;
        height = h;
        updatePaths();
    }

    @Override
    public void onBeat(AudioFrame frame) {
        // Indices 3, 2 and 1 pick a layer and colour; any other index keeps a new WaveLayer that
        // draw() never visits, so that beat leaves nothing on screen.
        WaveLayer currentLayer = new WaveLayer();
        int currentColor = Color.WHITE;
        if (frame.index == 3) {
            currentLayer = firstLayer;
            currentColor = leftColor;
        } else if (frame.index == 2) {
            currentLayer = secondLayer;
            currentColor = centerColor;
        } else if (frame.index == 1) {
            currentLayer = thirdLayer;
            currentColor = rightColor;
        }
        // A level of 10 gives 1.0 and 100 gives 2.0; the 0.5 floor below needs a level above about
        // 3.16.
        double value = Math.log10(Math.abs(frame.level));
        double currentAmp = currentLayer.get(0).getCurrentValue(3);

        final double minimumFactor = 0.5;
        // A new animator is made only for a change larger than 30% of the current amplitude: with
        // 1.0 current, 1.2 is skipped and 1.5 accepted. A negative current amplitude makes the
        // threshold negative, so any value above 0.5 then passes.
        double keyframeThreshold = currentAmp * 0.3;
        if (value > minimumFactor && Math.abs(currentAmp - value) > keyframeThreshold) {
            double[] start = currentLayer.get(0).getValues(2);
            if (start == null)
                start = waveData;
            if (currentAmp == 0)
                currentAmp = lastValue;

            // This is integer division, so beatsPerSecond must be nonzero. For example, 4000 ms over 4
            // beats gives 1000 ms per beat.
            long beatDuration = duration / frame.beatsPerSecond;
            PropertyAnimator animator = new PropertyAnimator(beatDuration, new LinearInterpolator());

            // averages the log power of sample pairs into bins filled outward from the middle
            int offset = sampleCount / 2, factor = 1, shift = 0;
            // Samples per bin, e.g. 1024 samples and 25 bins give 40; a bin closes whenever i is a
            // multiple of it.
            int sampleStep = frame.samples.length / sampleCount;
            double[] values = new double[sampleCount];
            double acc = 0, count = 0.0;
            int i = 0;
            // Uses the power of the overlapping pair i, i+1. With 1024 samples and 25 bins, closes
            // at i = 0, 40 … 960 write indices 12, 12, 11, 13, 10, 14 … 1, 23, 0, so the first
            // one-sample average is overwritten and index 24 stays 0.
            while (i < frame.samples.length - sampleCount) {
                double val = amplitudeScale * Math.log(frame.samples[i] * frame.samples[i] + frame.samples[i + 1] * frame.samples[i + 1]);
                if (Double.isNaN(val) || Double.isInfinite(val))
                    val = 0.0;
                acc += val;
                count++;
                if (i % sampleStep == 0) {
                    // The added 1.0 puts live bins on the same level as the 1.0 entries of
                    // waveData.
                    values[offset] = acc / count + 1.0;
                    offset += factor * shift;
                    factor = -factor;
                    shift++;
                    acc = 0;
                    count = 0;
                }
                i++;
            }
            if (flipped) {
                // The amplitude ramp lasts 1.5 beats, e.g. 1500 ms for a 1000 ms beat.
                animator.addTimedKeyframe(3, currentAmp, -value, (long) (beatDuration * 1.5f));
                lastValue = -value;
            } else {
                animator.addTimedKeyframe(3, currentAmp, value, (long) (beatDuration * 1.5f));
                lastValue = value;
            }
            flipped = !flipped;
            // Bins rise from the previous bins (or waveData) in 0.3 of a beat, then return to
            // waveData in 0.7.
            animator.addArrayKeyframe(2, start, values, (long) (beatDuration * 0.3));
            animator.addArrayKeyframe(2, values, waveData, (long) (beatDuration * 0.7));
            animator.setConstant(1, currentColor);
            // Any exception from the removal, such as on an empty list, is swallowed so the new
            // animator is still inserted at index 0, where the next onBeat reads it with get(0).
            try {
                currentLayer.animators.remove(0);
            } catch (Exception ignored) {}
            currentLayer.insert(0, animator);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        firstLayer.draw(canvas, wavePaint);
        secondLayer.draw(canvas, wavePaint);
        thirdLayer.draw(canvas, wavePaint);
    }

    private void updatePalette() {
        int[] colors = palette.palette;
        AppUtils.sortByLuminance(colors);
        if (colors != null)
            palette.palette = colors;
        // Example: a left luminance of 0.1 is blended 0.15 toward white and 0.8 is blended 0.3
        // toward black; a centre or right luminance of 0.02 is blended 0.08 toward white.
        leftColor = palette.colorAt(2);
        centerColor = palette.colorAt(1);
        rightColor = palette.colorAt(0);
        // keeps the first colour within a mid luminance range, the others above a minimum
        float luminance = (float) ColorUtils.calculateLuminance(leftColor);
        if (luminance < 0.25)
            leftColor = ColorUtils.blendARGB(leftColor, Color.WHITE, 0.25f - luminance);
        else if (luminance > 0.5)
            leftColor = ColorUtils.blendARGB(leftColor, Color.BLACK, luminance - 0.5f);
        float luminanceCenter = (float) ColorUtils.calculateLuminance(centerColor);
        if (luminanceCenter < 0.05)
            centerColor = ColorUtils.blendARGB(centerColor, Color.WHITE, 0.1f - luminanceCenter);
        float luminanceRight = (float) ColorUtils.calculateLuminance(rightColor);
        if (luminanceRight < 0.05)
            rightColor = ColorUtils.blendARGB(rightColor, Color.WHITE, 0.1f - luminanceRight);
    }

    private void updatePaths() {
        // The corner radius is zeroed on the shared screen settings before both edge paths and the
        // inset are built from them.
        screen.cornerRadius = 0;
        Path leftEdge = OutlineRenderer.createLeftEdge(height, 0, screen, false);
        Path rightEdge = OutlineRenderer.createRightEdge(width, height, 0, screen, false);
        // A higher setting 4 gives a shorter duration: if entry 4 spans 30 to 50, the default 40
        // gives (50 - 40 + 30) * 100 = 4000.
        duration = (curves.getEntry(4).end -
                params.getValue(4) +
                curves.getEntry(4).start ) * 100;
        // Half of setting 1 in dp, converted to pixels and truncated; the default 6 gives 3 dp.
        amplitudeScale = (int) AppUtils.dpToPx(params.getValue(1) / 2f);
        sampleCount = params.getValue(2);
        // Reallocated on each call so its length follows sampleCount.
        waveData = new double[sampleCount];
        Arrays.fill(waveData, 1.0);

        firstLayer.setPaths(leftEdge, rightEdge);
        secondLayer.setPaths(leftEdge, rightEdge);
        thirdLayer.setPaths(leftEdge, rightEdge);
        // Insets that drawAnimator uses to anchor the start and end of each band.
        padding = OutlineRenderer.inset(screen, 0);
    }

    public class WaveLayer extends AnimationRenderer {

        public PathMeasure measureLeft;
        public PathMeasure measureRight;
        /**
         * Its own copy of wavePaint, so the per-animator colour set in drawAnimator leaves the
         * shared paint untouched.
         */
        public final Paint fillPaint = new Paint(wavePaint);

        public WaveLayer() {
            measureLeft = new PathMeasure();
            measureRight = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            fillPaint.setColor((int) animator.getConstant(1));
            double[] values = animator.getValues(2);
            // Amplitude in tenths of the width, e.g. 1.5 on 1080 px gives 162 px; addWavePoints
            // uses it to shift where the wave starts along each edge.
            float currentAmp = (float) animator.getCurrentValue(3) / 10 * width;
            Path wave = new Path();
            // Two contours: from the top-left padded corner down the left edge to the bottom-left,
            // then from the bottom-right up the right edge to the top-right; FILL closes each one.
            wave.moveTo(padding.startPad, padding.topPad);
            addWavePoints(SideWaves.this, measureLeft, values, currentAmp, padding.bottomPad, wave);
            wave.lineTo(padding.startPad, height - padding.bottomPad);
            wave.moveTo(width - padding.endPad, height - padding.bottomPad);
            addWavePoints(SideWaves.this, measureRight, values, currentAmp, padding.topPad, wave);
            wave.lineTo(width - padding.endPad, padding.topPad);
            canvas.drawPath(wave, fillPaint);
        }

        public void setPaths(Path left, Path right) {
            // New measures are created so drawing switches to the new edge paths.
            measureLeft = new PathMeasure();
            measureRight = new PathMeasure();
            measureLeft.setPath(left, false);
            measureRight.setPath(right, false);
        }

    }

    /**
     * Appends one vertex per inner bin (the first and last are skipped). Points start 10% of the
     * height plus currentAmp along the path and are spaced so the run ends short of height minus
     * padding: height 2000, padding 0, currentAmp 162 and 25 bins give start 362 and step (2000 -
     * 200 - 362) / 25 = 57.52. PathMeasure pins distances to the path's length.
     */
    public static void addWavePoints(SideWaves effect, PathMeasure measure, double[] values, float currentAmp, float paddingBottom, Path dest) {
        float[] pos = new float[2];
        float[] tan = new float[2];
        float lastX = 0.1f * effect.height;
        float distance = lastX + currentAmp;
        float leftStep = (effect.height - paddingBottom - lastX - distance) / values.length;
        for (int i = 1; i < values.length - 1; i++) {
            float plotDist = distance + i * leftStep;
            measure.getPosTan(plotDist, pos, tan);
            // (tan[1], -tan[0]) is the tangent turned 90 degrees, so each bin pushes its point off
            // the edge by its value in pixels.
            float valueX = (float) (pos[0] + values[i] * tan[1]);
            float valueY = (float) (pos[1] - values[i] * tan[0]);
            dest.lineTo(valueX, valueY);
        }
    }

}
