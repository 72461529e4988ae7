package app.listeners;

import com.google.android.material.tabs.TabLayout;
import com.pelmetec.muvizedge.activity.EditActivity;

public class TabScrollRunnable implements Runnable {

    public final EditActivity activity;
    public final TabLayout tabs;

    public TabScrollRunnable(EditActivity activity, TabLayout tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }

    @Override
    public void run() {
        // getSelectedTabPosition() is -1 when nothing is selected; the first tab is selected in
        // that case.
        if (tabs.getSelectedTabPosition() < 0) {
            activity.selectTabAt(0);
        } else {
            // With a selection present, its position is passed to setScrollPosition instead of changing the
            // selection.
            tabs.setScrollPosition(tabs.getSelectedTabPosition(), 0f, true, true);
        }
    }
}
