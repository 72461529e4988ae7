/*
 * Binds each AOD setting on this screen to a SharedPreferences key and commits changes as they are
 * made. onStart rebuilds every row from the stored values: toggle groups check the child whose
 * string tag parses to the stored int, seek bars map their progress onto a stored range, and
 * tapping a whole switch row toggles its switch. The notification rows depend on
 * notification-listener access: without it AOD_SHOW_NOTIFICATIONS is forced off and the
 * now-playing row is shown as a prompt. Access requests go out with request code 1 or 2, and
 * onActivityResult re-runs both setup methods once access is granted.
 */
package com.pelmetec.muvizedge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.listeners.BaseActivity;
import app.billing.AppUtils;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.ranjeets.edgeanime.R;

public class AODSettingsActivity extends BaseActivity {

    /**
     * With access, the new state is stored. Without it, the switch is put back to off and access
     * is requested with code 2, so that onActivityResult can turn the setting on once access is
     * granted.
     */
    public class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
        public NotifySwitchListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (AppUtils.isNotificationListenerEnabled(AODSettingsActivity.this.appContext)) {
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putBoolean("AOD_SHOW_NOTIFICATIONS", isChecked).commit();
                return;
            }
            compoundButton.setChecked(false);
            AppUtils.requestNotificationAccess(AODSettingsActivity.this, 2);
        }
    }

    /**
     * Tapping anywhere on the row toggles the switch, which in turn runs NotifySwitchListener.
     */
    public class NotifyLayoutClickListener implements View.OnClickListener {
        public final SwitchCompat showNotifySwitch;

        public NotifyLayoutClickListener(SwitchCompat switchCompat) {
            this.showNotifySwitch = switchCompat;
        }

        @Override
        public void onClick(View view) {
            this.showNotifySwitch.toggle();
        }
    }

    /**
     * Requests access with code 1; on return, that code only rebuilds the rows and does not turn
     * notifications on.
     */
    public class NowPlayingClickListener implements View.OnClickListener {
        public NowPlayingClickListener() {
        }

        @Override
        public void onClick(View view) {
            AppUtils.requestNotificationAccess(AODSettingsActivity.this, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nothing is rebuilt while access is still missing. For example, code 2 with access
        // granted stores AOD_SHOW_NOTIFICATIONS as true, then setupNowPlaying hides the prompt
        // row.
        if (AppUtils.isNotificationListenerEnabled(this.appContext)) {
            // Access was requested from the notification switch
            if (requestCode == 2) {
                this.prefs.sharedPreferences.edit().putBoolean("AOD_SHOW_NOTIFICATIONS", true).commit();
            }
            setupNotificationSwitch();
            setupNowPlaying();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aod_settings);
    }

    @Override
    public void onStart() {
        super.onStart();
        ViewGroup permissionsLt = findViewById(R.id.permissions_lt);
        // Hidden first so that the row stays hidden unless the checks below show it.
        permissionsLt.setVisibility(View.GONE);
        // The permissions row appears only on Xiaomi devices where this intent resolves.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            // queryIntentActivities confirms that some activity can handle the intent before the
            // row is offered.
            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                permissionsLt.setVisibility(View.VISIBLE);
                permissionsLt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AODSettingsActivity.this.startActivity(intent);
                    }
                });
            }
        }
        SingleSelectToggleGroup showAodToggle = findViewById(R.id.show_aod_toggle);
        // Each tag must be a numeric string or parseInt throws. With AOD_SHOW_ON stored as 2, the
        // child tagged "2" is checked; if no tag matches, nothing is checked.
        for (int i = 0; i < showAodToggle.getChildCount(); i++) {
            LabelToggle labelToggle = (LabelToggle) showAodToggle.getChildAt(i);
            if (Integer.parseInt((String) labelToggle.getTag()) == this.prefs.sharedPreferences.getInt("AOD_SHOW_ON", 0)) {
                labelToggle.setChecked(true);
            }
        }
        // The listener is attached after the initial check, so restoring the selection does not
        // write the value back.
        showAodToggle.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                LabelToggle labelToggle = group.findViewById(checkedId);
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_SHOW_ON", Integer.parseInt((String) labelToggle.getTag())).commit();
            }
        });
        SingleSelectToggleGroup closeTapToggle = findViewById(R.id.close_tap_toggle);
        for (int i = 0; i < closeTapToggle.getChildCount(); i++) {
            LabelToggle labelToggle = (LabelToggle) closeTapToggle.getChildAt(i);
            if (Integer.parseInt((String) labelToggle.getTag()) == this.prefs.sharedPreferences.getInt("AOD_TAP_CLOSE_ON", 0)) {
                labelToggle.setChecked(true);
            }
        }
        closeTapToggle.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_TAP_CLOSE_ON", Integer.parseInt((String) group.findViewById(checkedId).getTag())).commit();
            }
        });
        ViewGroup fingerprintCloseLt = findViewById(R.id.fingerprint_close_lt);
        // Hidden by default; shown only on API 23+ devices that report fingerprint hardware.
        fingerprintCloseLt.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FINGERPRINT_SERVICE exists from API 23. The row stays hidden without fingerprint
            // hardware.
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                if (fingerprintManager.isHardwareDetected()) {
                    fingerprintCloseLt.setVisibility(View.VISIBLE);
                    final SwitchCompat fingerprintCloseSwitch = findViewById(R.id.fingerprint_close_switch);
                    fingerprintCloseSwitch.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_FINGERPRINT_CLOSE", false));
                    fingerprintCloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            AODSettingsActivity.this.prefs.sharedPreferences.edit().putBoolean("AOD_FINGERPRINT_CLOSE", isChecked).commit();
                        }
                    });
                    fingerprintCloseLt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fingerprintCloseSwitch.toggle();
                        }
                    });
                }
            }
        }
        SeekBar brightnessSeek = findViewById(R.id.aod_brightness_seek);
        final TextView brightnessVal = findViewById(R.id.aod_brightness_val);
        // Progress 0..7 maps to 30..100 % in steps of 10. A stored 50 gives progress 2; the
        // default 0 gives -3, which SeekBar clamps to 0, while the label still reads 0%.
        brightnessSeek.setMax(7);
        brightnessVal.setText(this.prefs.sharedPreferences.getInt("AOD_BRIGHTNESS", 0) + "%");
        brightnessSeek.setProgress((this.prefs.sharedPreferences.getInt("AOD_BRIGHTNESS", 0) / 10) - 3);
        brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener is attached after setProgress, so the initial restore is not
                // written back; later changes are stored whether or not the user made them.
                int brightness = (progress * 10) + 30;
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_BRIGHTNESS", brightness).commit();
                brightnessVal.setText(brightness + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar timeoutSeek = findViewById(R.id.aod_timeout_seek);
        final TextView timeoutVal = findViewById(R.id.aod_timeout_val);
        // Progress 0..12 maps to 5..65 minutes, where 65 shows the "never" label. A stored 30
        // gives progress 5.
        timeoutSeek.setMax(12);
        timeoutVal.setText(getTimeoutLabel(this.prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0)));
        timeoutSeek.setProgress((this.prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0) / 5) - 1);
        timeoutSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int timeout = (progress * 5) + 5;
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_TIMEOUT", timeout).commit();
                timeoutVal.setText(AODSettingsActivity.this.getTimeoutLabel(timeout));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Both notification rows are set up here and again from onActivityResult after access is
        // granted.
        setupNotificationSwitch();
        setupNowPlaying();
        SeekBar controlsTimeoutSeek = findViewById(R.id.controls_timeout_seek);
        final TextView controlsTimeoutVal = findViewById(R.id.controls_timeout_val);
        // Progress 0..6 maps to 10..70 seconds, where 70 shows the "never" label. A stored 40
        // gives progress 3.
        controlsTimeoutSeek.setMax(6);
        controlsTimeoutVal.setText(getControlsTimeoutLabel(this.prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0)));
        controlsTimeoutSeek.setProgress((this.prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0) / 10) - 1);
        controlsTimeoutSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int timeout = (progress * 10) + 10;
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_CONTROLS_TIMEOUT", timeout).commit();
                controlsTimeoutVal.setText(AODSettingsActivity.this.getControlsTimeoutLabel(timeout));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ViewGroup showDateLt = findViewById(R.id.show_date_lt);
        final SwitchCompat showDateSwitch = findViewById(R.id.show_date_switch);
        showDateSwitch.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_SHOW_DATE", false));
        showDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putBoolean("AOD_SHOW_DATE", isChecked).commit();
            }
        });
        showDateLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateSwitch.toggle();
            }
        });
        // The same tag-matching restore as the other toggle groups, applied to AOD_BATTERY_STATUS.
        SingleSelectToggleGroup batteryStatusToggle = findViewById(R.id.battery_status_toggle);
        for (int i = 0; i < batteryStatusToggle.getChildCount(); i++) {
            LabelToggle labelToggle = (LabelToggle) batteryStatusToggle.getChildAt(i);
            if (Integer.parseInt((String) labelToggle.getTag()) == this.prefs.sharedPreferences.getInt("AOD_BATTERY_STATUS", 0)) {
                labelToggle.setChecked(true);
            }
        }
        batteryStatusToggle.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                LabelToggle labelToggle = group.findViewById(checkedId);
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_BATTERY_STATUS", Integer.parseInt((String) labelToggle.getTag())).commit();
            }
        });
        // A switch row like show-date: the switch stores AOD_LIGHT_ON_MUSIC, and tapping the row
        // toggles it.
        ViewGroup lightOnMusicLt = findViewById(R.id.light_on_music_lt);
        final SwitchCompat lightOnMusicSwitch = findViewById(R.id.light_on_music_switch);
        lightOnMusicSwitch.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_LIGHT_ON_MUSIC", false));
        lightOnMusicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putBoolean("AOD_LIGHT_ON_MUSIC", isChecked).commit();
            }
        });
        lightOnMusicLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightOnMusicSwitch.toggle();
            }
        });
    }

    /**
     * The number comes from the stored preference rather than from the argument; the seek listener
     * commits before calling, so the two agree.
     */
    public final String getControlsTimeoutLabel(int timeout) {
        if (timeout == 70) {
            return getString(R.string.aod_never_label);
        }
        return this.prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0) + " secs";
    }

    /**
     * Same pattern as getControlsTimeoutLabel, with 65 as the "never" value and minutes as the
     * unit.
     */
    public final String getTimeoutLabel(int timeout) {
        if (timeout == 65) {
            return getString(R.string.aod_never_label);
        }
        return this.prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0) + " mins";
    }

    /**
     * Without access the stored flag is forced to false and the explanatory subtext appears. The
     * switch then shows the stored flag, and fresh listeners replace any set by an earlier call.
     */
    public final void setupNotificationSwitch() {
        ViewGroup showNotifyLt = findViewById(R.id.show_notify_lt);
        SwitchCompat showNotifySwitch = findViewById(R.id.show_notify_switch);
        TextView showNotifySubtext = findViewById(R.id.show_notify_subtext);
        showNotifySubtext.setVisibility(View.GONE);
        if (!AppUtils.isNotificationListenerEnabled(this.appContext)) {
            SharedPreferences.Editor editor = this.prefs.sharedPreferences.edit();
            editor.putBoolean("AOD_SHOW_NOTIFICATIONS", false);
            editor.commit();
            showNotifySubtext.setVisibility(View.VISIBLE);
        }
        showNotifySwitch.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_SHOW_NOTIFICATIONS", false));
        showNotifySwitch.setOnCheckedChangeListener(new NotifySwitchListener());
        showNotifyLt.setOnClickListener(new NotifyLayoutClickListener(showNotifySwitch));
    }

    /**
     * The row prompting for notification access is visible only while that access is missing.
     */
    public final void setupNowPlaying() {
        View nowPlayingLt = findViewById(R.id.now_playing_lt);
        int visibility = View.VISIBLE;
        if (AppUtils.isNotificationListenerEnabled(this.appContext)) {
            visibility = View.GONE;
        }
        nowPlayingLt.setVisibility(visibility);
        nowPlayingLt.setOnClickListener(new NowPlayingClickListener());
    }
}
