/*
 * Draws three audio-reactive wave bands around the screen outline, each painted as a fill that
 * covers everything outside a closed wave shape. onBeat turns each AudioFrame into a
 * PropertyAnimator holding a colour (key 1), a bin array repeated four times (key 2) and an
 * amplitude (key 3), placed at the front of the WaveLayer chosen by the frame index. draw() has
 * each layer render through drawAnimator, which walks half the outline from a start point that
 * bounces back and forth on every call. updatePaths rebuilds the outline measure, duration,
 * amplitude scale and resting array that onBeat and drawing use, and must rerun after size or
 * setting changes.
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

public class WavesAround extends BaseEffect {

    /**
     * Layers for frame indices 3, 2 and 1; draw() paints them in this order.
     */
    public final WaveLayer firstLayer;
    public final WaveLayer secondLayer;
    public final WaveLayer thirdLayer;

    public int leftColor;
    public int centerColor;
    public int rightColor;
    /**
     * Fill paint with radius-20 rounded corners and SCREEN blending; each WaveLayer copies it when
     * built, so it is configured before the layers are created.
     */
    public final Paint wavePaint;
    public int duration;
    public int sampleCount;
    /**
     * Resting array, four times sampleCount long and all 0.0, matching the length of the repeated
     * bins.
     */
    public double[] waveData;
    public int amplitudeScale;
    /**
     * Signed target of the last accepted beat, used as the start value when the live amplitude
     * reads exactly 0.
     */
    public double lastValue;
    public boolean flipped;

    public WavesAround(PropertyMap propertyMap, ColorPalette colorPalette, DefineScreenPadSettings displayUtils, int w, int h) {
        super(propertyMap, colorPalette, displayUtils, w, h);
        this.styleId = 15;
        this.priority = 2;
        this.nameResId = R.string.design_waves_around;
        this.iconResId = R.drawable.design_waves_around;

        wavePaint = new Paint();
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAntiAlias(true);
        wavePaint.setPathEffect(new CornerPathEffect(20));
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        firstLayer = new WaveLayer();
        secondLayer = new WaveLayer();
        thirdLayer = new WaveLayer();

        updatePalette();
        updatePaths();
    }

    @Override
    public PropertyMap createDefaults() {
        // Cached after the first call; keys 1, 2 and 4 are read by updatePaths for amplitude
        // scale, bin count and duration.
        if (defaultParams != null)
            return defaultParams;
        defaultParams = new PropertyMap();
        defaultParams.setValue(1, 5);
        defaultParams.setValue(2, 30);
        defaultParams.setValue(4, 45);
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (curves != null)
            return curves;
        // Cached too; the start and end of entry 4 bound the duration formula.
        curves = new EntryStore();
        CurveHelper.addRange(3, 8, curves, 1);
        CurveHelper.addRange(20, 40, curves, 2);
        CurveHelper.addRange(40, 50, curves, 4);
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
        width = w;
        height = h;
        updatePaths();
    }

    @Override
    public void onBeat(AudioFrame frame) {
        // Indices 3, 2 and 1 select a layer and colour; other indices leave a fresh layer that
        // draw() never paints.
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
        // A level of about 31.6 gives 1.5; values at or below 0.5 are ignored.
        double value = Math.log10(Math.abs(frame.level));
        double currentAmp = currentLayer.get(0).getCurrentValue(3);

        final double minimumFactor = 0.5;
        // Example: a current value of 2.0 gives a threshold of 0.6, so 2.4 is skipped and 2.8
        // accepted; a negative current value makes the threshold negative, so every value above
        // 0.5 passes.
        double keyframeThreshold = currentAmp * 0.3;
        if (value > minimumFactor && Math.abs(currentAmp - value) > keyframeThreshold) {
            double[] start = currentLayer.get(0).getValues(2);
            if (start == null)
                start = waveData;
            if (currentAmp == 0)
                currentAmp = lastValue;

            // beatsPerSecond must be nonzero. For example, 4500 ms over 3 beats gives 1500 ms per beat.
            long beatDuration = duration / frame.beatsPerSecond;
            PropertyAnimator animator = new PropertyAnimator(beatDuration, new LinearInterpolator());

            // averages the log power of sample pairs into bins filled outward from the middle
            int offset = sampleCount / 2, factor = 1, shift = 0;
            // With 1024 samples and 30 bins the step is 34, and bins close at i = 0, 34 … 986 (30
            // closes) while i stays below 994.
            int sampleStep = frame.samples.length / sampleCount;
            double[] values = new double[sampleCount];
            double acc = 0, count = 0.0;
            int i = 0;
            while (i < frame.samples.length - sampleCount) {
                // Log power of the overlapping pair i, i+1, scaled by amplitudeScale; a zero pair
                // gives negative infinity, which is replaced by 0.
                double val = amplitudeScale * Math.log(frame.samples[i] * frame.samples[i] + frame.samples[i + 1] * frame.samples[i + 1]);
                if (Double.isNaN(val) || Double.isInfinite(val))
                    val = 0.0;
                acc += val;
                count++;
                if (i % sampleStep == 0) {
                    // No offset is added, so bins rest at 0.0 like waveData. For 30 bins the
                    // writes go to 15, 15, 14, 16 … 1, 29: the first one-sample average is
                    // overwritten and index 0 keeps 0.
                    values[offset] = acc / count;
                    offset += factor * shift;
                    factor = -factor;
                    shift++;
                    acc = 0;
                    count = 0;
                }
                i++;
            }

            if (flipped) {
                // Targets alternate sign per accepted beat, and the amplitude ramp lasts 1.5
                // beats, e.g. 2250 ms for a 1500 ms beat.
                animator.addTimedKeyframe(3, currentAmp, -value, (long) (beatDuration * 1.5f));
                lastValue = -value;
            } else {
                animator.addTimedKeyframe(3, currentAmp, value, (long) (beatDuration * 1.5f));
                lastValue = value;
            }
            flipped = !flipped;

            // the bins repeat four times around the outline
            double[] repeatedValues = new double[sampleCount * 4];
            for (int j=0; j<4; j++) {
                System.arraycopy(values, 0, repeatedValues, j * sampleCount, sampleCount);
            }

            // Bins rise to the new values in 0.3 of a beat, then return to zeros in 0.7.
            animator.addArrayKeyframe(2, start, repeatedValues, (long) (beatDuration * 0.3));
            animator.addArrayKeyframe(2, repeatedValues, waveData, (long) (beatDuration * 0.7));
            animator.setConstant(1, currentColor);
            // A failing removal, e.g. on an empty list, is ignored so the insert still puts the
            // new animator at index 0 for the next get(0).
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
        // Example: a left luminance of 0.2 is moved 0.05 toward white and 0.7 is moved 0.2 toward
        // black; a centre or right luminance of 0.01 is moved 0.09 toward white.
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
        // A single outline is built from the full width and height, and all three layers measure
        // the same path.
        Path outline = OutlineRenderer.buildFullOutline(width, height, 2f, screen);
        // A higher setting 4 shortens the duration: if entry 4 spans 40 to 50, the default 45
        // gives (50 - 45 + 40) * 100 = 4500.
        duration = (curves.getEntry(4).end -
                params.getValue(4) +
                curves.getEntry(4).start ) * 100;
        // Half of setting 1 in dp, converted to pixels and truncated; the default 5 gives 2.5 dp.
        amplitudeScale = (int) AppUtils.dpToPx(params.getValue(1) / 2f);
        sampleCount = params.getValue(2);
        waveData = new double[sampleCount * 4];
        Arrays.fill(waveData, 0.0);
        firstLayer.setPath(outline);
        secondLayer.setPath(outline);
        thirdLayer.setPath(outline);
    }

    public class WaveLayer extends AnimationRenderer {

        public PathMeasure measure;
        public final Paint fillPaint;
        /**
         * Per-layer start shift along the outline and its direction; both change on every
         * drawAnimator call.
         */
        public int offset = 0;
        public int direction = 1;

        public WaveLayer() {
            fillPaint = new Paint(wavePaint);
            measure = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            fillPaint.setColor((int) animator.getConstant(1));
            double[] values = animator.getValues(2);
            // Amplitude in tenths of the width, e.g. 1.5 on 1080 px gives 162 px; it moves where
            // the wave starts along the outline.
            float currentAmp = (float) animator.getCurrentValue(3) / 10 * width;
            Path clipMask = new Path();
            // A rectangle 10 px beyond every side of the view, from which the wave is cut out
            // below.
            clipMask.addRect(-10f, -10f, width + 10, height + 10, Path.Direction.CW);
            Path wave = new Path();
            // moves the wave start back and forth along the outline
            offset = offset + direction;
            // The offset climbs by one per call up to height, then falls back to 0 and repeats, so
            // its speed follows how often frames are drawn.
            if (offset <= 0) {
                direction = 1;
            } else if (offset >= height) {
                direction = -1;
            }

            float startDist = width + currentAmp + offset;
            // The wave spans half the outline: with a length of 6000 and 120 values, points are 25
            // apart. PathMeasure pins distances beyond the end of the path to its end.
            float endDist = startDist + measure.getLength() / 2;

            float[] pos = new float[2];
            float[] tan = new float[2];
            float leftStep = (endDist - startDist) / values.length;

            for (int i=0; i<values.length; i++) {
                float plotDist = startDist + i * leftStep;
                measure.getPosTan(plotDist, pos, tan);
                // Each point is pushed off the outline by its value along the tangent turned 90
                // degrees.
                float valueX = (float) (pos[0] + values[i] * tan[1]);
                float valueY = (float) (pos[1] - values[i] * tan[0]);
                if (i == 0) {
                    wave.moveTo(valueX, valueY);
                } else {
                    wave.lineTo(valueX, valueY);
                }
            }

            measure.getPosTan(endDist, pos, tan);
            // The final point sits one pixel off the outline at endDist before the contour is
            // closed back to the first point.
            wave.lineTo(pos[0] + tan[1], pos[1] - tan[0]);
            wave.close();

            // DIFFERENCE removes the wave from the rectangle, so fillPaint colours the whole view
            // except the wave shape.
            clipMask.op(wave, Path.Op.DIFFERENCE);
            canvas.drawPath(clipMask, fillPaint);
        }

        public void setPath(Path outline) {
            // A new measure is made for each outline, so later draws walk the new path.
            measure = new PathMeasure();
            measure.setPath(outline, false);
        }

    }

}
