/*
 * Shared base for the app's activities. onCreate caches the application context and builds a
 * preferences holder from it. onAttachedToWindow extends the layout under the system bars and pads
 * it clear of them. onResume sends the user to the permission screen whenever the required
 * permissions are missing. Subclasses read prefs and appContext, which stay null until onCreate
 * has run.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.AppUtils;
import app.billing.PrefsHolder;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.PermissionActivity;

public class BaseActivity extends AppCompatActivity {

    public PrefsHolder prefs;
    public Context appContext;

    public BaseActivity() {
        getClass().getName();
    }

    /**
     * Takes a View so it can serve as a click handler bound from a layout.
     */
    public void finishActivity(View v) {
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only layouts that contain a parent_layout view are drawn edge to edge; other layouts
        // keep the default window.
        ViewGroup parent = findViewById(R.id.parent_layout);
        if (parent != null) {
            Window window = getWindow();
            window.setFormat(PixelFormat.RGBA_8888);
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Adds the status bar height to the top padding and the navigation bar height to the
            // bottom padding, keeping the layout's own padding. Content then stays out from under
            // the bars that FLAG_LAYOUT_NO_LIMITS lets the window reach.
            parent.setPadding(
                    parent.getPaddingStart(),
                    AppUtils.getStatusBarHeight(appContext) + parent.getPaddingTop(),
                    parent.getPaddingEnd(),
                    AppUtils.getNavigationBarHeight(appContext) + parent.getPaddingBottom());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        prefs = new PrefsHolder(appContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = null;
        if (!AppUtils.hasRequiredPermissions(appContext)) {
            intent = new Intent(appContext, PermissionActivity.class);
        }
        if (intent != null) {
            // NEW_TASK is needed because the start goes through the application context.
            // CLEAR_TASK drops the current task, so Back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
        }
    }
}
