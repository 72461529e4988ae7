package app.palette;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.helper.CurveHelper;

/**
 * Requests storage read permission. Once it has been asked and D.o(...) returns false, the app's
 * settings page opens instead of the request.
 */
public class PermissionButtonListener implements View.OnClickListener {
    public final WallpaperPaletteFragment fragment;
    
    public PermissionButtonListener(WallpaperPaletteFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        boolean isPermissionFirstTime = fragment.preferences.sharedPreferences
                .getBoolean("IS_STORAGE_PERMISSION_ASKED", false);
        boolean shouldShowStorage = fragment.D != null
                && fragment.D.o(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isPermissionFirstTime && !shouldShowStorage) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", fragment.context.getPackageName(), null));
            b.m.a.i host = fragment.D;
            if (host == null) {
                throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
            }
            // Request code 1 matches the checks in WallpaperPaletteFragment's result callbacks.
            host.p(fragment, intent, 1, null); // Start fragment for result
        } else {
            b.m.a.i host = fragment.D;
            if (host == null) {
                throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
            }
            host.m(fragment,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
            // The flag is stored when the request is made, not when it is answered.
            CurveHelper.putBoolean(fragment.preferences.sharedPreferences, "IS_STORAGE_PERMISSION_ASKED", true);
        }
    }
}
