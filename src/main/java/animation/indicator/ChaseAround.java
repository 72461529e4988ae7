/*
 * Sends colored flashes along the screen outline on loud beats. onBeat builds one PropertyAnimator
 * for each accepted beat. Properties 1 and 2 are the segment's start and end offsets, 3 is its
 * position, and 5 is its stroke width, with constant 4 as the color. Each animator is added to the
 * single ChaseDrawer, which draws it as two matching segments at two fixed outline offsets.
 * updatePaths derives the path, speed, timing, flash length and beat threshold, and runs again on
 * every size or setting change.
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

public class ChaseAround extends BaseEffect {
    public float pathLength;
    public float speed;
    public float baseDuration;
    public int lengthScale;
    public float threshold;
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
    public ChaseDrawer drawer;

    public ChaseAround(PropertyMap params, ColorPalette palette, DefineScreenPadSettings screen, int width, int height) {
        super(params, palette, screen, width, height);

        this.styleId = 1;
        this.priority = 1;
        this.nameResId = R.string.design_chase_around;
        this.iconResId = R.drawable.design_chase_around;

        this.paint = new Paint();
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // The drawer copies paint when it is built, so it is created after the paint is set up and
        // before updatePaths configures it.
        this.drawer = new ChaseDrawer(); // the flashes
        this.adjustPalette();
        this.updatePaths();
    }

    @Override
    public PropertyMap createDefaults() {
        if (this.defaultParams == null) {
            this.defaultParams = new PropertyMap();
            // Compared against -1 in updatePaths to choose the clockwise outline; the other
            // choice is listed in curve 6.
            this.defaultParams.setValue(6, -1); // clockwise outline
            this.defaultParams.setValue(1, 4); // stroke width
            this.defaultParams.setValue(3, 6); // flash length
            this.defaultParams.setValue(4, 15); // speed
            this.defaultParams.setValue(5, 25); // beat sensitivity
        }

        return this.defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (this.curves == null) {
            this.curves = new EntryStore();
            // The direction setting has two choices, -1 and -2.
            this.curves.putEntry(6, new EntryStore.Entry(new int[]{-1, -2}, 2));
            CurveHelper.addRange(2, 8, this.curves, 1);
            CurveHelper.addRange(4, 10, this.curves, 3);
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

        // Beat indexes 3, 2 and 1 pick the primary, secondary and tertiary colors. Any other index
        // flashes white.
        int color = Color.WHITE;
        if (beatData.index == 3) {
            color = this.primaryColor;
        } else if (beatData.index == 2) {
            color = this.secondaryColor;
        } else if (beatData.index == 1) {
            color = this.tertiaryColor;
        }

        // A beat is accepted only above 10^1.5 (about 31.6), and only when its log level moves by
        // more than threshold times the last accepted level. For example, a last level of 2.0 with
        // a threshold of 0.15 needs a change above 0.3.
        if (logLevel > 1.5 && Math.abs(lastLogValue - logLevel) > (lastLogValue * threshold)) {
            this.lastLogValue = logLevel;

            // Louder beats run faster, e.g. logLevel 3 takes a third of baseDuration.
            long timespan = (long) (this.baseDuration / logLevel);
            PropertyAnimator animator = new PropertyAnimator(timespan, new FastOutSlowInInterpolator());

            // segment end runs ahead
            animator.addTimedKeyframe(2, 0, this.lengthScale * logLevel, (long) (timespan * 0.4));

            // segment start holds, then follows
            animator.addTimedKeyframe(1, 0, 0, (long) (timespan * 0.6));
            // After the 60% hold, the start runs from 0 to the same length the end reached, over
            // the last 40% of the time.
            animator.addTimedKeyframe(1, 0, this.lengthScale * logLevel, (long) (timespan * 0.4));

            // position along the outline
            animator.addKeyframe(3, speed * logLevel, speed * (logLevel * 2));

            // stroke thickness
            animator.addTimedKeyframe(5, this.strokeRadius, this.strokeRadius, (long) (timespan * 0.7));
            // The stroke holds its full width for 70% of the time, then thins to zero over 10%.
            animator.addTimedKeyframe(5, this.strokeRadius, 0, (long) (timespan * 0.1));

            // color property
            animator.setConstant(4, color);
            // Animators accumulate in the drawer, so several flashes can be on screen at once.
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
        this.strokeRadius = AppUtils.dpToPx(this.params.getValue(1) / 2f);
        // Only -1 selects the true flag for outlinePath. Any other value passes false.
        boolean clockwise = (this.params.getValue(6) == -1);
        Path path;

        if (clockwise)
            path = OutlineRenderer.outlinePath(this.width, this.height, this.strokeRadius / 2, this.screen, true);
        else
            path = OutlineRenderer.outlinePath(this.width, this.height, this.strokeRadius / 2, this.screen, false);

        PathMeasure measure = new PathMeasure();
        // The outline is measured as a closed copy, and half of that length is kept.
        Path testPath = new Path(path);

        measure.setPath(testPath, true);
        pathLength = measure.getLength() / 2;
        // uses the path length of this layout
        this.drawer.configure(path);

        // Example: on a 1080 x 2340 screen with a half-outline of about 3420 px, this is 3420 /
        // 23400 + 0.3, about 0.446.
        this.speed = (pathLength / (10 * Math.max(this.width, this.height))) + 0.3f;
        // Twice the half-length times speed, which is about 3051 px in that example.
        float span = pathLength * 2 * this.speed;
        // The duration setting is inverted within curve 4 and divided by 15. With a 10..20 range,
        // the default 15 gives 1, so baseDuration equals span. A logLevel of 3 then gives a
        // timespan of about 1017.
        this.baseDuration = (this.curves.getEntry(4).end - this.params.getValue(4)
                + this.curves.getEntry(4).start) / 15f;
        this.baseDuration = this.baseDuration * span;

        // Default 6 gives a segment length of 60 times logLevel.
        this.lengthScale = this.params.getValue(3) * 10;
        // Sensitivity is inverted within curve 5. With a 10..30 range, the default 25 gives a
        // threshold of 0.15.
        this.threshold = (this.curves.getEntry(5).end -
                this.params.getValue(5) + this.curves.getEntry(5).start) / 100f;
    }

    /**
     * Draws each flash animator as two segments of one measured outline.
     */
    public class ChaseDrawer extends AnimationRenderer {
        public float offsetA;
        public float offsetB;
        public Paint drawPaint;
        public PathMeasure measure;

        public ChaseDrawer() {
            this.drawPaint = new Paint(ChaseAround.this.paint);
            this.measure = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            // The int cast truncates the stroke width to whole pixels.
            this.drawPaint.setStrokeWidth((int) animator.getCurrentValue(5));
            this.drawPaint.setColor((int) animator.getConstant(4));

            // The position value is scaled by pathLength / 5. Example: a half-length of 3420 with
            // a value of 0.9 gives 615.6 px.
            float offset = (ChaseAround.this.pathLength / 5) * (float) animator.getCurrentValue(3);
            Path path = new Path();
            float start = this.offsetA + offset;

            // Both segments run from start + property 1 to start + property 2, each as its own
            // contour in one path, and are drawn in a single call. PathMeasure clamps any part
            // that lies beyond the outline's length.
            this.measure.getSegment(start + (float) animator.getCurrentValue(1),
                    start + (float) animator.getCurrentValue(2), path, true);

            start = offset + this.offsetB;
            this.measure.getSegment(start + (float) animator.getCurrentValue(1),
                    start + (float) animator.getCurrentValue(2), path, true);
            canvas.drawPath(path, this.drawPaint);
        }

        void configure(Path path) {
            this.measure = new PathMeasure();
            this.measure.setPath(path, true);

            // Example: a half-length of 3420 and a corner radius of 100 give offsetA = 3325. A
            // width of 1080 and height of 2340 give offsetB = 3420 - 210 = 3210. In landscape,
            // both offsets move on by the height.
            this.offsetA = ChaseAround.this.pathLength - ChaseAround.this.screen.cornerRadius + 5;
            this.offsetB = ChaseAround.this.width + ChaseAround.this.height - ((5 + ChaseAround.this.screen.cornerRadius) * 2);
            if (ChaseAround.this.width > ChaseAround.this.height) {
                this.offsetA += ChaseAround.this.height;
                this.offsetB += ChaseAround.this.height;
            }
        }
    }
}
