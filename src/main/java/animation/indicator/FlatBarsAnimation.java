/*
 * Draws vertical bars along the bottom edge and, mirrored, along the top edge, with heights driven
 * by the audio samples of each loud beat. Band indices 3, 2 and 1 each own a color and a
 * BarPathDrawer. onBeat splits the sample buffer into one segment per bar and turns each segment's
 * averaged log of paired-sample power into a target height. It then replaces that bar's animator
 * in the band's drawer. draw renders the three drawers, and updateLayout turns the settings into
 * spacing, scale, duration, stroke width and which edges are shown.
 */
package animation.indicator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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

public class FlatBarsAnimation extends BaseEffect {
    /**
     * Pixels of bar height per unit of averaged log power.
     */
    public int amplitudeScale;
    public Paint paint;
    public int topColor;
    public int midColor;
    public int bottomColor;
    /**
     * Option 6: -5 places bars from the center, -4 from the right end, and any other value from
     * the left.
     */
    public int mirrorMode;
    public boolean hasTop;
    public boolean hasBottom;
    public int duration;
    public int barSpacing;
    public float minLog;
    /**
     * Screen pads with no extra inset; bars grow from its bottom and top pads.
     */
    public DefineScreenPadSettings bounds;
    public final BarPathDrawer topBar;
    public final BarPathDrawer midBar;
    public final BarPathDrawer bottomBar;

    public class BarPathDrawer extends AnimationRenderer {
        public Paint strokePaint;

        private BarPathDrawer() {
            // Copies the shared paint as it stands at construction, which is after the constructor
            // has configured it; updateLayout sets the stroke width later.
            this.strokePaint = new Paint(paint);
        }

        @Override // app.model.anim.AnimationRenderer
        public void drawAnimator(Canvas c, Paint dummy, PropertyAnimator animator) {
            this.strokePaint.setColor((int) animator.getConstant(3));
            // Constant 1 is the bar's x position, and value 2 is its animated height.
            float barHorizontal = (float) animator.getConstant(1);
            float barSize = (float) animator.getCurrentValue(2);
            // Bottom bars grow upward from the bottom pad; top bars grow downward from the top pad
            // at the mirrored x, width − x.
            if (FlatBarsAnimation.this.hasBottom) {
                c.drawLine(barHorizontal, FlatBarsAnimation.this.height - bounds.bottomPad, barHorizontal, (FlatBarsAnimation.this.height - barSize) - bounds.bottomPad, this.strokePaint);
            }
            if (FlatBarsAnimation.this.hasTop) {
                c.drawLine(FlatBarsAnimation.this.width - barHorizontal, bounds.topPad, FlatBarsAnimation.this.width - barHorizontal, barSize + bounds.topPad, this.strokePaint);
            }
        }
    }

    public FlatBarsAnimation(PropertyMap initialParams, ColorPalette palette, DefineScreenPadSettings screen, int width, int height) {
        super(initialParams, palette, screen, width, height);
        this.styleId = 7;
        this.priority = 1;
        this.nameResId = R.string.design_flat_bars;
        this.iconResId = R.drawable.design_flat_bars;
        this.paint = new Paint();
        this.bounds = new DefineScreenPadSettings();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        // All three drawers must exist before updateLayout, which sets their stroke widths.
        this.topBar = new BarPathDrawer();
        this.midBar = new BarPathDrawer();
        this.bottomBar = new BarPathDrawer();
        loadPalette();
        updateLayout();
    }

    @Override // animation.indicator.BaseEffect
    public PropertyMap createDefaults() {
        if (this.defaultParams == null) {
            this.defaultParams = new PropertyMap();
            // Option 7 defaults to 108, which passes both of updateLayout's bit tests and so shows
            // both edges.
            this.defaultParams.setValue(6, -5);
            this.defaultParams.setValue(7, 108);
            this.defaultParams.setValue(3, 15);
            this.defaultParams.setValue(1, 5);
            this.defaultParams.setValue(2, 30);
            this.defaultParams.setValue(4, 10);
        }
        return this.defaultParams;
    }

    @Override // animation.indicator.BaseEffect
    public EntryStore createCurves() {
        if (this.curves == null) {
            this.curves = new EntryStore();
            this.curves.putEntry(6, new EntryStore.Entry(new int[]{-3, -5, -4}, 2));
            // The two listed values for option 7 each pass one bit test in updateLayout: 100 shows
            // only the top bars, and 104 only the bottom bars.
            this.curves.putEntry(7, new EntryStore.Entry(new int[]{100, 104}, 3));
            CurveHelper.addRange(11, 25, this.curves, 3);
            CurveHelper.addRange(2, 12, this.curves, 1);
            CurveHelper.addRange(25, 40, this.curves, 2);
            CurveHelper.addRange(5, 15, this.curves, 4);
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
        BarPathDrawer drawer = new BarPathDrawer();
        // A level of 0 gives negative infinity and fails the minLog test.
        double logLevel = Math.log10(Math.abs(frame.level));
        int index = frame.index;
        if (index == 3) {
            color = this.topColor;
            drawer = this.topBar;
        } else if (index == 2) {
            color = this.midColor;
            drawer = this.midBar;
        } else if (index == 1) {
            color = this.bottomColor;
            drawer = this.bottomBar;
        } else {
            color = Color.WHITE;
        }
        if (logLevel > this.minLog) {
            // Louder beats run shorter. With duration 1000, logLevel = 2 gives 500.
            long animDuration = (long) (this.duration / logLevel);
            byte[] samples = frame.samples;
            double bassAmp = 0.0d;
            float div = 0.0f;
            // One more bar than fits at barSpacing. For example, width 1080 and spacing 30 give 37
            // bars, segments of samples.length / 37, and a center index of 18.
            int bars = (this.width / this.barSpacing) + 1;
            int segSize = samples.length / bars;
            float spacer = this.barSpacing / 2.0f;
            int idealCount = bars / 2;
            int currentBar = 0;
            int direction = 1;
            int i = 0;
            // Walks overlapping pairs (i, i+1), so every sample except the two ends enters two
            // pairs.
            while (i < samples.length - 1) {
                byte sample = samples[i];
                int next = i + 1;
                byte nextSample = samples[next];
                // Adds the natural log of the pair's summed squares.
                bassAmp = Math.log(nextSample * nextSample + sample * sample) + bassAmp;
                div += 1.0f;
                // A bar is emitted at i = 0 and then every segSize samples, so the first bar
                // averages a single pair.
                if (i % segSize == 0) {
                    PropertyAnimator animator = new PropertyAnimator(animDuration, new FastOutSlowInInterpolator());
                    // The average log power over the pairs since the last bar, times
                    // amplitudeScale, is the target height in pixels; heights of zero or less
                    // become 1.
                    float scale = (float) (this.amplitudeScale * bassAmp / div);
                    bassAmp = 0.0d;
                    if (scale <= 0.0f) {
                        scale = 1.0f;
                    }
                    // The new animation starts from the bar's current height, so bars move instead
                    // of jumping; current heights of zero or less start from 1.
                    float maximum = (float) drawer.get(currentBar).getCurrentValue(2);
                    if (maximum <= 0.0f) {
                        maximum = 1.0f;
                    }
                    animator.setConstant(3, color);
                    // -5 places bars alternately outward from the center, -4 from the end
                    if (this.mirrorMode == -5) {
                        animator.setConstant(1, (this.barSpacing * idealCount) + spacer);
                    } else if (this.mirrorMode == -4) {
                        animator.setConstant(1, this.width - ((this.barSpacing * currentBar) + spacer));
                    } else {
                        animator.setConstant(1, (this.barSpacing * currentBar) + spacer);
                    }
                    // Rises to the target over 30% of the duration, then settles back to 1 px over
                    // the remaining 70%.
                    animator.addTimedKeyframe(2, maximum, scale, (long) (animDuration * 0.3d));
                    animator.addTimedKeyframe(2, scale, 1.0d, (long) (animDuration * 0.7d));
                    // Any exception from removing the old animator is ignored, so the insert below
                    // still runs.
                    try {
                        drawer.animators.remove(currentBar);
                    } catch (Exception ignored) {
                    }
                    // Each bar index holds one animator, which is replaced on every accepted beat.
                    drawer.insert(currentBar, animator);
                    // With a center index of 18, the -5 mode uses indices 18, 18, 17, 19, 16, 20
                    // and so on, alternating around the center.
                    idealCount += currentBar * direction;
                    direction *= -1;
                    currentBar++;
                    div = 0.0f;
                }
                i = next;
            }
        }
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
        // Draws the top, mid and bottom bands in that order, and SCREEN blending brightens any
        // overlap.
        this.topBar.draw(c, this.paint);
        this.midBar.draw(c, this.paint);
        this.bottomBar.draw(c, this.paint);
    }

    public final void loadPalette() {
        int[] colors = this.palette.palette;
        AppUtils.sortByLuminance(colors);
        if (colors != null) {
            this.palette.palette = colors;
        }
        this.topColor = this.palette.colorAt(2);
        this.midColor = this.palette.colorAt(1);
        this.bottomColor = this.palette.colorAt(0);
        // keep the top color in a middle brightness range and the others from going too dark
        float luminance = (float) ColorUtils.calculateLuminance(this.topColor);
        // The top color is kept between 0.25 and 0.5 luminance; for example, 0.7 is blended 0.2 of
        // the way toward black.
        if (luminance < 0.25d) {
            this.topColor = ColorUtils.blendARGB(this.topColor, Color.WHITE, 0.25f - luminance);
        } else if (luminance > 0.5d) {
            this.topColor = ColorUtils.blendARGB(this.topColor, Color.BLACK, luminance - 0.5f);
        }
        float luminance2 = (float) ColorUtils.calculateLuminance(this.midColor);
        // Mid and bottom colors below 0.05 are blended toward white by 0.1 minus their luminance;
        // for example, 0.02 blends 0.08 of the way.
        if (luminance2 < 0.05d) {
            this.midColor = ColorUtils.blendARGB(this.midColor, Color.WHITE, 0.1f - luminance2);
        }
        float luminance3 = (float) ColorUtils.calculateLuminance(this.bottomColor);
        if (luminance3 < 0.05d) {
            this.bottomColor = ColorUtils.blendARGB(this.bottomColor, Color.WHITE, 0.1f - luminance3);
        }
    }

    public final void updateLayout() {
        this.mirrorMode = this.params.getValue(6);
        // Bit tests on option 7: 108 passes both tests, 100 only the first, and 104 only the
        // second.
        this.hasTop = (this.params.getValue(7) & 100) == 100;
        this.hasBottom = (this.params.getValue(7) & 104) == 104;
        // Option 4 is inverted within its curve range and multiplied by 100, giving the base
        // duration that onBeat divides by the log level.
        this.duration = (this.curves.getEntry(4).end - this.params.getValue(4)) + this.curves.getEntry(4).start;
        this.duration *= 100;
        // The defaults give 15 − 9 = 6 dp of height scale and 30 − 18 = 12 dp of spacing.
        this.amplitudeScale = (int) AppUtils.dpToPx(this.params.getValue(3) - 9);
        this.barSpacing = (int) AppUtils.dpToPx(this.params.getValue(2) - 18);
        // Beats need log10 of their level above 1.5, which means a level magnitude above about
        // 31.6.
        this.minLog = 1.5f;
        // Half of option 1 in dp, so the default 5 gives 2.5 dp, shared by all three band drawers.
        float barSize = AppUtils.dpToPx(this.params.getValue(1) / 2.0f);
        this.topBar.strokePaint.setStrokeWidth(barSize);
        this.midBar.strokePaint.setStrokeWidth(barSize);
        this.bottomBar.strokePaint.setStrokeWidth(barSize);
        this.bounds = OutlineRenderer.inset(this.screen, 0.0f);
    }
}
