/*
 * Applies one seek bar value as equal padding on all four sides of the activity's outlineStyle,
 * then calls saveOutline after each move of the bar.
 */
package app.listeners;

import android.widget.SeekBar;

import app.billing.SeekBarListenerBase;
import com.pelmetec.muvizedge.activity.DefineScreenActivity;

public class DefineScreenSeekBarListener extends SeekBarListenerBase {
    public final DefineScreenActivity activity;

    public DefineScreenSeekBarListener(DefineScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float val = progress;
        activity.outlineStyle.topPad = val;
        activity.outlineStyle.bottomPad = val;
        activity.outlineStyle.startPad = val;
        activity.outlineStyle.endPad = val;
        // Runs only after all four pads hold the new value.
        activity.saveOutline();
    }
}
