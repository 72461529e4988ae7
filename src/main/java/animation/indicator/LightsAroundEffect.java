/*
 * Lights the screen outline with coloured glows that reach in from its edges on loud beats. The
 * beat's index picks a renderer: with index 3 the glow comes in from the left and right edges,
 * while with 2 and 1 it comes from the top and bottom centres and leans sideways in opposite
 * directions. onBeat swaps the chosen renderer's single animator and starts the new one from the
 * old one's current values. updateGeometry rebuilds sizes, timing and the shared outline path, and
 * draw paints the glows additively before masking everything outside the outline.
 */
package animation.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;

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

public class LightsAroundEffect extends BaseEffect {
    public final GradientRenderer highRenderer;
    public final MirrorGradientRenderer midRenderer;
    public final MirrorGradientRenderer lowRenderer;
    public Path outlinePath;
    public int colorTop;
    public int colorMid;
    public int colorBottom;
    /**
     * The outline thickness in pixels, taken from property 1; it also scales each beat's peak
     * stroke width.
     */
    public float amplitude;
    /**
     * A tenth of the width in pixels, multiplied by the beat's log level to give how far a glow
     * reaches.
     */
    public int stepSize;
    public float cycleDuration;
    public boolean flipDirection;
    public float lastSkew;

    public final Paint strokePaint;
    public final Paint fillPaint;

    public LightsAroundEffect(PropertyMap propertyMap, ColorPalette colorPalette, DefineScreenPadSettings settings, int width, int height) {
        super(propertyMap, colorPalette, settings, width, height);

        this.styleId = 16;
        priority = 3;
        nameResId = R.string.design_lights_around;
        iconResId = R.drawable.design_lights_around;

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.BLACK);
        // The renderers copy strokePaint in their constructors, so strokePaint must be set up
        // before these lines run.
        highRenderer = new GradientRenderer();
        midRenderer = new MirrorGradientRenderer(1);
        lowRenderer = new MirrorGradientRenderer(-1);

        applyPalette();
        updateGeometry();
    }

    @Override
    public PropertyMap createDefaults() {
        // Also called from the base constructor while defaultParams is still null, so the map is
        // built there and later calls return that same object.
        if (defaultParams == null) {
            defaultParams = new PropertyMap();
            defaultParams.setValue(1, 12);
            defaultParams.setValue(4, 30);
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (curves == null) {
            curves = new EntryStore();

            CurveHelper.addRange(6, 18, curves, 1);
            CurveHelper.addRange(25, 35, curves, 4);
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
        GradientRenderer renderer = new GradientRenderer();
        // A level of 0 gives negative infinity, which never passes the test below; 1.5 needs an
        // absolute level above about 31.6.
        double correctedLevel = Math.log10(Math.abs(beat.level));

        if (beat.index == 3) {
            color = colorTop;
            renderer = highRenderer;
        } else if (beat.index == 2) {
            color = colorMid;
            renderer = midRenderer;
        } else if (beat.index == 1) {
            color = colorBottom;
            renderer = lowRenderer;
        }

        double minLevel = 1.5;

        if (correctedLevel > minLevel) {
            // With a width of 1080, stepSize is 108, so a log level of 2 gives an angle of 216 px,
            // and an amplitude of 21 px gives a stroke of 7 px.
            double angle = stepSize * correctedLevel;
            float stroke = (float) (amplitude * correctedLevel / 6d);

            // Slot 0 holds the renderer's one running animator, whose current reach is the
            // baseline for the test below. With a running reach of 200, an angle of 216 differs by
            // 16, which is not more than 100, so the beat is dropped; a running reach of 0 lets
            // any positive angle through.
            float prevAngle = (float) renderer.get(0).getCurrentValue(3);

            // React only when the new reach differs enough from the running one
            if (Math.abs(prevAngle - angle) > 0.5 * prevAngle) {
                float prevSkew = (float) renderer.get(0).getCurrentValue(4);
                float prevSweep = (float) renderer.get(0).getCurrentValue(2);
                // cycleDuration is truncated before the integer division, and beatsPerSecond must be
                // nonzero. For example, 3000 divided by 4 beats gives 750 ms.
                long beatInterval = ((long) cycleDuration / beat.beatsPerSecond);

                // When the running skew reads 0, the lean starts from the target of the last
                // accepted beat instead of from the centre.
                if (prevSkew == 0)
                    prevSkew = lastSkew;

                PropertyAnimator anim = new PropertyAnimator(beatInterval, new LinearInterpolator());

                // The skew changes sign on every accepted beat, so the mid and low glows swing
                // from side to side.
                if (flipDirection) {
                    anim.addTimedKeyframe(4, prevSkew, -angle, beatInterval);
                    lastSkew = (float) -angle;
                } else {
                    anim.addTimedKeyframe(4, prevSkew, angle, beatInterval);
                    lastSkew = (float) angle;
                }
                flipDirection = !flipDirection;

                // Width and reach rise to their peak over the first 30% of the interval and fall
                // to 0 over the other 70%; at 750 ms that is 225 ms up and 525 ms down.
                anim.addTimedKeyframe(2, prevSweep, stroke, (long) (beatInterval * 0.3));
                anim.addTimedKeyframe(2, stroke, 0, (long) (beatInterval * 0.7));
                anim.addTimedKeyframe(3, prevAngle, angle, (long) (beatInterval * 0.3));
                anim.addTimedKeyframe(3, angle, 0, (long) (beatInterval * 0.7));
                anim.setConstant(1, color);
                anim.setConstant(2, stroke);

                try {
                    // Removing first keeps slot 0 as the single live animator that the next beat
                    // reads; a failed removal is ignored, so the new animator is still inserted.
                    renderer.animators.remove(0);
                } catch (Exception ignore) {
                }
                renderer.insert(0, anim);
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
        highRenderer.draw(canvas, strokePaint);
        midRenderer.draw(canvas, strokePaint);
        lowRenderer.draw(canvas, strokePaint);
        // The black mask is drawn last so it covers the part of the additive bands outside the
        // outline.
        canvas.drawPath(outlinePath, fillPaint);
    }

    public final void applyPalette() {
        int[] colors = palette.palette;
        // Sorted in place and written back; after sorting, slots 2, 1 and 0 give the high, mid and
        // low colours.
        AppUtils.sortByLuminance(colors);
        if (colors != null)
            palette.palette = colors;

        colorTop = palette.colorAt(2);
        colorMid = palette.colorAt(1);
        colorBottom = palette.colorAt(0);

        // Lift colours that are too dark towards white
        float value;

        value = (float) ColorUtils.calculateLuminance(colorTop);
        // For example, a top colour with luminance 0.1 is blended 15% toward white; mid and low
        // are lifted only below 0.05, by 0.1 minus their luminance.
        if (value < 0.25)
            colorTop = ColorUtils.blendARGB(colorTop, Color.WHITE, 0.25F - value);
        value = (float) ColorUtils.calculateLuminance(colorMid);
        if (value < 0.05)
            colorMid = ColorUtils.blendARGB(colorMid, Color.WHITE, 0.1F - value);
        value = (float) ColorUtils.calculateLuminance(colorBottom);
        if (value < 0.05)
            colorBottom = ColorUtils.blendARGB(colorBottom, Color.WHITE, 0.1F - value);
    }

    public final void updateGeometry() {
        // The default thickness of 12 gives (12 + 2) / 2 = 7 dp.
        amplitude = AppUtils.dpToPx((params.getValue(1) + 2) / 2f);

        Path extruded = OutlineRenderer.outlinePath(width, height, amplitude / 2f, screen, false);

        // Everything outside the outline is covered by the fill paint
        outlinePath = new Path();
        // The rectangle reaches 10 px past every canvas edge, so the mask covers the whole border.
        outlinePath.addRect(-10, -10, width + 10, height + 10, Path.Direction.CW);
        outlinePath.op(extruded, Path.Op.DIFFERENCE);

        // Speed is mirrored inside entry 4's range, so a higher value gives a shorter cycle: start
        // 25, end 35 and value 30 give (35 − 30 + 25) × 100 = 3000.
        cycleDuration = ((curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start)) * 100;
        stepSize = (int) (width * 0.1f);

        // All three renderers stroke this one path object, so assigning it here updates them
        // together.
        highRenderer.path = extruded;
        midRenderer.path = extruded;
        lowRenderer.path = extruded;
    }

    /**
     * Draws each animator as the full outline stroked twice, with horizontal gradients that fade
     * from the colour at a side edge to transparent over angle pixels.
     */
    public class GradientRenderer extends AnimationRenderer {
        public Path path;
        public Paint paint;

        public GradientRenderer() {
            paint = new Paint(strokePaint);
            path = new Path();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            float sweep = (float) animator.getCurrentValue(2);
            float angle = (float) animator.getCurrentValue(3);
            int color = (int) animator.getConstant(1);
            float midY = height / 2f;

            this.paint.setStrokeWidth(sweep);
            // The end colour 0 is transparent black, and CLAMP holds it past the end point, so
            // nothing more than angle px from the edge is lit.
            this.paint.setShader(new LinearGradient(0, midY, angle, midY, color, 0, Shader.TileMode.CLAMP));
            canvas.drawPath(path, this.paint);

            this.paint.setShader(new LinearGradient(width, midY, width - angle, midY, color, 0, Shader.TileMode.CLAMP));
            canvas.drawPath(path, this.paint);
        }
    }

    /**
     * Draws from the top and bottom centres instead of the sides; a direction of +1 or -1 mirrors
     * the lean, so the mid and low glows tilt opposite ways.
     */
    public class MirrorGradientRenderer extends GradientRenderer {
        public final int direction;

        public MirrorGradientRenderer(int direction) {
            super();
            this.direction = direction;
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            float sweep = (float) animator.getCurrentValue(2);
            float angle = (float) animator.getCurrentValue(3);
            int color = (int) animator.getConstant(1);
            // Halved and clamped to a quarter of the width: with a width of 1080 the limit is 270,
            // so a skew value of 600 gives 300 and is cut to 270.
            float skew = (float) animator.getCurrentValue(4) / 2f;
            float midX = width / 2f;
            float rangeX = width / 4f;

            this.paint.setStrokeWidth(sweep);
            if (skew > rangeX)
                skew = rangeX;
            else if (skew < -rangeX)
                skew = -rangeX;
            this.paint.setShader(new LinearGradient(midX, 0, midX + direction * skew, angle, color, 0, Shader.TileMode.CLAMP));
            canvas.drawPath(path, this.paint);

            this.paint.setShader(new LinearGradient(midX, height, midX - direction * skew, height - angle, color, 0, Shader.TileMode.CLAMP));
            canvas.drawPath(path, this.paint);
        }
    }

}
