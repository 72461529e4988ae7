package app.overlay.renderer;

/**
 * Marks the listener a visualizer view reports full-screen changes to
 * (RandomModeController.ConfigChangeHandler).
 */
public interface ConfigChangedListener {
}
