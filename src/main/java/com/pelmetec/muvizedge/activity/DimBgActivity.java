/*
 * Edits the background dim amount and delay with two seek bars that show the current values from
 * the preferences.
 */
package com.pelmetec.muvizedge.activity;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import app.listeners.BaseActivity;
import app.listeners.DimBgPercentSeekListener;
import app.listeners.DimBgSeekListener;

import com.ranjeets.edgeanime.R;

public class DimBgActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dim_bg);
    }

    @Override
    public void onStart() {
        super.onStart();
        SeekBar dimSeek = findViewById(R.id.dim_amnt_seek);
        TextView dimVal = findViewById(R.id.dim_amnt_val);

        // Five steps, 0 to 4; the stored percent is mapped to a step as percent / 10 - 4, so 50
        // gives step 1 and 80 gives step 4.
        dimSeek.setMax(4);
        dimVal.setText(prefs.sharedPreferences.getInt("DIM_PERCENT", 0) + "%");
        // A stored 0 yields a negative progress, which SeekBar clamps to 0.
        dimSeek.setProgress(prefs.sharedPreferences.getInt("DIM_PERCENT", 0) / 10 - 4);
        dimSeek.setOnSeekBarChangeListener(new DimBgPercentSeekListener(this, dimVal));

        SeekBar dimDelaySeek = findViewById(R.id.dim_delay_seek);
        TextView dimDelayVal = findViewById(R.id.dim_delay_val);

        // Six steps, 0 to 5; the step is milliseconds / 5000 - 1, so 10000 ms shows as 10 sec at
        // step 1.
        dimDelaySeek.setMax(5);
        dimDelayVal.setText(prefs.sharedPreferences.getLong("DIM_BG_IN_MS", 0L) / 1000L + " sec");
        dimDelaySeek.setProgress((int) (prefs.sharedPreferences.getLong("DIM_BG_IN_MS", 0L) / 5000L) - 1);
        dimDelaySeek.setOnSeekBarChangeListener(new DimBgSeekListener(this, dimDelayVal));
    }
}
