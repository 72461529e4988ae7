package app.listeners;

import com.google.android.material.tabs.TabLayout;
import com.pelmetec.muvizedge.activity.AODScreenEditActivity;

/**
 * Makes the tab's value the selected property and rebuilds the editor. The other two callbacks do
 * nothing.
 */
public class AODScreenTabListener implements TabLayout.d_2 {
    public final AODScreenEditActivity activity;


    public AODScreenTabListener(AODScreenEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(TabLayout.g tab) {
    }

    @Override
    public void b(TabLayout.g tab) {

    }

    @Override
    public void c(TabLayout.g tab) {
        // Needs an Integer here; any other type throws ClassCastException.
        activity.selectedProperty = (Integer) tab.a;
        activity.rebuildEditor();
    }
}
