/*
 * Draws three filled bulges on the left and right screen edges that pulse with audio beats, one
 * per frequency band. onBeat picks a drawer and colour from the frame's index. When the log level
 * clears a threshold, it puts in a PropertyAnimator that swells the wave's warp to a target and
 * back to zero. draw renders the small, medium and large drawers in that order with SCREEN
 * blending, and each one reads warp and colour from its animator. updateColors and
 * updateDimensions derive colours, amplitude, cycle length, alignment and padding from the palette
 * and parameters, and rerun on palette, config or size changes.
 */
package animation.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.animation.LinearInterpolator;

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
import common.util.CurveHelper;

public class FlutterIndicator extends BaseEffect {
    public final WaveDrawer smallWave;
    public final WaveDrawer mediumWave;
    public final WaveDrawer largeWave;
    public final Paint paint;
    public int mainColor;
    public int midColor;
    public int lowColor;
    public DefineScreenPadSettings padding;
    /**
     * Warp reached at a log10 level of 15. It is parameter 1 as a percent of the height, so 7 with
     * a height of 1200 gives 84.
     */
    public int amplitudeScale;
    /**
     * Numerator of each beat animation's duration; onBeat divides it by the frame's beats per
     * second.
     */
    public float cycleLength;
    /**
     * Parameter 6. With -3 both edges use the same vertical layout; any other value moves the
     * right-hand medium and large bulges.
     */
    public int alignment;

    public FlutterIndicator(PropertyMap propertyMap, ColorPalette colorPalette,
        DefineScreenPadSettings screenInfo, int backbufferWidth, int backbufferHeight) {
        super(propertyMap, colorPalette, screenInfo, backbufferWidth,
            backbufferHeight);
        this.styleId = 11;
        this.priority = 2;
        this.nameResId = R.string.design_side_flutter;
        this.iconResId = R.drawable.design_side_flutter;
        // The paint must exist before the drawers are built, because each WaveDrawer copies it in
        // its constructor.
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        // SCREEN blending lightens the colours where the three waves overlap instead of letting
        // one cover another.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        this.smallWave = new WaveDrawerSmall();
        this.mediumWave = new WaveDrawerMedium();
        this.largeWave = new WaveDrawerLarge();
        // updateDimensions must run after the drawers exist because it hands each of them a new
        // copy of the paint.
        this.updateColors();
        this.updateDimensions();
    }

    @Override
    public PropertyMap createDefaults() {
        // Built once and cached. updateDimensions reads key 6 as the alignment, key 1 as the
        // amplitude percent and key 4 as the input to cycleLength.
        if (this.defaultParams == null) {
            this.defaultParams = new PropertyMap();
            this.defaultParams.setValue(6, -3);
            this.defaultParams.setValue(1, 7);
            this.defaultParams.setValue(4, 10);
        }
        return this.defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        // Built once. Key 6 lists the alignments -3 and -4, and keys 1 and 4 are filled by
        // CurveHelper.addRange with the bounds 6 to 12 and 5 to 15.
        if (this.curves == null) {
            this.curves = new EntryStore();
            this.curves
                .putEntry(6, new EntryStore.Entry(new int[] {-3, -4}, 2));
            CurveHelper.addRange(6, 12, this.curves,
                1);
            CurveHelper.addRange(5, 15, this.curves,
                4);
        }
        return this.curves;
    }

    @Override
    public void onPaletteChanged() {
        this.updateColors();
    }

    @Override
    public void onBeat(AudioFrame clip) {
        // For indices other than 1, 2 and 3, the pulse goes into this new drawer, which draw never
        // renders.
        WaveDrawer drawer = new WaveDrawerSmall();
        int color = Color.WHITE;
        // The 1.5 threshold below means the absolute level must exceed about 31.6.
        double level = Math.log10(Math.abs(clip.level));
        if (clip.index == 3) {
            color = mainColor;
            drawer = smallWave;
        } else if (clip.index == 2) {
            color = midColor;
            drawer = mediumWave;
        } else if (clip.index == 1) {
            color = lowColor;
            drawer = largeWave;
        }
        if (level > 1.5D) {
            // Only slot 0 of each drawer is used. Property 3 holds the present warp, so a new
            // pulse starts from wherever the previous one has got to.
            float current = (float) drawer.get(0).getCurrentValue(
                3);
            // At level 15 the target equals amplitudeScale. With amplitudeScale 84 and a level of
            // 100 (log 2), it is 84 * 2 / 15 = 11.2.
            double target = (amplitudeScale * level) / 15D;
            // only restart the animation on a noticeable change
            if (Math.abs(current - target) > current * 0.3D) {
                // The cast truncates cycleLength before the long division, and clip.beatsPerSecond must
                // not be 0 or the division throws ArithmeticException. For example, 2040 over 4
                // beats gives 510.
                long duration = (long) cycleLength / clip.beatsPerSecond;
                PropertyAnimator propertyAnimator =
                    new PropertyAnimator(duration, new LinearInterpolator());
                // Rise to the target over the first 30% of the duration, then fall back to zero
                // over the other 70%; a duration of 510 gives 153 and 357.
                propertyAnimator.addTimedKeyframe(3, current, target,
                    (long) (duration * 0.3D));
                propertyAnimator.addTimedKeyframe(
                    3, target, 0.0D,
                    (long) (duration * 0.7D));
                // Constant 1 carries the colour that drawAnimator puts on the drawer's paint.
                propertyAnimator.setConstant(1, color);
                // Any exception from removing the old slot-0 animator is swallowed, so the insert
                // below still runs.
                try {
                    drawer.animators.remove(0);
                } catch (Exception exception) {
                }
                drawer.insert(0, propertyAnimator);
            }
        }
    }

    @Override
    public void onConfigChanged() {
        this.updateDimensions();
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.updateDimensions();
    }

    @Override
    public void draw(Canvas canvas) {
        // Later waves are screened over earlier ones in this order.
        smallWave.draw(canvas, this.paint);
        mediumWave.draw(canvas, this.paint);
        largeWave.draw(canvas, this.paint);
    }

    /**
     * Sorts the palette array in place through AppUtils, then takes indices 2, 1 and 0 as the
     * main, mid and low colours.
     */
    public final void updateColors() {
        int[] array = this.palette.palette;
        AppUtils.sortByLuminance(array);
        if (array != null) {
            this.palette.palette = array;
        }
        this.mainColor = this.palette.colorAt(2);
        this.midColor = this.palette.colorAt(1);
        this.lowColor = this.palette.colorAt(0);
        // keep the colours visible: lighten dark ones, darken the main colour when too bright
        float luminance = (float) ColorUtils.calculateLuminance(this.mainColor);
        // The blend factor is the distance past the limit: a main luminance of 0.2 moves 5%
        // towards white, and 0.6 moves 10% towards black.
        if (luminance < 0.25D) {
            this.mainColor = ColorUtils.blendARGB(this.mainColor, Color.WHITE, 0.25F - luminance);
        } else if (luminance > 0.5D) {
            this.mainColor = ColorUtils.blendARGB(this.mainColor, Color.BLACK, luminance - 0.5F);
        }
        luminance = (float) ColorUtils.calculateLuminance(this.midColor);
        // Mid and low colours are only lightened; a luminance of 0.02 blends 8% towards white.
        if (luminance < 0.05D) {
            this.midColor = ColorUtils.blendARGB(this.midColor, Color.WHITE, 0.1F - luminance);
        }
        luminance = (float) ColorUtils.calculateLuminance(this.lowColor);
        if (luminance < 0.05D) {
            this.lowColor = ColorUtils.blendARGB(this.lowColor, Color.WHITE, 0.1F - luminance);
        }
    }

    public final void updateDimensions() {
        alignment = params.getValue(6);
        // With entry 4 at start 5 and end 15, parameter 4 at 10 and a height of 1200, this is 1.7
        // * 1200 * (5 + 5) / 10 = 2040. A larger parameter 4 shortens the cycle.
        cycleLength =
            1.7F * (float) height * ((float) (curves.getEntry(4).end - params.getValue(4)) + curves.getEntry(4).start) / 10F;
        // A percent of the height truncated to int: parameter 1 at 7 with a height of 1200 gives
        // 84.
        amplitudeScale = (int) ((float) params.getValue(1) / 100F * (float) height);
        padding = OutlineRenderer.inset(screen, 0.0F);
        // Each drawer gets its own copy of the paint, so the colour each one sets while drawing
        // stays with that drawer.
        smallWave.setStrokePaint(this.paint);
        mediumWave.setStrokePaint(this.paint);
        largeWave.setStrokePaint(this.paint);
    }

    /**
     * Base for the three wave shapes. Each keeps its own paint copy and a Path reused every frame,
     * and subclasses build a left-edge shape and a mirrored right-edge shape from the animator's
     * warp.
     */
    public abstract class WaveDrawer extends AnimationRenderer {
        public Paint strokePaint;
        public Path path;

        public WaveDrawer() {
            // Copies the outer paint, which is why the indicator builds its paint before any
            // drawer.
            this.strokePaint = new Paint(FlutterIndicator.this.paint);
            this.path = new Path();
        }

        public void setStrokePaint(Paint paramPaint) {
            this.strokePaint = new Paint(paramPaint);
        }
    }

    public class WaveDrawerSmall extends WaveDrawer {

        public WaveDrawerSmall() {
            super();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            float warp = (float) animator.getCurrentValue(3);
            int color = (int) animator.getConstant(1);
            strokePaint.setColor(color);
            float topOffset = (float) height / 6F;
            // Both offsets are height / 6, so the step is height / 6 too. For a height of 1200 the
            // shape leaves the top, bulges fully at 600 and returns to the edge at 1300.
            float step = (((float) height - topOffset) - (float) height / 6F) / 4F;
            float x = 0.0F;
            float y = padding.startPad;
            path.reset();
            path.moveTo(y, x);
            Path leftPath = path;
            x += topOffset + step;
            // The warp pushes the bulge inwards from the left inset; the right-hand copy subtracts
            // it.
            float bulge = y + warp;
            leftPath.cubicTo(y, x, bulge, x, bulge, topOffset + step * 2.0F);
            // Ending 100 below the height carries the left shape past the bottom edge before close
            // joins it back to the top.
            path.cubicTo(bulge, topOffset + step * 3F, y, topOffset + step * 3F, y, height + 100);
            path.close();
            canvas.drawPath(path, strokePaint);
            // mirrored wave on the opposite edge
            y = (float) width - padding.endPad;
            path.reset();
            path.moveTo(y, 0.0F);
            Path rightPath = path;
            bulge = y - warp;
            // Reuses x, still topOffset + step, so both sides curve at the same heights; this side
            // ends exactly at the height.
            rightPath.cubicTo(y, x, bulge, x, bulge, topOffset + step * 2.0F);
            path.cubicTo(bulge, topOffset + step * 3F, y, topOffset + step * 3F, y, height);
            path.close();
            canvas.drawPath(path, strokePaint);
        }
    }

    public class WaveDrawerMedium extends WaveDrawer {

        public WaveDrawerMedium() {
            super();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            float warp = (float) animator.getCurrentValue(3);
            int color = (int) animator.getConstant(1);
            strokePaint.setColor(color);
            // topOffset is height / 3 and step is height / 6, so for 1200 the left bulge peaks at
            // 800.
            float topOffset = (float) height / 3F;
            float step = ((float) height - topOffset - 0.0F) / 4F;
            float x = 0.0F;
            float y = padding.startPad;
            path.reset();
            path.moveTo(y, x);
            Path leftPath = path;
            x += topOffset + step;
            float bulge = y + warp;
            leftPath.cubicTo(y, x, bulge, x, bulge, topOffset + step * 2.0F);
            path.cubicTo(bulge, topOffset + step * 3F, y, topOffset + step * 3F, y, height + 100);
            path.close();
            canvas.drawPath(path, strokePaint);
            y = (float) width - padding.endPad;
            path.reset();
            // -3 mirrors the left shape. Other values raise the right bulge so it peaks at 2 *
            // step, which is 400 for a height of 1200.
            if (alignment == -3) {
                path.moveTo(y, 0.0F);
                Path rightPath = path;
                bulge = y - warp;
                rightPath.cubicTo(y, x, bulge, x, bulge, topOffset + step * 2.0F);
                path.cubicTo(bulge, topOffset + step * 3F, y, topOffset + step * 3F, y, height);
            } else {
                path.moveTo(y, 0.0F);
                Path rightPath = path;
                x = step + 0.0F;
                bulge = y - warp;
                rightPath.cubicTo(y, x, bulge, x, bulge, step * 2.0F + 0.0F);
                path.cubicTo(bulge, step * 3F + 0.0F, y,
                    0.0F + step * 3F, y, height);
            }
            path.close();
            canvas.drawPath(path, strokePaint);
        }
    }

    public class WaveDrawerLarge extends WaveDrawer {

        public WaveDrawerLarge() {
            super();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            float warp = (float) animator.getCurrentValue(3);
            int color = (int) animator.getConstant(1);
            strokePaint.setColor(color);
            // step is height / 6, so for a height of 1200 the left bulge peaks at 400, near the
            // top.
            float step = ((float) height - 0.0F - (float) height / 3F) / 4F;
            float x = 0.0F;
            float y = padding.startPad;
            path.reset();
            path.moveTo(y, x);
            path.cubicTo(y, x + step, y + warp, x + step, y + warp, x + step * 2.0F);
            path.cubicTo(y + warp, x + step * 3F, y, x + step * 3F, y, height + 100);
            path.close();
            canvas.drawPath(path, strokePaint);
            y = (float) width - padding.endPad;
            path.reset();
            // -3 mirrors the left shape. Otherwise the right curve moves down by height / 3 and
            // peaks at 800 for a height of 1200.
            if (alignment == -3) {
                path.moveTo(y, 0.0F);
                Path rightPath = path;
                float controlY = x + step;
                float bulge = y - warp;
                rightPath.cubicTo(y, controlY, bulge, controlY, bulge, x + step * 2.0F);
                path.cubicTo(bulge, x + step * 3F, y, x + step * 3F, y, height);
            } else {
                float topOffset = (float) height / 3F;
                path.moveTo(y, 0.0F);
                Path rightPath = path;
                float controlY = x + step;
                float bulge = y - warp;
                rightPath.cubicTo(y, topOffset + controlY, bulge, topOffset + controlY, bulge,
                    x + step * 2.0F + topOffset);
                path.cubicTo(bulge, x + step * 3F + topOffset, y,
                    x + step * 3F + topOffset, y, height);
            }
            path.close();
            canvas.drawPath(path, strokePaint);
        }
    }

}
