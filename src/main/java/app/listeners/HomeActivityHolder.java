/*
 * Provides the preview pager adapter with callbacks bound to the home activity, and its shown body
 * only keeps that reference.
 */
package app.listeners;

import com.pelmetec.muvizedge.activity.HomeActivity;

import app.home.ui.PreviewPagerAdapter;

public class HomeActivityHolder implements PreviewPagerAdapter.PreviewCallbacks {
    public final HomeActivity homeActivity;

    public HomeActivityHolder(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }
}
