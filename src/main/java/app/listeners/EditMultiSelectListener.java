/*
 * Builds a bit mask for the parameter being edited by OR-ing the integer tags of the toggles
 * checked in a multi-select group. It keeps at least one toggle checked, updates the reset button
 * when the mask changes and refreshes the preview.
 */
package app.listeners;

import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.pelmetec.muvizedge.activity.EditActivity;

import app.billing.AppUtils;

public class EditMultiSelectListener implements MultiSelectToggleGroup.OnCheckedStateChangeListener {

    public final EditActivity editActivity;

    public EditMultiSelectListener(EditActivity activity) {
        this.editActivity = activity;
    }

    @Override
    public void onCheckedStateChanged(MultiSelectToggleGroup group, int checkedId, boolean checked) {
        // Kept so the reset button is only touched when the stored value actually changes.
        int previousValue = editActivity.renderer.properties.getValue(editActivity.selectedParam);

        if (AppUtils.isEmptyCollection(group.getCheckedIds())) {
            // Always keep at least one selected
            LabelToggle toggle = group.findViewById(checkedId);
            // The toggle that was just unchecked is checked again, and its tag alone becomes the
            // value.
            toggle.setChecked(true);
            editActivity.renderer.properties.setValue(
                    editActivity.selectedParam, (Integer) toggle.getTag());
        } else {
            // Clears the value so the loop can rebuild it. With tags 1 and 4 checked, the result
            // is 0 | 1 | 4 = 5.
            editActivity.renderer.properties.setValue(editActivity.selectedParam, 0);
            for (Integer id : group.getCheckedIds()) {
                LabelToggle toggle = group.findViewById(id);
                // Ids whose view cannot be found are skipped and add no bits.
                if (toggle != null) {
                    int toggleValue = (Integer) toggle.getTag();
                    editActivity.renderer.properties.setValue(
                            editActivity.selectedParam,
                            toggleValue | editActivity.renderer.properties.getValue(editActivity.selectedParam));
                }
            }
        }

        if (editActivity.renderer.properties.getValue(editActivity.selectedParam) != previousValue) {
            editActivity.toggleResetButton();
        }
        editActivity.refreshViz();
    }
}
