/*
 * Draws short screen-blended stroke segments that travel along the top and bottom screen edges,
 * one for each accepted audio beat. onBeat filters beats by level and by change from the last
 * accepted level. For each accepted beat it adds a PropertyAnimator to the single RippleDrawer,
 * animating the segment's position, length and stroke width and fixing its color. updateGeometry
 * builds the edge paths and derives timing, offsets and size limits from the stored settings.
 * drawAnimator then cuts the current segment out of each edge path with PathMeasure.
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

import app.billing.AppUtils;
import app.dialog.screen.DefineScreenPadSettings;
import app.dialog.screen.OutlineRenderer;
import app.model.AudioFrame;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.anim.AnimationRenderer;
import app.model.anim.ColorPalette;
import app.model.anim.PropertyAnimator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import common.util.CurveHelper;

public class RippleLoaderView extends BaseEffect {
    public Paint strokePaint;
    /**
     * Peak stroke width in pixels, from setting 1 in half-dp steps.
     */
    public float strokeWidth;

    /**
     * startOffset and endOffset are multiplied by a beat's log level to give the start and end of
     * the animated position factor.
     */
    public float startOffset;
    /**
     * Twice the length of the top edge path; drawAnimator scales the position factor by a fifth of
     * it.
     */
    public float pathLength;
    public float endOffset;
    public float baseDuration;
    /**
     * Segment length per unit of log level, ten times setting 3.
     */
    public int lengthScale;
    public float threshold;
    /**
     * Stroke width in pixels that each ripple starts and ends at.
     */
    public float minRadius;

    /**
     * Log level of the last accepted beat; starting at 0 lets the first beat that passes the level
     * test through.
     */
    public double lastLog;

    public int primaryColor, secondaryColor, tertiaryColor;

    /**
     * Holds every running ripple animator; onBeat appends to it rather than replacing.
     */
    public RippleDrawer rippleDrawer;

    public RippleLoaderView(PropertyMap config, ColorPalette palette, DefineScreenPadSettings insets, int width, int height) {
        super(config, palette, insets, width, height);
        styleId = 6;
        priority = 1;
        nameResId = R.string.design_flat_ripples;
        iconResId = R.drawable.design_flat_ripples;

        strokePaint = new Paint();
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Created after strokePaint, which its constructor copies, and before updateGeometry,
        // which replaces its PathMeasures.
        rippleDrawer = new RippleDrawer();
        updatePalette();
        updateGeometry();
    }

    @Override
    public PropertyMap createDefaults() {
        // Built on the first call and cached after that; setting 7 at 108 enables both edges in
        // updateGeometry.
        if(defaultParams == null) {
            defaultParams = new PropertyMap();
            defaultParams.setValue(7, 108);
            defaultParams.setValue(1, 4);
            defaultParams.setValue(2, 5);
            defaultParams.setValue(3, 5);
            defaultParams.setValue(4, 10);
            defaultParams.setValue(5, 25);
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if(curves == null) {
            curves = new EntryStore();

            curves.putEntry(7, new EntryStore.Entry(new int[] {100, 104}, 3));
            CurveHelper.addRange(2, 8, curves, 1);
            CurveHelper.addRange(0, 10, curves, 2);
            CurveHelper.addRange(2, 8, curves, 3);
            CurveHelper.addRange(5, 15, curves, 4);
            CurveHelper.addRange(10, 30, curves, 5);
        }
        return curves;
    }

    @Override
    public void onPaletteChanged() {
        updatePalette();
    }

    @Override
    public void onBeat(AudioFrame frame) {
        double log = Math.log10(Math.abs(frame.level));

        int drawColor = Color.WHITE;
        // Indices other than 1 to 3 stay white, and such a beat still produces a ripple.
        if(frame.index == 3) drawColor = primaryColor;
        else if(frame.index == 2) drawColor = secondaryColor;
        else if(frame.index == 1) drawColor = tertiaryColor;

        if(log > 1.5) {
            // A beat is skipped unless its log level differs from the last accepted one by more
            // than threshold times that value.
            if(Math.abs(lastLog - log) > lastLog * threshold) {
                // For example, with threshold 0.15 and lastLog 2, only a log above 2.3 or below
                // 1.7 gets here.
                lastLog = log;

                // Louder beats give shorter ripples. For example, baseDuration 3000 at log 2 lasts
                // 1500 ms.
                long duration = (long)(baseDuration / log);
                PropertyAnimator rippleAnim = new PropertyAnimator(duration, new FastOutSlowInInterpolator());

                // Property 2 is the segment length. It grows to lengthScale * log over 40% of the
                // duration and returns to 0 over 60%.
                rippleAnim.addTimedKeyframe(2, 0, lengthScale * log, (long)(0.4*duration));
                rippleAnim.addTimedKeyframe(2, lengthScale * log, 0, (long)(0.6*duration));

                // Property 1 is the position factor. drawAnimator multiplies it by pathLength / 5,
                // so louder beats start and end farther along the edge.
                rippleAnim.addKeyframe(1, startOffset * log, endOffset * log);

                // Property 4 is the stroke width: it swells from minRadius to strokeWidth over 10%
                // of the duration, holds for 40% and shrinks back over 30%.
                rippleAnim.addTimedKeyframe(4, minRadius, strokeWidth, (long)(0.1*duration));
                rippleAnim.addTimedKeyframe(4, strokeWidth, strokeWidth, (long)(0.4*duration));
                rippleAnim.addTimedKeyframe(4, strokeWidth, minRadius, (long)(0.3*duration));

                // Constant 3 is the color that drawAnimator reads back.
                rippleAnim.setConstant(3, drawColor);
                rippleDrawer.add(rippleAnim);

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
    public void draw(Canvas c) {
        rippleDrawer.draw(c, strokePaint);
    }


    public final void updatePalette() {
        int[] newPal = palette.palette;
        AppUtils.sortByLuminance(newPal);
        if(newPal != null) {
            palette.palette = newPal;
        }

        primaryColor = palette.colorAt(2);
        secondaryColor = palette.colorAt(1);
        tertiaryColor = palette.colorAt(0);

        float primLum = (float)ColorUtils.calculateLuminance(primaryColor);
        if(primLum < 0.25) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.WHITE, 0.25f-primLum);
        }

        float secondaryLum = (float)ColorUtils.calculateLuminance(secondaryColor);
        if(secondaryLum > 0.25) {
            secondaryColor = ColorUtils.blendARGB(secondaryColor, Color.BLACK, secondaryLum-0.25f);
        }

        float tertiaryLum = (float)ColorUtils.calculateLuminance(tertiaryColor);
        if(tertiaryLum > 0.25) {
            tertiaryColor = ColorUtils.blendARGB(tertiaryColor, Color.BLACK, tertiaryLum-0.25f);
        }
    }

    public final void updateGeometry() {
        // Zeroing the corner radius on screen makes the edge paths below square-cornered, and the
        // change stays on that object.
        screen.cornerRadius = 0;

        // Setting 1 is in half-dp steps, so the default 4 gives a 2 dp stroke.
        float dpStrokeWidth = params.getValue(1)/2f;

        strokeWidth = AppUtils.dpToPx(dpStrokeWidth);
        // A disabled edge keeps an empty path, whose measure has zero length and adds nothing in
        // drawAnimator.
        Path topEdge = new Path();
        Path topEdgeClockwise = new Path();
        Path bottomEdge = new Path();
        Path bottomEdgeClockwise = new Path();

        if((params.getValue(7) & 0x64) == 100) {
            // Each edge is built twice, with the last argument false and then true. Both versions
            // are cut at the same distances, so each ripple appears on both versions of an edge.
            topEdge = OutlineRenderer.createTopEdge(width, strokeWidth / 2, screen, false);
            topEdgeClockwise = OutlineRenderer.createTopEdge(width, strokeWidth / 2, screen, true);
        }
        if((params.getValue(7) & 0x68) == 104) {
            bottomEdge = OutlineRenderer.createBottomEdge(width, height, strokeWidth / 2, screen, false);
            bottomEdgeClockwise = OutlineRenderer.createBottomEdge(width, height, strokeWidth / 2, screen, true);
        }

        // Fresh measures replace the ones from the RippleDrawer constructor each time the geometry
        // changes.
        rippleDrawer.firstMeasure = new PathMeasure();
        rippleDrawer.secondMeasure = new PathMeasure();
        rippleDrawer.thirdMeasure = new PathMeasure();
        rippleDrawer.fourthMeasure = new PathMeasure();

        rippleDrawer.firstMeasure.setPath(topEdge, false);
        rippleDrawer.secondMeasure.setPath(topEdgeClockwise, false);
        rippleDrawer.thirdMeasure.setPath(bottomEdge, false);
        rippleDrawer.fourthMeasure.setPath(bottomEdgeClockwise, false);

        PathMeasure measureForLength = new PathMeasure();

        // pathLength always comes from the top-edge path, whichever edges are enabled.
        measureForLength.setPath(OutlineRenderer.createTopEdge(width, strokeWidth / 2, screen, false), false);
        pathLength = 2*measureForLength.getLength();

        // For example, pathLength 2000 and width 1000 give a ratio of 0.1. With setting 2 at 5,
        // startOffset is 0.05 and endOffset is 0.2, a gap of (2 * 5 + 5) / 100.
        startOffset = pathLength / (20*width) - params.getValue(2)/100f;

        endOffset = pathLength / (20*width) + (params.getValue(2) + 5)/100f;

        // The mirrored setting 4 is divided by the range start and multiplied by the distance
        // pathLength * endOffset. If the range is 5 to 15 with setting 10, pathLength 2000 and
        // endOffset 0.2, this gives 10 / 5 * 400 = 800.
        baseDuration = (float)(curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start) / curves.getEntry(4).start * (pathLength * endOffset);
        // The default setting 5 gives 50, so a beat at log 2 grows its segment to 100 px.
        lengthScale = params.getValue(3) * 10;

        // Mirrored like setting 4: if the range is 10 to 30, the default 25 gives 0.15.
        threshold = (curves.getEntry(5).end - params.getValue(5) + curves.getEntry(5).start)/100f;

        // Half of curve entry 1's start value, converted from dp to pixels.
        minRadius = AppUtils.dpToPx(curves.getEntry(1).start/2f);
    }

    /**
     * Renders each animator as a stroke segment cut from all four edge measures. drawPaint is its
     * own copy of strokePaint, and each animator overwrites its width and color before drawing.
     */
    public class RippleDrawer extends AnimationRenderer {
        public Paint drawPaint;

        public PathMeasure firstMeasure;
        public PathMeasure secondMeasure;
        public PathMeasure thirdMeasure;
        public PathMeasure fourthMeasure;

        public RippleDrawer() {
            drawPaint = new Paint(strokePaint);
            firstMeasure = new PathMeasure();
            secondMeasure = new PathMeasure();
            thirdMeasure = new PathMeasure();
            fourthMeasure = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas c, Paint source, PropertyAnimator pAnim) {
            // The stroke width is truncated to an int, so 3.7 px draws as 3.
            int currentRadius = (int)pAnim.getCurrentValue(4);
            drawPaint.setStrokeWidth(currentRadius);
            drawPaint.setColor((int)pAnim.getConstant(3));

            // For example, pathLength 2000 with position factor 0.1 starts the segment 40 px along
            // each edge path.
            float startPoint = ((pathLength/5) * (float)pAnim.getCurrentValue(1));
            Path segment = new Path();
            // Each getSegment appends to the same Path and starts with a moveTo, so all four
            // pieces draw in one call. PathMeasure clamps distances that run past a path's end.
            firstMeasure.getSegment(startPoint, (float)pAnim.getCurrentValue(2) + startPoint, segment, true);
            secondMeasure.getSegment(startPoint, (float)pAnim.getCurrentValue(2) + startPoint, segment, true);
            thirdMeasure.getSegment(startPoint, (float)pAnim.getCurrentValue(2) + startPoint, segment, true);
            fourthMeasure.getSegment(startPoint, (float)pAnim.getCurrentValue(2) + startPoint, segment, true);
            c.drawPath(segment, drawPaint);
        }
    }
}
