/*
 * Gives empty start-tracking and stop-tracking callbacks, so a subclass only has to implement
 * onProgressChanged.
 */
package app.billing;

import android.widget.SeekBar;

/**
 * A SeekBar listener for subclasses that only react to progress changes.
 */
public abstract class SeekBarListenerBase implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
