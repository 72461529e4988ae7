/*
 * A transparent view that redraws an audio-reactive effect on every frame while animating.
 * startRendering subscribes to the shared visualizer, whose beats reach the current effect through
 * RendererFrameListener, and starts a self-reposting frame loop near 60 fps; stop unsubscribes and
 * hides the view. The registered and animating flags keep repeated starts from adding a second
 * listener or loop.
 */
package app.overlay.renderer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import app.overlay.RandomModeController;
import app.model.StyleItem;
import app.model.anim.ColorPalette;
import app.billing.AppUtils;
import app.billing.AudioVisualizer;
import animation.indicator.BaseEffect;
import animation.indicator.EffectFactory;

public class VizRendererView extends View implements VizRenderer {
    public final Runnable frameRunnable = new Runnable() {
        public long lastFrameTime;

        @Override
        public void run() {
            if (animating) {
                // Example: if 12 ms passed since the last frame, the next is posted about 4 ms
                // later; on the first run lastFrameTime is 0, the delay is hugely negative, and
                // the frame is posted without waiting.
                long delay = (long) (16.666666F - (System.currentTimeMillis() - lastFrameTime));
                invalidate();
                lastFrameTime = System.currentTimeMillis();
                postDelayed(this, delay);
            }
        }
    };
    public final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            // Same teardown as stop() but the visualizer listener stays registered.
            animating = false;
            removeCallbacks(frameRunnable);
            setVisibility(GONE);
        }
    };

    public final View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            ConfigChangedListener listener = configListener;
            if (listener != null) {
                // Any one of these flags counts as full screen. The listener must be a
                // RandomModeController.ConfigChangeHandler, or the cast throws.
                boolean fullScreen = ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE) ||
                        ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) ||
                        ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) ||
                        ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) ||
                        ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN);
                // The controller gets the new full-screen state, recomputes its layout and redraws
                // its overlay, then its touch listener's onOutsideTouch runs; that listener must
                // be a RandomModeController.CloseListener or the cast throws.
                RandomModeController controller = ((RandomModeController.ConfigChangeHandler) listener).controller;
                controller.isFullscreen = fullScreen;
                controller.updateLayoutParams();
                controller.refreshOverlay();
                ((RandomModeController.CloseListener) controller.touchListener).onOutsideTouch();
            }
        }
    };
    public AudioVisualizer visualizer;
    public AudioVisualizer.BeatListener rendererCallback;
    public boolean registered, animating;
    public BaseEffect renderer;
    public ConfigChangedListener configListener;

    public VizRendererView(Context context) {
        super(context, null, 0);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(Color.TRANSPARENT);
        visualizer = AudioVisualizer.getInstance(getContext());
        StyleItem defaultStyle = EffectFactory.createDefaultSpec();

        // Width and height are still 0 here; onSizeChanged hands the effect its real size once
        // layout runs.
        renderer = EffectFactory.createEffectFor(defaultStyle, AppUtils.loadColorPalette(getContext()), AppUtils.loadOutlineSettings(getContext()), getWidth(), getHeight());

        rendererCallback = new RendererFrameListener(this);
    }

    @Override
    public void refreshTheme() {
        BaseEffect effect = renderer;
        ColorPalette palette = AppUtils.loadColorPalette(getContext());
        // A null load keeps the old palette, and an equal one skips onPaletteChanged, so it runs
        // only on a real change.
        if (palette != null && !palette.equals(effect.palette)) {
            effect.palette = palette;
            effect.onPaletteChanged();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void registerUiListener() {
        // The system UI hook is only installed when a config listener exists, so
        // setOnConfigChangedListener must be called first.
        if (configListener != null)
            setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
    }

    @Override
    public void startRendering() {
        // Dropping a queued hideRunnable keeps an earlier scheduled hide from undoing this start.
        removeCallbacks(hideRunnable);
        if (!registered) {
            visualizer.addListener(rendererCallback);
            registered = true;
        }
        if (!animating) {
            animating = true;
            post(frameRunnable);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        try {
            // Skips the super call for a view with no parent.
            if (getParent() != null)
                super.onAttachedToWindow();
        } catch (Throwable throwable) {
            // errors while attaching are ignored
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configListener != null) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the effect's size in step with the view.
        renderer.setSize(getWidth(), getHeight());
    }

    @Override
    public void setForceRandom(boolean forceRandom) {
        visualizer.setKeepAlive(forceRandom, rendererCallback);
    }

    @Override
    public void setOnConfigChangedListener(ConfigChangedListener listener) {
        configListener = listener;
    }

    @Override
    public void setRendererData(StyleItem style) {
        // Example: a style with id 3 replacing an effect with id 2 builds a new effect with a
        // freshly loaded palette and outline; a matching id only applies the new properties and
        // outline and keeps the current palette.
        if (renderer.styleId != style.styleId)
            renderer = EffectFactory.createEffectFor(style, AppUtils.loadColorPalette(getContext()), AppUtils.loadOutlineSettings(getContext()), getWidth(), getHeight());
        else
            renderer.setConfig(style.properties, AppUtils.loadOutlineSettings(getContext()));
    }

    @Override
    public void stop() {
        // Clearing both flags lets a later startRendering() register and animate again.
        setForceRandom(false);
        visualizer.removeListener(rendererCallback);
        registered = false;
        animating = false;
        removeCallbacks(frameRunnable);
        setVisibility(GONE);
    }
}
