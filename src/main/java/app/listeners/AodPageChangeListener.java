/*
 * Reacts to the screens pager settling on a new page by updating the apply button, calling
 * refreshBatteryReceiver on the current fragment when there is one, removing any queued
 * autoScrollRunnable from the activity's handler and passing the page's screen to
 * screenDatabase.select.
 */
package app.listeners;

import androidx.viewpager.widget.ViewPager;

import app.ui.base.BaseBatteryFragment;
import com.pelmetec.muvizedge.activity.AODScreensActivity;

public class AodPageChangeListener implements ViewPager.OnPageChangeListener {
    public final AODScreensActivity activity;

    public AodPageChangeListener(AODScreensActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty; only onPageSelected reacts to the pager here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateApplyButton();
        BaseBatteryFragment fragment = activity.getCurrentFragment();
        if (fragment != null)
            fragment.refreshBatteryReceiver();
        activity.handler.removeCallbacks(activity.autoScrollRunnable);
        // position indexes activity.screens, so that list must hold one entry per pager page in
        // the same order.
        activity.screenDatabase.select(activity.screens.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
