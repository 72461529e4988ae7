/*
 * Draws short lines of light that run along two opposite screen edges, one line per loud beat,
 * mirrored so both edges show a line at the same distance. onBeat turns a beat into an animator
 * for position, length and width over time and adds it to the renderer, so several lines can move
 * at once. updateGeometry turns params into pixel sizes, speed, durations and the beat threshold,
 * rebuilds the two edge PathMeasures, and runs again after config or size changes. The renderer
 * cuts each animator's current stretch out of both edges and strokes it.
 */
package animation.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.core.graphics.ColorUtils;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.ranjeets.edgeanime.R;

import app.dialog.screen.DefineScreenPadSettings;
import app.dialog.screen.OutlineRenderer;
import app.model.AudioFrame;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.anim.AnimationRenderer;
import app.model.anim.ColorPalette;
import app.model.anim.PropertyAnimator;
import app.billing.AppUtils;
import common.util.CurveHelper;

public class MirrorRainEffect extends BaseEffect {
    public RainRenderer rainRenderer;
    public float speed;
    public float halfLength;
    public float baseDuration;
    public int lengthScale;
    public double lastLogValue;
    public float threshold;
    public float tailWidth;
    public float strokeWidth;

    public int colorHigh;
    public int colorMid;
    public int colorLow;
    public Paint linePaint;

    public MirrorRainEffect(PropertyMap propertyMap, ColorPalette colorPalette, DefineScreenPadSettings config, int width, int height) {
        super(propertyMap, colorPalette, config, width, height);

        this.styleId = 2;
        this.priority = 1;
        nameResId = R.string.design_mirror_lines;
        iconResId = R.drawable.design_mirror_rain;

        linePaint = new Paint();
        // SCREEN mode lightens where lines overlap instead of letting one cover another.
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // RainRenderer copies linePaint when it is built, so the paint must be set up first.
        rainRenderer = new RainRenderer();

        applyPalette();
        updateGeometry();
    }

    @Override
    public PropertyMap createDefaults() {
        if (defaultParams == null) {
            defaultParams = new PropertyMap();

            defaultParams.setValue(6, -2);
            defaultParams.setValue(1, 4);
            defaultParams.setValue(2, 4);
            defaultParams.setValue(3, 6);
            defaultParams.setValue(4, 15);
            defaultParams.setValue(5, 25);
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (curves == null) {
            curves = new EntryStore();

            curves.putEntry(6, new EntryStore.Entry(new int[]{-1, -2}, 2));

            CurveHelper.addRange(2, 8, curves, 1);
            CurveHelper.addRange(-15, 10, curves, 2);
            CurveHelper.addRange(2, 10, curves, 3);
            CurveHelper.addRange(10, 20, curves, 4);
            CurveHelper.addRange(10, 30, curves, 5);
        }
        return curves;
    }

    @Override
    public void onPaletteChanged() {
        applyPalette();
    }

    @Override
    public void onBeat(AudioFrame beat) {
        int color = Color.WHITE;
        double correctedLevel = Math.log10(Math.abs(beat.level));

        // Beats with an index other than 1, 2 or 3 are drawn white.
        if (beat.index == 3)
            color = colorHigh;
        else if (beat.index == 2)
            color = colorMid;
        else if (beat.index == 1)
            color = colorLow;

        // Only loud beats that differ enough from the previous one start a drop
        if (correctedLevel > 1.5 && Math.abs(lastLogValue - correctedLevel) > lastLogValue * threshold) {
            // lastLogValue starts at 0, so the first beat above 1.5 always passes. With mass 25
            // over a range of 10 to 30, threshold is 0.15, so later beats must differ by more than
            // 15%.
            lastLogValue = correctedLevel;

            // Louder beats fall faster. A baseDuration of 1288 at log 2 gives 644 ms.
            long duration = (long) (baseDuration / correctedLevel);
            PropertyAnimator anim = new PropertyAnimator(duration, new FastOutSlowInInterpolator());

            // The dash length peaks at 40% of the duration. The default length of 6 gives a
            // lengthScale of 60, so at log 2 the peak is 120 px.
            anim.addTimedKeyframe(2, 0, correctedLevel * lengthScale, (long) (duration * 0.4));
            anim.addTimedKeyframe(2, correctedLevel * lengthScale, 0, (long) (duration * 0.6));
            // Position runs from 0 to log level × speed; at log 2 and a speed of 0.185 the end
            // value is 0.37, which drawAnimator scales by halfLength / 5.
            anim.addKeyframe(1, 0, correctedLevel * speed);
            // The width holds for 70% of the duration, then moves to tailWidth over the next 20%.
            anim.addTimedKeyframe(4, this.strokeWidth, this.strokeWidth, (long) (0.7 * duration));
            anim.addTimedKeyframe(4, this.strokeWidth, tailWidth, (long) (0.2 * duration));
            anim.setConstant(3, color);

            // The animator is added rather than swapped in, so lines from earlier beats keep
            // running alongside it.
            rainRenderer.add(anim);
        }
    }

    @Override
    public void onConfigChanged() {
        updateGeometry();
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateGeometry();
    }

    @Override
    public void draw(Canvas canvas) {
        rainRenderer.draw(canvas, linePaint);
    }

    public final void applyPalette() {
        int[] colors = this.palette.palette;
        // Sorted in place and written back; slots 2, 1 and 0 then feed the high, mid and low
        // colours.
        AppUtils.sortByLuminance(colors);
        if (colors != null)
            this.palette.palette = colors;

        colorHigh = this.palette.colorAt(2);
        colorMid = this.palette.colorAt(1);
        colorLow = this.palette.colorAt(0);

        // Brighten the high colour, darken the others
        float value;

        value = (float) ColorUtils.calculateLuminance(colorHigh);
        if (value < 0.25)
            colorHigh = ColorUtils.blendARGB(colorHigh, Color.WHITE, 0.25F - value);
        value = (float) ColorUtils.calculateLuminance(colorMid);
        // For example, a mid colour with luminance 0.6 is blended 35% toward black, while a high
        // colour with luminance 0.1 is blended 15% toward white.
        if (value > 0.25)
            colorMid = ColorUtils.blendARGB(colorMid, Color.BLACK, value - 0.25F);
        value = (float) ColorUtils.calculateLuminance(colorLow);
        if (value > 0.25)
            colorLow = ColorUtils.blendARGB(colorLow, Color.BLACK, value - 0.25F);
    }

    public final void updateGeometry() {
        // This writes into the object held in screen, which is the caller's settings object unless
        // the base constructor created a new one.
        screen.cornerRadius = 0;
        // The default thickness of 4 gives 2 dp.
        strokeWidth = AppUtils.dpToPx(params.getValue(1) / 2.0f);

        // The value -1 is labelled clockwise in EffectFactory; the default -2 counts as not
        // clockwise.
        boolean clockwise = params.getValue(6) == -1;
        // Rotations 1 and 3 use the top and bottom edge builders, and any other rotation uses the
        // left and right ones.
        Path leftPath = (screen.screenRotation == 1 || screen.screenRotation == 3) ? OutlineRenderer.createTopEdge(width, strokeWidth / 2.0f, screen, clockwise) : OutlineRenderer.createLeftEdge(height, strokeWidth / 2.0f, screen, clockwise);
        Path rightPath = (screen.screenRotation == 1 || screen.screenRotation == 3) ? OutlineRenderer.createBottomEdge(width, height, strokeWidth / 2.0f, screen, clockwise) : OutlineRenderer.createRightEdge(width, height, strokeWidth / 2.0f, screen, clockwise);

        rainRenderer.leftMeasure = new PathMeasure();
        rainRenderer.rightMeasure = new PathMeasure();
        rainRenderer.leftMeasure.setPath(leftPath, false);
        rainRenderer.rightMeasure.setPath(rightPath, false);

        PathMeasure pathMeasure = new PathMeasure();
        // Closed here, unlike the open edge paths, so the length covers the whole outline; a 1080
        // × 2400 rectangle gives 6960 and a halfLength of about 3480.
        pathMeasure.setPath(OutlineRenderer.outlinePath(width, height, strokeWidth / 2.0f, screen, false), true);
        halfLength = pathMeasure.getLength() / 2f;

        float cycleRatio = halfLength / ((width > height ? width : height) * 10);
        // With those sizes cycleRatio is 3480 / 24000 = 0.145, and the default spread of 4 adds
        // 0.04 for a speed of 0.185.
        speed = cycleRatio + params.getValue(2) / 100F;

        float cycleInterval = 2 * halfLength * speed;
        // Entry 4 reverses speed. With a range of 10 to 20 and a value of 15, the factor is 15 /
        // 15 = 1, so baseDuration is about 2 × 3480 × 0.185 ≈ 1288.
        baseDuration = ((curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start)) / 15f * cycleInterval;

        lengthScale = (params.getValue(3) * 10);
        // Mass is mirrored inside entry 5's range, so a higher mass lowers the threshold: over 10
        // to 30, a value of 30 gives 0.10 and a value of 10 gives 0.30.
        threshold = ((curves.getEntry(5).end - params.getValue(5) + curves.getEntry(5).start)) / 100f;
        // Lines thin to the smallest thickness in entry 1 as they fade.
        tailWidth = AppUtils.dpToPx(curves.getEntry(1).start / 2.0f);
    }

    /**
     * The empty measures made here are replaced before the first draw, because the effect's
     * constructor calls updateGeometry.
     */
    public class RainRenderer extends AnimationRenderer {
        public Paint paint;
        public PathMeasure rightMeasure;
        public PathMeasure leftMeasure;

        public RainRenderer() {
            paint = new Paint(linePaint);
            leftMeasure = new PathMeasure();
            rightMeasure = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            paint = this.paint;
            // The width is truncated to whole pixels before use.
            paint.setStrokeWidth((int) animator.getCurrentValue(4));
            paint.setColor((int) animator.getConstant(3));

            // At a position of 0.37 and a halfLength of 3480, the line starts about 258 px along
            // each edge and runs its current length further on.
            float start = (halfLength / 5f) * ((float) animator.getCurrentValue(1));
            float stop = start + (float) animator.getCurrentValue(2);

            Path path = new Path();
            // Both segments go into one path, each starting with a move, so a single drawPath
            // strokes both mirrored lines.
            leftMeasure.getSegment(start, stop, path, true);
            rightMeasure.getSegment(start, stop, path, true);

            canvas.drawPath(path, paint);
        }

    }

}
