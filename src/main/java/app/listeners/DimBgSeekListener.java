package app.listeners;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.SeekBarListenerBase;
import com.pelmetec.muvizedge.activity.DimBgActivity;

/**
 * Listens to changes on the dim-background seekbar and saves the idle
 * delay (in milliseconds) into SharedPreferences.
 */
public class DimBgSeekListener extends SeekBarListenerBase {

    /**
     * Receives SharedPreferences through dimActivity.prefs.sharedPreferences, so the activity's onCreate
     * must have run before any progress change.
     */
    public final DimBgActivity dimActivity;
    public final TextView valueLabel;

    public DimBgSeekListener(DimBgActivity activity, TextView label) {
        this.dimActivity = activity;
        this.valueLabel = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharedPreferences.Editor editor = dimActivity.prefs.sharedPreferences.edit();
        // Each progress step adds 5 seconds, starting at 5 seconds
        long delayMs = (progress + 1) * 5000;
        editor.putLong("DIM_BG_IN_MS", delayMs);
        // commit() writes synchronously, so the read on the next line sees the value just stored.
        editor.commit();
        // Label shows whole seconds read back from the preference, e.g. progress 2 gives 15000 ms
        // and "15 sec".
        long displaySeconds = dimActivity.prefs.sharedPreferences.getLong("DIM_BG_IN_MS", 0L) / 1000L;
        valueLabel.setText(displaySeconds + " sec");
    }
}
