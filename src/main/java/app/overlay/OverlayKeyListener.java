/*
 * Gives the random mode switch layout a key event listener that keeps only a reference to the
 * controller that created it.
 */
package app.overlay;

import com.pelmetec.muvizedge.view.OverlayLayout;

public class OverlayKeyListener implements OverlayLayout.KeyEventListener {
    public final RandomModeController controller;

    public OverlayKeyListener(RandomModeController controller) {
        this.controller = controller;
    }
}
