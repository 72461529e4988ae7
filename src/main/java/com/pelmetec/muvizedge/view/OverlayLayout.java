/*
 * Layout that closes the random-mode overlay when the back key is released or when a touch lands
 * outside its window, using the controller held by its OverlayKeyListener.
 */
package com.pelmetec.muvizedge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.overlay.OverlayKeyListener;
import app.overlay.RandomModeController;

public class OverlayLayout extends LinearLayout {
    public KeyEventListener keyEventListener;


    public OverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super is never called, so key events are not passed on to children. With a listener set,
        // every key release returns false, and every other event is reported as handled.
        if (event.getAction() == KeyEvent.ACTION_UP && keyEventListener != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                RandomModeController.hideRandomLayout(((OverlayKeyListener) keyEventListener).controller);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            RandomModeController.hideRandomLayout(((OverlayKeyListener) keyEventListener).controller);
            return true;
        }
        return false;
    }

    public void setCustomKeyEventListener(KeyEventListener eventListener) {
        this.keyEventListener = eventListener;
    }

    /**
     * Marker interface; the listener passed in must be an OverlayKeyListener for the casts in this
     * class.
     */
    public interface KeyEventListener {
    }
}
