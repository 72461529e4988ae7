package app.listeners;

import com.google.android.material.tabs.TabLayout;
import com.pelmetec.muvizedge.activity.EditActivity;

import common.util.CurveHelper;

public class EditTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final EditActivity editActivity;

    public EditTabSelectedListener(EditActivity activity) {
        this.editActivity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's tag must hold an Integer, or this cast throws. selectedParam is set first
        // because rebuildEditor and toggleResetButton read it.
        editActivity.selectedParam = (Integer) tab.getTag();
        editActivity.rebuildEditor();
        editActivity.toggleResetButton();
        // Saved so the same tab can be selected again on a later visit.
        CurveHelper.putInt(editActivity.prefs.sharedPreferences,
                "SELECTED_EDIT_PARAM", editActivity.selectedParam);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // no-op
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // no-op
    }
}
