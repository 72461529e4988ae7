/*
 * Draws flashes that travel along all four screen edges at once on loud beats. onBeat turns each
 * accepted beat into a PropertyAnimator and adds it to the single CornerDrawer. Property 1 is the
 * position, 2 the flash length and 4 the stroke width, with constant 3 as the color. The drawer
 * cuts a segment at the same offset from each edge path and draws all four in one call.
 * updatePaths rebuilds the edges, speed, timing, flash length, threshold and minimum stroke, and
 * runs again on every size or setting change.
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

import com.ranjeets.edgeanime.R;

import common.util.CurveHelper;
import app.dialog.screen.DefineScreenPadSettings;
import app.dialog.screen.OutlineRenderer;
import app.model.AudioFrame;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.anim.AnimationRenderer;
import app.model.anim.ColorPalette;
import app.model.anim.PropertyAnimator;
import app.billing.AppUtils;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Each loud beat sends the same flash along four paths at once: the top, bottom, left and right
 * edges.
 */
public class CornerOut extends BaseEffect {
    public float pathLength;
    public float speed;
    public float baseDuration;
    public int lengthScale;
    public float threshold;
    /**
     * The thinnest stroke a flash shrinks to at the end, taken from the start of curve 1.
     */
    public float minStrokeRadius;
    public float strokeRadius;
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;
    /**
     * Log level of the last accepted beat. It starts at 0, so the first beat above 1.5 passes the
     * change test.
     */
    public double lastLogValue;
    public Paint paint;
    public CornerDrawer drawer;

    public CornerOut(PropertyMap params, ColorPalette palette, DefineScreenPadSettings screen, int width, int height) {
        super(params, palette, screen, width, height);

        this.styleId = 3;
        this.priority = 1;
        this.nameResId = R.string.design_corner_out;
        this.iconResId = R.drawable.design_corner_out;

        this.paint = new Paint();
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // The drawer copies paint in its constructor, so it must be built after the paint is set
        // up.
        this.drawer = new CornerDrawer();  // the flashes
        this.adjustPalette();
        this.updatePaths();
    }

    @Override
    public PropertyMap createDefaults() {
        if (this.defaultParams == null) {
            this.defaultParams = new PropertyMap();
            // Compared against -4 in updatePaths to flip direction.
            this.defaultParams.setValue(6, -3); // direction
            this.defaultParams.setValue(1, 4); // stroke width
            // -11 is inside curve 2's -15..-7. updatePaths divides it by 100, so it lowers speed
            // by 0.11.
            this.defaultParams.setValue(2, -11); // speed
            this.defaultParams.setValue(3, 5); // length of flashes
            this.defaultParams.setValue(4, 15); // duration
            this.defaultParams.setValue(5, 25); // beat sensitivity
        }

        return this.defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (this.curves == null) {
            this.curves = new EntryStore();
            // The direction setting has two choices, -3 and -4.
            this.curves.putEntry(6, new EntryStore.Entry(new int[]{-3, -4}, 2));
            CurveHelper.addRange(2, 8, this.curves, 1);
            // Values in this range are negative. After updatePaths divides them by 100, they
            // subtract 0.07 to 0.15 from the size-based speed.
            CurveHelper.addRange(-15, -7, this.curves, 2);
            CurveHelper.addRange(2, 8, this.curves, 3);
            CurveHelper.addRange(10, 20, this.curves, 4);
            CurveHelper.addRange(10, 30, this.curves, 5);
        }

        return this.curves;
    }

    @Override
    public void onPaletteChanged() {
        this.adjustPalette();
    }

    @Override
    public void onBeat(AudioFrame beatData) {
        double logLevel = Math.log10(Math.abs(beatData.level));

        int color = Color.WHITE;
        if (beatData.index == 3) {
            color = this.primaryColor;
        } else if (beatData.index == 2) {
            color = this.secondaryColor;
        } else if (beatData.index == 1) {
            color = this.tertiaryColor;
        }

        // A beat needs a log level above 1.5 and a change from the last accepted level larger than
        // threshold times that level.
        if (logLevel > 1.5 && Math.abs(lastLogValue - logLevel) > (lastLogValue * threshold)) {
            this.lastLogValue = logLevel;

            // Louder beats are shorter: a logLevel of 2 halves baseDuration.
            long timespan = (long) (this.baseDuration / logLevel);
            PropertyAnimator animator = new PropertyAnimator(timespan, new FastOutSlowInInterpolator());

            // flash grows
            animator.addTimedKeyframe(2, 0, this.lengthScale * logLevel, (long) (timespan * 0.4));

            // flash shrinks
            animator.addTimedKeyframe(2, this.lengthScale * logLevel, 0, (long) (timespan * 0.6));

            // position along the edges
            animator.addKeyframe(1, 0, speed * logLevel);

            // stroke thickness
            animator.addTimedKeyframe(4, this.strokeRadius, this.strokeRadius, (long) (timespan * 0.7));
            // Stroke keyframes cover 90% of the timespan: the full width holds for 70%, then
            // narrows to minStrokeRadius over 20%.
            animator.addTimedKeyframe(4, this.strokeRadius, this.minStrokeRadius, (long) (timespan * 0.2));

            // color property
            animator.setConstant(3, color);

            // Animators accumulate, so flashes from several beats can overlap.
            this.drawer.add(animator);
        }
    }

    @Override
    public void onConfigChanged() {
        this.updatePaths();
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        this.updatePaths();
    }

    @Override
    public void draw(Canvas canvas) {
        this.drawer.draw(canvas, this.paint);
    }

    public final void adjustPalette() {
        int[] colors = this.palette.palette;
        AppUtils.sortByLuminance(colors);
        if (colors != null) {
            this.palette.palette = colors;
        }

        this.primaryColor = this.palette.colorAt(2);
        this.secondaryColor = this.palette.colorAt(1);
        this.tertiaryColor = this.palette.colorAt(0);

        float luminance = (float) ColorUtils.calculateLuminance(this.primaryColor);
        if (luminance < 0.25) {
            this.primaryColor = ColorUtils.blendARGB(this.primaryColor, Color.WHITE, 0.25f - luminance);
        }

        luminance = (float) ColorUtils.calculateLuminance(this.secondaryColor);
        if (luminance > 0.25) {
            this.secondaryColor = ColorUtils.blendARGB(this.secondaryColor, Color.BLACK, luminance - 0.25f);
        }

        luminance = (float) ColorUtils.calculateLuminance(this.tertiaryColor);
        if (luminance > 0.25) {
            this.tertiaryColor = ColorUtils.blendARGB(this.tertiaryColor, Color.BLACK, luminance - 0.25f);
        }
    }

    public final void updatePaths() {
        // The stroke radius is half the width setting in px, and each edge is inset by half of it.
        this.strokeRadius = AppUtils.dpToPx(this.params.getValue(1) / 2f);
        // The top and bottom edges get the opposite flag from the left and right edges, so
        // inverting swaps all four.
        boolean inverted = (this.params.getValue(6) == -4);
        Path topEdge;
        Path leftEdge;
        Path rightEdge;
        Path bottomEdge;

        // Top and bottom take !inverted, while left and right take inverted. The default of -3
        // leaves inverted false.
        topEdge = OutlineRenderer.createTopEdge(this.width, this.strokeRadius / 2, this.screen, !inverted);
        bottomEdge = OutlineRenderer.createBottomEdge(this.width, this.height, this.strokeRadius / 2, this.screen, !inverted);
        leftEdge = OutlineRenderer.createLeftEdge(this.height, this.strokeRadius / 2, this.screen, inverted);
        rightEdge = OutlineRenderer.createRightEdge(this.width, this.height, this.strokeRadius / 2, this.screen, inverted);

        this.drawer.configure(topEdge, bottomEdge, leftEdge, rightEdge);
        PathMeasure measure = new PathMeasure();

        // Only the full outline's half-length is taken from this path. It feeds speed, timing and
        // the drawer's position scale, and the path itself is not drawn.
        measure.setPath(OutlineRenderer.outlinePath(this.width, this.height, this.strokeRadius / 2, this.screen, false), true);
        this.pathLength = measure.getLength() / 2;

        // Example: a half-length of 3420 on a 1080 x 2340 screen gives 0.146, and the default of
        // -11 lowers this to about 0.036.
        this.speed = (pathLength / (10 * Math.max(this.width, this.height))) +
                (this.params.getValue(2) / 100f);
        float span = pathLength * 2 * this.speed;
        // The duration setting is inverted within curve 4 and divided by 10. With a 10..20 range,
        // the default gives 1.5, so baseDuration is about 1.5 * 6840 * 0.036, or 370. A logLevel
        // of 2 then gives about 185.
        this.baseDuration = (this.curves.getEntry(4).end - this.params.getValue(4)
                + this.curves.getEntry(4).start) / 10f;
        this.baseDuration = this.baseDuration * span;

        // Flash length per unit of logLevel. The default of 5 gives 50.
        this.lengthScale = this.params.getValue(3) * 10;
        this.threshold = (this.curves.getEntry(5).end -
                this.params.getValue(5) + this.curves.getEntry(5).start) / 100f;

        // If curve 1 starts at 2, this is 1 dp.
        this.minStrokeRadius = AppUtils.dpToPx(this.curves.getEntry(1).start / 2f);
    }

    public class CornerDrawer extends AnimationRenderer {
        public float cornerOffset;
        public Paint drawPaint;
        public PathMeasure topMeasure;
        public PathMeasure bottomMeasure;
        public PathMeasure leftMeasure;
        public PathMeasure rightMeasure;

        public CornerDrawer() {
            this.drawPaint = new Paint(CornerOut.this.paint);
            this.topMeasure = new PathMeasure();
            this.bottomMeasure = new PathMeasure();
            this.leftMeasure = new PathMeasure();
            this.rightMeasure = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            // The int cast truncates the stroke width to whole pixels.
            this.drawPaint.setStrokeWidth((int) animator.getCurrentValue(4));
            this.drawPaint.setColor((int) animator.getConstant(3));

            // The position is scaled by pathLength / 5 and moved past the rounded corner by
            // cornerOffset. Example: a value of 0.07 at a half-length of 3420 gives about 48 px,
            // plus 55 px for a 100 px corner radius.
            float offset = (CornerOut.this.pathLength / 5) * (float) animator.getCurrentValue(1) + this.cornerOffset;
            Path path = new Path();

            // The same offset and length apply on all four edges, each added as its own contour.
            // PathMeasure clamps any part beyond an edge's length.
            this.topMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), path, true);
            this.bottomMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), path, true);
            this.leftMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), path, true);
            this.rightMeasure.getSegment(offset, offset + (float) animator.getCurrentValue(2), path, true);

            canvas.drawPath(path, this.drawPaint);
        }

        void configure(Path top, Path bottom, Path left, Path right) {
            // Fresh measures are created on every call. The edges are measured open, so no closing
            // segment adds to their length.
            this.topMeasure = new PathMeasure();
            this.bottomMeasure = new PathMeasure();
            this.leftMeasure = new PathMeasure();
            this.rightMeasure = new PathMeasure();

            this.topMeasure.setPath(top, false);
            this.bottomMeasure.setPath(bottom, false);
            this.leftMeasure.setPath(left, false);
            this.rightMeasure.setPath(right, false);

            // Example: a corner radius of 100 puts every flash 55 px into its edge before any
            // movement.
            this.cornerOffset = 0.55f * CornerOut.this.screen.cornerRadius;
        }
    }
}
