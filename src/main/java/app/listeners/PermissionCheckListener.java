/*
 * Keeps a compound button checked by setting it back to true whenever its state changes, so it
 * cannot stay unchecked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.pelmetec.muvizedge.activity.PermissionActivity;

public class PermissionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public PermissionCheckListener(PermissionActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.setChecked(true);
    }
}
