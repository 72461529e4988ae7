/*
 * Shows the available style designs grouped by pack and handles unlocking them through in-app
 * billing. onCreate opens the ColorDatabase and connects a BillingManager with billingListener. It
 * reads the current StyleItem from the intent, or builds a default one, then adds one tab per
 * group id in renderer_data_tbl and an untagged coming-soon tab at the end. loadDesigns fills a
 * single-row horizontal grid for a group and shows buy rows for a locked pack or a missing
 * all-access pass. Purchase callbacks reload the selected group through refreshTabSelection and
 * show an unlocked toast for pendingSku.
 */
package com.pelmetec.muvizedge.activity;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.billing.ColorDatabase;
import app.billing.SkuDetailsLoader;
import app.home.ui.AppGridAdapter;
import app.listeners.BaseActivity;
import app.listeners.DesignsAllAccessPurchaseClickListener;
import app.listeners.DesignsDialogCallback;
import app.listeners.DesignsProductButtonCallback;
import app.listeners.DesignsPurchaseClickListener;
import app.listeners.DesignsSkuButtonCallback;
import app.listeners.DesignsTabSelectedListener;
import app.model.StyleItem;
import animation.indicator.BaseEffect;
import animation.indicator.EffectFactory;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.ranjeets.edgeanime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DesignsActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Store of saved styles; its db field is reopened before each query here.
     */
    public ColorDatabase database;
    public BillingManager billing;
    /**
     * Style being viewed; its titleRes is used as its group id and its styleId marks the current
     * design in the grid.
     */
    public StyleItem rendererData;

    /**
     * title holds display text appended after the unlocked label; an empty string leaves only the
     * label and a trailing space.
     */
    public static void showUnlockedToast(DesignsActivity activity, String title) {
        Toast toast = new Toast(activity.appContext);
        toast.setDuration(Toast.LENGTH_LONG);
        View v = activity.getLayoutInflater().inflate(R.layout.success_toast_layout, null);
        TextView text = v.findViewById(R.id.toast_msg);
        text.setText(activity.getString(R.string.unlocked_label).concat(" ").concat(title));
        toast.setView(v);
        toast.show();
    }

    /**
     * Reloads the selected tab's designs when tabToRefresh matches its group id, or
     * unconditionally when tabToRefresh is negative. For example, 2 reloads only if the selected
     * tab's tag is 2, and -1 reloads whatever group tab is selected.
     */
    public static void refreshTabSelection(DesignsActivity activity, int tabToRefresh) {
        TabLayout layout = activity.findViewById(R.id.group_tabs);
        TabLayout.Tab selectedTab = layout.getTabAt(layout.getSelectedTabPosition());

        // The coming-soon tab has no tag, so while it is selected nothing is reloaded.
        if (selectedTab == null || selectedTab.getTag() == null) return;

        int groupId = (Integer) selectedTab.getTag();
        if (tabToRefresh < 0) tabToRefresh = groupId;

        if (tabToRefresh == groupId) activity.loadDesigns(groupId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designs);

        // Anchors the window to the top center; finish pairs this with a slide-out-to-top
        // animation.
        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        database = new ColorDatabase(appContext);
        billing = new BillingManager(this, billingListener);
        rendererData = (StyleItem) getIntent().getSerializableExtra("rendererData");

        // Without a rendererData extra the screen falls back to the default spec from
        // EffectFactory.
        if (rendererData == null) rendererData = EffectFactory.createDefaultSpec();

        TabLayout tabLayout = findViewById(R.id.group_tabs);
        TabLayout.OnTabSelectedListener listener = new DesignsTabSelectedListener(this);
        tabLayout.addOnTabSelectedListener(listener);

        database.db = database.dbHelper.getReadableDatabase();
        // Grouping by group_id yields one row per distinct group, in descending id order.
        Cursor cursor = database.db.query("renderer_data_tbl", null, null, null, "group_id", null, "group_id DESC");
        int index = cursor.getColumnIndex("group_id");
        ArrayList<Integer> groups = new ArrayList<>();
        cursor.moveToFirst();

        // moveToFirst is called before the count check, so an empty table adds no groups and skips
        // the loop.
        if (cursor.getCount() > 0) {
            do {
                groups.add(cursor.getInt(index));
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        // The cast to Integer makes this List.remove(Object), removing the group id by value
        // rather than by index. The result tells whether the current style's group exists in the
        // table.
        boolean containsSelected = groups.remove((Integer) rendererData.titleRes);

        // The current style's group is added first and, through addPackTab, selected; the
        // remaining groups follow in descending order.
        if (containsSelected) addPackTab(tabLayout, rendererData.titleRes);

        for (Integer id : groups)
            addPackTab(tabLayout, id);

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(getString(R.string.coming_soon_label));
        // The coming-soon tab has no tag and is never selected when added.
        tabLayout.addTab(tab, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened in onCreate.
        billing.disconnect();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.move_out_to_top);
    }

    /**
     * Adds a tab titled with the group's name and tagged with its id, selecting it only for the
     * current style's group; refreshTabSelection reads this tag.
     */
    public final void addPackTab(TabLayout tabLayout, int groupId) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(EffectFactory.getGroupName(groupId, appContext));
        tab.setTag(groupId);
        tabLayout.addTab(tab, groupId == rendererData.titleRes);
    }


    /**
     * SKU whose purchase should produce an unlocked toast; once that toast is shown it is set back
     * to null.
     */
    public String pendingSku;
    public BillingManager.PurchaseListener billingListener = new BillingManager.PurchaseListener() {
        @Override
        public void onSkuAccessChanged(final String productSku) {
            // Only the awaited SKU triggers the toast, using the product title from its details,
            // or no title when the details are missing.
            if (productSku.equals(pendingSku)) {
                billing.executeRequest(new SkuDetailsLoader(billing, productSku,
                        new BillingManager.SkuDetailsListener() {
                            @Override
                            public void onSkuMissing() {
                                showUnlockedToast(DesignsActivity.this, "");
                                pendingSku = null;
                            }

                            @Override
                            public void onSkuDetails(SkuDetails skuDetails) {
                                showUnlockedToast(DesignsActivity.this, skuDetails.getTitle());
                                pendingSku = null;
                            }
                        }));
            }

            Map<Integer, BaseEffect> effectCache = EffectFactory.effectCache;
            // Maps each pack SKU to the group id whose tab must reload, e.g. waves_pack to 2. Any
            // other SKU keeps -1, which reloads the currently selected group.
            int tabToRefresh = -1;
            switch (productSku) {
                case "lines_pack_new":
                    tabToRefresh = 1;
                    break;
                case "waves_pack":
                    tabToRefresh = 2;
                    break;
                case "lights_pack":
                    tabToRefresh = 3;
                    break;
            }
            refreshTabSelection(DesignsActivity.this, tabToRefresh);
        }

        @Override
        public void onAccessChanged() {
            refreshTabSelection(DesignsActivity.this, -1);
        }
    };

    /**
     * Loads all styles of one group into the grid. While billing is connected it also decides
     * whether the group is locked and updates the purchase rows. The grid adapter receives the
     * current styleId and the lock flag, and the grid scrolls to the current style when it is in
     * this group.
     */
    public final void loadDesigns(int groupId) {
        database.db = database.dbHelper.getReadableDatabase();
        List<StyleItem> rendererDataList = database.readStyles(database.db.query("renderer_data_tbl", null, "group_id= ?", new String[]{String.valueOf(groupId)}, null, null, null));
        boolean anyStyleLocked = false;
        // While billing is still connecting, the purchase rows are left unchanged and the group is
        // treated as unlocked.
        if (!billing.isConnecting) {
            String billingSku = EffectFactory.getPackName(groupId);
            for (StyleItem item : rendererDataList) {
                // The group counts as locked as soon as one supported style exists and the pack's
                // SKU is not owned.
                if (EffectFactory.isSupported(item.styleId) && !billing.hasAccess(billingSku)) {
                    anyStyleLocked = true;
                    break;
                }
            }

            ViewGroup buyLt = findViewById(R.id.buy_lt), buyAllLt = findViewById(R.id.buy_all_lt);
            View sep = findViewById(R.id.buy_all_lt_sep);
            MaterialButton buyBtn = findViewById(R.id.buy_btn), buyAllBtn = findViewById(R.id.buy_all_btn);

            if (anyStyleLocked) {
                billing.executeRequest(new SkuDetailsLoader(billing, billingSku,
                        new DesignsSkuButtonCallback(this, buyBtn)));
                buyBtn.setOnClickListener(new DesignsPurchaseClickListener(this, billingSku));
                buyLt.setVisibility(View.VISIBLE);
                // The separator is hidden whenever the pack buy row is shown.
                sep.setVisibility(View.GONE);
            } else buyLt.setVisibility(View.GONE);

            if (!billing.hasAccess("all_access_pass")) {
                billing.executeRequest(new SkuDetailsLoader(billing, "all_access_pass",
                        new DesignsProductButtonCallback(this, buyAllBtn)));
                buyAllBtn.setOnClickListener(new DesignsAllAccessPurchaseClickListener(this));
                buyAllLt.setVisibility(View.VISIBLE);

                // The separator is shown only when the all-access row appears without the pack row
                // above it.
                if (buyLt.getVisibility() != View.VISIBLE) sep.setVisibility(View.VISIBLE);
            }
            else buyAllLt.setVisibility(View.GONE);
        }
        RecyclerView designGrid = findViewById(R.id.design_grid);
        designGrid.setVisibility(View.VISIBLE);
        findViewById(R.id.coming_soon_lt).setVisibility(View.GONE);
        // One span in a horizontal grid lays the designs out as a single scrolling row.
        designGrid.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));

        AppGridAdapter adapter = new AppGridAdapter(appContext, rendererDataList,
                rendererData.styleId, anyStyleLocked);

        adapter.listener = new DesignsDialogCallback(this);
        designGrid.setAdapter(adapter);

        // Scrolls to the first entry whose styleId equals the current style; if none matches, the
        // grid stays at its start.
        for (int i = 0; i < rendererDataList.size(); i++) {
            if (rendererDataList.get(i).styleId == rendererData.styleId) {
                designGrid.scrollToPosition(i);
                break;
            }
        }
    }
}
