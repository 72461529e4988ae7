/*
 * Maps seek bar progress onto the selected parameter's value, shows that value in the prop_val
 * label, and refreshes the preview and the reset button.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.SeekBarListenerBase;
import app.model.EntryStore;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.EditActivity;

public class EditParamSeekListener extends SeekBarListenerBase {

    public final EditActivity editActivity;
    public final EntryStore.Entry param;

    public EditParamSeekListener(EditActivity activity, EntryStore.Entry param) {
        this.editActivity = activity;
        this.param = param;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress starts at zero, so the entry's start is added as an offset: with start 10,
        // progress 5 stores 15.
        editActivity.renderer.properties.setValue(
                editActivity.selectedParam, progress + param.start);
        ((TextView) editActivity.findViewById(R.id.prop_val)).setText(
                String.valueOf(editActivity.renderer.properties.getValue(editActivity.selectedParam)));
        editActivity.refreshViz();
        editActivity.toggleResetButton();
    }
}
