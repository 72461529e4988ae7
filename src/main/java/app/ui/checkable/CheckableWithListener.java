/*
 * Defines a Checkable that also takes one listener for checked-state changes, as
 * CheckableFrameLayout implements.
 */
package app.ui.checkable;

import android.widget.Checkable;

public interface CheckableWithListener extends Checkable {
    void setOnCheckedChangeListener(CheckedChangeListener listener);
}
