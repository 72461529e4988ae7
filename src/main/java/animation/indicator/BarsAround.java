/*
 * Draws bars that stand out from the screen outline and react to audio, with one drawer for each
 * of the beat indexes 3, 2 and 1. Each BarDrawer holds PropertyAnimators. Array property 2 gives
 * one length per bar, and constant 1 gives the bar color. onBeat turns a frame's samples into a
 * new animator that swells the bars and then settles them back to their resting lengths.
 * updatePaths must run after every size or setting change, because it derives the bar count,
 * resting lengths, timing and each drawer's path from the outline.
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

import java.util.Arrays;

public class BarsAround extends BaseEffect {
    /**
     * Template paint. Each BarDrawer copies it when it is built, so later changes to this paint do
     * not reach the drawers.
     */
    public final Paint paint;
    public final BarDrawer firstBar;
    public final BarDrawer secondBar;
    public final BarDrawer thirdBar;

    public double[] lengths; // resting length of every bar
    /**
     * Half of the outline's length. The bars are spread over this stretch, starting at each
     * drawer's offset.
     */
    public float pathLength;
    public int logScale; // scales the log of each sample's magnitude
    public int barsPerSide;
    /**
     * Base animation length, which onBeat divides by beats per second. A higher speed setting
     * makes it smaller.
     */
    public int duration;
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;

    public BarsAround(PropertyMap config, ColorPalette palette, DefineScreenPadSettings screen, int width, int height) {
        super(config, palette, screen, width, height);

        this.priority = 1;
        this.nameResId = R.string.design_bars_around;
        this.iconResId = R.drawable.design_bars_around;
        this.styleId = 17;

        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        // SCREEN blending lightens the canvas where bars overlap, instead of covering what is
        // beneath them.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // The drawers copy paint in their constructor, so they must be built after the paint is
        // set up. They must also exist before updatePaths runs, because it configures them.
        this.firstBar = new BarDrawer();
        this.secondBar = new BarDrawer();
        this.thirdBar = new BarDrawer();

        this.adjustPalette();
        this.updatePaths();
    }

    @Override
    public PropertyMap createDefaults() {
        if (this.defaultParams == null) {
            this.defaultParams = new PropertyMap();
            this.defaultParams.setValue(3, 5); // bar length scale
            this.defaultParams.setValue(1, 4); // stroke width
            this.defaultParams.setValue(2, 12); // spacing between bars
            this.defaultParams.setValue(4, 25); // speed
        }

        return this.defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        if (this.curves == null) {
            this.curves = new EntryStore();
            // Each range is stored under the key of the setting it bounds. updatePaths reads the
            // start and end of curve 4 to invert the speed setting.
            CurveHelper.addRange(3, 9, this.curves, 3);
            CurveHelper.addRange(2, 8, this.curves, 1);
            CurveHelper.addRange(7, 17, this.curves, 2);
            CurveHelper.addRange(20, 30, this.curves, 4);
        }

        return this.curves;
    }

    @Override
    public void onPaletteChanged() {
        this.adjustPalette();
    }

    @Override
    public void onBeat(AudioFrame beatData) {
        AnimationRenderer drawer = new BarDrawer();
        int color;

        if (beatData.index == 3) {
            color = this.primaryColor;
            drawer = this.firstBar;
        } else if (beatData.index == 2) {
            color = this.secondaryColor;
            drawer = this.secondBar;
        } else if (beatData.index == 1) {
            color = this.tertiaryColor;
            drawer = this.thirdBar;
        } else {
            color = Color.WHITE;
        }

        // A level of 0 gives negative infinity here, which fails the threshold below.
        double logLevel = Math.log10(Math.abs(beatData.level));

        double currentLength = drawer.get(0).getCurrentValue(3);
        // A beat is used only when the level is above 10^0.5 (about 3.16), at least one bar fits
        // per side, and the log level differs from the first animator's property 3 by more than
        // 30% of that value.
        if (logLevel > 0.5 && this.barsPerSide > 0 && Math.abs(currentLength - logLevel) > currentLength * 0.3) {
            // The swell starts from the bars' current animated lengths, so it continues from where
            // the last one is. When there are none, it starts from the resting lengths.
            double values[] = drawer.get(0).getValues(2);
            if (values == null)
                values = this.lengths;

            // Example: a duration of 2500 at 2 beats per second gives 1250.
            long timespan = this.duration / beatData.beatsPerSecond;
            PropertyAnimator animator = new PropertyAnimator(timespan, new FastOutSlowInInterpolator());

            // bars are filled from the middle outwards, alternating sides
            int insertPoint = this.barsPerSide / 2;
            // Samples per bar group, plus one. Example: 100 samples over 5 bars gives 21. The loop
            // then stops at i = 78, so it writes at i = 0, 21, 42 and 63 into slots 2, 2, 1 and 3,
            // and slots 0 and 4 stay at rest.
            int sampleLimit = beatData.samples.length / this.barsPerSide + 1;
            double[] barLengths = new double[this.barsPerSide];
            // Bars that no sample range reaches (the outermost) stay at the resting length.
            Arrays.fill(barLengths, 1);
            double barSum = 0;
            double count = 0;
            int direction = 1;
            int step = 0;

            for (int i = 0; i < beatData.samples.length - sampleLimit; i++) {
                // The sum of the squares of two neighbouring samples. Because this is int
                // arithmetic, large samples can wrap to a negative value.
                int magnitude = (beatData.samples[i + 1] * beatData.samples[i + 1])
                        + (beatData.samples[i] * beatData.samples[i]);
                double value = Math.log(magnitude) * this.logScale;
                // ln of 0 is negative infinity, and ln of a wrapped negative sum is NaN. Both
                // count as 0, so one bad pair cannot spoil the group average.
                if (Double.isNaN(value) || Double.isInfinite(value))
                    value = 0;

                barSum += value;
                count += 1;
                // A group closes at each multiple of sampleLimit. At i = 0 the average holds only
                // the first pair; after that, each group averages sampleLimit pairs. The +1 keeps
                // a silent group at the resting length.
                if (i % sampleLimit == 0) {
                    barLengths[insertPoint] = (barSum / count) + 1;
                    // With barsPerSide = 5 the writes land at 2, 2, 1, 3, 0, 4, so the middle
                    // slot is written twice.
                    insertPoint += direction * step;
                    direction *= -1;
                    step++;
                    barSum = 0;
                    count = 0;
                }
            }

            // the same bar lengths are repeated on all four sides
            double[] currentLengths = new double[this.barsPerSide * 4];
            for (int i = 0; i < 4; i++)
                System.arraycopy(barLengths, 0, currentLengths, i * this.barsPerSide, this.barsPerSide);

            // Two keyframes run back to back on property 2. For 30% of the time the bars swell to
            // the new lengths, and for the remaining 70% they settle back to rest.
            animator.addArrayKeyframe(2, values, currentLengths, (long) (timespan * 0.3));
            animator.addArrayKeyframe(2, currentLengths, this.lengths, (long) (timespan * 0.7));
            animator.setConstant(1, color);
            // The front animator is replaced. Removal fails when the drawer holds none, and the
            // exception is ignored so the new animator is still inserted.
            try {
                drawer.animators.remove(0);
            } catch (Exception ignored) {
            }
            drawer.insert(0, animator);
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
        this.firstBar.draw(canvas, this.paint);
        this.secondBar.draw(canvas, this.paint);
        this.thirdBar.draw(canvas, this.paint);
    }

    /**
     * Sorts the palette through AppUtils and stores it back when it is not null. Colors 2, 1 and 0
     * then serve beat indexes 3, 2 and 1.
     */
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
        // Pulls the primary color toward the middle band. Luminance 0.1 blends 15% toward white,
        // and 0.7 blends 20% toward black. Values from 0.25 to 0.5 are kept as they are.
        if (luminance < 0.25) {
            this.primaryColor = ColorUtils.blendARGB(this.primaryColor, Color.WHITE, 0.25f - luminance);
        } else if (luminance > 0.5) {
            this.primaryColor = ColorUtils.blendARGB(this.primaryColor, Color.BLACK, luminance - 0.5f);
        }

        luminance = (float) ColorUtils.calculateLuminance(this.secondaryColor);
        // Near-black colors are lifted. For example, luminance 0.02 blends 8% toward white.
        if (luminance < 0.05) {
            this.secondaryColor = ColorUtils.blendARGB(this.secondaryColor, Color.WHITE, 0.1f - luminance);
        }

        luminance = (float) ColorUtils.calculateLuminance(this.tertiaryColor);
        if (luminance < 0.05) {
            this.tertiaryColor = ColorUtils.blendARGB(this.tertiaryColor, Color.WHITE, 0.1f - luminance);
        }
    }

    public final void updatePaths() {
        // An open outline with no inset. Only half of its length is used for placing bars.
        Path path = OutlineRenderer.outlinePath(this.width, this.height, 0, this.screen, false);
        PathMeasure measure = new PathMeasure();
        measure.setPath(path, false);
        pathLength = measure.getLength() / 2;

        // The bar stroke is half the width setting, so the default of 4 gives 2 dp.
        float strokeWidth = AppUtils.dpToPx(this.params.getValue(1) / 2f);
        this.logScale = (int) AppUtils.dpToPx(this.params.getValue(3));
        int distance = (int) AppUtils.dpToPx(this.params.getValue(2));
        // The speed setting is inverted within curve 4. With a 20..30 range, speed 25 gives 100 *
        // (30 - 25 + 20) = 2500, and speed 30 gives the smallest value, 2000.
        this.duration = 100 * (this.curves.getEntry(4).end -
                this.params.getValue(4) + this.curves.getEntry(4).start);

        // Bars per side. E.g. half-outline 4000 px and 30 px spacing gives 33, so 132 in all. It
        // is 0 when the spacing is too wide (or the size is 0), and onBeat then skips the beat.
        this.barsPerSide = (int) (this.pathLength / (distance * 4));
        // Every bar on all four sides rests at length 1. drawAnimator already places the start
        // point 1 px along the normal, so a bar at rest draws as a round dot.
        this.lengths = new double[this.barsPerSide * 4];
        Arrays.fill(this.lengths, 1);

        this.firstBar.configure(strokeWidth, path);
        this.secondBar.configure(strokeWidth, path);
        this.thirdBar.configure(strokeWidth, path);
    }

    public class BarDrawer extends AnimationRenderer {
        /**
         * Distance along the outline at which the first bar stands.
         */
        public float offset;
        public final Paint barPaint;
        public PathMeasure measure;

        public BarDrawer() {
            this.barPaint = new Paint(BarsAround.this.paint);
            this.measure = new PathMeasure();
        }

        @Override
        public void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator) {
            this.barPaint.setColor((int) animator.getConstant(1));

            double currentLengths[] = animator.getValues(2);
            float start = this.offset;
            float end = start + BarsAround.this.pathLength;
            // Spacing between bars. For example, a half-outline of 4000 px over 132 bars gives
            // about 30.3 px.
            float stage = (end - start) / currentLengths.length;

            float points[] = new float[2];
            float tangent[] = new float[2];

            for (int i = 0; i < currentLengths.length; i++) {
                // start
                this.measure.getPosTan(start + (i * stage), points, tangent);
                // PathMeasure gives a unit tangent, so (tangent[1], -tangent[0]) is the unit
                // normal. Each bar starts 1 px along this normal and ends at its animated length.
                float startX = points[0] + tangent[1];
                float startY = points[1] - tangent[0];

                // end
                float endX = (float) (tangent[1] * currentLengths[i] + points[0]);
                float endY = (float) (points[1] - tangent[0] * currentLengths[i]);
                canvas.drawLine(startX, startY, endX, endY, this.barPaint);
            }
        }

        public void configure(float strokeWidth, Path path) {
            this.measure.setPath(path, false);
            this.barPaint.setStrokeWidth(strokeWidth);
            // Example: a height of 2000 and a corner radius of 100 give (2000 - 400) * 0.12 = 192
            // px.
            this.offset = (BarsAround.this.height - (BarsAround.this.screen.cornerRadius * 4.0f)) * 0.12f;
        }
    }
}
