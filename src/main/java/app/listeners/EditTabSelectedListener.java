package app.listeners;

import com.google.android.material.tabs.TabLayout;
import com.pelmetec.muvizedge.activity.EditActivity;

import common.android.prefs.helper.CurveHelper;

public class EditTabSelectedListener implements TabLayout.d_2 {

    public final EditActivity editActivity;

    public EditTabSelectedListener(EditActivity activity) {
        this.editActivity = activity;
    }

    @Override
    public void c(TabLayout.g tab) {
        // The tab's a field must hold an Integer, or this cast throws. selectedParam is set first
        // because rebuildEditor and toggleResetButton read it.
        editActivity.selectedParam = (Integer) tab.a;
        editActivity.rebuildEditor();
        editActivity.toggleResetButton();
        // Saved so the same tab can be selected again on a later visit.
        CurveHelper.saveInt(editActivity.prefs.sharedPrefs,
                "SELECTED_EDIT_PARAM", editActivity.selectedParam);
    }

    @Override
    public void a(TabLayout.g tab) {
        // no-op
    }

    @Override
    public void b(TabLayout.g tab) {
        // no-op
    }
}
