/*
 * Stores the tag of the newly checked toggle as the selected property's value and redraws the
 * preview.
 */
package app.listeners;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.pelmetec.muvizedge.activity.AODScreenEditActivity;

public class SingleSelectToggleListener implements SingleSelectToggleGroup.OnCheckedChangeListener {
    public final AODScreenEditActivity activity;

    public SingleSelectToggleListener(AODScreenEditActivity aodScreenEditActivity) {
        activity = aodScreenEditActivity;
    }

    @Override
    public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
        LabelToggle toggle = group.findViewById(checkedId);
        // An id with no matching view leaves both the value and the preview unchanged.
        if (toggle == null) return;
        int newValue = (Integer) toggle.getTag();
        activity.screenData.properties.setValue(activity.selectedProperty, newValue);
        AODScreenEditActivity.refreshPreview(activity);
    }
}
