/*
 * Edits the parameters of one saved style with a live preview. onCreate loads the style named by
 * the rendererId extra, its default PropertyMap and the parameter definitions from EffectFactory,
 * then adds a tab per parameter. selectedParam chooses which parameter rebuildEditor shows, as a
 * range seek bar, single-choice toggles or multi-choice flag toggles. Edits change
 * renderer.properties, and refreshViz hands them to the VizView, which renders between onResume
 * and onPause. reset and toggleResetButton form a two-step reset, and saveDesign stores the style
 * and returns RESULT_OK.
 */
package com.pelmetec.muvizedge.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.AppUtils;
import app.billing.ColorDatabase;
import app.listeners.BaseActivity;
import app.listeners.EditCloseListener;
import app.listeners.EditMultiSelectListener;
import app.listeners.EditParamSeekListener;
import app.listeners.EditTabSelectedListener;
import app.listeners.EditToggleGroupListener;
import app.listeners.TabScrollRunnable;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.StyleItem;
import animation.indicator.EffectFactory;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.view.edgeviz.VizView;

import java.util.ArrayList;

public class EditActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Parameter definitions keyed by parameter id; each entry's type picks the editor built in
     * rebuildEditor.
     */
    public EntryStore paramDefs;
    public ColorDatabase database;
    /**
     * Parameter id of the selected tab; reset and rebuildEditor act on it.
     */
    public int selectedParam;
    public StyleItem renderer;
    /**
     * Default values for this style, used for resetting one parameter or all of them.
     */
    public PropertyMap defaults;
    public VizView vizView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        vizView = findViewById(R.id.viz_view);
        // Draws the preview surface above the window; tapping it is handled by EditCloseListener.
        vizView.setZOrderOnTop(true);
        vizView.setOnClickListener(new EditCloseListener(this));

        database = new ColorDatabase(appContext);

        int styleId = getIntent().getIntExtra("rendererId", Integer.MIN_VALUE);
        // Integer.MIN_VALUE serves as the marker for a missing rendererId extra.
        if (styleId == Integer.MIN_VALUE) this.finish();

        renderer = database.getRenderer(styleId);
        defaults = EffectFactory.getDefaultParams(renderer.styleId);
        paramDefs = EffectFactory.getCachedEffect(renderer.styleId).createCurves();

        TabLayout tabLayout = findViewById(R.id.group_tabs);
        TabLayout.OnTabSelectedListener listener = new EditTabSelectedListener(this);
        tabLayout.addOnTabSelectedListener(listener);

        // Adds one tab per parameter, tagged with its id. The tab whose id equals the stored
        // SELECTED_EDIT_PARAM (default 0) is selected.
        for (int i : new ArrayList<>(paramDefs.entries.keySet())) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(EffectFactory.getPropertyName(i, appContext));
            tab.setTag(i);
            tabLayout.addTab(tab, i == prefs.sharedPreferences.getInt("SELECTED_EDIT_PARAM", 0));
        }

        // Posted so the runnable runs on the UI thread after onCreate has returned and the tabs
        // are in place.
        tabLayout.post(new TabScrollRunnable(this, tabLayout));
        refreshViz();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rendering stops while the screen is paused and restarts in onResume.
        vizView.stopRendering(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.edit_dialog).setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.move_in_from_bottom));
        vizView.setForceRandom(true);
        vizView.startRendering();
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses an expanded reset button; the next one leaves the
        // screen.
        if (!toggleResetButton())
            super.onBackPressed();
    }

    /**
     * Collapses the reset button when it shows text, clearing the label and shrinking it to 42 by
     * 50 dp, and returns true. Otherwise it changes nothing and returns false.
     */
    public final boolean toggleResetButton() {
        MaterialButton resetBtn = findViewById(R.id.reset_btn);
        String reset = resetBtn.getText().toString();

        if(!AppUtils.isNullOrEmpty(reset)) {
            resetBtn.setText("");
            resetBtn.setLayoutParams(new LinearLayout.LayoutParams((int) AppUtils.dpToPx(42), (int) AppUtils.dpToPx(50)));
            return true;
        }
        return  false;
    }

    /**
     * Two-step reset: pressing the button while it has no text restores only the selected
     * parameter to its default and expands the button with the reset label. Pressing it while
     * labeled replaces all properties with a copy of the defaults, selects the first tab and
     * collapses the button. Either way the editor and preview are rebuilt.
     */
    public void reset(View v) {
        if (AppUtils.isNullOrEmpty(((MaterialButton) v).getText().toString())) {
            renderer.properties.setValue(selectedParam, defaults.getValue(selectedParam));
            MaterialButton resetBtn = findViewById(R.id.reset_btn);
            resetBtn.setText(R.string.reset_label);
            resetBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) AppUtils.dpToPx(50)));
        } else {
            renderer.properties = new PropertyMap(defaults);
            selectTabAt(0);
            toggleResetButton();
        }

        rebuildEditor();
        refreshViz();
    }

    /**
     * Rebuilds the editor for selectedParam from its definition: type 1 a seek bar, type 2
     * single-choice toggles, type 3 multi-choice toggles. Any other type leaves the container
     * empty.
     */
    public final void rebuildEditor() {
        ViewGroup editorContainer = findViewById(R.id.editor_container);
        editorContainer.removeAllViews();

        EntryStore.Entry def = paramDefs.getEntry(selectedParam);

        if (def.type == 1) {
            getLayoutInflater().inflate(R.layout.seek_editor_layout, editorContainer, true);

            SeekBar seekBar = findViewById(R.id.prop_seek);
            // The listener is detached while the range and value are set, so this setup does not
            // write back into the properties.
            seekBar.setOnSeekBarChangeListener(null);

            // The seek bar runs from 0, so the value is offset by def.start: with start 10, end 60
            // and value 25, the max is 50 and the progress 15.
            seekBar.setMax(def.end - def.start);
            seekBar.setProgress(renderer.properties.getValue(selectedParam) - def.start);

            TextView valText = findViewById(R.id.prop_val);
            valText.setText(String.valueOf(renderer.properties.getValue(selectedParam)));

            seekBar.setOnSeekBarChangeListener(new EditParamSeekListener(this, def));
        } else if (def.type == 2) {
            getLayoutInflater().inflate(R.layout.toggle_editor_layout, editorContainer, true);

            SingleSelectToggleGroup btnGroup = findViewById(R.id.toggle_btn_group);

            btnGroup.removeAllViews();

            for (int selection : def.values) {
                LabelToggle button = (LabelToggle) getLayoutInflater().inflate(R.layout.option_editor_btn_layout, btnGroup, false);

                // The view id uses the absolute value so negative option values still give a
                // positive id. The tag keeps the signed value.
                button.setId(Math.abs(selection));
                button.setTag(selection);
                button.setText(EffectFactory.getPropertyName(selection, appContext));

                if (selection == renderer.properties.getValue(selectedParam)) button.setChecked(true);
                btnGroup.addView(button);
            }

            btnGroup.setOnCheckedChangeListener(new EditToggleGroupListener(this));
        } else if (def.type == 3) {
            getLayoutInflater().inflate(R.layout.options_editor_layout, editorContainer, true);

            MultiSelectToggleGroup btnGroup = findViewById(R.id.options_btn_group);

            btnGroup.removeAllViews();

            for (int value : def.values) {
                LabelToggle button = (LabelToggle) getLayoutInflater().inflate(R.layout.option_editor_btn_layout, btnGroup, false);

                button.setId(Math.abs(value));
                button.setTag(value);
                button.setText(EffectFactory.getPropertyName(value, appContext));

                // Options are bit flags and a toggle is checked when all its bits are set: with a
                // current value of 5, option 4 gives 5 & 4 = 4 and is checked, while option 2
                // gives 0 and is not.
                if (value == (renderer.properties.getValue(selectedParam) & value)) button.setChecked(true);
                btnGroup.addView(button);
            }

            btnGroup.setOnCheckedChangeListener(new EditMultiSelectListener(this));
        }

        AppUtils.fadeIn(editorContainer);
    }

    /**
     * A negative index reselects the tab that is already selected.
     */
    public final void selectTabAt(int index) {
        TabLayout groupTabs = findViewById(R.id.group_tabs);
        TabLayout.Tab tab = groupTabs.getTabAt(index < 0 ? groupTabs.getSelectedTabPosition() : index);
        if (tab != null) tab.select();
    }

    /**
     * The view receives the whole style, so every property change shows after this call.
     */
    public final void refreshViz() {
        vizView.setRendererData(renderer);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.move_out_to_bottom);
    }

    /**
     * Writes the group, seen flag, timestamp and serialized properties back to this style's row
     * only when insertRenderer reports false. RESULT_OK is returned either way.
     */
    public void saveDesign(View view) {
        if (!database.insertRenderer(renderer)) {
            database.db = database.dbHelper.getWritableDatabase();
            if (renderer != null) {
                ContentValues values = new ContentValues();
                values.put("group_id", renderer.titleRes);
                values.put("is_seen", renderer.isSeen ? 1 : 0);
                values.put("last_updated", System.currentTimeMillis());
                values.put("renderer_pref", database.serializeProperties(renderer.properties));
                database.db.update("renderer_data_tbl", values, "renderer_id= ?", new String[]{String.valueOf(renderer.styleId)});
            }
        }
        setResult(Activity.RESULT_OK);
        finish();
    }
}
