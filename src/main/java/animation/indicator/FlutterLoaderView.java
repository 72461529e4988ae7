/*
 * Draws up to three filled bumps along the top and bottom screen edges that rise and fall with
 * audio beats. onBeat sends a beat to one of three WaveDrawer renderers by its frame index and
 * gives that drawer a new PropertyAnimator carrying a target height and a color. draw paints all
 * three drawers with a screen-blended fill, so overlapping bumps lighten each other. updatePalette
 * picks and luminance-adjusts the three beat colors. updateGeometry turns the stored settings and
 * the view size into edge flags, cycle length, amplitude and insets, and it hands each drawer a
 * copy of the paint, so the drawers must exist before it runs.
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

public class FlutterLoaderView extends BaseEffect {
    public Paint wavePaint;
    /**
     * Beat colors for frame indices 3, 2 and 1 respectively, chosen and adjusted in updatePalette.
     */
    public int primaryColor, secondaryColor, tertiaryColor;
    public float cycleLength;
    /**
     * Pixel scale for bump height: setting 1 taken as a percent of the view height, so the default
     * 9 at height 2000 gives 180.
     */
    public int amplitude;

    /**
     * One renderer per bump position; onBeat keeps each drawer's newest animator at index 0.
     */
    public WaveDrawer leftWave, centerWave, rightWave;

    /**
     * Which screen edges get bumps, decoded from the setting 7 bit pattern in updateGeometry.
     */
    public boolean topEnabled, bottomEnabled;
    public int cornerRadius;
    /**
     * Recomputed from screen in updateGeometry; its topPad and bottomPad set the baselines the
     * bumps grow from.
     */
    public DefineScreenPadSettings insets;

    public FlutterLoaderView(PropertyMap config, ColorPalette palette, DefineScreenPadSettings insets, int width, int height) {
        super(config, palette, insets, width, height);
        styleId = 12;
        priority = 2;
        nameResId = R.string.design_flat_flutter;
        iconResId = R.drawable.design_flat_flutter;

        wavePaint = new Paint();
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAntiAlias(true);
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // The drawers are created after wavePaint, which their constructors copy, and before
        // updateGeometry, which calls setPaint on each of them.
        leftWave = new LeftWaveDrawer();
        centerWave = new CenterWaveDrawer();
        rightWave = new RightWaveDrawer();
        updatePalette();
        updateGeometry();
    }

    @Override
    public PropertyMap createDefaults() {
        // Built on the first call and cached after that. Setting 7 at 108 passes both edge masks
        // in updateGeometry, so both edges are drawn by default.
        if(defaultParams == null) {
            defaultParams = new PropertyMap();
            defaultParams.setValue(7, 108);
            defaultParams.setValue(1, 9);
            defaultParams.setValue(4, 10);
        }
        return defaultParams;
    }

    @Override
    public EntryStore createCurves() {
        // Built on the first call and cached after that; entry 7 lists the edge values 100 and 104
        // that updateGeometry's masks recognise.
        if(curves == null) {
            curves = new EntryStore();

            curves.putEntry(7, new EntryStore.Entry(new int[]{100, 104}, 3));
            CurveHelper.addRange(6, 12, curves, 1);
            CurveHelper.addRange(5, 15, curves, 4);
        }
        return curves;
    }

    @Override
    public void onPaletteChanged() {
        updatePalette();
    }

    @Override
    public void onBeat(AudioFrame frame) {
        // Fallback target for any frame index other than 1, 2 or 3. It is a new drawer that draw
        // never paints, so an animator placed in it is never shown.
        AnimationRenderer updateTarget = new LeftWaveDrawer();
        // Levels at or below about 31.6 give a log of 1.5 or less and are ignored below; a level
        // of 0 gives negative infinity, which also fails that test.
        double log = Math.log10(Math.abs(frame.level));

        int drawColor = Color.WHITE;
        if(frame.index == 3) {
            drawColor = primaryColor;
            updateTarget = leftWave;
        }
        else if(frame.index == 2) {
            drawColor = secondaryColor;
            updateTarget = centerWave;
        }
        else if(frame.index == 1) {
            drawColor = tertiaryColor;
            updateTarget = rightWave;
        }


        if(log > 1.5) {
            // Starting from the running animator's current height keeps the bump continuous
            // instead of letting it jump.
            float oldHeight = (float)updateTarget.get(0).getCurrentValue(3);
            // For example, log 3 with amplitude 180 gives a target of 36 px.
            double height = (log * amplitude)/15.0;

            double delta = 0.3;

            // Only a change of more than 30% restarts the bump: with an old height of 20, the new
            // height must be under 14 or over 26. An old height of 0 lets any positive height
            // through.
            if(Math.abs(oldHeight - height) > delta * oldHeight) {
                // The cast applies before the division, so this is integer division of the
                // truncated cycle length. For example, 1700.9 / 4 beats gives 425 ms. A beatsPerSecond of 0
                // throws ArithmeticException.
                long duration = (long)cycleLength/frame.beatsPerSecond;
                PropertyAnimator pAnim = new PropertyAnimator(duration, new LinearInterpolator());
                // Property 3 is the bump height: it moves from the old height to the new one over
                // the first 30% of the duration, then falls to 0 over the remaining 70%.
                pAnim.addTimedKeyframe(3, oldHeight, height, (long)(0.3 * duration));
                pAnim.addTimedKeyframe(3, height, 0.0, (long)(0.7 * duration));
                // Constant 1 carries the color that drawAnimator reads back for this bump.
                pAnim.setConstant(1, drawColor);

                // Removing index 0 fails when the drawer holds no animator yet; the exception is
                // swallowed so the insert still happens.
                try {
                    updateTarget.animators.remove(0);
                } catch(Exception ignored) {}

                // Inserting at 0 keeps the newest animator where the next beat's get(0) reads its
                // height.
                updateTarget.insert(0, pAnim);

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
        // Each drawer's paint is a copy with the SCREEN transfer mode, so where bumps overlap
        // their colors lighten instead of covering each other.
        leftWave.draw(c, wavePaint);
        centerWave.draw(c, wavePaint);
        rightWave.draw(c, wavePaint);
    }


    public final void updatePalette() {
        int[] newPal = palette.palette;
        AppUtils.sortByLuminance(newPal);
        if(newPal != null) {
            palette.palette = newPal;
        }

        // Colors are taken by position in the sorted palette: position 2 for index-3 beats,
        // position 1 for index 2 and position 0 for index 1.
        primaryColor = palette.colorAt(2);
        secondaryColor = palette.colorAt(1);
        tertiaryColor = palette.colorAt(0);

        float primLum = (float)ColorUtils.calculateLuminance(primaryColor);
        // The primary color is pulled toward mid luminance. For example, luminance 0.1 blends 15%
        // toward white and 0.8 blends 30% toward black; anything from 0.25 to 0.5 is kept.
        if(primLum < 0.25) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.WHITE, 0.25f-primLum);
        }
        else if(primLum > 0.5) {
            primaryColor = ColorUtils.blendARGB(primaryColor, Color.BLACK, primLum-0.5f);
        }

        float secondaryLum = (float)ColorUtils.calculateLuminance(secondaryColor);
        // Near-black secondary and tertiary colors are lightened. For example, luminance 0.02
        // blends 8% toward white.
        if(secondaryLum < 0.05) {
            secondaryColor = ColorUtils.blendARGB(secondaryColor, Color.WHITE, 0.1f-secondaryLum);
        }

        float tertiaryLum = (float)ColorUtils.calculateLuminance(tertiaryColor);
        if(tertiaryLum < 0.05) {
            tertiaryColor = ColorUtils.blendARGB(tertiaryColor, Color.WHITE, 0.1f-tertiaryLum);
        }
    }

    public final void updateGeometry() {
        // Setting 7 is read as a bit pattern: 108 passes both masks, 104 enables only the bottom
        // (104 & 0x64 is 96) and 100 enables only the top (100 & 0x68 is 96).
        bottomEnabled = (params.getValue(7) & 0x68) == 104;
        topEnabled = (params.getValue(7) & 0x64) == 100;

        // The setting is mirrored across its curve range (end - value + start), so a higher
        // setting gives a smaller cycleLength. For example, height 1000 with a mirrored value of 10
        // gives 1700.
        cycleLength = 1.7f*height * (curves.getEntry(4).end - params.getValue(4) + curves.getEntry(4).start) / 10;
        amplitude = (int)((((float)params.getValue(1))/100f)*height);

        // insets and cornerRadius come from screen and give the baselines and paddings used in
        // each drawAnimator.
        insets = OutlineRenderer.inset(screen, 0f);
        cornerRadius = screen.cornerRadius;

        // Each drawer receives its own copy of the paint, so the per-animator color set in
        // drawAnimator never reaches wavePaint or the other drawers.
        leftWave.setPaint(wavePaint);
        centerWave.setPaint(wavePaint);
        rightWave.setPaint(wavePaint);
    }


    /**
     * Base for the three bump renderers. As an inner class it reads the outer view's size, insets
     * and flags directly. drawPaint is a private copy whose color each animator overwrites, and
     * wavePath is reused and reset on every draw.
     */
    public abstract class WaveDrawer extends AnimationRenderer {
        public Paint drawPaint;
        public Path wavePath;

        public WaveDrawer() {
            drawPaint = new Paint(wavePaint);
            wavePath = new Path();
        }

        public void setPaint(Paint p) {
            drawPaint = new Paint(p);
        }
    }

    public class LeftWaveDrawer extends WaveDrawer {
        @Override
        public void drawAnimator(Canvas c, Paint paint, PropertyAnimator animator) {
            float currentHeight = (float)animator.getCurrentValue(3);
            drawPaint.setColor((int)animator.getConstant(1));

            float width = FlutterLoaderView.this.width;
            // With side paddings of a sixth of the width each, bodyWidth is also a sixth. At width
            // 1200 the peak sits at x 600 and the control points at x 400 and 800.
            float paddingWidth_Left = width/6f;
            float paddingWidth_Right = width/6f;
            float bodyWidth = (width-paddingWidth_Left-paddingWidth_Right)/4f;

            float bottom = height - insets.bottomPad;

            // The bump is two cubics, from (0, bottom) up to the peak at bottom - currentHeight
            // and back down to (width, bottom). close runs along the baseline, so the fill is a
            // hump.
            if(bottomEnabled) {
                wavePath.reset();
                wavePath.moveTo(0f, bottom);
                wavePath.cubicTo(bodyWidth+paddingWidth_Left, bottom, bodyWidth+paddingWidth_Left, bottom-currentHeight, bodyWidth*2f+paddingWidth_Left, bottom-currentHeight); // 1
                wavePath.cubicTo(bodyWidth*3f+paddingWidth_Left, bottom-currentHeight, bodyWidth*3f+paddingWidth_Left, bottom, FlutterLoaderView.this.width, bottom); // 2
                wavePath.close();

                c.drawPath(wavePath, drawPaint);
            }

            float top = insets.topPad;
            if(topEnabled) {
                wavePath.reset();
                // The top bump mirrors the bottom one and grows downward from top.
                wavePath.moveTo(0f, top);
                wavePath.cubicTo(bodyWidth+paddingWidth_Left, top, bodyWidth+paddingWidth_Left, top+currentHeight, bodyWidth*2f+paddingWidth_Left, top+currentHeight); // 1
                wavePath.cubicTo(bodyWidth*3f+paddingWidth_Left, top+currentHeight, bodyWidth*3f+paddingWidth_Left, top, FlutterLoaderView.this.width, top); // 2
                wavePath.close();

                c.drawPath(wavePath, drawPaint);
            }
        }
    }

    public class CenterWaveDrawer extends WaveDrawer {
        @Override
        public void drawAnimator(Canvas c, Paint paint, PropertyAnimator animator) {
            float currentHeight = (float)animator.getCurrentValue(3);
            drawPaint.setColor((int)animator.getConstant(1));

            float width = FlutterLoaderView.this.width;
            // The left padding is cornerRadius and the right padding a third of the width, and
            // cornerRadius is subtracted once more in bodyWidth. At width 1200 and radius 60,
            // bodyWidth is 170, the peak sits at x 400 and the control points at x 230 and 570.
            float paddingWidth_Left = cornerRadius;
            float paddingWidth_Right = width/3f;
            float bodyWidth = (width-cornerRadius-paddingWidth_Left-paddingWidth_Right)/4f;

            float bottom = height - insets.bottomPad;

            if(bottomEnabled) {
                wavePath.reset();
                wavePath.moveTo(0f, bottom);
                wavePath.cubicTo(bodyWidth+paddingWidth_Left, bottom, bodyWidth+paddingWidth_Left, bottom-currentHeight, bodyWidth*2f+paddingWidth_Left, bottom-currentHeight); // 1
                wavePath.cubicTo(bodyWidth*3f+paddingWidth_Left, bottom-currentHeight, bodyWidth*3f+paddingWidth_Left, bottom, FlutterLoaderView.this.width, bottom); // 2
                wavePath.close();

                c.drawPath(wavePath, drawPaint);
            }

            float top = insets.topPad;
            if(topEnabled) {
                wavePath.reset();
                wavePath.moveTo(0f, top);
                wavePath.cubicTo(bodyWidth+paddingWidth_Left, top, bodyWidth+paddingWidth_Left, top+currentHeight, bodyWidth*2f+paddingWidth_Left, top+currentHeight); // 1
                wavePath.cubicTo(bodyWidth*3f+paddingWidth_Left, top+currentHeight, bodyWidth*3f+paddingWidth_Left, top, FlutterLoaderView.this.width, top); // 2
                wavePath.close();

                c.drawPath(wavePath, drawPaint);
            }

        }
    }

    public class RightWaveDrawer extends WaveDrawer {
        @Override
        public void drawAnimator(Canvas c, Paint paint, PropertyAnimator animator) {
            float currentHeight = (float)animator.getCurrentValue(3);
            drawPaint.setColor((int)animator.getConstant(1));

            float width = FlutterLoaderView.this.width;
            // Same bodyWidth as the center drawer, shifted right by a third of the width. At width
            // 1200 and radius 60, the peak lands at x 740 with control points at x 570 and 910.
            float paddingWidth_Left = width/3f;
            float paddingWidth_Right = cornerRadius;
            float bodyWidth = (width-cornerRadius-paddingWidth_Left-paddingWidth_Right)/4f;

            float bottom = height - insets.bottomPad;

            if(bottomEnabled) {
                wavePath.reset();
                wavePath.moveTo(0f, bottom);
                wavePath.cubicTo(bodyWidth+paddingWidth_Left, bottom, bodyWidth+paddingWidth_Left, bottom-currentHeight, bodyWidth*2f+paddingWidth_Left, bottom-currentHeight); // 1
                wavePath.cubicTo(bodyWidth*3f+paddingWidth_Left, bottom-currentHeight, bodyWidth*3f+paddingWidth_Left, bottom, FlutterLoaderView.this.width, bottom); // 2
                wavePath.close();

                c.drawPath(wavePath, drawPaint);
            }

            float top = insets.topPad;
            if(topEnabled) {
                wavePath.reset();
                wavePath.moveTo(0f, top);
                wavePath.cubicTo(bodyWidth+paddingWidth_Left, top, bodyWidth+paddingWidth_Left, top+currentHeight, bodyWidth*2f+paddingWidth_Left, top+currentHeight); // 1
                wavePath.cubicTo(bodyWidth*3f+paddingWidth_Left, top+currentHeight, bodyWidth*3f+paddingWidth_Left, top, FlutterLoaderView.this.width, top); // 2
                wavePath.close();

                c.drawPath(wavePath, drawPaint);
            }

        }
    }
}
