/*
 * Draws horizontal bars along both side edges whose lengths follow each audio frame's samples, in
 * three colour bands. onBeat picks a drawer and colour from the frame's index and splits the
 * samples into one block per bar. Each bar gets a PropertyAnimator with a fixed position and a
 * length that swells from its present value to the block's average log energy, then settles back
 * to 1. draw renders the main, mid and low drawers with SCREEN blending, each bar at the left
 * inset and mirrored upside down at the right inset. updateColors and updateDimensions recompute
 * colours and sizes from the palette and parameters.
 */
package animation.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

public class SidebarIndicator extends BaseEffect {
    public final SidebarBarDrawer mainBars;
    public final SidebarBarDrawer midBars;
    public final SidebarBarDrawer lowBars;
    public Paint paint;
    public int mainColor;
    public int midColor;
    public int lowColor;
    public DefineScreenPadSettings padding;
    /**
     * Base duration; onBeat divides it by the frame's log10 level, so louder frames animate
     * faster.
     */
    public int cycleDuration;
    /**
     * log10 threshold set in updateDimensions; quieter frames leave the bars as they are.
     */
    public float minLogLevel;
    public int barGain;
    /**
     * Vertical distance between bars in pixels, which also sets how many bars fit in the height.
     */
    public int barSpacing;
    /**
     * Parameter 6. -5 spreads bars out from the centre, -4 stacks them from the bottom and other
     * values stack them from the top.
     */
    public int alignment;

    public SidebarIndicator(PropertyMap propertyMap, ColorPalette colorPalette,
        DefineScreenPadSettings screenInfo, int backbufferWidth, int backbufferHeight) {
        super(propertyMap, colorPalette, screenInfo, backbufferWidth,
            backbufferHeight);
        this.styleId = 8;
        this.priority = 1;
        this.nameResId = R.string.design_side_bars;
        this.iconResId = R.drawable.design_side_bars;
        this.paint = new Paint();
        // updateDimensions replaces this with the value from OutlineRenderer.inset.
        this.padding = new DefineScreenPadSettings();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // Each drawer copies the paint configured above; stroke width is set later on those
        // copies.
        this.mainBars = new SidebarBarDrawer();
        this.midBars = new SidebarBarDrawer();
        this.lowBars = new SidebarBarDrawer();
        this.updateColors();
        this.updateDimensions();
    }

    @Override
    public PropertyMap createDefaults() {
        // Cached after the first call. updateDimensions reads key 6 as alignment, 3 as gain, 1 as
        // stroke width, 2 as spacing and 4 for the cycle duration.
        if (this.defaultParams == null) {
            this.defaultParams = new PropertyMap();
            this.defaultParams.setValue(6, -5);
            this.defaultParams.setValue(3, 10);
            this.defaultParams.setValue(1, 5);
            this.defaultParams.setValue(2, 30);
            this.defaultParams.setValue(4, 10);
        }
        return this.defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (this.curves == null) {
            this.curves = new EntryStore();
            // Alignment may be -3, -5 or -4; the other keys get their bounds from CurveHelper.
            this.curves.putEntry(6,
                new EntryStore.Entry(new int[] {-3, -5, -4}, 2));
            CurveHelper.addRange(7, 20, this.curves,
                3);
            CurveHelper.addRange(2, 12, this.curves,
                1);
            CurveHelper.addRange(25, 40, this.curves,
                2);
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
        // Indices other than 1, 2 and 3 write into this throwaway drawer in white, so nothing
        // is shown.
        SidebarBarDrawer drawer = new SidebarBarDrawer();
        int color = Color.WHITE;
        // With minLogLevel at 1.5, the absolute level must exceed about 31.6.
        double level = Math.log10(Math.abs(clip.level));
        if (clip.index == 3) {
            color = mainColor;
            drawer = mainBars;
        } else if (clip.index == 2) {
            color = midColor;
            drawer = midBars;
        } else if (clip.index == 1) {
            color = lowColor;
            drawer = lowBars;
        }
        if (level > minLogLevel) {
            // With a cycleDuration of 1000 and a level of 100 (log 2), each bar animates for 500.
            long duration = (long) (cycleDuration / level);
            byte samples[] = clip.samples;
            // One bar per spacing step plus one: a height of 1200 with a spacing of 36 gives 34
            // bars.
            int barCount = height / barSpacing + 1;
            // With 1024 samples and 34 bars, each block is 30 samples.
            int samplesPerBar = samples.length / barCount;
            float halfSpacing = barSpacing / 2.0F;
            double logSum = 0.0D;
            int bar = 0;
            float sampleCount = 0.0F;
            float barOffset = halfSpacing;
            int centerIndex = barCount / 2;
            int direction = 1;
            // Each step reads the pair at index and index + 1, so the loop stops one short of the
            // end. Bytes are squared as ints, so each pair's energy is at most 32768.
            for (int index = 0; index < samples.length - 1;) {
                logSum += Math.log(samples[index] * samples[index] + samples[index + 1] * samples[index + 1]);
                sampleCount++;
                // one bar per block of samples
                if (index % samplesPerBar == 0) {
                    PropertyAnimator animator = new PropertyAnimator(duration, new FastOutSlowInInterpolator());
                    // The average natural log of pair energy times barGain. A result that is not
                    // positive, such as one from all-zero pairs whose log is negative infinity,
                    // becomes 1.
                    float magnitude = (float) (barGain * logSum / sampleCount);
                    logSum = 0.0D;
                    if (magnitude <= 0.0F) {
                        magnitude = 1.0F;
                    }
                    // The pulse starts from the bar's present length, read from property 2 of the
                    // animator now in this slot, so it does not jump.
                    float currentMagnitude = (float) drawer.get(bar).getCurrentValue(2);
                    if (currentMagnitude <= 0.0F) {
                        currentMagnitude = 1.0F;
                    }
                    animator.setConstant(4, color);
                    float position;
                    if (alignment == -5) {
                        // bars alternate outwards from the centre
                        position = (float) (barSpacing * centerIndex) + barOffset;
                    } else if (alignment == -4) {
                        // Counts up from the bottom edge by the same spacing.
                        position = (float) height - (barOffset + (float) (barSpacing * bar));
                    } else {
                        position = (float) (barSpacing * bar) + barOffset;
                    }
                    animator.setConstant(1, position);
                    // Grow over 30% of the duration, then shrink back to 1 over 70%; a duration of
                    // 500 gives 150 and 350.
                    animator.addTimedKeyframe(2, currentMagnitude, magnitude, (long) (duration * 0.3D));
                    animator.addTimedKeyframe(2, magnitude, 1.0D, (long) (duration * 0.7D));
                    // Any exception from removing the old animator in this slot is ignored, so the
                    // insert still runs.
                    try {
                        drawer.animators.remove(bar);
                    } catch (Exception exception) {
                    }
                    drawer.insert(bar, animator);
                    // Walks outwards from the centre: with centerIndex starting at 17, the bars
                    // take slots 17, 17, 16, 18, 15, 19 and so on.
                    centerIndex += direction * bar;
                    bar++;
                    direction *= -1;
                    sampleCount = 0.0F;
                }
                index++;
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
        // Drawn main, mid and low in that order and screened together.
        mainBars.draw(canvas, this.paint);
        midBars.draw(canvas, this.paint);
        lowBars.draw(canvas, this.paint);
    }

    /**
     * Sorts the palette in place, then takes indices 2, 1 and 0 as the main, mid and low colours.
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
        if (luminance < 0.25D) {
            // A main luminance of 0.1 blends 15% towards white, and 0.8 blends 30% towards opaque
            // black.
            this.mainColor = ColorUtils.blendARGB(this.mainColor, Color.WHITE, 0.25F - luminance);
        } else if (luminance > 0.5D) {
            this.mainColor = ColorUtils.blendARGB(this.mainColor, Color.BLACK, luminance - 0.5F);
        }
        luminance = (float) ColorUtils.calculateLuminance(this.midColor);
        // Mid and low are only lightened, by 0.1 minus their luminance.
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
        cycleDuration =
            100 * ((curves.getEntry(4).end - params.getValue(4)) + curves.getEntry(4).start);
        // Parameters are offset before the dp conversion: the default gain 10 becomes 5 dp, and
        // the default spacing 30 becomes 12 dp.
        barGain = (int) AppUtils.dpToPx(params.getValue(3) - 5);
        barSpacing = (int) AppUtils.dpToPx(params.getValue(2) - 18);
        minLogLevel = 1.5F;
        // Half of parameter 1 in dp, so the default 5 gives 2.5 dp. It is set on each drawer's
        // paint copy because the copies were made from this.paint at construction.
        float strokeWidth = AppUtils.dpToPx((float) params.getValue(1) / 2.0F);
        mainBars.paint.setStrokeWidth(strokeWidth);
        midBars.paint.setStrokeWidth(strokeWidth);
        lowBars.paint.setStrokeWidth(strokeWidth);
        padding = OutlineRenderer.inset(screen, 0.0F);
    }

    /**
     * Draws each animator as a pair of bars: constant 4 is the colour, constant 1 the vertical
     * position and property 2 the animated length.
     */
    public class SidebarBarDrawer extends AnimationRenderer {

        public Paint paint;

        public SidebarBarDrawer() {
            this.paint = new Paint(SidebarIndicator.this.paint);
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            this.paint.setColor((int) animator.getConstant(4));
            float position = (float) animator.getConstant(1);
            float magnitude = (float) animator.getCurrentValue(2);
            float x = padding.startPad;
            // The left bar grows rightwards from the left inset by the current length.
            canvas.drawLine(x, position, x + magnitude, position, this.paint);
            // mirrored bar on the opposite edge
            canvas.drawLine(width - padding.endPad, height - position, (width - magnitude) - padding.endPad, height - position, this.paint);
        }
    }

}
