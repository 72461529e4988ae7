/*
 * Drives Home through Robolectric to check the style store it fills on start, the designs picker,
 * pack purchases and the parameter editor. startHome sets the audio and overlay grants and routes
 * Home's bindService to a live AppService before building Home, so every test begins from a bound
 * Home with the main looper drained. startFor then takes the intent Home last started for a
 * result, asserts its target class and builds that activity from it. This is how each test walks
 * from Home into DesignsActivity or EditActivity.
 */
package com.pelmetec.muvizedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.ranjeets.edgeanime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Collections;

import animation.indicator.EffectFactory;
import app.billing.BillingManager;
import com.pelmetec.muvizedge.service.AppService;
import app.home.ui.AppGridAdapter;
import app.billing.ColorDatabase;
import app.model.PropertyMap;
import app.model.StyleItem;
import app.model.anim.ColorPalette;

/** Issues 6 and 8, driven from Home: the store on first start, the designs sheet, billing, the editor. */
@RunWith(RobolectricTestRunner.class)
public class DesignsEditTest {

    @After
    public void tearDown() {
        // purchasedSkus is static and outlives a test, so a purchase recorded in one test would
        // otherwise unlock packs in the next.
        BillingManager.purchasedSkus.clear();
    }

    /**
     * Can be called more than once in a test; each call builds a fresh Home over the same
     * application, database and preferences, which the first-start test relies on to check
     * repeated starts.
     */
    static HomeActivity startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // bindService hands Home the service's own binder, as the system would
        AppService service = Robolectric.buildService(AppService.class).create().get();
        // Registers the service's binder under AppService's component, so Home's bindService
        // connects to this very instance; onBind is given null as its intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AppService.class), service.onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the tasks posted during setup, so the assertions see the settled UI and store.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Consumes the next start-for-result recorded on from; if from started nothing for a result
     * since the last read, the null result makes the .intent access throw NullPointerException.
     */
    static <T extends Activity> T startFor(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Points store.db at a readable database from its helper, overwriting any handle already held,
     * and returns the table's row count from DatabaseUtils.queryNumEntries cast to int.
     */
    static int count(ColorDatabase store, String table) {
        store.db = store.dbHelper.getReadableDatabase();
        return (int) android.database.DatabaseUtils.queryNumEntries(store.db, table);
    }

    @Test
    public void firstStartFillsTheStoreOnceAndKeepsUserPalettes() {
        startHome();
        ColorDatabase store = new ColorDatabase(RuntimeEnvironment.getApplication());
        // The first start seeds the store; these counts are the seeded totals that the later
        // starts must leave unchanged.
        assertEquals(17, store.loadStyles().size());
        assertEquals(2, count(store, "aod_screen_data_tbl"));
        assertEquals(22, store.getPalettes(false).size());

        // Adds one palette under the true flag, which getPalettes(true) returns apart from the 22
        // under false.
        store.addPalette(new ColorPalette(new int[]{1, 2, 3}), true);
        startHome();
        // Totals the three tables: 17 styles plus 2 AOD rows plus 23 colour rows (22 seeded and
        // the one added), so any reseeding on the second start would raise the sum.
        assertEquals(17 + 2 + 23, count(store, "renderer_data_tbl") + count(store, "aod_screen_data_tbl") + count(store, "color_data_tbl"));
        // commit writes synchronously, so the next start reads version 40; afterwards the seeded
        // counts must hold and the user palette must remain.
        store.prefs.sharedPreferences.edit().putInt("CURRENT_VERSION", 40).commit();
        startHome();
        assertEquals(22, store.getPalettes(false).size());
        assertEquals(1, store.getPalettes(true).size());
        assertEquals(17, store.loadStyles().size());
    }

    @Test
    public void pickingADesignReturnsItToHome() {
        HomeActivity home = startHome();
        home.openDesigns(null);
        DesignsActivity designs = startFor(home, DesignsActivity.class);
        TabLayout tabs = designs.findViewById(R.id.group_tabs);
        assertEquals(4, tabs.getTabCount());
        // Tab tags carry group titleRes values, which is how the grid's items are matched to the
        // selected tab below.
        assertEquals(home.rendererDb.getSelectedStyle().titleRes, tabs.getTabAt(0).getTag());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = designs.findViewById(R.id.design_grid);
        // A layout pass at 1080 by 400 makes the RecyclerView create and bind its first children;
        // without it getChildAt(0) returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 400);
        for (StyleItem item : ((AppGridAdapter) grid.getAdapter()).items) {
            assertEquals(tabs.getTabAt(1).getTag(), item.titleRes);
        }
        // Clicking the first cell must finish DesignsActivity with RESULT_OK and the chosen
        // StyleItem under the rendererData extra.
        grid.getChildAt(0).performClick();
        StyleItem picked = (StyleItem) shadowOf(designs).getResultIntent().getSerializableExtra("rendererData");
        assertTrue(designs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(designs).getResultCode());

        // Delivers that result to Home as the system would; the pager must reach the picked style
        // within 150 ms of looper time, as idle() alone runs only tasks already due.
        shadowOf(home).receiveResult(new Intent(home, DesignsActivity.class), Activity.RESULT_OK, shadowOf(designs).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ViewPager pager = home.findViewById(R.id.design_pager);
        assertEquals(home.renderers.indexOf(picked), pager.getCurrentItem());
    }

    @Test
    public void packStaysLockedWithoutStoreAndUnlocksOnPurchase() throws Exception {
        HomeActivity home = startHome();
        home.openDesigns(null);
        DesignsActivity designs = startFor(home, DesignsActivity.class);
        TabLayout tabs = designs.findViewById(R.id.group_tabs);
        // The sheet opens on the tab tagged 1, the group whose pack EffectFactory.getPackName(1)
        // names, and its buy row shows because that pack is locked.
        assertEquals(1, tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        MaterialButton buy = designs.findViewById(R.id.buy_btn);
        assertEquals(View.VISIBLE, designs.findViewById(R.id.buy_lt).getVisibility());

        // With no store to connect to, the click must leave no pendingSku, keep the buy label and
        // grant no access.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(designs.pendingSku);
        assertEquals(designs.getString(R.string.buy_label), buy.getText().toString());
        assertFalse(designs.billing.hasAccess(EffectFactory.getPackName(1)));

        // An acknowledged purchase of lines_pack_new delivered with an OK result, as the billing
        // library delivers updates; access and the hidden buy row must follow at once, without
        // idling the looper.
        Purchase purchase = new Purchase("{\"productId\":\"lines_pack_new\",\"purchaseToken\":\"t\",\"acknowledged\":true}", "sig");
        designs.billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        assertTrue(designs.billing.hasAccess("lines_pack_new"));
        assertEquals(View.GONE, designs.findViewById(R.id.buy_lt).getVisibility());
    }

    @Test
    public void editingADesignStoresItAndResetRestoresDefaults() {
        HomeActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.design_pager);
        StyleItem shown = home.renderers.get(pager.getCurrentItem());
        // Home tags each pager page view as "view" plus its position; the edit button on the shown
        // page starts EditActivity for a result.
        pager.findViewWithTag("view" + pager.getCurrentItem()).findViewById(R.id.edit_btn).performClick();
        EditActivity edit = startFor(home, EditActivity.class);
        TabLayout tabs = edit.findViewById(R.id.group_tabs);
        // The editor shows one tab per entry in the parameter curves of the shown style's effect.
        assertEquals(EffectFactory.getCachedEffect(shown.styleId).createCurves().entries.size(), tabs.getTabCount());

        // Indices of the first tab of type 2 (toggle choices) and of type 1 (seek bar); a style
        // lacking either leaves -1, and selecting that tab below then throws.
        int choiceKey = -1, seekKey = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            int key = (Integer) tabs.getTabAt(i).getTag();
            int type = edit.paramDefs.getEntry(key).type;
            if (type == 2 && choiceKey < 0) choiceKey = i;
            if (type == 1 && seekKey < 0) seekKey = i;
        }
        tabs.getTabAt(seekKey).select();
        SeekBar seek = edit.findViewById(R.id.prop_seek);
        // Moves to 1 from 0 and to 0 from anything else, so progress always changes and the change
        // listener runs.
        seek.setProgress(seek.getProgress() == 0 ? 1 : 0);
        int seekParam = edit.selectedParam, seekValue = edit.renderer.properties.getValue(seekParam);
        // A seek change must reach both the stored renderer properties and the live preview's
        // params.
        assertEquals(seekValue, edit.vizView.renderer.params.getValue(seekParam));
        tabs.getTabAt(choiceKey).select();
        SingleSelectToggleGroup choices = edit.findViewById(R.id.toggle_btn_group);
        // Picks whichever of the first two allowed values is not current: with values {a, b} and a
        // current it picks b; the entry must have at least two values.
        int other = edit.paramDefs.getEntry(edit.selectedParam).values[0] == edit.renderer.properties.getValue(edit.selectedParam)
                ? edit.paramDefs.getEntry(edit.selectedParam).values[1] : edit.paramDefs.getEntry(edit.selectedParam).values[0];
        // Each toggle button's view id is the absolute value of its option value, so a negative
        // value is found under its positive id.
        choices.findViewById(Math.abs(other)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, edit.renderer.properties.getValue(edit.selectedParam));

        // Save must finish with RESULT_OK and write both edits, read back through a fresh
        // ColorDatabase.
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        StyleItem stored = new ColorDatabase(edit).getRenderer(shown.styleId);
        assertEquals(seekValue, stored.properties.getValue(seekParam));
        assertEquals(other, stored.properties.getValue(edit.selectedParam));
        // With null result data, Home must still show the saved seek value in its renderers list.
        shadowOf(home).receiveResult(new Intent(home, EditActivity.class), Activity.RESULT_OK, null);
        assertEquals(seekValue, home.renderers.get(home.renderers.indexOf(shown)).properties.getValue(seekParam));

        pager.findViewWithTag("view" + pager.getCurrentItem()).findViewById(R.id.edit_btn).performClick();
        edit = startFor(home, EditActivity.class);
        // After two reset clicks, every default key must match in both the editor's renderer and
        // its preview.
        edit.findViewById(R.id.reset_btn).performClick();
        edit.findViewById(R.id.reset_btn).performClick();
        PropertyMap defaults = EffectFactory.getDefaultParams(shown.styleId);
        for (int key : defaults.keys()) {
            assertEquals(defaults.getValue(key), edit.renderer.properties.getValue(key));
            assertEquals(defaults.getValue(key), edit.vizView.renderer.params.getValue(key));
        }
    }

    @Test
    public void theEditorsParameterDefinitionsSerialize() throws Exception {
        // Throws NotSerializableException if any object reachable from the curves is not
        // Serializable; the written bytes are discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(EffectFactory.getCachedEffect(1).createCurves());
    }
}
