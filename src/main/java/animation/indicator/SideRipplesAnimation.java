/*
 * Draws audio-reactive ripples that run along the left and right screen edges. For each beat that
 * passes its checks, onBeat builds a PropertyAnimator and hands it to the RippleDrawer. The
 * animator moves a segment's start, grows and shrinks its length, swells its stroke width and
 * carries the band color. updateGeometry turns params and curves into edge path measures, offsets,
 * cycle length, length scale and sensitivity, and it runs again on size or config changes.
 * initColors takes three luminance-sorted palette colors and adjusts their brightness.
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

public class SideRipplesAnimation extends BaseEffect {

    public int lowColor;
    public int midColor;
    public int highColor;
    /**
     * This is a relative threshold: onBeat only starts a ripple when the new log level differs
     * from lastLevel by more than lastLevel times this value.
     */
    public float sensitivity;
    public int lengthScale;
    public float edgeRadius;
    public float cycleLength;
    public float strokeRadius;
    public float pathLength;
    public Paint ripplePaint;
    /**
     * This is the log10 level of the last beat that started a ripple. It starts at 0, so the first
     * beat above 1.5 always passes the change test.
     */
    public double lastLevel;
    public RippleDrawer rippleDrawer;
    /**
     * These are base values for animator property 1. onBeat scales them by the beat level and
     * drawAnimator scales them by pathLength / 5.
     */
    public float startOffset;
    public float endOffset;

    public SideRipplesAnimation(PropertyMap params, ColorPalette palette, DefineScreenPadSettings padding, int width, int height) {
        super(params, palette, padding, width, height);
        styleId = 5;
        priority = 1;
        nameResId = R.string.design_side_ripples;
        iconResId = R.drawable.design_side_ripples;

        ripplePaint = new Paint();
        ripplePaint.setStrokeCap(Paint.Cap.ROUND);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setAntiAlias(true);
        // SCREEN blending lightens the areas where ripples overlap instead of letting one cover
        // the other.
        ripplePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // RippleDrawer copies ripplePaint in its constructor, so it must be created after the
        // paint is set up. It must also be created before updateGeometry, which writes its path
        // measures.
        rippleDrawer = new RippleDrawer();
        initColors();
        updateGeometry();
    }

    @Override
    public PropertyMap createDefaults() {
        if (defaultParams == null) {
            defaultParams = new PropertyMap();
            defaultParams.setValue(1, 4);
            defaultParams.setValue(2, 5);
            defaultParams.setValue(3, 5);
            defaultParams.setValue(4, 15);
            defaultParams.setValue(5, 25);
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (curves == null) {
            curves = new EntryStore();
            CurveHelper.addRange(2, 8, curves, 1);
            CurveHelper.addRange(0, 10, curves, 2);
            CurveHelper.addRange(2, 8, curves, 3);
            CurveHelper.addRange(10, 20, curves, 4);   //speed
            CurveHelper.addRange(10, 30, curves, 5);   //sensitivity
        }
        return curves;
    }

    @Override
    public void onPaletteChanged() {
        initColors();
    }

    @Override
    public void onBeat(AudioFrame chunk) {
        // The level is compared on a log10 scale. A zero level gives negative infinity, and a
        // magnitude must be above about 31.6 (10^1.5) to pass the check below.
        double level = Math.log10(Math.abs(chunk.level));
        // Indexes other than 1, 2 or 3 keep opaque white.
        int color = Color.WHITE;

        if (chunk.index == 3) {
            color = highColor;
        } else if (chunk.index == 2) {
            color = midColor;
        } else if (chunk.index == 1) {
            color = lowColor;
        }

        if (level > 1.5) {
            // Example: with lastLevel 2.0 and sensitivity 0.15 the change must exceed 0.3, so a
            // level of 2.2 is ignored and 2.4 starts a ripple.
            if (Math.abs(lastLevel - level) > (lastLevel * sensitivity)) {
                lastLevel = level;
                // Louder beats run shorter. With cycleLength 1200, a level of 2 gives 600 and a
                // level of 3 gives 400.
                long duration = (long) (cycleLength / level);
                PropertyAnimator anim = new PropertyAnimator(duration, new FastOutSlowInInterpolator());
                // Property 2 is the segment length read by drawAnimator. It goes from 0 to
                // lengthScale times level in 40% of the duration and back to 0 in 60%. For
                // example, lengthScale 50 at level 2 peaks at 100 px.
                anim.addTimedKeyframe(2, 0, (lengthScale * level), (long) (duration * 0.4));
                anim.addTimedKeyframe(2, lengthScale * level, 0, (long) (duration * 0.6));


                anim.addKeyframe(1, startOffset * level, endOffset * level);
                // Property 4 is the stroke width. It goes from edgeRadius to strokeRadius in 10%
                // of the duration, holds for 40%, then returns to edgeRadius in 30%.
                anim.addTimedKeyframe(4, edgeRadius, strokeRadius,  (long) (duration * 0.1));
                anim.addTimedKeyframe(4, strokeRadius, strokeRadius, (long) (duration * 0.4));
                anim.addTimedKeyframe(4, strokeRadius, edgeRadius, (long) (duration * 0.3));
                anim.setConstant(3, color);
                rippleDrawer.add(anim);
            }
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
        rippleDrawer.draw(canvas, ripplePaint);
    }

    public final void initColors() {
        ColorPalette palette = this.palette;
        int[] colors = palette.palette;
        AppUtils.sortByLuminance(colors);
        if (colors != null) {
            palette.palette = colors;
        }
        highColor = this.palette.colorAt(2);
        midColor = this.palette.colorAt(1);
        lowColor = this.palette.colorAt(0);

        // A dark high color is lifted toward white, so a luminance of 0.1 blends in 15% white.
        // Bright mid and low colors are pulled toward black, so a luminance of 0.6 blends in 35%
        // black.
        float luminance = (float) ColorUtils.calculateLuminance(highColor);
        if (luminance < 0.25) {
            highColor = ColorUtils.blendARGB(highColor, Color.WHITE, 0.25f - luminance);
        }

        luminance = (float) ColorUtils.calculateLuminance(midColor);
        if (luminance > 0.25) {
            midColor = ColorUtils.blendARGB(midColor, Color.BLACK, luminance - 0.25f);
        }

        luminance = (float) ColorUtils.calculateLuminance(lowColor);
        if (luminance > 0.25) {
            lowColor = ColorUtils.blendARGB(lowColor, Color.BLACK, luminance - 0.25f);
        }
    }

    public final void updateGeometry() {
        screen.cornerRadius = 0;
        // strokeRadius is half of param 1 in dp, so a value of 4 gives 2 dp. The edge paths below
        // are inset by half of that.
        strokeRadius = AppUtils.dpToPx((float) params.getValue(1) / 2);

        Path leftPath = OutlineRenderer.createLeftEdge(height, strokeRadius / 2, screen, false);
        Path leftClockwisePath = OutlineRenderer.createLeftEdge(height, strokeRadius / 2, screen, true);
        Path rightPath = OutlineRenderer.createRightEdge(width, height, strokeRadius / 2, screen, false);
        Path rightClockwisePath = OutlineRenderer.createRightEdge(width, height, strokeRadius / 2, screen, true);
        // New measures replace the ones from RippleDrawer's constructor, so the segments follow
        // the current size.
        rippleDrawer.leftMeasure = new PathMeasure();
        rippleDrawer.leftClockwiseMeasure = new PathMeasure();
        rippleDrawer.rightMeasure = new PathMeasure();
        rippleDrawer.rightClockwiseMeasure = new PathMeasure();
        rippleDrawer.leftMeasure.setPath(leftPath, false);
        rippleDrawer.leftClockwiseMeasure.setPath(leftClockwisePath, false);
        rippleDrawer.rightMeasure.setPath(rightPath, false);
        rippleDrawer.rightClockwiseMeasure.setPath(rightClockwisePath, false);

        PathMeasure pathMeasure = new PathMeasure();
        Path path = OutlineRenderer.createLeftEdge(height, strokeRadius / 2, screen, false);
        pathMeasure.setPath(path, false);

        pathLength = pathMeasure.getLength() * 2;
        // Example: if pathLength is 4000 and height is 2000, the base is 0.1. With param 2 at 5,
        // startOffset becomes 0.05 and endOffset becomes 0.2.
        startOffset = pathLength / (height * 20) - (float) params.getValue(2) / 100;
        endOffset = pathLength / (height * 20) + (float) (params.getValue(2) + 5) / 100;

        // Param 4 is inverted inside its curve range. With range 10 to 20 and value 15 the factor
        // is (20-15+10)/10 = 1.5, and 1.5 × 4000 × 0.2 gives 1200. A higher param 4 therefore
        // makes ripples shorter.
        cycleLength = (float) (curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start)
                / curves.getEntry(4).start * (pathLength * endOffset);
        lengthScale = params.getValue(3) * 10;
        // Param 5 is inverted the same way. Range 10 to 30 with value 25 gives (30-25+10)/100 =
        // 0.15, so a higher param 5 lowers the retrigger threshold.
        sensitivity = (float) (curves.getEntry(5).end - params.getValue(5) + curves.getEntry(5).start) / 100;
        // This is the stroke width at the start and end of each ripple: half of curve 1's start
        // value, in dp.
        edgeRadius = AppUtils.dpToPx((float) curves.getEntry(1).start / 2);
    }

    /**
     * Draws each queued animator as matching segments of the four edge paths, using its own copy
     * of ripplePaint.
     */
    public class RippleDrawer extends AnimationRenderer {
        public Paint paint;
        public PathMeasure leftMeasure;
        public PathMeasure leftClockwiseMeasure;
        public PathMeasure rightMeasure;
        public PathMeasure rightClockwiseMeasure;

        RippleDrawer() {
            paint = new Paint(ripplePaint);
            leftMeasure = new PathMeasure();
            leftClockwiseMeasure = new PathMeasure();
            rightMeasure = new PathMeasure();
            rightClockwiseMeasure = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint p, PropertyAnimator animator) {
            // The width is truncated to whole pixels.
            paint.setStrokeWidth((int) animator.getCurrentValue(4));
            paint.setColor((int) animator.getConstant(3));

            // Example: property 1 at 0.1 with pathLength 4000 starts the segment at 80 px.
            // Property 2 at 100 makes it run to 180 px along each edge.
            float offset = (float) animator.getCurrentValue(1) * (pathLength / 5);
            Path segment = new Path();

            // Each getSegment call appends to the same Path with its own move-to, so all four
            // pieces are stroked in one drawPath call.
            leftMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), segment, true);
            leftClockwiseMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), segment, true);
            rightMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), segment, true);
            rightClockwiseMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), segment, true);
            canvas.drawPath(segment, paint);
        }
    }
}
