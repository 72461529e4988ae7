/*
 * Shows an audio-driven effect on a transparent SurfaceView, drawing it on its own thread at up to
 * about 60 frames a second. startRendering subscribes a frame listener to the shared
 * AudioVisualizer and starts the thread. stopRendering unsubscribes and ends the thread either at
 * once or 2000 ms later through the handler. The running flag, renderThread and renderer are
 * shared between the calling thread and the render loop, and setRendererData may replace the
 * renderer between frames. A system UI visibility listener pushes the fullscreen state to the
 * RandomModeController behind the config listener.
 */
package com.pelmetec.muvizedge.view.edgeviz;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.billing.AppUtils;
import app.billing.AudioVisualizer;
import app.model.StyleItem;
import app.model.anim.ColorPalette;
import app.overlay.RandomModeController;
import app.overlay.RandomModeController.CloseListener;
import app.overlay.RandomModeController.ConfigChangeHandler;
import app.overlay.renderer.ConfigChangedListener;
import app.overlay.renderer.VizRenderer;
import app.overlay.renderer.VizSurfaceCallback;
import app.overlay.renderer.VizViewFrameListener;
import animation.indicator.BaseEffect;
import animation.indicator.EffectFactory;

public class VizView extends SurfaceView implements VizRenderer {
    public final Handler handler;
    public final Runnable hideRunnable;
    public final Runnable renderLoop;
    public AudioVisualizer vizManager;
    public BaseEffect renderer;
    public ConfigChangedListener configChangedListener;
    public AudioVisualizer.BeatListener rendererCallback;
    public SurfaceHolder surfaceHolder;
    public Thread renderThread;
    public final View.OnSystemUiVisibilityChangeListener uiVisibilityListener;
    /**
     * Loop condition for renderLoop; startRendering sets it and both stop paths clear it.
     */
    public boolean running;
    /**
     * Stops rendererCallback from being added to the visualizer twice.
     */
    public boolean rendererAttached;

    public VizView(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
    }

    public VizView(final Context context, final AttributeSet attr, final int defStyle) {
        super(context, attr, defStyle);
        handler = new Handler();
        // This is the deferred form of the immediate stop. stopRendering(true) posts it, and
        // startRendering cancels it.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                running = false;
                if (renderThread != null) {
                    try {
                        renderThread.interrupt();
                        renderThread.join();
                    } catch (Throwable ignored){}
                }
                setVisibility(View.GONE);
            }
        };
        uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener () {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(configChangedListener != null) {
                    // Any one of these five flags counts as fullscreen.
                    boolean isFullscreen = (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == SYSTEM_UI_FLAG_LOW_PROFILE ||
                            (visibility & SYSTEM_UI_FLAG_IMMERSIVE) == SYSTEM_UI_FLAG_IMMERSIVE ||
                            (visibility & SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == SYSTEM_UI_FLAG_IMMERSIVE_STICKY ||
                            (visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == SYSTEM_UI_FLAG_HIDE_NAVIGATION ||
                            (visibility & SYSTEM_UI_FLAG_FULLSCREEN) == SYSTEM_UI_FLAG_FULLSCREEN;
                    // The config listener must be a ConfigChangeHandler and the controller's touch
                    // listener a CloseListener, or these casts throw.
                    RandomModeController controller = ((ConfigChangeHandler) configChangedListener).controller;
                    controller.isFullscreen = isFullscreen;
                    controller.updateLayoutParams();
                    controller.refreshOverlay();
                    ((CloseListener) controller.touchListener).onOutsideTouch();
                }
            }
        };

        vizManager = AudioVisualizer.getInstance(getContext());
        // Width and height are still zero here; onSizeChanged passes the real size to the renderer
        // later.
        renderer = EffectFactory.createEffectFor(EffectFactory.createDefaultSpec(), AppUtils.loadColorPalette(getContext()),
                AppUtils.loadOutlineSettings(getContext()), getWidth(), getHeight());
        rendererCallback = new VizViewFrameListener(this);
        renderLoop = new Runnable() {
            long lastUpdate;
            /* Targeting 60FPS */
            private static final float FRAME_RATE = 16.666666f;

            @Override
            public void run() {
                // An interrupt that breaks a sleep is caught below and clears the interrupt flag,
                // so leaving the loop depends on running being false.
                while (running && !Thread.interrupted()) {
                    // This is the sleep time left in the 16.67 ms frame. Example: a last post 10
                    // ms ago gives (long) 6.67 = 6 ms, while 17 ms or more gives zero or less and
                    // no sleep. lastUpdate starts at 0, so the first frame never waits.
                    long delta = (long) (FRAME_RATE - (System.currentTimeMillis() - lastUpdate));
                    Canvas canvas = null;
                    try {
                        if(surfaceHolder.getSurface().isValid()){
                            canvas  = surfaceHolder.lockCanvas();
                        }
                        // With no valid surface or canvas yet, the loop waits 1 ms and retries
                        // instead of spinning.
                        if (canvas == null) {
                            Thread.sleep(1);
                        } else {
                            // The wait happens while the canvas is already locked, just before
                            // drawing.
                            if (delta > 0) Thread.sleep(delta);
                            synchronized (surfaceHolder) {
                                // lockCanvas gives no guaranteed contents, so every pixel is
                                // cleared to transparent before the effect draws.
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                renderer.draw(canvas);
                            }
                        }
                    } catch(Exception e){
                        // do nothing
                    } finally {
                        if(canvas != null){
                            try {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                                // do nothing
                            }
                            // Frame timing is measured only from the last successful post.
                            lastUpdate = System.currentTimeMillis();
                        }
                    }
                }
            }
        };

        // Set Transparent Format
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(new VizSurfaceCallback(this));
    }

    @Override
    public void refreshTheme() {
        ColorPalette colorPalette = AppUtils.loadColorPalette(getContext());
        // The palette is applied only when it loaded and differs from the current one, which
        // avoids needless onPaletteChanged calls.
        if (colorPalette != null && !colorPalette.equals(renderer.palette)) {
            renderer.palette = colorPalette;
            renderer.onPaletteChanged();
        }
    }

    @Override
    public void registerUiListener() {
        // Does nothing until setOnConfigChangedListener has been called.
        if(configChangedListener != null) setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
    }

    @Override
    public void startRendering() {
        // Cancels a pending delayed hide, so a start within 2000 ms of stopRendering(true) keeps
        // the view shown and reuses the still-running thread.
        handler.removeCallbacks(hideRunnable);
        if (!rendererAttached) {
            vizManager.addListener(rendererCallback);
            rendererAttached = true;
        }
        // Only one render thread is started while running is true.
        if (!running) {
            running = true;
            renderThread = new Thread(renderLoop);
            renderThread.start();
        }
        setVisibility(View.VISIBLE);
    }

    public void stopRendering(boolean delayHide) {
        setForceRandom(false);
        vizManager.removeListener(rendererCallback);
        rendererAttached = false;
        // With delayHide, audio updates stop at once. The thread keeps running and the view stays shown
        // for 2000 ms before the hide.
        if (delayHide)
            handler.postDelayed(hideRunnable, 2000L);
        else {
            // running is cleared before the interrupt so the loop exits even if a sleep absorbs
            // the interrupt. join then blocks the caller until the loop returns.
            running = false;
            if (renderThread != null) {
                try {
                    renderThread.interrupt();
                    renderThread.join();
                } catch (Throwable ignored){}
            }
            setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttachedToWindow() {
        try {
            // super is called only when a parent exists, and anything it throws is discarded.
            if (getParent() != null)
                super.onAttachedToWindow();
        } catch (Throwable ignored){}
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the renderer's drawing area in step with the surface size.
        renderer.setSize(getWidth(), getHeight());
    }

    @Override
    public void setForceRandom(boolean status) {
        // Passing false releases the keep-alive tied to rendererCallback, and stopRendering does
        // this first on both paths.
        vizManager.setKeepAlive(status, rendererCallback);
    }

    @Override
    public void setOnConfigChangedListener(ConfigChangedListener changedListener) {
        this.configChangedListener = changedListener;
    }

    @Override
    public void setRendererData(StyleItem styleItem) {
        // For the same style, the current effect is reconfigured in place. Otherwise a new effect
        // is built at the current size with freshly loaded palette and outline settings.
        if (renderer.styleId == styleItem.styleId) {
            renderer.setConfig(styleItem.properties, AppUtils.loadOutlineSettings(getContext()));
        } else {
            renderer = EffectFactory.createEffectFor(styleItem, AppUtils.loadColorPalette(getContext()),
                    AppUtils.loadOutlineSettings(getContext()), getWidth(), getHeight());
        }
    }

    @Override
    public void stop() {
        // Immediate stop, with no 2000 ms delay.
        stopRendering(false);
    }


}
