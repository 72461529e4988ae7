/*
 * Feeds every touch into the GestureDetector and always returns false, so the view's own touch and
 * click handling still runs.
 */
package app.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetec.muvizedge.view.ClickableViewPager;

public class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public GestureTouchListener(ClickableViewPager vpAlbumArt, GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}
