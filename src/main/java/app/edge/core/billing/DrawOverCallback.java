/*
 * When the CountdownDialog finishes, opens the system overlay-permission screen for this package,
 * and the activity receives the outcome in onActivityResult under requestCode. If no screen
 * handles that intent, a long toast on the app context says so.
 */
package app.edge.core.billing;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import app.dialog.CountdownDialog;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.PermissionActivity;

/**
 * Opens the draw-over permission screen of this app when the countdown ends.
 */
public class DrawOverCallback implements CountdownDialog.CompletionCallback {
    public final PermissionActivity activity;
    public final int requestCode;

    public DrawOverCallback(PermissionActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onComplete() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(activity.appContext, R.string.no_settings_msg, Toast.LENGTH_LONG).show();
        }
    }
}
