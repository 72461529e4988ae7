/*
 * Lets the user set the screen outline's roundness and edge padding, previewing the result in an
 * OutlineView and saving each change. onCreate inflates the layout and finds outlineView before it
 * loads the settings, because saveOutline draws into that view. It then renders and saves once,
 * adds two labeled tabs and selects the first. The padding editor switches between a single pad
 * seek bar (resetPadding) and four per-edge seek bars (initPadSeekBars). Every edit changes the
 * shared outlineStyle and then calls saveOutline, which redraws the preview and writes the
 * settings to preferences.
 */
package com.pelmetec.muvizedge.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import app.billing.AppUtils;
import app.billing.SeekBarListenerBase;
import app.dialog.screen.DefineScreenPadSettings;
import app.dialog.screen.OutlineRenderer;
import app.listeners.BaseActivity;
import app.listeners.DefineScreenTabListener;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.view.outline.OutlineView;

public class DefineScreenActivity extends BaseActivity {

    /**
     * Position of the tab that onCreate selects once both tabs are added.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Outline settings shared by every editor in this screen; each change to them is followed by
     * saveOutline.
     */
    public DefineScreenPadSettings outlineStyle;
    public OutlineView outlineView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_define_screen);
        outlineView = findViewById(R.id.outline_view);
        TabLayout tabLayout = findViewById(R.id.group_tabs);

        outlineStyle = AppUtils.loadOutlineSettings(appContext);

        // Draws and stores the settings once before any tab is shown, so the preview and the
        // stored JSON match the loaded values from the start.
        saveOutline();

        TabLayout.OnTabSelectedListener listener = new DefineScreenTabListener(this);
        // The listener is registered before the tabs are added, so it also receives the selection
        // that addTab makes for the first tab.
        tabLayout.addOnTabSelectedListener(listener);

        addLabeledTab(tabLayout, R.string.screen_roundness_label);
        addLabeledTab(tabLayout, R.string.edge_padding_label);

        TabLayout groupTabs = findViewById(R.id.group_tabs);
        TabLayout.Tab tab = groupTabs.getTabAt(DEFAULT_INDEX);
        if (tab != null) tab.select();
    }

    /**
     * Adds a tab with the given string resource as its text; only the first tab added to an empty
     * TabLayout is selected, since getTabCount() is 0 only then.
     */
    public final void addLabeledTab(TabLayout tabLayout, int titleRes) {
        TabLayout.Tab tab = tabLayout.newTab();
        HorizontalScrollView parent = tab.parent;
        // The tab's resources are used to resolve the title; a tab with no parent makes this
        // method throw instead of adding it.
        if (parent != null) {
            CharSequence text = parent.getResources().getText(titleRes);
            tab.setText(text);
            tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
        } else {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
    }

    /**
     * Collapses the per-edge editor back to the single pad seek bar; with restoreValues true it
     * first zeroes all four edge pads and saves, and with false the stored padding is kept and
     * only the views change.
     */
    public final void resetPadding(boolean restoreValues) {
        SeekBar padSeekBar = findViewById(R.id.pad_seek);

        if (restoreValues) {
            padSeekBar.setProgress(0);
            outlineStyle.topPad = outlineStyle.bottomPad = outlineStyle.startPad = outlineStyle.endPad = 0f;
            saveOutline();
        }

        View expandIcon = findViewById(R.id.expand_icon);
        // Rotation 0 marks the collapsed state; initPadSeekBars turns the same icon to 180 when it
        // expands.
        expandIcon.setRotation(0);

        AppUtils.fadeIn(padSeekBar);
        findViewById(R.id.advanced_editor_container).setVisibility(View.GONE);
    }

    /**
     * Expands the advanced padding editor: each of the four seek bars edits one edge of
     * outlineStyle, and each step saves and redraws immediately.
     */
    public final void initPadSeekBars() {
        View expandIcon = findViewById(R.id.expand_icon);
        ViewGroup advanceContainer = findViewById(R.id.advanced_editor_container);
        SeekBar padSeekBar = findViewById(R.id.pad_seek);

        SeekBar topSeek = findViewById(R.id.top_seek);
        SeekBar bottomSeek = findViewById(R.id.bottom_seek);
        SeekBar startSeek = findViewById(R.id.start_seek);
        SeekBar endSeek = findViewById(R.id.end_seek);

        // Listeners are cleared first, so the setProgress calls below do not fire the listeners
        // attached by an earlier call and resave values that have not changed.
        topSeek.setOnSeekBarChangeListener(null);
        bottomSeek.setOnSeekBarChangeListener(null);
        startSeek.setOnSeekBarChangeListener(null);
        endSeek.setOnSeekBarChangeListener(null);

        topSeek.setMax(100);
        bottomSeek.setMax(100);
        startSeek.setMax(100);
        endSeek.setMax(100);

        // The float pads are truncated to whole seek-bar steps, so a stored 12.7 appears as 12,
        // and SeekBar clamps anything above the max of 100.
        topSeek.setProgress((int) outlineStyle.topPad);
        bottomSeek.setProgress((int) outlineStyle.bottomPad);
        startSeek.setProgress((int) outlineStyle.startPad);
        endSeek.setProgress((int) outlineStyle.endPad);

        topSeek.setOnSeekBarChangeListener(new SeekBarListenerBase() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each callback writes its own edge and saves the whole style; a drag therefore
                // serializes and commits the settings once per progress step.
                outlineStyle.topPad = progress;
                saveOutline();
            }
        });
        bottomSeek.setOnSeekBarChangeListener(new SeekBarListenerBase() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                outlineStyle.bottomPad = progress;
                saveOutline();
            }
        });
        startSeek.setOnSeekBarChangeListener(new SeekBarListenerBase() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                outlineStyle.startPad = progress;
                saveOutline();
            }
        });
        endSeek.setOnSeekBarChangeListener(new SeekBarListenerBase() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                outlineStyle.endPad = progress;
                saveOutline();
            }
        });

        expandIcon.setRotation(180);

        // The single pad bar is hidden while the per-edge bars are shown; resetPadding reverses
        // both.
        padSeekBar.setVisibility(View.GONE);
        AppUtils.fadeIn(advanceContainer);
    }

    /**
     * Rebuilds the renderer from the current outlineStyle, the white color and the view's current
     * size, which is 0 by 0 before the first layout pass. It redraws the view, then stores
     * outlineStyle as Gson JSON under OUTLINE_DATA in the MUVIZ_EDGE_PREF preferences.
     */
    public final void saveOutline() {
        int outlineColor = ContextCompat.getColor(appContext, R.color.white);
        outlineView.renderer = new OutlineRenderer(outlineStyle, outlineColor, outlineView.getWidth(), outlineView.getHeight());
        outlineView.invalidate();

        SharedPreferences sharedPreferences = appContext.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);
        String outlineJson = new Gson().toJson(outlineStyle);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("OUTLINE_DATA", outlineJson);
        // commit() writes synchronously on the calling thread, here the UI thread.
        editor.commit();
    }
}
