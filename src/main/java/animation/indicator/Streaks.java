/*
 * Draws beat-driven glowing streaks on the top and bottom screen edges in three layers, one per
 * audio band index. onBeat picks a layer and color from the frame index and turns the frame level
 * into a log amplitude. When that differs enough from the streak's current width, it replaces the
 * layer's animator with one that grows and fades the streak's size, glow and width while sliding
 * it sideways. draw paints the three layers in order, and each StreakLayer renders its animator as
 * a filled peak shape twice: a blurred tinted glow, then a solid core. flipped and lastOffset are
 * shared by all three layers, so the side alternation follows beats across bands rather than per
 * layer.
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

public class Streaks extends BaseEffect {

    /**
     * Template paint that the layers copy. drawAnimator never uses the paint it is handed, so
     * changes reach the layers only through setPaint.
     */
    public Paint paint;

    public StreakLayer layerFirst;
    public StreakLayer layerSecond;
    public StreakLayer layerThird;

    /**
     * Toggled on every accepted beat on any layer; it decides whether the next swing targets +peak
     * or -peak.
     */
    public boolean flipped;
    public float tint;
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;
    /**
     * Base duration before onBeat divides it by beats per second; derived from width and setting
     * 4.
     */
    public float cycleLength;
    public float cornerSize;
    /**
     * Pixel offset per unit of log amplitude; the default setting 7 on a 1080-wide view gives 75.
     */
    public int maxOffset;
    /**
     * Signed target of the most recent beat. It is reused as the starting offset when a layer's
     * current offset reads zero.
     */
    public float lastOffset;

    public boolean topEnabled;
    public boolean bottomEnabled;

    public DefineScreenPadSettings insets;

    public Streaks(PropertyMap params, ColorPalette palette, DefineScreenPadSettings screen, int width, int height) {
        super(params, palette, screen, width, height);

        styleId = 9;
        priority     = 1;

        nameResId    = R.string.design_flat_streaks;
        iconResId    = R.drawable.design_flat_streaks;

        // Configured before the layers are built, because each StreakLayer copies this paint in
        // its field initializer.
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // ADD blending sums overlapping streaks, so crossing bands brighten rather than cover each
        // other.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        layerFirst  = new StreakLayer();
        layerSecond = new StreakLayer();
        layerThird  = new StreakLayer();

        // These run last because updateGeometry calls setPaint on all three layers, which must
        // already exist.
        adjustColors();
        updateGeometry();
    }

    @Override
    public PropertyMap createDefaults() {
        if(defaultParams == null) {
            defaultParams = new PropertyMap();
            // The default 108 passes both edge masks in updateGeometry, so both edges are on by
            // default.
            defaultParams.setValue(7, 108);
            defaultParams.setValue(1, 5);
            defaultParams.setValue(3, 7);
            defaultParams.setValue(4, 10);
            defaultParams.setValue(8, 3);
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if(curves == null) {
            curves = new EntryStore();
            // Setting 7 offers 100 and 104, which pass only the top mask and only the bottom mask
            // respectively.
            curves.putEntry(7, new EntryStore.Entry(new int[] {100, 104}, 3));
            CurveHelper.addRange(2, 12, curves, 1);
            CurveHelper.addRange(5, 9, curves, 3);
            CurveHelper.addRange(5, 15, curves, 4);
            CurveHelper.addRange(0, 6, curves, 8);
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
        // Any index other than 1 to 3 keeps white and a fresh layer that draw never paints, so
        // such a beat is not shown.
        StreakLayer targetLayer     = new StreakLayer();
        int targetColor             = Color.WHITE;
        // A level of 1000 gives 3. A level of 0 gives negative infinity and fails the threshold
        // below.
        double amplitude            = Math.log10(Math.abs(frame.level));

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

        // Only beats whose level magnitude is above about 31.6, which is 10^1.5, animate.
        if(amplitude > 1.5d) {
            // Value 3 is the streak half-width drawn by StreakLayer, value 4 its sideways offset,
            // value 5 its glow factor and value 2 its height.
            float currentLength = (float) targetLayer.get(0).getCurrentValue(3);
            // With the default tint 0.3 and amplitude 3, the blur factor is 2.0 * 3 = 6.0, and the
            // peak below is 3 * maxOffset.
            float targetBlur = ((1.7f + tint)*(float) amplitude);
            float targetSize = (float) (cornerSize*amplitude/4.0f);
            double peak = maxOffset*amplitude;

            // Restarts only when the new peak differs from the current width by more than 30% of
            // it. At width 100 a peak of 120 is ignored and 140 restarts; a width of 0 always
            // restarts for a nonzero peak.
            if(Math.abs(currentLength - peak) > currentLength*0.3d) {
                float currentOffset = (float) targetLayer.get(0).getCurrentValue(4);
                float currentBlur = (float) targetLayer.get(0).getCurrentValue(5);
                float currentSize = (float) targetLayer.get(0).getCurrentValue(2);

                // The cast applies before the division, so this is integer division and beatsPerSecond
                // must be nonzero.
                long duration = (long) cycleLength / frame.beatsPerSecond;
                float targetOffset = (float) peak;

                // A layer that has settled to zero starts its sweep from where the previous beat
                // aimed.
                if(currentOffset == 0.0f) {
                    currentOffset = lastOffset;
                }

                PropertyAnimator animator = new PropertyAnimator(duration, new LinearInterpolator());

                // alternate the side the streak swings to on every beat
                if(flipped) {
                    targetOffset = (float) -peak;
                    animator.addTimedKeyframe(4, currentOffset, -peak, duration);
                } else {
                    animator.addTimedKeyframe(4, currentOffset, peak, duration);
                }

                // Records the signed target so a later beat can start from it.
                lastOffset = targetOffset;
                flipped = !flipped;

                // Size, glow and width each go from their current value to the target over 30% of
                // the duration, then to zero over the remaining 70%. The offset moves over the
                // full duration.
                animator.addTimedKeyframe(2, currentSize, targetSize, (long) (duration*0.3d));
                animator.addTimedKeyframe(2, targetSize, 0, (long) (duration*0.7d));

                animator.addTimedKeyframe(5, currentBlur, targetBlur, (long) (duration*0.3d));
                animator.addTimedKeyframe(5, targetBlur, 0, (long) (duration*0.7d));

                animator.addTimedKeyframe(3, currentLength, peak, (long) (duration*0.3d));
                animator.addTimedKeyframe(3, peak, 0, (long) (duration*0.7d));

                // Constant 1 is the color drawAnimator reads; drawAnimator does not read constant
                // 2.
                animator.setConstant(1, targetColor);
                animator.setConstant(2, targetSize);

                // The new animator takes index 0, where onBeat reads current values on the next
                // beat. The catch covers a layer with no animator to remove.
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
        // Cycle length and max offset depend on width, so geometry is recomputed after every
        // resize.
        this.width = width;
        this.height = height;
        updateGeometry();
    }

    @Override
    public void draw(Canvas canvas) {
        // Each layer draws with its own strokePaint copy, not the paint passed here.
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

        // Keeps primary in a middle band: luminance 0.1 blends 15% toward white, and 0.7 blends
        // 20% toward black.
        if(primaryLuminance < 0.25) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.WHITE, 0.25f - primaryLuminance);
        } else if(primaryLuminance > 0.5) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.BLACK, primaryLuminance - 0.5f);
        }

        float secondaryLuminance = (float) ColorUtils.calculateLuminance(secondaryColor);

        // Near-black colors are lifted: luminance 0.02 blends 8% toward white.
        if(secondaryLuminance < 0.05) {
            secondaryColor = ColorUtils.blendARGB(secondaryColor, Color.WHITE, 0.1f - secondaryLuminance);
        }

        float tertiaryLuminance = (float) ColorUtils.calculateLuminance(tertiaryColor);

        if(tertiaryLuminance < 0.05) {
            // Same lift as the secondary color, so no band is drawn near invisible.
            tertiaryColor = ColorUtils.blendARGB(tertiaryColor, Color.WHITE, 0.1f - tertiaryLuminance);
        }
    }

    public final void updateGeometry() {
        // mode bits: 0x64 enables the top edge, 0x68 the bottom edge
        topEnabled      = (params.getValue(7) & 0x64) == 100;
        bottomEnabled   = (params.getValue(7) & 0x68) == 104;
        // Setting 1 is halved before the dp conversion, so the default 5 becomes 2.5 dp. The
        // result is used as corner rounding and as the streak height scale in onBeat.
        cornerSize      = AppUtils.dpToPx(params.getValue(1)/2.0f);
        // end - value + start mirrors setting 4 within its curve range, so a higher setting gives
        // a shorter cycle. For a range of 5 to 15, the default 10 maps to 10, giving width * 1.7,
        // or 1836 on a 1080-wide view.
        cycleLength     = (float) width*1.7f*(curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start)/10.0f;
        // Percent of width: the default 7 on 1080 gives 75.6, truncated to 75.
        maxOffset       = (int) ((params.getValue(3)/100.0f)*((float) width));
        // The default 3 gives 0.3, which both whitens the glow color and raises the blur factor in
        // onBeat.
        tint            = params.getValue(8)/10.0f;
        insets          = OutlineRenderer.inset(screen, 0.0f);

        // Set before the layers copy the paint. setPaint takes a fresh copy, so each layer picks
        // up the new corner radius.
        paint.setPathEffect(new CornerPathEffect(cornerSize));

        layerFirst.setPaint(paint);
        layerSecond.setPaint(paint);
        layerThird.setPaint(paint);
    }

    /**
     * Renders one animator as a peak shape anchored on each enabled edge. It reads the outer size,
     * tint, insets and edge flags at draw time.
     */
    public class StreakLayer extends AnimationRenderer {

        /**
         * Copied from the outer paint when the layer is constructed, then replaced by each
         * setPaint call.
         */
        public Paint strokePaint   = new Paint(Streaks.this.paint);
        /**
         * Reused for every shape and reset before each one.
         */
        public Path path           = new Path();

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            float size  = (float) animator.getCurrentValue(2);
            // The shoulders sit at a third of the height, so size 30 puts them 10 px from the
            // edge.
            float tip   = size/3.0f;
            // This local width shadows the view width, hence Streaks.this.width below.
            float width = (float) animator.getCurrentValue(3);

            int color = (int) animator.getConstant(1);
            // The glow color is the band color blended toward white by tint.
            int modColor = ColorUtils.blendARGB(color, Color.WHITE, Streaks.this.tint);

            // OUTER blur paints the glow only outside the shape. Its radius scales with both the
            // glow factor and the size.
            BlurMaskFilter filter = new BlurMaskFilter( (float) animator.getCurrentValue(5)*size, BlurMaskFilter.Blur.OUTER);

            strokePaint.setStrokeWidth(size);

            float startX = (float) Streaks.this.width/2.0f;
            float centerX;
            float startY = Streaks.this.height - insets.bottomPad;

            if(Streaks.this.bottomEnabled) {
                // The bottom streak moves right for a positive offset, and the top one moves left
                // to mirror it. Offset 75 on a 1080 view centers them at 615 and 465.
                centerX = startX + (float) animator.getCurrentValue(4);

                // The first pass draws the blurred tinted glow, and the second pass draws the
                // solid core on top.
                strokePaint.setColor(modColor);
                strokePaint.setMaskFilter(filter);
                path.reset();
                path.moveTo(centerX, startY);
                path.lineTo(centerX + width, startY);
                path.lineTo(centerX + width, startY - tip);
                path.lineTo(centerX, startY - size);
                path.lineTo(centerX - width, startY - tip);
                path.lineTo(centerX - width, startY);
                path.close();
                canvas.drawPath(path, strokePaint);

                strokePaint.setColor(color);
                // Clearing the mask filter gives the core a sharp outline.
                strokePaint.setMaskFilter(null);
                path.reset();
                path.moveTo(centerX, startY);
                path.lineTo(centerX + width, startY);
                path.lineTo(centerX + width, startY - tip);
                path.lineTo(centerX, startY - size);
                path.lineTo(centerX - width, startY - tip);
                path.lineTo(centerX - width, startY);
                path.close();
                canvas.drawPath(path, strokePaint);
            }

            if(Streaks.this.topEnabled) {
                startX   = (float) Streaks.this.width/2.0f;
                centerX = startX - (float) animator.getCurrentValue(4);
                // The top shape hangs downward from the top inset, so its y offsets are added
                // instead of subtracted.
                startY   = Streaks.this.insets.topPad;

                strokePaint.setColor(modColor);
                strokePaint.setMaskFilter(filter);
                path.reset();
                path.moveTo(centerX, startY);
                path.lineTo(centerX + width, startY);
                path.lineTo(centerX + width, startY + tip);
                path.lineTo(centerX, startY + size);
                path.lineTo(centerX - width, startY + tip);
                path.lineTo(centerX - width, startY);
                path.close();
                canvas.drawPath(path, strokePaint);

                strokePaint.setColor(color);
                strokePaint.setMaskFilter(null);
                path.reset();
                path.moveTo(centerX, startY);
                path.lineTo(centerX + width, startY);
                path.lineTo(centerX + width, startY + tip);
                path.lineTo(centerX, startY + size);
                path.lineTo(centerX - width, startY + tip);
                path.lineTo(centerX - width, startY);
                path.close();
                canvas.drawPath(path, strokePaint);
            }
        }

        public void setPaint(Paint paint) {
            // A copy lets each layer change color and mask filter without touching the template
            // paint.
            strokePaint = new Paint(paint);
        }
    }
}
