/*
 * Keeps the VizView's surfaceHolder field set to the holder passed by each surface callback:
 * creation, change and destruction alike.
 */
package app.overlay.renderer;

import android.view.SurfaceHolder;

import com.pelmetec.muvizedge.view.edgeviz.VizView;

public class VizSurfaceCallback implements SurfaceHolder.Callback {
    public final VizView vizView;

    public VizSurfaceCallback(VizView vizView) {
        this.vizView = vizView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        vizView.surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        vizView.surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        vizView.surfaceHolder = holder;
    }
}
