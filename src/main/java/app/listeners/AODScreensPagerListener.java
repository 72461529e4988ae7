/*
 * Holds the screens activity as the item-click listener for the clickable pager, and its shown
 * body only stores that reference.
 */
package app.listeners;

import com.pelmetec.muvizedge.activity.AODScreensActivity;
import com.pelmetec.muvizedge.view.ClickableViewPager;

public class AODScreensPagerListener implements ClickableViewPager.OnItemClickListener {
    public final AODScreensActivity activity;

    public AODScreensPagerListener(AODScreensActivity activity) {
        this.activity = activity;
    }
}
