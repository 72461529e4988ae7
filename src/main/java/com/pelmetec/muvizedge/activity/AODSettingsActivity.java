package com.pelmetec.muvizedge.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Every control reads its pref in onStart and writes it back with commit() on change. Listeners
 * are attached after the initial state is set, so loading values does not write them back.
 */
public class AODSettingsActivity extends BaseActivity {

    /**
     * Stores the switch state only while notification access is held. Otherwise it turns the
     * switch back off and asks for access with request code 2.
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

    public class NowPlayingClickListener implements View.OnClickListener {
        public NowPlayingClickListener() {
        }

        @Override
        public void onClick(View view) {
            AppUtils.requestNotificationAccess(AODSettingsActivity.this, 1);
        }
    }

    /**
     * Runs for any request code. When access is now held, both dependent rows are rebuilt, but
     * only request 2 also turns notifications on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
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
        ViewGroup viewGroup = findViewById(R.id.permissions_lt);
        // 8 is View.GONE, 0 is View.VISIBLE.
        viewGroup.setVisibility(8);
        // The permissions row appears only on Xiaomi devices where this intent resolves; 65536 is
        // PackageManager.MATCH_DEFAULT_ONLY.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            if (getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
                viewGroup.setVisibility(0);
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AODSettingsActivity.this.startActivity(intent);
                    }
                });
            }
        }
        SingleSelectToggleGroup singleSelectToggleGroup = findViewById(R.id.show_aod_toggle);
        for (int i = 0; i < singleSelectToggleGroup.getChildCount(); i++) {
            LabelToggle labelToggle = (LabelToggle) singleSelectToggleGroup.getChildAt(i);
            // Toggle tags must be integer strings; parseInt throws on anything else. If no tag
            // equals the stored value, nothing is checked.
            if (Integer.parseInt((String) labelToggle.getTag()) == this.prefs.sharedPreferences.getInt("AOD_SHOW_ON", 0)) {
                labelToggle.setChecked(true);
            }
        }
        singleSelectToggleGroup.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                LabelToggle labelToggle = group.findViewById(checkedId);
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_SHOW_ON", Integer.parseInt((String) labelToggle.getTag())).commit();
            }
        });
        SingleSelectToggleGroup singleSelectToggleGroup2 = findViewById(R.id.close_tap_toggle);
        for (int i2 = 0; i2 < singleSelectToggleGroup2.getChildCount(); i2++) {
            LabelToggle labelToggle2 = (LabelToggle) singleSelectToggleGroup2.getChildAt(i2);
            if (Integer.parseInt((String) labelToggle2.getTag()) == this.prefs.sharedPreferences.getInt("AOD_TAP_CLOSE_ON", 0)) {
                labelToggle2.setChecked(true);
            }
        }
        singleSelectToggleGroup2.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_TAP_CLOSE_ON", Integer.parseInt((String) group.findViewById(checkedId).getTag())).commit();
            }
        });
        ViewGroup viewGroup2 = findViewById(R.id.fingerprint_close_lt);
        viewGroup2.setVisibility(8);
        if (Build.VERSION.SDK_INT >= 23) {
            // "fingerprint" is Context.FINGERPRINT_SERVICE, present from API 23. The row stays
            // hidden without fingerprint hardware.
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService("fingerprint");
            if (fingerprintManager != null) {
                if (fingerprintManager.isHardwareDetected()) {
                    viewGroup2.setVisibility(0);
                    final SwitchCompat switchCompat = findViewById(R.id.fingerprint_close_switch);
                    switchCompat.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_FINGERPRINT_CLOSE", false));
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            AODSettingsActivity.this.prefs.sharedPreferences.edit().putBoolean("AOD_FINGERPRINT_CLOSE", isChecked).commit();
                        }
                    });
                    viewGroup2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switchCompat.toggle();
                        }
                    });
                }
            }
        }
        SeekBar seekBar = findViewById(R.id.aod_brightness_seek);
        final TextView textView = findViewById(R.id.aod_brightness_val);
        // Progress 0..7 maps to 30..100% in steps of 10, for example 50% ↔ progress 2. An unset
        // pref (0) gives -3, which the SeekBar clamps to 0, while the label reads "0%".
        seekBar.setMax(7);
        textView.setText(this.prefs.sharedPreferences.getInt("AOD_BRIGHTNESS", 0) + "%");
        seekBar.setProgress((this.prefs.sharedPreferences.getInt("AOD_BRIGHTNESS", 0) / 10) - 3);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int brightness = (progress * 10) + 30;
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_BRIGHTNESS", brightness).commit();
                textView.setText(brightness + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        SeekBar seekBar2 = findViewById(R.id.aod_timeout_seek);
        final TextView textView2 = findViewById(R.id.aod_timeout_val);
        // Progress 0..12 maps to 5..65 mins in steps of 5, for example 20 ↔ 3. The value 65 is
        // shown as never.
        seekBar2.setMax(12);
        textView2.setText(getTimeoutLabel(this.prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0)));
        seekBar2.setProgress((this.prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0) / 5) - 1);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int timeout = (progress * 5) + 5;
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_TIMEOUT", timeout).commit();
                textView2.setText(AODSettingsActivity.this.getTimeoutLabel(timeout));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setupNotificationSwitch();
        setupNowPlaying();
        SeekBar seekBar3 = findViewById(R.id.controls_timeout_seek);
        final TextView textView3 = findViewById(R.id.controls_timeout_val);
        // Progress 0..6 maps to 10..70 secs in steps of 10. The value 70 is shown as never.
        seekBar3.setMax(6);
        textView3.setText(getControlsTimeoutLabel(this.prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0)));
        seekBar3.setProgress((this.prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0) / 10) - 1);
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int timeout = (progress * 10) + 10;
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_CONTROLS_TIMEOUT", timeout).commit();
                textView3.setText(AODSettingsActivity.this.getControlsTimeoutLabel(timeout));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ViewGroup viewGroup3 = findViewById(R.id.show_date_lt);
        final SwitchCompat switchCompat2 = findViewById(R.id.show_date_switch);
        switchCompat2.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_SHOW_DATE", false));
        switchCompat2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putBoolean("AOD_SHOW_DATE", isChecked).commit();
            }
        });
        viewGroup3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCompat2.toggle();
            }
        });
        SingleSelectToggleGroup singleSelectToggleGroup3 = findViewById(R.id.battery_status_toggle);
        for (int i3 = 0; i3 < singleSelectToggleGroup3.getChildCount(); i3++) {
            LabelToggle labelToggle3 = (LabelToggle) singleSelectToggleGroup3.getChildAt(i3);
            if (Integer.parseInt((String) labelToggle3.getTag()) == this.prefs.sharedPreferences.getInt("AOD_BATTERY_STATUS", 0)) {
                labelToggle3.setChecked(true);
            }
        }
        singleSelectToggleGroup3.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                LabelToggle labelToggle = group.findViewById(checkedId);
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putInt("AOD_BATTERY_STATUS", Integer.parseInt((String) labelToggle.getTag())).commit();
            }
        });
        ViewGroup viewGroup4 = findViewById(R.id.light_on_music_lt);
        final SwitchCompat switchCompat3 = findViewById(R.id.light_on_music_switch);
        switchCompat3.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_LIGHT_ON_MUSIC", false));
        switchCompat3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AODSettingsActivity.this.prefs.sharedPreferences.edit().putBoolean("AOD_LIGHT_ON_MUSIC", isChecked).commit();
            }
        });
        viewGroup4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCompat3.toggle();
            }
        });
    }

    /**
     * Only the never check uses the argument; the number comes from the stored pref. Callers
     * therefore commit the new value before asking for the label.
     */
    public final String getControlsTimeoutLabel(int timeout) {
        if (timeout == 70) {
            return getString(R.string.aod_never_label);
        }
        return this.prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0) + " secs";
    }

    /**
     * Same as the controls label: the minutes shown are read from the stored AOD_TIMEOUT, not the
     * argument.
     */
    public final String getTimeoutLabel(int timeout) {
        if (timeout == 65) {
            return getString(R.string.aod_never_label);
        }
        return this.prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0) + " mins";
    }

    /**
     * Without notification access, the pref is forced off and the explanatory subtext is shown.
     * The switch then mirrors the stored value.
     */
    public final void setupNotificationSwitch() {
        ViewGroup viewGroup = findViewById(R.id.show_notify_lt);
        SwitchCompat switchCompat = findViewById(R.id.show_notify_switch);
        TextView textView = findViewById(R.id.show_notify_subtext);
        textView.setVisibility(8);
        if (!AppUtils.isNotificationListenerEnabled(this.appContext)) {
            SharedPreferences.Editor editor = this.prefs.sharedPreferences.edit();
            editor.putBoolean("AOD_SHOW_NOTIFICATIONS", false);
            editor.commit();
            textView.setVisibility(0);
        }
        switchCompat.setChecked(this.prefs.sharedPreferences.getBoolean("AOD_SHOW_NOTIFICATIONS", false));
        switchCompat.setOnCheckedChangeListener(new NotifySwitchListener());
        viewGroup.setOnClickListener(new NotifyLayoutClickListener(switchCompat));
    }

    /**
     * The now-playing row is shown only while notification access is missing; tapping it requests
     * access with request code 1.
     */
    public final void setupNowPlaying() {
        View findViewById = findViewById(R.id.now_playing_lt);
        int visibility = 0;
        if (AppUtils.isNotificationListenerEnabled(this.appContext)) {
            visibility = 8;
        }
        findViewById.setVisibility(visibility);
        findViewById.setOnClickListener(new NowPlayingClickListener());
    }
}
