/*
 * Onboarding gate that collects the record-audio and draw-over-apps permissions before the home
 * screen. Each onResume re-checks them: if both are held and the get-started step was already
 * passed, it jumps straight to HomeActivity. Otherwise it reveals a row for each missing
 * permission. Once both are held, it shows the AOD and overlay switches with a live visualizer
 * preview and fades in the get-started button. Request code 1 covers record audio, from both the
 * runtime dialog and the app settings screen, and code 2 covers draw-over access. The handlers for
 * these codes mark a row as granted with a tick.
 */
package com.pelmetec.muvizedge.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import common.util.CurveHelper;
import app.billing.AppUtils;
import app.edge.core.billing.DrawOverCallback;
import app.billing.PrefsHolder;
import app.dialog.CountdownDialog;
import app.listeners.PermissionCheckListener;
import app.listeners.PermissionOverlayCheckListener;
import app.listeners.PermissionSwitchClickListener;
import app.model.StyleItem;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.view.edgeviz.VizView;

public class PermissionActivity extends AppCompatActivity {

    private final String logTag = getClass().getName();
    private final Handler handler = new Handler();
    public Context appContext;
    public PrefsHolder prefs;
    public VizView vizView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        appContext = getApplicationContext();
        prefs = new PrefsHolder(appContext);
        vizView = findViewById(R.id.viz_view);
        vizView.setZOrderOnTop(true);
        View parent = findViewById(R.id.parent_bg);
        int startColor = ContextCompat.getColor(appContext, R.color.bluishGray);
        int endColor = ContextCompat.getColor(appContext, R.color.drkGray);
        // Paints the root view with a gradient from bluish gray to dark gray.
        AppUtils.setGradientBackground(parent, startColor, endColor);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Pad the layout for the status and navigation bars
        final ViewGroup parentGroup = findViewById(R.id.parent_layout);
        // The padding is applied only when the layout contains this view.
        if (parentGroup != null) {
            // With FLAG_LAYOUT_NO_LIMITS the window draws under the status and navigation bars, so
            // the layout's padding grows by those bar heights to keep content clear of them.
            // Example: a top padding of 16 plus a status bar of 63 gives 79.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            parentGroup.setPadding(parentGroup.getPaddingStart(), parentGroup.getPaddingTop() + AppUtils.getStatusBarHeight(appContext),
                    parentGroup.getPaddingEnd(), parentGroup.getPaddingBottom() + AppUtils.getNavigationBarHeight(appContext));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isStartedShown = false;
        // Both conditions are needed: holding the permissions alone is not enough until getStarted
        // has stored IS_STARTED_SHOWN.
        if (AppUtils.hasRequiredPermissions(appContext) && prefs.sharedPreferences.getBoolean("IS_STARTED_SHOWN", false)) {
            openNextActivity(null);
            isStartedShown = true;
        }
        if (!isStartedShown) {
            boolean hasAllPermissions = true;
            // Each missing permission makes its row visible; this method only ever shows these
            // rows and never hides them.
            if (!AppUtils.hasRecordAudioPermission(appContext)) {
                hasAllPermissions = false;
                ViewGroup recordAudioLt = findViewById(R.id.record_audio_lt);
                recordAudioLt.setVisibility(View.VISIBLE);
            }
            if (!AppUtils.canDrawOverlay(appContext)) {
                hasAllPermissions = false;
                ViewGroup drawOverLt = findViewById(R.id.draw_over_lt);
                drawOverLt.setVisibility(View.VISIBLE);
            }
            // Reached only when both permissions are held but the get-started step has not been
            // passed.
            if (hasAllPermissions) {
                if (!prefs.sharedPreferences.getBoolean("IS_STARTED_SHOWN", false)) {
                    View permissionsLt = findViewById(R.id.permissions_lt);
                    permissionsLt.setVisibility(View.GONE);

                    //AOD switch
                    SwitchCompat aodSwitch = findViewById(R.id.aod_switch);
                    // commit writes synchronously, so AOD is stored as on before the switch is
                    // shown checked to match it.
                    SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                    editor.putBoolean("SHOW_AOD", true);
                    editor.commit();
                    aodSwitch.setChecked(true);
                    aodSwitch.setOnCheckedChangeListener(new PermissionCheckListener(this));

                    //Show on overlay switch
                    ViewGroup overlayLt = findViewById(R.id.overlay_lt);
                    SwitchCompat overlaySwitch = findViewById(R.id.overlay_switch);
                    TextView subText = findViewById(R.id.overlay_subtext);
                    overlaySwitch.setChecked(prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false));
                    overlaySwitch.setOnCheckedChangeListener(new PermissionOverlayCheckListener(this));
                    overlayLt.setOnClickListener(new PermissionSwitchClickListener(this, overlaySwitch));
                    // Starts a preview in the visualizer view; onPause stops it, and it starts
                    // again on the next resume that reaches here.
                    vizView.setRendererData(new StyleItem(1));
                    vizView.setForceRandom(true);
                    vizView.startRendering();
                    View startLt = findViewById(R.id.get_started_lt);
                    AppUtils.fadeIn(startLt);
                }
            } else {
                // If any permission is missing, the visualizer service is stopped and the
                // get-started button stays hidden until a later resume finds both permissions.
                AppUtils.stopVisualizerService(appContext);
                View startLt = findViewById(R.id.get_started_lt);
                startLt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void openNextActivity(View view) {
        Intent intent = new Intent(appContext, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this activity and any others from the task, so
        // Back from home does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void openDefineOutline(View view) {
        startActivity(new Intent(appContext, DefineScreenActivity.class));
    }

    /**
     * The flag is committed before navigating, so every later onResume takes the shortcut straight
     * to HomeActivity.
     */
    public void getStarted(View view) {
        SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
        editor.putBoolean("IS_STARTED_SHOWN", true);
        editor.commit();
        openNextActivity(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        vizView.stopRendering(false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getRecordAudioAccess(View view) {
        // shouldShowRequestPermissionRationale returns false both before the first request and
        // after the user chose not to be asked again; the stored flag separates those two cases.
        boolean isPermissionAsked = prefs.sharedPreferences.getBoolean("IS_RECORD_PERMISSION_ASKED", false);
        boolean shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
        // If the permission was never asked for, or a rationale applies, the system dialog is
        // shown with request code 1. Otherwise the user is sent to app settings, because the
        // system dialog would no longer appear.
        if (!isPermissionAsked || shouldShowRationale) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            CurveHelper.putBoolean(prefs.sharedPreferences, "IS_RECORD_PERMISSION_ASKED", true);
        } else {
            CountdownDialog cd = new CountdownDialog(this);
            CharSequence msg = Html.fromHtml(getString(R.string.record_audio_msg));
            // After a 5000 ms countdown, the app's details page in system settings is opened for a
            // result with code 1. If no activity can handle that intent, a toast is shown instead.
            cd.showCountdown(msg, 5000, () -> {
                try {
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(settingsIntent, 1);
                } catch (Exception e) {
                    Toast.makeText(appContext, R.string.no_settings_msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getDrawOverAccess(View view) {
        CountdownDialog cd = new CountdownDialog(this);
        CharSequence msg = Html.fromHtml(getString(R.string.select_app_msg));
        // After a 3000 ms countdown the callback takes over; it is given 2, the code handled by
        // the draw-over case in onActivityResult.
        cd.showCountdown(msg, 3000, new DrawOverCallback(this, 2));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Returning from app settings rechecks the permission, because the user may or may
                // not have granted it there.
                updateRecordAudioStatus();
                break;
            case 2:
                // The row is disabled and ticked only if access was actually granted; onResume
                // also runs after this and re-evaluates the whole screen.
                if (AppUtils.canDrawOverlay(appContext)) {
                    ViewGroup drawOverLt = findViewById(R.id.draw_over_lt);
                    drawOverLt.setEnabled(false);
                    showGrantedIcon(R.id.draw_over_action_icon);
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The runtime dialog uses the same code 1 as the settings route, so both share the same
        // status update.
        if (requestCode == 1) {
            updateRecordAudioStatus();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void updateRecordAudioStatus() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ViewGroup audioLt = findViewById(R.id.record_audio_lt);
            audioLt.setEnabled(false);
            showGrantedIcon(R.id.record_audio_action_icon);
        }
    }

    /**
     * Swaps the row's action icon for a tick and tints it green.
     */
    public final void showGrantedIcon(int id) {
        ImageView actionIcon = findViewById(id);
        actionIcon.setImageResource(R.drawable.tick_icon);
        actionIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.positive_green));
    }
}
