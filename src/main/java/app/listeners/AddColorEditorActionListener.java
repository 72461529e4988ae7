/*
 * Treats an editor action on the text field as a focus gain, forwarding it to the activity's
 * color-code focus listener.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.pelmetec.muvizedge.activity.AddColorActivity;

/**
 * Runs the color-code focus logic when an editor action is performed.
 */
public class AddColorEditorActionListener implements TextView.OnEditorActionListener {

    public final AddColorActivity activity;

    public AddColorEditorActionListener(AddColorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        activity.colorCodeFocusListener.onFocusChange(v, true);
        // Returning false leaves the action unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }
}
