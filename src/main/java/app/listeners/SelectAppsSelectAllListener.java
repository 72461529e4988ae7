/*
 * Sets favorite on every entry of the activity's adapter to match the select-all button, then
 * calls notifyDataSetChanged so the list redraws.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.model.SortableEntry;
import com.pelmetec.muvizedge.activity.SelectAppsActivity;

public class SelectAppsSelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final SelectAppsActivity activity;

    public SelectAppsSelectAllListener(SelectAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no adapter yet, the change leaves every entry as it was.
        if (activity.adapter != null) {
            for (SortableEntry app : activity.adapter.apps)
                app.favorite = isChecked;
            activity.adapter.notifyDataSetChanged();
        }
    }
}
