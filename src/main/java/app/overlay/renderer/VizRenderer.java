/*
 * Contract for a visualizer surface: theme and style updates, starting and stopping drawing, and
 * config-change reporting.
 */
package app.overlay.renderer;

import app.model.StyleItem;

public interface VizRenderer {
    void refreshTheme();

    void registerUiListener();

    void startRendering();

    void setForceRandom(boolean forceRandom);

    void setOnConfigChangedListener(ConfigChangedListener listener);

    void setRendererData(StyleItem style);

    void stop();
}
