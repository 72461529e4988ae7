/*
 * Stores the integer tag of the toggle picked in a single-select group as the selected parameter's
 * value, then redraws the preview.
 */
package app.listeners;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.pelmetec.muvizedge.activity.EditActivity;

public class EditToggleGroupListener implements SingleSelectToggleGroup.OnCheckedChangeListener {

    public final EditActivity editActivity;

    public EditToggleGroupListener(EditActivity activity) {
        this.editActivity = activity;
    }

    @Override
    public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
        LabelToggle toggle = group.findViewById(checkedId);
        // If no view matches checkedId, the value and the preview are left unchanged.
        if (toggle != null) {
            int tag = (Integer) toggle.getTag();
            // This check runs before setValue so it sees the old value, and the reset button is
            // only updated when the pick differs.
            if (editActivity.renderer.properties.getValue(editActivity.selectedParam) != tag) {
                editActivity.toggleResetButton();
            }
            editActivity.renderer.properties.setValue(editActivity.selectedParam, tag);
            editActivity.refreshViz();
        }
    }
}
