/*
 * Ends the edit screen when the attached view is clicked, by calling finish on the stored
 * activity.
 */
package app.listeners;

import android.view.View;

import com.pelmetec.muvizedge.activity.EditActivity;

public final class EditCloseListener implements View.OnClickListener {
    public final EditActivity editActivity;

    public EditCloseListener(EditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public final void onClick(View view) {
        editActivity.finish();
    }
}
