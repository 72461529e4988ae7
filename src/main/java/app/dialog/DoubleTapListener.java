package app.dialog;

import android.content.SharedPreferences;
import android.view.View;

import com.pelmetec.muvizedge.activity.AODActivity;

/**
 * Tap handler that closes the screen on a second tap within 300 ms.
 */
public abstract class DoubleTapListener implements View.OnClickListener {

    public final AODActivity activity;

    //timestamp of the last click
    public long lastClickTime = 0;

    public DoubleTapListener(AODActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //getting system current time in milliseconds
        long clickTime = System.currentTimeMillis();

        //condition to check double click
        if (clickTime - lastClickTime < 300)
            activity.exitActivity();
         else {
            SharedPreferences preferences = activity.prefs.sharedPreferences;
            // a setting value of 5 closes the screen on a single tap as well
            if (preferences.getInt("AOD_TAP_CLOSE_ON", 0) == 5)
                activity.exitActivity();
            else {
                activity.vizFragment.onScreenTap();
                View decorView = activity.getWindow().getDecorView();
                // hide the system bars in sticky immersive mode
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
        // This is updated even after a close, so a third quick tap also counts as a double tap.
        lastClickTime = clickTime;
    }
}
