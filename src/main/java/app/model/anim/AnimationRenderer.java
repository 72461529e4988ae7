/*
 * Base class for drawing a set of PropertyAnimators each frame. draw advances each animator and
 * passes the ones still running to drawAnimator, removing null or finished entries. Iteration runs
 * over a snapshot of the copy-on-write list, so removing entries during the loop does not disturb
 * it.
 */
package app.model.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AnimationRenderer {
    public final CopyOnWriteArrayList<PropertyAnimator> animators = new CopyOnWriteArrayList();

    /**
     * If the index is out of range, add throws and the animator is appended at the end instead.
     */
    public void insert(int index, PropertyAnimator animator) {
        try {
            animators.add(index, animator);
        } catch (Exception e) {
            animators.add(animator);
        }
    }

    public void add(PropertyAnimator animator) {
        try {
            // The list is capped at 30 animators; further adds are dropped without notice.
            if (animators.size() < 30) {
                animators.add(animator);
            }
        } catch (Exception e) {
        }
    }

    public PropertyAnimator get(int index) {
        try {
            return animators.get(index);
        } catch (Exception e) {
            // An out-of-range index yields a fresh 300 ms linear animator, which is not added to
            // the list.
            return new PropertyAnimator(300, new LinearInterpolator());
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        try {
            for (var animator: animators) {
                if (animator != null && animator.update()) {
                    drawAnimator(canvas, paint, animator);
                } else {
                    // update returns false only on the call after the one that reached the full
                    // duration. So an animator is drawn once at its end values and removed on the
                    // following frame.
                    animators.remove(animator);
                }
            }
        } catch (Exception e) {
        }
    }

    public abstract void drawAnimator(Canvas canvas, Paint paint, PropertyAnimator animator);
}
