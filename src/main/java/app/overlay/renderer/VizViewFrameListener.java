/*
 * Passes each visualizer frame to the VizView's current renderer, looked up anew on every beat.
 */
package app.overlay.renderer;

import app.model.AudioFrame;
import app.billing.AudioVisualizer;

import com.pelmetec.muvizedge.view.edgeviz.VizView;

public class VizViewFrameListener implements AudioVisualizer.BeatListener {
    public final VizView vizView;

    public VizViewFrameListener(VizView vizView) {
        this.vizView = vizView;
    }

    @Override
    public void onBeat(AudioFrame beat) {
        vizView.renderer.onBeat(beat);
    }
}
