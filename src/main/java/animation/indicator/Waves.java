/*
 * Draws beat-driven spectrum waves along the top and bottom screen edges in three layers, one per
 * audio band index. onBeat picks a layer and color from the frame index and reduces the frame's
 * samples to a curve of averaged log magnitudes, filled from the middle outward. It then replaces
 * that layer's animator with one that morphs the curve in and back to a flat default while moving
 * a signed amplitude whose sign alternates each beat. Each WaveLayer walks the edge paths with
 * PathMeasure and pushes sample points off the edge along its normal. updateGeometry builds the
 * edge paths, sample count and timing that drawing and onBeat rely on, and the constructor runs it
 * once the layers exist.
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

import app.billing.AppUtils;
import app.dialog.screen.DefineScreenPadSettings;
import app.dialog.screen.OutlineRenderer;
import app.model.AudioFrame;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.anim.AnimationRenderer;
import app.model.anim.ColorPalette;
import app.model.anim.PropertyAnimator;
import common.util.CurveHelper;

import com.ranjeets.edgeanime.R;

import java.util.Arrays;

public class Waves extends BaseEffect {

    /**
     * Template for each layer's strokePaint. SCREEN blending lightens where waves overlap.
     */
    public final Paint paint;

    public final WaveLayer layerFirst;
    public final WaveLayer layerSecond;
    public final WaveLayer layerThird;

    public boolean topEnabled;
    public boolean bottomEnabled;
    /**
     * All ones and sized to sampleCount. Curves return to this shape, and it is the fallback when
     * an animator holds no curve.
     */
    public double[] defaultCurve;
    /**
     * Pixel multiplier applied to the log magnitude of each sample pair.
     */
    public int logScale;
    public boolean flipped;
    public int cycleLength;
    public int sampleCount;
    /**
     * Signed target of the last beat, reused as the start when a layer's amplitude reads zero.
     */
    public double lastAmplitude;
    public DefineScreenPadSettings insets;

    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;

    public Waves(PropertyMap params, ColorPalette palette, DefineScreenPadSettings screen, int width, int height) {
        super(params, palette, screen, width, height);

        styleId = 13;
        priority     = 2;

        nameResId = R.string.design_flat_waves;
        iconResId = R.drawable.design_flat_waves;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Rounds the joints between consecutive sample points.
        paint.setPathEffect(new CornerPathEffect(20.0f));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        layerFirst  = new WaveLayer();
        layerSecond = new WaveLayer();
        layerThird  = new WaveLayer();

        // The layers exist before updateGeometry, which hands them their edge measures.
        adjustColors();
        updateGeometry();
    }

    // Offsets every sample point of the curve along the path normal; sampling starts
    // "amplitude" units into the path.
    public static void appendWavePoints(Waves waves, PathMeasure measure, double[] targetCurve, float amplitude, float padding, Path targetPath) {
        float[] positions   = new float[2];
        float[] rotation    = new float[2];

        // Divides the stretch after the starting offset into one step per curve entry. Width 1080,
        // padding 0, amplitude 0 and 25 entries give 43.2.
        float segment = (waves.width - padding - amplitude)/targetCurve.length;

        // The first and last entries are skipped; the caller supplies the end points with moveTo
        // and lineTo.
        for(int i = 1; i < targetCurve.length - 1; i++) {
            // getPosTan clamps the distance to the path length, so a negative amplitude pins early
            // points at the path start.
            measure.getPosTan(i*segment + amplitude, positions, rotation);
            // Adding (tan y, -tan x) times the value steps along the normal. On a path heading
            // right, a value of 10 moves the point 10 px up.
            targetPath.lineTo(
                    (float) (positions[0] + rotation[1]*targetCurve[i]),
                    (float) (positions[1] - rotation[0]*targetCurve[i])
            );
        }
    }

    @Override
    public PropertyMap createDefaults() {
        if(defaultParams == null) {
            defaultParams = new PropertyMap();
            // 108 passes both edge masks, and setting 2 gives 25 samples.
            defaultParams.setValue(7, 108);
            defaultParams.setValue(1, 8);
            defaultParams.setValue(2, 25);
            defaultParams.setValue(4, 40);
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if(curves == null) {
            curves = new EntryStore();
            // 100 passes only the top mask and 104 only the bottom mask.
            curves.putEntry(7, new EntryStore.Entry(new int[] {100, 104}, 3));
            CurveHelper.addRange(6, 12, curves, 1);
            CurveHelper.addRange(20, 40, curves, 2);
            CurveHelper.addRange(30, 50, curves, 4);
        }
        return curves;
    }

    @Override
    public void onConfigChanged() {
        updateGeometry();
    }

    @Override
    public void onPaletteChanged() {
        adjustColors();
    }

    @Override
    public void onBeat(AudioFrame frame) {
        // Any other index keeps white and a fresh layer that draw never paints.
        WaveLayer targetLayer   = new WaveLayer();
        int targetColor         = Color.WHITE;

        switch(frame.index) {
            case 3: {
                targetColor = primaryColor;
                targetLayer = layerFirst;
                break;
            }
            case 2: {
                targetColor = secondaryColor;
                targetLayer = layerSecond;
                break;
            }
            case 1: {
                targetColor = tertiaryColor;
                targetLayer = layerThird;
                break;
            }
        }

        // The threshold 0.5 below admits level magnitudes above about 3.16.
        double newAmplitude     = Math.log10(Math.abs(frame.level));
        double currentAmplitude = targetLayer.get(0).getCurrentValue(3);

        if(newAmplitude > 0.5d) {
            // Restarts only when the new amplitude differs from the current one by more than 30%
            // of it.
            if(Math.abs(currentAmplitude - newAmplitude) > currentAmplitude*0.3d) {
                double[] currentCurve = targetLayer.get(0).getValues(2);

                // A layer with no curve starts the morph from the flat default.
                if(currentCurve == null) {
                    currentCurve = defaultCurve;
                }

                double midpoint;

                // A layer that has settled to zero starts from the previous beat's signed target.
                if(currentAmplitude == 0.0d) {
                    midpoint = lastAmplitude;
                } else {
                    midpoint = currentAmplitude;
                }

                // Integer division; beatsPerSecond must be nonzero.
                long duration = cycleLength/frame.beatsPerSecond;
                PropertyAnimator animator = new PropertyAnimator(duration, new LinearInterpolator());

                // Points fill from the middle outward. With 25 samples the writes land on 12, 12,
                // 11, 13, 10, 14 and so on, because center moves by 0, -1, +2, -3 in turn.
                int center  = sampleCount/2;
                int mod     = 1;
                int k       = 0;
                // Gives one write per skip samples. samples.length must be at least sampleCount,
                // or skip is 0 and the modulo below throws.
                int skip    = frame.samples.length/sampleCount;

                double segment = 0.0d;
                double samples = 0.0d;
                double[] points = new double[sampleCount];

                // average the log magnitude of sample pairs, filling points outwards from the center
                for(int i = 0; i < frame.samples.length - sampleCount; i++) {
                    double real = frame.samples[i];
                    double imag = frame.samples[i + 1];

                    // A zero pair gives negative infinity and is counted as 0 below.
                    double sample = logScale*Math.log(real*real  + imag*imag);

                    if(Double.isNaN(sample) || Double.isInfinite(sample)) {
                        sample = 0.0d;
                    }

                    segment += sample;
                    samples += 1.0d;

                    if(i % skip == 0) {
                        // Adding 1 puts a silent segment at the same 1.0 as defaultCurve. The
                        // write at i = 0 averages only the first pair, and entries never reached
                        // stay 0.
                        points[center]  = ((segment/samples) + 1.0d);
                        center          += mod*k;
                        mod             *= -1;
                        k               += 1;
                        segment         = 0.0d;
                        samples         = 0.0d;
                    }
                }

                if(flipped) {
                    double targetAmplitude = -newAmplitude;
                    // The amplitude keyframe spans 1.5 times the duration, longer than the curve
                    // morph.
                    animator.addTimedKeyframe(3, midpoint, targetAmplitude, (long) (duration*1.5f));
                    lastAmplitude = targetAmplitude;
                } else {
                    animator.addTimedKeyframe(3, midpoint, newAmplitude, (long) (duration*1.5f));
                    lastAmplitude = newAmplitude;
                }

                flipped = !flipped;

                // The curve morphs to the new points over 30% of the duration, then back to flat
                // over 70%.
                animator.addArrayKeyframe(2, currentCurve, points, (long) (duration*0.3d));
                animator.addArrayKeyframe(2, points, defaultCurve, (long) (duration*0.7d));

                // Constant 1 is the color drawAnimator reads.
                animator.setConstant(1, targetColor);

                // The new animator takes index 0, which onBeat reads next time. The catch covers a
                // layer with nothing to remove.
                try {
                    targetLayer.animators.remove(0);
                } catch (Exception e) {
                    //NOP
                }
                targetLayer.insert(0, animator);
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        // Edge paths depend on width and height, so they are rebuilt on every resize.
        this.width = width;
        this.height = height;
        updateGeometry();
    }

    @Override
    public void draw(Canvas canvas) {
        layerFirst.draw(canvas, paint);
        layerSecond.draw(canvas, paint);
        layerThird.draw(canvas, paint);
    }

    public final void adjustColors() {
        int[] sortedColors = palette.palette;

        AppUtils.sortByLuminance(sortedColors);
        if(sortedColors != null) {
            palette.palette = sortedColors;
        }

        // After the luminance sort, index 2 colors the first layer, index 1 the second and index 0
        // the third.
        primaryColor    = palette.colorAt(2);
        secondaryColor  = palette.colorAt(1);
        tertiaryColor   = palette.colorAt(0);

        float primaryLuminance = (float) ColorUtils.calculateLuminance(primaryColor);

        // Luminance 0.1 blends 15% toward white, and 0.7 blends 20% toward black.
        if(primaryLuminance < 0.25) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.WHITE, 0.25f - primaryLuminance);
        } else if(primaryLuminance > 0.5) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.BLACK, primaryLuminance - 0.5f);
        }

        float secondaryLuminance = (float) ColorUtils.calculateLuminance(secondaryColor);

        // Luminance 0.02 blends 8% toward white.
        if(secondaryLuminance < 0.05) {
            secondaryColor = ColorUtils.blendARGB(secondaryColor, Color.WHITE, 0.1f - secondaryLuminance);
        }

        float tertiaryLuminance = (float) ColorUtils.calculateLuminance(tertiaryColor);

        if(tertiaryLuminance < 0.05) {
            tertiaryColor = ColorUtils.blendARGB(tertiaryColor, Color.WHITE, 0.1f - tertiaryLuminance);
        }
    }

    public final void updateGeometry() {
        // Zeroed before createTopEdge and createBottomEdge read screen.
        screen.cornerRadius = 0;

        Path topEdge        = OutlineRenderer.createTopEdge(width, 0.0f, screen, false);
        Path bottomEdge     = OutlineRenderer.createBottomEdge(width, height, 0.0f, screen, false);

        // mode bits: 0x64 enables the top edge, 0x68 the bottom edge
        topEnabled      = (params.getValue(7) & 0x64) == 100;
        bottomEnabled   = (params.getValue(7) & 0x68) == 104;
        // Mirrors setting 4 within its range and scales by 100. For a range of 30 to 50, the
        // default 40 gives 4000.
        cycleLength     = (curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start)*100;
        // Truncated to whole pixels; the default 8 becomes 4 dp.
        logScale        = (int) AppUtils.dpToPx(params.getValue(1)/2.0f);
        // A new count also resizes defaultCurve. A count of 0 would make onBeat divide by zero.
        sampleCount     = params.getValue(2);
        defaultCurve    = new double[sampleCount];

        Arrays.fill(defaultCurve, 1.0d);

        // The top edge feeds the top measure and the bottom edge the bottom one, following
        // setPaths' parameter order.
        layerFirst.setPaths(topEdge, bottomEdge);
        layerSecond.setPaths(topEdge, bottomEdge);
        layerThird.setPaths(topEdge, bottomEdge);

        // drawAnimator reads these pads, so they must be set before the first draw.
        insets = OutlineRenderer.inset(screen, 0.0f);
    }

    public class WaveLayer extends AnimationRenderer {

        public final Paint strokePaint;

        public PathMeasure topMeasure;
        public PathMeasure bottomMeasure;

        public WaveLayer() {
            // Taken once; only its color changes per draw.
            strokePaint     = new Paint(Waves.this.paint);
            bottomMeasure   = new PathMeasure();
            topMeasure      = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            int color               = (int) animator.getConstant(1);
            double[] targetCurve    = animator.getValues(2);
            // Amplitude is in fifteenths of the view width, so 2.0 on a 1080-wide view gives 144
            // px. This is the starting distance along the edge, not the wave height.
            float targetAmplitude   = ((float) animator.getCurrentValue(3)/15.0f)*Waves.this.width;

            strokePaint.setColor(color);

            // A fresh path each draw. Both edges become separate subpaths filled by one drawPath.
            Path wavePath = new Path();

            if(bottomEnabled) {
                wavePath.moveTo(insets.startPad, height - insets.bottomPad);
                // The bottom wave trims endPad from the usable length, while the top wave trims
                // startPad.
                appendWavePoints(Waves.this, bottomMeasure, targetCurve, targetAmplitude, insets.endPad, wavePath);
                wavePath.lineTo(width - insets.endPad, height - insets.bottomPad);
            }

            if(topEnabled) {
                wavePath.moveTo(insets.startPad, insets.topPad);
                appendWavePoints(Waves.this, topMeasure, targetCurve, targetAmplitude, insets.startPad, wavePath);
                wavePath.lineTo(width - insets.endPad, insets.topPad);
            }

            canvas.drawPath(wavePath, strokePaint);
        }

        public void setPaths(Path topPath, Path bottomPath) {
            // New measures each call; forceClosed false keeps distances on the open edge only.
            topMeasure      = new PathMeasure();
            bottomMeasure   = new PathMeasure();
            topMeasure.setPath(topPath, false);
            bottomMeasure.setPath(bottomPath, false);
        }
    }
}
