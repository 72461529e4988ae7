/*
 * A clickable frame layout that keeps its own checked state. A click toggles it, and each real
 * change is reported to the listener later through post. The notifying flag is set while the
 * listener runs, so a setChecked call from inside the listener updates the state without posting
 * another notice.
 */
package app.ui.checkable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class CheckableFrameLayout extends FrameLayout implements CheckableWithListener {

    public CheckedChangeListener checkedChangeListener;

    public boolean checked;
    public boolean notifying;

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        toggle();
        // toggle runs before super.performClick, so click listeners already see the new state.
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing and posts no notice.
        if (this.checked != checked) {
            this.checked = checked;

            if (notifying) return;
            post(new Runnable() {
                @Override
                public void run() {
                    notifying = true;
                    if (checkedChangeListener != null) {
                        // The posted task reads the field when it runs, not the value that was
                        // set. If the state flips twice before the first notice runs, both notices
                        // report the final state.
                        checkedChangeListener.onCheckedChanged(CheckableFrameLayout.this,
                                CheckableFrameLayout.this.checked);
                    }
                    notifying = false;
                }
            });
        }
    }

    @Override
    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
