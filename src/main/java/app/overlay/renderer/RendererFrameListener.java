/*
 * Passes each visualizer frame to the view's current effect, read anew on every beat so a swapped
 * effect receives them.
 */
package app.overlay.renderer;

import app.model.AudioFrame;
import app.billing.AudioVisualizer;

public class RendererFrameListener implements AudioVisualizer.BeatListener {
    public final VizRendererView view;

    public RendererFrameListener(VizRendererView view) {
        this.view = view;
    }

    @Override
    public void onBeat(AudioFrame beat) {
        view.renderer.onBeat(beat);
    }
}
