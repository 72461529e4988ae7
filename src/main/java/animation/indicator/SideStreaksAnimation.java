/*
 * Draws audio-reactive glowing streaks that slide up and down in mirror image on the left and
 * right screen edges. onBeat maps band indexes 3, 2 and 1 to three StreakDrawers and their colors.
 * When a beat changes a drawer's current extent enough, onBeat swaps that drawer's first animator
 * for a new one. The new animator moves the offset, raises width, tint and extent to peaks, then
 * fades them to zero. draw renders the three drawers with additive blending. updateGeometry turns
 * params into the corner radius, duration base, extent scale and tint, and gives each drawer a
 * fresh paint copy; it runs again on size and config changes.
 */
package animation.indicator;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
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

public class SideStreaksAnimation extends BaseEffect {
    /**
     * Insets from the screen outline. drawAnimator uses startPad to place the left streak and
     * endPad to place the right one.
     */
    public DefineScreenPadSettings padding;
    public StreakDrawer leftStreak;
    public StreakDrawer middleStreak;
    public StreakDrawer rightStreak;
    /**
     * Scales the beat level into a target extent and offset, as a percentage of the height set by
     * param 3.
     */
    public int streakCount;
    public float streakLength;
    public Paint streakPaint;
    public int primaryColor;
    public int secondaryColor;
    public float cornerRadius;
    public int tertiaryColor;
    public float tintAmount;
    /**
     * flipped and lastOffset are shared by all three drawers, so triggers from any band alternate
     * the offset direction.
     */
    public boolean flipped;
    public float lastOffset;

    public SideStreaksAnimation(PropertyMap params, ColorPalette palette, DefineScreenPadSettings padding, int width, int height) {
        super(params, palette, padding, width, height);
        styleId = 10;
        priority = 1;
        nameResId = R.string.design_side_streaks;
        iconResId = R.drawable.design_side_streaks;

        streakPaint = new Paint();
        streakPaint.setColor(Color.WHITE);
        streakPaint.setStyle(Paint.Style.FILL);
        streakPaint.setAntiAlias(true);
        // ADD blending sums overlapping colors, so crossing streaks and glows brighten each other.
        streakPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        // Each drawer copies streakPaint when it is built, so the drawers must be created after
        // the paint is set up. They must also exist before updateGeometry, which calls updatePaint
        // on them.
        leftStreak = new StreakDrawer();
        middleStreak = new StreakDrawer();
        rightStreak = new StreakDrawer();
        initColors();
        updateGeometry();
    }

    @Override
    public PropertyMap createDefaults() {
        if (defaultParams == null) {
            defaultParams = new PropertyMap();
            defaultParams.setValue(1, 5);   //width
            defaultParams.setValue(3, 6);   //length
            defaultParams.setValue(4, 10);   //speed
            defaultParams.setValue(8, 3);   //tint
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (curves == null) {
            curves = new EntryStore();
            CurveHelper.addRange(2, 12, curves, 1);   //width
            CurveHelper.addRange(4, 8, curves, 3);   //length
            CurveHelper.addRange(5, 15, curves, 4);   //speed
            CurveHelper.addRange(0, 6, curves, 8);   //tint
        }
        return curves;
    }

    @Override
    public void onPaletteChanged() {
        initColors();
    }

    @Override
    public void onBeat(AudioFrame chunk) {
        // For indexes other than 1, 2 or 3, this drawer is not one of the three rendered in draw.
        StreakDrawer activeDrawer = new StreakDrawer();
        double level = Math.log10(Math.abs(chunk.level));
        int color = Color.WHITE;

        if (chunk.index == 3) {
            color = primaryColor;
            activeDrawer = leftStreak;
        } else if (chunk.index == 2) {
            color = secondaryColor;
            activeDrawer = middleStreak;
        } else if (chunk.index == 1) {
            color = tertiaryColor;
            activeDrawer = rightStreak;
        }

        if (level > 1.5) {
            // The current extent (property 3) of the drawer's first animator is the baseline for
            // the retrigger test.
            float radius = (float) activeDrawer.get(0).getCurrentValue(3);
            float newRadius = (float) (cornerRadius * level / 4);
            float tint = (1.7f + tintAmount) * (float) level;
            // amount sets both the target extent and the offset size. For example, level 2 with
            // streakCount 120 gives 240.
            double amount = level * streakCount;

            // Example: a current extent of 200 against a target of 240 differs by 40, which is
            // below 60, so nothing happens; a current extent of 100 would trigger. A current
            // extent of 0 passes for any nonzero target.
            if (Math.abs(radius - amount) > (radius * 0.3)) {
                // The running offset, width and tint are read so the new animator starts from
                // where the old one currently is.
                float currentOffset = (float) activeDrawer.get(0).getCurrentValue(4);
                float currentWidth = (float) activeDrawer.get(0).getCurrentValue(2);
                float currentTint = (float) activeDrawer.get(0).getCurrentValue(5);

                // streakLength is truncated to long before the integer division, and a beatsPerSecond of
                // 0 throws ArithmeticException. For example, 20400 / 64 gives 318 ms.
                long segmentDuration = (long) streakLength / chunk.beatsPerSecond;
                // When the current offset reads 0, the last target offset set by any drawer is
                // used as the start instead.
                if (currentOffset == 0) {
                    currentOffset = lastOffset;
                }

                PropertyAnimator anim = new PropertyAnimator(segmentDuration, new LinearInterpolator());
                float offset;
                // The offset target alternates sign on each trigger, for example +240 and then
                // -240, so streaks swing up and then down.
                if (flipped) {
                    offset = (float) -amount;
                    anim.addTimedKeyframe(4, currentOffset, -amount, segmentDuration);
                } else {
                    offset = (float) amount;
                    anim.addTimedKeyframe(4, currentOffset, amount, segmentDuration);
                }
                lastOffset = offset;
                flipped = !flipped;

                // Width, tint and extent each rise to their peak in 30% of the segment, then fall
                // to 0 in the remaining 70%.
                anim.addTimedKeyframe(2, currentWidth, newRadius, (long) (segmentDuration * 0.3));
                anim.addTimedKeyframe(2, newRadius, 0, (long) (segmentDuration * 0.7));
                anim.addTimedKeyframe(5, currentTint, tint, (long) (segmentDuration * 0.3));
                anim.addTimedKeyframe(5, tint, 0, (long) (segmentDuration * 0.7));
                anim.addTimedKeyframe(3, radius, amount, (long) (segmentDuration * 0.3));
                anim.addTimedKeyframe(3, amount, 0, (long) (segmentDuration * 0.7));

                // Constant 1 is the fill color that drawAnimator reads.
                anim.setConstant(1, color);
                anim.setConstant(2, newRadius);
                // Any exception from the removal is swallowed, so the new animator is still
                // inserted at the front.
                try {
                    activeDrawer.animators.remove(0);
                } catch (Exception ignore) {

                }
                activeDrawer.insert(0, anim);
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
        leftStreak.draw(canvas, streakPaint);
        middleStreak.draw(canvas, streakPaint);
        rightStreak.draw(canvas, streakPaint);
    }

    public final void initColors() {
        ColorPalette palette = this.palette;
        int[] colors = palette.palette;
        AppUtils.sortByLuminance(colors);
        if (colors != null) {
            palette.palette = colors;
        }
        primaryColor = this.palette.colorAt(2);
        secondaryColor = this.palette.colorAt(1);
        tertiaryColor = this.palette.colorAt(0);

        // The primary color is pulled toward the 0.25 to 0.5 luminance band. A luminance of 0.1
        // blends in 15% white, and 0.8 blends in 30% black.
        float luminance = (float) ColorUtils.calculateLuminance(primaryColor);
        if (luminance < 0.25) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.WHITE, 0.25f - luminance);
        } else if (luminance > 0.5) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.BLACK, luminance - 0.5f);
        }

        luminance = (float) ColorUtils.calculateLuminance(secondaryColor);
        // Near-black secondary and tertiary colors get a little white, so a luminance of 0.02
        // blends in 8% white.
        if (luminance < 0.05) {
            secondaryColor = ColorUtils.blendARGB(secondaryColor, Color.WHITE, 0.1f - luminance);
        }

        luminance = (float) ColorUtils.calculateLuminance(tertiaryColor);
        if (luminance < 0.05) {
            tertiaryColor = ColorUtils.blendARGB(tertiaryColor, Color.WHITE, 0.1f - luminance);
        }
    }

    public final void updateGeometry() {
        // This radius feeds CornerPathEffect to round the streak corners. Param 1 at 5 gives 2.5
        // dp.
        cornerRadius = AppUtils.dpToPx((float) params.getValue(1) / 2);
        float sideHeight = height * 1.7f;
        // Param 4 is inverted within its range. Range 5 to 15 with value 10 gives a factor of 1.0,
        // so a height of 2000 gives 3400, which onBeat divides by beatsPerSecond.
        streakLength = sideHeight * (curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start)
                / 10;
        // Example: param 3 at 6 with a height of 2000 gives 120.
        streakCount = (int) ((float) params.getValue(3) / 100 * height);
        // This is also the blend toward white used for the glow color; param 8 at 3 gives 0.3.
        tintAmount = (float) params.getValue(8) / 10;
        padding = OutlineRenderer.inset(screen, 0);

        // The drawers hold copies of streakPaint, so the new path effect only reaches them through
        // updatePaint.
        streakPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        leftStreak.updatePaint(streakPaint);
        middleStreak.updatePaint(streakPaint);
        rightStreak.updatePaint(streakPaint);
    }

    /**
     * Draws each animator as an arrow-like six-point shape pointing inward from the left edge,
     * plus a mirrored copy from the right edge, each as a glow pass followed by a solid pass.
     */
    public class StreakDrawer extends AnimationRenderer {
        public Paint drawPaint;
        public Path path;

        StreakDrawer() {
            drawPaint = new Paint(streakPaint);
            path = new Path();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint p, PropertyAnimator animator) {
            // The shoulders sit at a third of the width and the tip at the full width. For
            // example, a width of 30 puts the shoulders 10 px and the tip 30 px from the edge.
            float length = (float) animator.getCurrentValue(2) / 3;
            float width = (float) animator.getCurrentValue(2);
            // Property 3 is the half-height: the shape spans centerHeight plus and minus this
            // value.
            float streakLength = (float) animator.getCurrentValue(3);
            int color = (int) animator.getConstant(1);
            // The glow color is the fill color blended toward white by tintAmount.
            int periphColor = ColorUtils.blendARGB(color, Color.WHITE, tintAmount);
            // An OUTER blur draws only the blur outside the shape. Its radius is tint times width,
            // giving a halo around the solid fill drawn second.
            BlurMaskFilter blurFilter = new BlurMaskFilter((float) animator.getCurrentValue(5) * width,
                    BlurMaskFilter.Blur.OUTER);

            drawPaint.setStrokeWidth(width);
            // Property 4 shifts the left shape's center away from mid-height. The right shape
            // subtracts the same value, so the two move in opposite directions.
            float centerHeight = (float) height / 2 + (float) animator.getCurrentValue(4);
            float startX = padding.startPad;

            drawPaint.setColor(periphColor);
            drawPaint.setMaskFilter(blurFilter);

            path.reset();
            path.moveTo(startX, centerHeight);
            path.lineTo(startX, centerHeight + streakLength);
            path.lineTo(startX + length, centerHeight + streakLength);
            path.lineTo(startX + width, centerHeight);
            path.lineTo(startX + length, centerHeight - streakLength);
            path.lineTo(startX, centerHeight - streakLength);
            path.close();

            canvas.drawPath(path, drawPaint);

            // The second pass clears the mask filter and fills the same shape with the plain
            // color.
            drawPaint.setColor(color);
            drawPaint.setMaskFilter(null);

            path.reset();
            path.moveTo(startX, centerHeight);
            path.lineTo(startX, centerHeight + streakLength);
            path.lineTo(startX + length, centerHeight + streakLength);
            path.lineTo(startX + width, centerHeight);
            path.lineTo(startX + length, centerHeight - streakLength);
            path.lineTo(startX, centerHeight - streakLength);
            path.close();

            canvas.drawPath(path, drawPaint);

            // mirrored streak on the opposite edge
            centerHeight = (float) height / 2 - (float) animator.getCurrentValue(4);
            // The qualified name is needed because the local width shadows the outer field. The
            // right shape starts at the end inset and points leftward.
            startX = SideStreaksAnimation.this.width - padding.endPad;

            drawPaint.setColor(periphColor);
            drawPaint.setMaskFilter(blurFilter);

            path.reset();
            path.moveTo(startX, centerHeight);
            path.lineTo(startX, centerHeight + streakLength);
            path.lineTo(startX - length, centerHeight + streakLength);
            path.lineTo(startX - width, centerHeight);
            path.lineTo(startX - length, centerHeight - streakLength);
            path.lineTo(startX, centerHeight - streakLength);
            path.close();

            canvas.drawPath(path, drawPaint);

            drawPaint.setColor(color);
            drawPaint.setMaskFilter(null);

            path.reset();
            path.moveTo(startX, centerHeight);
            path.lineTo(startX, centerHeight + streakLength);
            path.lineTo(startX - length, centerHeight + streakLength);
            path.lineTo(startX - width, centerHeight);
            path.lineTo(startX - length, centerHeight - streakLength);
            path.lineTo(startX, centerHeight - streakLength);
            path.close();

            canvas.drawPath(path, drawPaint);
        }

        /**
         * Each call replaces drawPaint with a new copy, so stroke, color and mask changes made
         * while drawing never reach the paint passed in.
         */
        public void updatePaint(Paint paint) {
            drawPaint = new Paint(paint);
        }
    }
}
