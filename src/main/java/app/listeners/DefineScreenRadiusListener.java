/*
 * Turns roundness seek bar moves into the outline's corner radius and saves the outline on every
 * change.
 */
package app.listeners;

import android.widget.SeekBar;

import com.pelmetec.muvizedge.activity.DefineScreenActivity;

import app.billing.SeekBarListenerBase;

public class DefineScreenRadiusListener extends SeekBarListenerBase {
    public final DefineScreenActivity activity;

    public DefineScreenRadiusListener(DefineScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The +5 offset together with the max of 195 set in DefineScreenTabListener gives a radius
        // from 5 to 200. Progress 0 stores 5.
        activity.outlineStyle.cornerRadius = progress + 5;
        activity.saveOutline();
    }
}
