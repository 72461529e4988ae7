/*
 * Keeps the color pager in step with the tab bar through the ViewPager tab listener it extends,
 * and saves the chosen tab index under "SELECTED_COLOR_TAB" in shared preferences. Reselecting a
 * tab scrolls that page's palette fragment back to the top.
 */
package app.listeners;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.ColorActivity;

import app.home.ui.SectionsPagerAdapter;
import app.palette.BasePaletteFragment;
import common.util.CurveHelper;

public class ColorTabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener {
    public final ColorActivity activity;

    public ColorTabSelectedListener(ColorActivity activity, ViewPager viewPager
    ) {
        super(viewPager);
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        ViewPager pager = activity.findViewById(R.id.color_pager);
        int currentTab = tab.getPosition();
        SectionsPagerAdapter adapter = (SectionsPagerAdapter) pager.getAdapter();
        // If the pager has no adapter yet, it returns quietly. The cast below assumes every page
        // is a BasePaletteFragment.
        if (adapter == null) return;
        BasePaletteFragment fragment = (BasePaletteFragment) adapter.getFragment(currentTab);
        fragment.scrollToTop();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The superclass call moves the pager first, and only then is the index saved.
        super.onTabSelected(tab);
        CurveHelper.putInt(activity.prefs.sharedPreferences, "SELECTED_COLOR_TAB", tab.getPosition());
    }
}
