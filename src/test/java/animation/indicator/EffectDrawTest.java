/*
 * Runs effects from EffectFactory under Robolectric with native graphics, so drawing lands in real
 * bitmap pixels that the assertions can read. drawsColour is the shared check. warmUp runs one
 * effect through a beat first so that the timed checks do not absorb the cost of the first draw.
 * screen supplies the 10-pixel pads and 40-pixel corners used by every effect here. The last two
 * tests drive PropertyAnimator on its own by moving startTime back instead of waiting.
 */
package animation.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

import app.dialog.screen.DefineScreenPadSettings;
import app.model.AudioFrame;
import app.model.anim.PropertyAnimator;

/** Each of the 17 designs draws nothing until beats arrive, then draws coloured pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectDrawTest {
    /**
     * The default bitmap size, used by drawsColour and by the effects built to match it.
     */
    static final int W = 360, H = 640;

    /**
     * Draws the given number of frames, 5 ms apart (its animations run on the wall clock), into one
     * bitmap and tells whether some pixel got colour (the black mask of Lights Around does not count).
     */
    public static boolean drawsColour(BaseEffect effect, int frames) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < frames; i++) {
            effect.draw(canvas);
            // The pause lets the wall-clock animations move on between frames.
            Thread.sleep(5);
        }
        int[] pixels = new int[W * H];
        bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
        for (int pixel : pixels) {
            // Alpha is masked away, so an opaque black pixel, 0xFF000000, counts as no colour.
            if ((pixel & 0xFFFFFF) != 0) return true;
        }
        return false;
    }

    static byte[] fft() {
        byte[] samples = new byte[1024];
        // Seed 7 gives the same bytes on every run, so a failure repeats.
        new Random(7).nextBytes(samples);
        return samples;
    }

    /** The first native drawing in a JVM takes longer than a beat's animation: warm up first. */
    static void warmUp() throws InterruptedException {
        BaseEffect warmUp = EffectFactory.createEffect(1, null, null, null, W, H);
        warmUp.onBeat(new AudioFrame(fft(), 1000, 4, 3));
        drawsColour(warmUp, 5);
    }

    static DefineScreenPadSettings screen() {
        DefineScreenPadSettings screen = new DefineScreenPadSettings();
        screen.cornerRadius = 40;
        screen.topPad = screen.bottomPad = screen.startPad = screen.endPad = 10;
        return screen;
    }

    @Test
    public void everyDesignDrawsAfterBeats() throws InterruptedException {
        warmUp();
        for (int id = 1; id <= 17; id++) {
            DefineScreenPadSettings screen = screen();
            // Built with size 0 and then sized with setSize, so effects laid out after creation
            // are covered too.
            BaseEffect effect = EffectFactory.createEffect(id, null, null, screen, 0, 0);
            effect.setSize(W, H);
            assertEquals(id, effect.styleId);
            // Five frames with no beat must leave every pixel without colour.
            assertFalse("design " + id + " draws before any beat", drawsColour(effect, 5));

            // One frame for each band value 1, 2 and 3.
            for (int band = 1; band <= 3; band++) effect.onBeat(new AudioFrame(fft(), 1000, 4, band));
            assertTrue("design " + id + " draws after beats", drawsColour(effect, 20));
        }
    }

    @Test
    public void wavesAroundPaintsAlongTheEdgesAndLeavesTheMiddleClear() throws InterruptedException {
        warmUp();
        int w = 720, h = 1280;
        BaseEffect effect = EffectFactory.createEffect(15, null, null, screen(), w, h);
        for (int band = 1; band <= 3; band++) effect.onBeat(new AudioFrame(fft(), 1000, 4, band));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 20; i++) {
            effect.draw(canvas);
            Thread.sleep(5);
        }
        // The middle rectangle spans w/4 to 3w/4 and h/4 to 3h/4, here 180 to 540 by 320 to 960,
        // well inside the 10-pixel pads.
        int[] middle = new int[w / 2 * h / 2];
        bitmap.getPixels(middle, 0, w / 2, w / 4, h / 4, w / 2, h / 2);
        for (int pixel : middle) assertEquals(0, pixel & 0xFFFFFF);
        // Each probe sits 4 or 5 pixels in from one border at a side's midpoint, for example (360,
        // 4) and (715, 640), so it lies between the border and the 10-pixel pad line.
        int[][] edges = {{w / 2, 4}, {w / 2, h - 5}, {4, h / 2}, {w - 5, h / 2}};
        for (int[] edge : edges) {
            assertTrue("edge at " + edge[0] + "," + edge[1], (bitmap.getPixel(edge[0], edge[1]) & 0xFFFFFF) != 0);
        }
    }

    @Test
    public void chaseAroundPlacesItsFlashesFromTheFirstLayout() {
        ChaseAround first = (ChaseAround) EffectFactory.createEffect(1, null, null, screen(), W, H);
        ChaseAround relaid = (ChaseAround) EffectFactory.createEffect(1, null, null, screen(), W, H);
        // Setting the same size again must not move the flashes: offsetA must match the
        // constructed one within 0.01.
        relaid.setSize(W, H);
        assertEquals(relaid.drawer.offsetA, first.drawer.offsetA, 0.01f);
    }

    @Test
    public void barsAroundTakesABeatBeforeItHasASize() {
        // With a null screen and zero size, the beat must be taken without adding any animator to
        // firstBar.
        BarsAround effect = (BarsAround) EffectFactory.createEffect(17, null, null, null, 0, 0);
        effect.onBeat(new AudioFrame(fft(), 1000, 4, 3));
        assertTrue(effect.firstBar.animators.isEmpty());
    }

    /** 150 ms in, segments of 100 and 200 ms are a quarter into the second: 100 to 200 gives 125. */
    @Test
    public void aLaterSegmentRunsFromItsOwnStart() {
        PropertyAnimator animator = new PropertyAnimator(300, new LinearInterpolator());
        animator.addTimedKeyframe(1, 0, 100, 100);
        animator.addTimedKeyframe(1, 100, 200, 200);
        animator.addArrayKeyframe(2, new double[]{0}, new double[]{100}, 100);
        animator.addArrayKeyframe(2, new double[]{100}, new double[]{200}, 200);
        // Moving startTime back 150 ms puts the animator 150 ms in without sleeping; the tolerance
        // of 10 absorbs the milliseconds before update runs.
        animator.startTime = System.currentTimeMillis() - 150;
        assertTrue(animator.update());
        assertEquals(125, animator.getCurrentValue(1), 10);
        assertEquals(125, animator.getValues(2)[0], 10);
    }

    /** The update past the duration still draws the end values; only the next one reports the end. */
    @Test
    public void theLastUpdateReachesTheEndValues() {
        PropertyAnimator animator = new PropertyAnimator(100, new LinearInterpolator());
        animator.addKeyframe(1, 0, 100);
        // Moving startTime back to twice the duration makes the first update already past the end.
        animator.startTime = System.currentTimeMillis() - 200;
        assertTrue(animator.update());
        // Zero tolerance: past the end the value is exactly 100, not carried on towards 200.
        assertEquals(100, animator.getCurrentValue(1), 0);
        assertFalse(animator.update());
    }
}
