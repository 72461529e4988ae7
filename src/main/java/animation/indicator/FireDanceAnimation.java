/*
 * Draws short glowing strokes, one per accepted audio beat, that run from the middle of one screen
 * edge round the two adjacent corners and along the sides. updateLayout turns the settings and
 * screen shape into two mirrored open paths, plus the speed, length, duration and sensitivity
 * numbers that onBeat reads. onBeat filters beats by loudness, picks a color by band index and
 * queues a PropertyAnimator on the shared FirePathDrawer. On each frame, draw passes those
 * animators to drawAnimator. The constructor sets up the paint before it builds the drawer, and
 * builds the drawer before it calls updateLayout, because each step reads what the one before it
 * set.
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

import app.billing.AppUtils;
import app.dialog.screen.DefineScreenPadSettings;
import app.dialog.screen.OutlineRenderer;
import app.model.AudioFrame;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.anim.AnimationRenderer;
import app.model.anim.ColorPalette;
import app.model.anim.PropertyAnimator;
import com.ranjeets.edgeanime.R;
import common.util.CurveHelper;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class FireDanceAnimation extends BaseEffect {
    public int bottomColor;
    public FirePathDrawer drawer;
    /**
     * Numerator of each beat's duration; onBeat divides it by the beat's log level.
     */
    public float durationScale;
    public float endSize;
    public double lastLog;
    /**
     * Log level of the last accepted beat. It starts at 0, so the first beat that is loud enough
     * always passes the change test.
     */
    public int midColor;
    public Paint paint;
    /**
     * Half the length of the inset outline; drawAnimator moves segment starts in fifths of it.
     */
    public float pathLength;
    public int lengthScale;
    public int topColor;
    /**
     * Fraction of lastLog by which a new beat's log level must differ for the beat to be accepted.
     */
    public float sensitivity;
    public float speed;
    public float strokeWidth;

    public class FirePathDrawer extends AnimationRenderer {
        /**
         * Measures for the start-side and end-side paths; updateLayout replaces both whenever the
         * layout changes.
         */
        public PathMeasure firstMeasure;
        public Paint strokePaint;
        public PathMeasure secondMeasure;

        private FirePathDrawer() {
            // Copies the outer paint, so the stroke keeps the round cap, antialiasing and SCREEN
            // blending; width and color are overwritten for each animator.
            this.strokePaint = new Paint(paint);
            this.firstMeasure = new PathMeasure();
            this.secondMeasure = new PathMeasure();
        }

        @Override // app.model.anim.AnimationRenderer
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            // Value 4 is the animated stroke width, cut to whole pixels, and constant 3 is the
            // color set in onBeat; the paint passed in is not used.
            this.strokePaint.setStrokeWidth(((int) animator.getCurrentValue(4)));
            this.strokePaint.setColor(((int) animator.getConstant(3)));
            // Value 1 is progress along the side, and each unit moves the segment by a fifth of
            // pathLength. getSegment clamps distances past the path's end, so a segment that runs
            // off shortens and then draws nothing.
            float start = pathLength / 5.0f * (float) animator.getCurrentValue(1);
            Path p = new Path();
            // the same segment is taken from both halves of the outline
            this.firstMeasure.getSegment(start, ((float) animator.getCurrentValue(2)) + start, p, true);
            // Both calls pass true for startWithMoveTo, so the two pieces stay separate subpaths
            // of one Path and are drawn in a single call.
            this.secondMeasure.getSegment(start, ((float) animator.getCurrentValue(2)) + start, p, true);
            canvas.drawPath(p, this.strokePaint);
        }
    }

    public FireDanceAnimation(PropertyMap initialParams, ColorPalette palette, DefineScreenPadSettings screen, int width, int height) {
        super(initialParams, palette, screen, width, height);
        this.styleId = 4;
        this.priority = 1;
        this.nameResId = R.string.design_fire_dance;
        this.iconResId = R.drawable.design_fire_dance;
        this.paint = new Paint();
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        // SCREEN blending brightens the spots where strokes overlap instead of painting over them.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Must come after the paint setup above, because the drawer copies the paint when it is
        // constructed.
        this.drawer = new FirePathDrawer();
        loadPalette();
        updateLayout();
    }

    @Override // animation.indicator.BaseEffect
    public PropertyMap createDefaults() {
        // Built once and cached. Option 6 defaults to -3, which updateLayout treats as the
        // bottom-edge layout.
        if (this.defaultParams == null) {
            this.defaultParams = new PropertyMap();
            this.defaultParams.setValue(6, -3);
            this.defaultParams.setValue(1, 5);
            this.defaultParams.setValue(2, 8);
            this.defaultParams.setValue(3, 7);
            this.defaultParams.setValue(4, 15);
            this.defaultParams.setValue(5, 25);
        }
        return this.defaultParams;
    }

    @Override // animation.indicator.BaseEffect
    public EntryStore createCurves() {
        if (this.curves == null) {
            this.curves = new EntryStore();
            // Option 6 offers two choices, -3 and -4; updateLayout tests only for -4.
            this.curves.putEntry(6, new EntryStore.Entry(new int[]{-3, -4}, 2));
            CurveHelper.addRange(2, 8, this.curves, 1);
            CurveHelper.addRange(-5, 18, this.curves, 2);
            CurveHelper.addRange(4, 10, this.curves, 3);
            CurveHelper.addRange(10, 20, this.curves, 4);
            CurveHelper.addRange(10, 30, this.curves, 5);
        }
        return this.curves;
    }

    @Override // animation.indicator.BaseEffect
    public void onPaletteChanged() {
        loadPalette();
    }

    @Override // animation.indicator.BaseEffect
    public void onBeat(AudioFrame frame) {
        int color;
        // Takes log10 of the absolute level, so a level of 100 gives 2. A level of 0 gives
        // negative infinity, which fails the loudness test below.
        double logLevel = Math.log10(Math.abs(frame.level));
        int index = frame.index;
        if (index == 3) {
            color = this.topColor;
        } else if (index == 2) {
            color = this.midColor;
        } else if (index == 1) {
            color = this.bottomColor;
        } else {
            // White is used for any band other than 1 to 3.
            color = Color.WHITE;
        }
        // only react to loud beats that differ enough from the previous one
        if (!(logLevel > 1.5d && Math.abs(this.lastLog - logLevel) > this.lastLog * this.sensitivity)) {
            return;
        }
        // Only accepted beats update lastLog, so a run of rejected beats is compared against the
        // same reference. For example, with lastLog 2 and sensitivity 0.1, a new beat needs a log
        // level below 1.8 or above 2.2.
        this.lastLog = logLevel;
        // Louder beats run shorter. With durationScale 1380, logLevel = 2 (a level of 100) gives
        // 690.
        long duration = (long) (this.durationScale / logLevel);
        PropertyAnimator animator = new PropertyAnimator(duration, new FastOutSlowInInterpolator());
        // Peak segment length: with lengthScale 70 and logLevel 2, the segment grows to 140 px.
        double size = this.lengthScale * logLevel;
        // Segment length grows from 0 to lengthScale × logLevel over the first 40% and shrinks back
        // to 0 over the remaining 60%.
        animator.addTimedKeyframe(2, 0.0d, size, (long) (0.4d * duration));
        animator.addTimedKeyframe(2, this.lengthScale * logLevel, 0.0d, (long) (duration * 0.6d));
        // Position runs from 0 to speed × logLevel, so louder beats travel further. With speed 0.1
        // and logLevel 2 it reaches 0.2, which puts the segment start at 0.04 × pathLength.
        animator.addKeyframe(1, 0.0d, this.speed * logLevel);
        // Stroke width stays at strokeWidth for the first 70% of the duration, then moves to
        // endSize over the next 20%.
        animator.addTimedKeyframe(4, this.strokeWidth, this.strokeWidth, (long) (duration * 0.7d));
        animator.addTimedKeyframe(4, this.strokeWidth, this.endSize, (long) (duration * 0.2d));
        animator.setConstant(3, color);
        this.drawer.add(animator);
    }

    @Override // animation.indicator.BaseEffect
    public void onConfigChanged() {
        updateLayout();
    }

    @Override // animation.indicator.BaseEffect
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateLayout();
    }

    @Override // animation.indicator.BaseEffect
    public void draw(Canvas c) {
        // Every queued animator is drawn through FirePathDrawer.drawAnimator.
        this.drawer.draw(c, this.paint);
    }

    /**
     * Sorts the palette by luminance and takes indices 2, 1 and 0 as the top, mid and bottom
     * colors, then limits their brightness.
     */
    public final void loadPalette() {
        int[] colors = this.palette.palette;
        AppUtils.sortByLuminance(colors);
        if (colors != null) {
            this.palette.palette = colors;
        }
        this.topColor = this.palette.colorAt(2);
        this.midColor = this.palette.colorAt(1);
        this.bottomColor = this.palette.colorAt(0);
        // keep the top color bright and the other two dark
        float luminance = (float) ColorUtils.calculateLuminance(this.topColor);
        if (luminance < 0.25d) {
            // A top colour below 0.25 luminance is blended toward white by the shortfall, e.g. 0.1
            // blends 0.15 of the way.
            this.topColor = ColorUtils.blendARGB(this.topColor, Color.WHITE, 0.25f - luminance);
        }
        float luminance2 = (float) ColorUtils.calculateLuminance(this.midColor);
        // A mid or bottom color above 0.25 luminance is blended toward black by the excess; for
        // example, 0.4 blends 0.15 of the way.
        if (luminance2 > 0.25d) {
            this.midColor = ColorUtils.blendARGB(this.midColor, Color.BLACK, luminance2 - 0.25f);
        }
        float luminance3 = (float) ColorUtils.calculateLuminance(this.bottomColor);
        if (luminance3 > 0.25d) {
            this.bottomColor = ColorUtils.blendARGB(this.bottomColor, Color.BLACK, luminance3 - 0.25f);
        }
    }

    public final void updateLayout() {
        // Stroke width is half of option 1 in dp, so the default 5 gives 2.5 dp.
        this.strokeWidth = AppUtils.dpToPx(this.params.getValue(1) / 2.0f);
        // When option 6 is -4, both paths start on the top edge; any other value starts them on
        // the bottom edge.
        boolean clockwise = this.params.getValue(6) == -4;

        // start half: from the middle of the edge round the start corner and down the side
        int startWidth = this.width;
        int startHeight = this.height;
        // Insetting the outline by half the stroke width keeps the whole stroke inside the screen
        // edge.
        float off = this.strokeWidth / 2.0f;
        DefineScreenPadSettings screen = this.screen;
        float cr = screen.cornerRadius;
        // Control points at 0.55 × radius make the cubic approximate a quarter circle round the
        // rounded corner.
        float curve = cr * 0.55f;
        DefineScreenPadSettings pads = OutlineRenderer.inset(screen, off);
        float topY = pads.topPad;
        float bottomY = startHeight - pads.bottomPad;
        float startX = pads.startPad;
        Path startPath = new Path();
        // Horizontal start point: half the width, shifted right by the inset start pad.
        float midX = startWidth / 2.0f + startX;
        int startEndY;
        if (!clockwise) {
            startPath.moveTo(midX, bottomY);
            float cornerX = startX + cr;
            startPath.lineTo(cornerX, bottomY);
            float cornerY = bottomY - cr;
            startPath.cubicTo(cornerX - curve, bottomY, startX, cornerY + curve, startX, cornerY);
            // The side run ends a full screen height beyond the opposite edge, so the path is
            // longer than the visible side and segments can run off screen.
            startEndY = -startHeight;
        } else {
            startPath.moveTo(midX, topY);
            float cornerX = startX + cr;
            startPath.lineTo(cornerX, topY);
            float cornerY = topY + cr;
            startPath.cubicTo(cornerX - curve, topY, startX, cornerY - curve, startX, cornerY);
            startEndY = startHeight * 2;
        }
        startPath.lineTo(startX, startEndY);

        // end half: the mirrored path round the end corner
        int endWidth = this.width;
        int endHeight = this.height;
        float endOff = this.strokeWidth / 2.0f;
        DefineScreenPadSettings endScreen = this.screen;
        float endCr = endScreen.cornerRadius;
        float endCurve = 0.55f * endCr;
        DefineScreenPadSettings endPads = OutlineRenderer.inset(endScreen, endOff);
        float endTopY = endPads.topPad;
        float endBottomY = endHeight - endPads.bottomPad;
        float endWidthF = endWidth;
        float endX = endWidthF - endPads.endPad;
        Path endPath = new Path();
        // Mirror of midX: half the width to the left of the inset end edge.
        float endMidX = endX - endWidthF / 2.0f;
        int endEndY;
        if (clockwise) {
            endPath.moveTo(endMidX, endTopY);
            float cornerX = endX - endCr;
            endPath.lineTo(cornerX, endTopY);
            float cornerY = endTopY + endCr;
            endPath.cubicTo(cornerX + endCurve, endTopY, endX, cornerY - endCurve, endX, cornerY);
            endEndY = endHeight * 2;
        } else {
            endPath.moveTo(endMidX, endBottomY);
            float cornerX = endX - endCr;
            endPath.lineTo(cornerX, endBottomY);
            float cornerY = endBottomY - endCr;
            endPath.cubicTo(cornerX + endCurve, endBottomY, endX, cornerY + endCurve, endX, cornerY);
            endEndY = -endHeight;
        }
        endPath.lineTo(endX, endEndY);

        // The new measures replace the drawer's old ones, so animators that are still running
        // follow the new shape on their next frame.
        this.drawer.firstMeasure = new PathMeasure();
        this.drawer.secondMeasure = new PathMeasure();
        // Both are measured as open paths, so no closing line joins the side run back to the edge
        // midpoint.
        this.drawer.firstMeasure.setPath(startPath, false);
        this.drawer.secondMeasure.setPath(endPath, false);
        PathMeasure target = new PathMeasure();
        // Only the length of the full closed outline is used.
        target.setPath(OutlineRenderer.outlinePath(this.width, this.height, this.strokeWidth / 2.0f, this.screen, false), true);
        this.pathLength = target.getLength() / 2.0f;
        int longSide = this.height;
        int speedSetting = this.params.getValue(2);
        // In landscape, the speed setting drops by 2 and the width becomes the long side.
        if (this.width > this.height) {
            speedSetting -= 2;
            longSide = this.width;
        }
        this.speed = speedSetting / 100.0f;
        // Adds a shape term. For example, a pathLength of 2000 on a 2000 px long side adds 0.1, so
        // the default 8 in portrait gives a speed of 0.18.
        this.speed += this.pathLength / (longSide * 10);
        float span = this.pathLength * 2.0f * this.speed;
        // Option 4 is inverted within its curve range (end − value + start), so a higher setting
        // gives a smaller scale and shorter beats. The result is then multiplied by span, which is
        // twice pathLength times speed.
        this.durationScale = ((this.curves.getEntry(4).end - this.params.getValue(4)) + this.curves.getEntry(4).start) / 15.0f;
        this.durationScale *= span;
        // The default 7 gives 70 px of segment length per unit of logLevel.
        this.lengthScale = this.params.getValue(3) * 10;
        // Option 5 is inverted the same way and divided by 100, so a higher setting lowers the
        // change threshold that onBeat requires.
        this.sensitivity = ((this.curves.getEntry(5).end - this.params.getValue(5)) + this.curves.getEntry(5).start) / 100.0f;
        // Final stroke width of each segment: half the lower bound of option 1's curve, in dp.
        this.endSize = AppUtils.dpToPx(this.curves.getEntry(1).start / 2.0f);
    }
}
