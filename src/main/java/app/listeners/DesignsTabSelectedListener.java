/*
 * Drives the designs screen from its tab bar. A tab with a tag loads that set of designs; a tab
 * without one swaps the grid for a coming-soon panel and, unless the all-access pass is already
 * owned, shows a buy-all button priced by DesignsBuyButtonCallback and wired to
 * DesignsAllAccessPassClickListener. Reselecting the first tab closes the activity.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import app.billing.SkuDetailsLoader;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.DesignsActivity;

public class DesignsTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final DesignsActivity activity;

    public DesignsTabSelectedListener(DesignsActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the tab at position 0 closes the activity; other tabs do nothing here.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0)
            activity.finish();
    }

    /**
     * Left empty; all view changes happen in onTabSelected.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A non-null tag must box an Integer, since the cast unboxes it. A null tag shows the
        // coming-soon panel instead.
        if (tab.getTag() != null)
            activity.loadDesigns((int) tab.getTag());
        else {
            ViewGroup buyAllLt = activity.findViewById(R.id.buy_all_lt);
            View buyAllLtSep = activity.findViewById(R.id.buy_all_lt_sep);
            MaterialButton buyAllBtn = activity.findViewById(R.id.buy_all_btn);
            activity.findViewById(R.id.design_grid).setVisibility(View.GONE);
            activity.findViewById(R.id.buy_lt).setVisibility(View.GONE);
            activity.findViewById(R.id.coming_soon_lt).setVisibility(View.VISIBLE);
            // With the pass owned only buyAllLt is hidden and the separator keeps its previous
            // visibility; without it, a price request is sent and the click listener set before
            // both views are shown.
            if (!activity.billing.hasAccess("all_access_pass")) {
                activity.billing.executeRequest(new SkuDetailsLoader(activity.billing, "all_access_pass",
                        new DesignsBuyButtonCallback(activity, buyAllBtn)));
                buyAllBtn.setOnClickListener(new DesignsAllAccessPassClickListener(activity));
                buyAllLt.setVisibility(View.VISIBLE);
                buyAllLtSep.setVisibility(View.VISIBLE);
            } else
                buyAllLt.setVisibility(View.GONE);
        }
    }
}
