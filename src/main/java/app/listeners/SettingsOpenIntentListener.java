/*
 * On click, shows a countdown dialog with the styled select_app_msg text. When the 3000 ms
 * countdown completes, the completion callback starts the intent given to the constructor.
 */
package app.listeners;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import app.dialog.CountdownDialog;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Shows the app selection message, then opens the given settings intent.
 * Shows a "no settings" toast if it cannot be opened.
 */
public class SettingsOpenIntentListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final Intent intent;

    public SettingsOpenIntentListener(SettingsActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        // Html.fromHtml turns the markup in the string resource into styled text for the dialog.
        new CountdownDialog(activity).showCountdown(
                Html.fromHtml(activity.getString(R.string.select_app_msg)),
                3000,
                new CountdownDialog.CompletionCallback() {
                    @Override
                    public void onComplete() {
                        // Any exception from startActivity, such as no activity matching the
                        // intent, is caught and shown as a long toast instead of crashing.
                        try {
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(activity.appContext, R.string.no_settings_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }
}
