/*
 * A black LinearLayout that turns each key release and each touch outside its window into a call
 * to the listener's onOutsideTouch. dispatchKeyEvent never calls super, so children receive no key
 * events, and both handlers return false to report the event as not consumed.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.overlay.RandomModeController;

/**
 * Black layout that reports key releases and outside touches as interactions. A set listener must
 * be a RandomModeController.CloseListener, or the cast throws.
 */
public class BackKeyLayout extends LinearLayout {

    public CustomTouchEventListener touchListener;

    public BackKeyLayout(Context context) {
        super(context);
        this.setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP counts, so one press and release fires once rather than twice; with no
        // listener set, key events are simply dropped.
        if (touchListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            ((RandomModeController.CloseListener) touchListener).onOutsideTouch();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE only arrives when the window watches outside touches; ordinary touches
        // inside fall through with nothing done.
        if (touchListener != null && MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            ((RandomModeController.CloseListener) touchListener).onOutsideTouch();
        }
        return false;
    }

    public void setCustomTouchEventListener(CustomTouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface CustomTouchEventListener {
    }

}
