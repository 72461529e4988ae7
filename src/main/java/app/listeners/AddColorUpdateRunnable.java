/*
 * Wraps the activity's updateColorPicker call in a Runnable, so the refresh can be handed to
 * anything that runs Runnables.
 */
package app.listeners;

import com.pelmetec.muvizedge.activity.AddColorActivity;

/**
 * Runs the color picker update.
 */
public class AddColorUpdateRunnable implements Runnable {

    public final AddColorActivity activity;

    public AddColorUpdateRunnable(AddColorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateColorPicker();
    }
}
