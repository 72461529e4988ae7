/*
 * Stores a multi-select property as a bit mask. Each toggle's tag is one flag, and the value is
 * the OR of the tags of all checked toggles. If a change would leave nothing checked, the toggle
 * that just changed is checked again and its tag alone becomes the value. The preview is redrawn
 * after every change.
 */
package app.listeners;

import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.pelmetec.muvizedge.activity.AODScreenEditActivity;

import app.billing.AppUtils;

public class MultiSelectToggleListener implements MultiSelectToggleGroup.OnCheckedStateChangeListener {
    public final AODScreenEditActivity activity;

    public MultiSelectToggleListener(AODScreenEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedStateChanged(MultiSelectToggleGroup group, int checkedId, boolean ischecked) {
        activity.screenData.properties.getValue(activity.selectedProperty);

        //do not allow to deselect an option
        if (AppUtils.isEmptyCollection(group.getCheckedIds())) {
            // When the set is empty, checkedId is the toggle that was just cleared, and it is
            // switched back on.
            LabelToggle newToggle = group.findViewById(checkedId);
            newToggle.setChecked(true);
            activity.screenData.properties.setValue(activity.selectedProperty, (Integer) newToggle.getTag());
        } else {
            // The mask is rebuilt from zero on every change. With tags 1 and 4 checked, 0|1 gives
            // 1, then 1|4 gives 5.
            activity.screenData.properties.setValue(activity.selectedProperty, 0);
            for (int toggleId : group.getCheckedIds()) {
                LabelToggle toggle = group.findViewById(toggleId);
                // An id with no matching view is skipped and adds no bits.
                if (toggle == null) continue;
                int newValue = (Integer) toggle.getTag();
                activity.screenData.properties.setValue(activity.selectedProperty, newValue | activity.screenData.properties.getValue(activity.selectedProperty));
            }
        }

        AODScreenEditActivity.refreshPreview(activity);
    }
}
