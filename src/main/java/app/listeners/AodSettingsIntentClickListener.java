/*
 * Opens the given settings intent when its view is clicked, and shows a long no_settings_msg toast
 * instead if starting it throws.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

public class AodSettingsIntentClickListener implements View.OnClickListener {
    public final AODSettingsActivity activity;
    public final Intent intent;

    public AodSettingsIntentClickListener(AODSettingsActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity.appContext, R.string.no_settings_msg, Toast.LENGTH_LONG)
                    .show();
        }
    }
}
