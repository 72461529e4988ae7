/*
 * Chooses between two activity actions on click by the expand icon's rotation: exactly 180 degrees
 * calls resetPadding(true), any other angle calls initPadSeekBars.
 */
package app.listeners;

import android.view.View;

import com.pelmetec.muvizedge.activity.DefineScreenActivity;

public class DefineScreenToggleClickListener implements View.OnClickListener {
    public final DefineScreenActivity activity;
    public final View expandIcon;

    public DefineScreenToggleClickListener(DefineScreenActivity activity, View expandIcon) {
        this.activity = activity;
        this.expandIcon = expandIcon;
    }

    @Override
    public void onClick(View v) {
        // An exact float comparison, so a rotation of 179.9 takes the initPadSeekBars branch.
        if (expandIcon.getRotation() == 180f)
            activity.resetPadding(true);
        else
            activity.initPadSeekBars();
    }
}
