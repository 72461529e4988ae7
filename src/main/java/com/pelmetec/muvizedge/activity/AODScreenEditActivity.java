/*
 * Edits the stored properties of the screen chosen by the "screenId" intent extra, showing a live
 * preview fragment held in the charging state. One tab is built for each property key of the
 * screen's entry store, and tab selection is handled by AODScreenTabListener. rebuildEditor builds
 * a seek bar, a single-choice group or a multi-choice group for selectedProperty, and its
 * listeners receive this activity so they can refresh the preview. saveScreen inserts the item, or
 * updates the existing row when the insert reports false, and then finishes with RESULT_OK.
 */
package com.pelmetec.muvizedge.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.ColorDatabase;
import app.billing.ScreenFactory;
import animation.indicator.EffectFactory;
import app.listeners.AODScreenProgressListener;
import app.listeners.AODScreenTabListener;
import app.listeners.BaseActivity;
import app.listeners.MultiSelectToggleListener;
import app.listeners.SingleSelectToggleListener;
import app.model.ConfigItem;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.ui.base.BaseBatteryFragment;

import com.google.android.material.tabs.TabLayout;
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.ranjeets.edgeanime.R;

import java.util.ArrayList;

public class AODScreenEditActivity extends BaseActivity {

    public BillingManager billing;
    public ColorDatabase screenDatabase;
    public BaseBatteryFragment previewFragment;
    public EntryStore screenProperties;
    public ConfigItem screenData;
    public int selectedProperty;

    /**
     * Both callbacks do nothing; the listener exists only so BillingManager can be built, and
     * onDestroy disconnects it.
     */
    public final BillingManager.PurchaseListener billingListener = new BillingManager.PurchaseListener() {
        @Override
        public void onAccessChanged() {
        }

        @Override
        public void onSkuAccessChanged(String sku) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aod_screen_edit);

        screenDatabase = new ColorDatabase(appContext);
        billing = new BillingManager(this, billingListener);

        // Integer.MIN_VALUE marks a missing extra, and the activity finishes before building
        // anything.
        int screenId = getIntent().getIntExtra("screenId", Integer.MIN_VALUE);
        if (screenId == Integer.MIN_VALUE) {
            finish();
            return;
        }

        screenData = screenDatabase.getScreenItem(screenId);

        // The property definitions (types, ranges, choices) come from the factory's screen, while
        // the current values live in screenData.properties.
        screenProperties = ScreenFactory.getScreen(screenId).getOverlayState();

        previewFragment = ScreenFactory.createScreen(screenData);
        previewFragment.charging = true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, previewFragment).commit();

        TabLayout tabs = findViewById(R.id.group_tabs);
        AODScreenTabListener tabListener = new AODScreenTabListener(AODScreenEditActivity.this);
        tabs.addOnTabSelectedListener(tabListener);

        // Each tab's tag holds its property key for the tab listener. A property with no label
        // resource is titled R.string.nil.
        for (int property : new ArrayList<>(screenProperties.entries.keySet())) {

            TabLayout.Tab tab = tabs.newTab();
            tab.setText(appContext.getString(
                    ScreenFactory.labelResIds.get(property) != null ? ScreenFactory.labelResIds.get(property) : R.string.nil));
            tab.setTag(property);
            tabs.addTab(tab);
        }

        // Screens without editable properties have no tab to select.
        if (tabs.getTabCount() > 0) tabs.getTabAt(0).select();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billing.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Makes the preview fragment re-read its state after a property value changes.
     */
    public static void refreshPreview(AODScreenEditActivity activity) {
        activity.previewFragment.refreshBatteryReceiver();
    }

    /**
     * Replaces the edited values with the preview fragment's getSettings(), then rebuilds the
     * current editor and refreshes the preview.
     */
    public void resetPref(View v) {
        screenData.properties = new PropertyMap(previewFragment.getSettings());
        rebuildEditor();
        refreshPreview(this);
    }

    public void saveScreen(View v) {
        ColorDatabase database = screenDatabase;
        ConfigItem item = screenData;
        // When insertScreen returns false, the row whose screen_id equals item.styleId is updated
        // with the seen flag, the current time and the serialized properties.
        if (!database.insertScreen(item)) {
            database.db = database.dbHelper.getWritableDatabase();
            if (item != null) {
                ContentValues values = new ContentValues();
                values.put("is_seen", item.seen ? 1 : 0);
                values.put("last_updated", System.currentTimeMillis());
                values.put("screen_pref", database.serializeProperties(item.properties));
                String[] whereArgs = {String.valueOf(item.styleId)};
                database.db.update("aod_screen_data_tbl", values, "screen_id= ?", whereArgs);
            }
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Rebuilds the editor for selectedProperty. An unknown property leaves the container empty,
     * and it returns before the fade-in.
     */
    public final void rebuildEditor() {
        ViewGroup editorGroup = findViewById(R.id.editor_container);
        editorGroup.removeAllViews();
        EntryStore.Entry entry = screenProperties.getEntry(selectedProperty);
        if (entry == null) return;

        // 1: numeric seek bar, 2: single choice, 3: multiple choice flags
        switch (entry.type) {
            case 1:
                LayoutInflater inflater = getLayoutInflater();
                inflater.inflate(R.layout.seek_editor_layout, editorGroup, true);
                SeekBar seekBar = findViewById(R.id.prop_seek);
                TextView textView = findViewById(R.id.prop_val);
                // The listener is detached before setMax and setProgress, so these calls do not
                // reach AODScreenProgressListener.
                seekBar.setOnSeekBarChangeListener(null);
                // Progress is offset by entry.start. With start 10, end 50 and value 30, max is
                // 40, progress is 20 and the label shows 30.
                seekBar.setMax(entry.end - entry.start);
                seekBar.setProgress(screenData.properties.getValue(selectedProperty) - entry.start);
                textView.setText(String.valueOf(screenData.properties.getValue(selectedProperty)));
                seekBar.setOnSeekBarChangeListener(new AODScreenProgressListener(this, entry));
                break;
            case 2:

                inflater = getLayoutInflater();
                inflater.inflate(R.layout.toggle_editor_layout, editorGroup, true);
                SingleSelectToggleGroup toggleGroup = findViewById(R.id.toggle_btn_group);

                toggleGroup.removeAllViews();

                for (int elem : entry.values) {
                    LabelToggle labelToggle = (LabelToggle) getLayoutInflater().inflate(
                            R.layout.option_editor_btn_layout, toggleGroup, false);
                    // The view id uses the absolute value, and the tag keeps the signed value.
                    labelToggle.setId(Math.abs(elem));
                    labelToggle.setTag(elem);
                    labelToggle.setText(EffectFactory.getPropertyName(elem, this.appContext));

                    if (elem == screenData.properties.getValue(selectedProperty)) {
                        labelToggle.setChecked(true);
                    }
                    toggleGroup.addView(labelToggle);
                }
                toggleGroup.setOnCheckedChangeListener(new SingleSelectToggleListener(this));
                break;
            case 3:
                inflater = getLayoutInflater();
                inflater.inflate(R.layout.options_editor_layout, editorGroup, true);
                MultiSelectToggleGroup multiToggleGroup = findViewById(R.id.options_btn_group);
                multiToggleGroup.removeAllViews();

                for (int elem : entry.values) {
                    LabelToggle labelToggle = (LabelToggle) getLayoutInflater().inflate(
                            R.layout.option_editor_btn_layout, multiToggleGroup, false);
                    labelToggle.setId(Math.abs(elem));
                    labelToggle.setTag(elem);
                    labelToggle.setText(EffectFactory.getPropertyName(elem, this.appContext));

                    // The stored value is a bit mask: with 5 (binary 101), the options 1 and 4 are
                    // checked and 2 is not.
                    if ((elem & screenData.properties.getValue(selectedProperty)) == elem) {

                        labelToggle.setChecked(true);

                    }
                    multiToggleGroup.addView(labelToggle);
                }
                multiToggleGroup.setOnCheckedChangeListener(new MultiSelectToggleListener(this));
                break;
        }

        AppUtils.fadeIn(editorGroup);
    }
}
