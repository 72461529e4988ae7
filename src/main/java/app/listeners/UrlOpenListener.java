/*
 * On click, opens the stored URL with an ACTION_VIEW intent.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Opens a URL in an external view intent when a row is clicked.
 */
public class UrlOpenListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final String url;

    public UrlOpenListener(SettingsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the intent is started from the application context rather
        // than from the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.appContext.startActivity(intent);
    }
}
