/*
 * Switches the property the editor works on when a tab is picked. Each tab carries its property
 * index as its tag, and reselecting or unselecting a tab does nothing.
 */
package app.listeners;

import com.google.android.material.tabs.TabLayout;
import com.pelmetec.muvizedge.activity.AODScreenEditActivity;

public class AODScreenTabListener implements TabLayout.OnTabSelectedListener {
    public final AODScreenEditActivity activity;


    public AODScreenTabListener(AODScreenEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // selectedProperty is set before rebuildEditor, so the rebuilt editor reads the new index.
        activity.selectedProperty = (Integer) tab.getTag();
        activity.rebuildEditor();
    }
}
