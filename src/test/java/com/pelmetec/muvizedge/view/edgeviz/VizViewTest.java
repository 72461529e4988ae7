/*
 * Renders a VizView in native graphics mode and feeds it FFT captures through
 * ShadowVisualizerRange; drawsColour then checks whether the renderer put colour on the canvas.
 * The first pass sends frames with content, the second sends silence, which draws nothing until
 * forced random mode supplies canned frames.
 */
package com.pelmetec.muvizedge.view.edgeviz;

import static animation.indicator.EffectDrawTest.drawsColour;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.billing.AudioVisualizer;
import app.billing.ShadowVisualizerRange;
import app.model.StyleItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowVisualizerRange.class)
public class VizViewTest {

    /** A started VizView showing Bars Around (17), on a fresh AudioVisualizer. */
    static VizView start(Activity activity) {
        // Clears the singleton so each started view gets a new visualizer to capture from.
        AudioVisualizer.instance = null;
        VizView view = new VizView(activity, null);
        // Fixed 360 by 640 bounds give the renderer a non-empty area to draw on.
        view.layout(0, 0, 360, 640);
        view.setRendererData(new StyleItem(17));
        view.startRendering();
        return view;
    }

    @Test
    public void drawsTheDesignFromVisualizerFftAndCannedFramesWhenSilent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        VizView view = start(activity);
        // Ten flat frames, then one built with other arguments, before rendering stops and the
        // drawing is checked.
        for (int i = 0; i < 10; i++) ShadowVisualizerRange.capture(view.vizManager.visualizer, ShadowVisualizerRange.frame(2, 0, 0));
        ShadowVisualizerRange.capture(view.vizManager.visualizer, ShadowVisualizerRange.frame(2, 3, 14));
        view.stopRendering(false);
        assertTrue(drawsColour(view.renderer, 20));

        view = start(activity);
        // 1024 zero bytes form a silent frame; thirty of them must leave the renderer drawing no
        // colour.
        for (int i = 0; i < 30; i++) ShadowVisualizerRange.capture(view.vizManager.visualizer, new byte[1024]);
        assertFalse(drawsColour(view.renderer, 20));
        // With random mode forced, the same silent frames must now produce colour.
        view.setForceRandom(true);
        for (int i = 0; i < 30; i++) ShadowVisualizerRange.capture(view.vizManager.visualizer, new byte[1024]);
        view.stopRendering(false);
        assertTrue(drawsColour(view.renderer, 20));
    }
}
