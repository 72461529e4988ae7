/*
 * Has a single abstract method, so a lambda can serve as the listener.
 */
package app.ui.checkable;

import android.view.View;

/**
 * Receives the checked state of a CheckableWithListener after each change.
 */
public interface CheckedChangeListener {
    void onCheckedChanged(View view, boolean checked);
}
