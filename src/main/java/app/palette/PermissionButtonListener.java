/*
 * Routes the storage prompt's click to either the permission dialog or the settings screen. Both
 * paths use request code 1, which WallpaperPaletteFragment matches to reload colors once storage
 * is readable.
 */
package app.palette;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import common.util.CurveHelper;

/**
 * Requests storage read permission. Once it has been asked and no rationale is due, the app's
 * settings page opens instead of the request.
 */
public class PermissionButtonListener implements View.OnClickListener {
    public final WallpaperPaletteFragment fragment;
    
    public PermissionButtonListener(WallpaperPaletteFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        boolean askedBefore = fragment.preferences.sharedPreferences
                .getBoolean("IS_STORAGE_PERMISSION_ASKED", false);
        boolean showRationale = fragment.shouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // When the flag is true and no rationale is due, the user is sent to settings. When the
        // flag is true and a rationale is due, the request is made again.
        if (askedBefore && !showRationale) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", fragment.context.getPackageName(), null));
            fragment.startActivityForResult(intent, 1); // Start fragment for result
        } else {
            fragment.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
            // The flag is written after the request is issued, so it stays false until a first
            // request has been made.
            CurveHelper.putBoolean(fragment.preferences.sharedPreferences, "IS_STORAGE_PERMISSION_ASKED", true);
        }
    }
}
