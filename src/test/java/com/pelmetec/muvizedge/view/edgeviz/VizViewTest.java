package com.pelmetec.muvizedge.view.edgeviz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.billing.AudioVisualizer;
import app.billing.ShadowVisualizerRange;
import app.model.StyleItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowVisualizerRange.class)
public class VizViewTest {

    /** A started VizView showing Bars Around (17), on a fresh AudioVisualizer. */
    static VizView start(Activity activity) {
        AudioVisualizer.instance = null;
        VizView view = new VizView(activity, null);
        view.layout(0, 0, 360, 640);
        view.setRendererData(new StyleItem(17));
        view.startRendering();
        return view;
    }

    static boolean drawsColour(VizView view) throws InterruptedException {
        view.renderer.draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
        Thread.sleep(30);
        ShadowSystemClock.advanceBy(Duration.ofMillis(30));
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        view.renderer.draw(new Canvas(bitmap));
        int[] pixels = new int[360 * 640];
        bitmap.getPixels(pixels, 0, 360, 0, 0, 360, 640);
        for (int pixel : pixels) if (pixel != 0) return true;
        return false;
    }

    @Test
    public void drawsTheDesignFromVisualizerFftAndCannedFramesWhenSilent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        VizView view = start(activity);
        for (int i = 0; i < 10; i++) ShadowVisualizerRange.capture(view.vizManager.visualizer, ShadowVisualizerRange.frame(2, 0, 0));
        ShadowVisualizerRange.capture(view.vizManager.visualizer, ShadowVisualizerRange.frame(2, 3, 14));
        view.stopRendering(false);
        assertTrue(drawsColour(view));

        view = start(activity);
        for (int i = 0; i < 30; i++) ShadowVisualizerRange.capture(view.vizManager.visualizer, new byte[1024]);
        assertFalse(drawsColour(view));
        view.setForceRandom(true);
        for (int i = 0; i < 30; i++) ShadowVisualizerRange.capture(view.vizManager.visualizer, new byte[1024]);
        view.stopRendering(false);
        assertTrue(drawsColour(view));
    }
}
