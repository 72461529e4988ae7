package app.listeners;

import android.view.View;

import com.pelmetec.muvizedge.activity.DefineScreenActivity;

public class DefineScreenToggleClickListener implements View.OnClickListener {
    public final DefineScreenActivity activity;
    public final View view;

    public DefineScreenToggleClickListener(DefineScreenActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // This is an exact float match. Only a rotation of exactly 180 resets padding; any other
        // angle, even mid-turn, initialises the seek bars.
        if (view.getRotation() == 180f)
            activity.resetPadding(true);
        else
            activity.initPadSeekBars();
    }
}
