/*
 * Maps a seek bar position onto the property being edited, shows the stored value, and redraws the
 * preview. Each step writes through the activity's shared screenData and selectedProperty, so
 * selectedProperty must already point at the right property before the bar moves.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.AODScreenEditActivity;

import app.billing.SeekBarListenerBase;
import app.model.EntryStore;

public class AODScreenProgressListener extends SeekBarListenerBase {
    public final EntryStore.Entry setting;
    public final AODScreenEditActivity activity;

    public AODScreenProgressListener(AODScreenEditActivity activity, EntryStore.Entry property) {
        this.activity = activity;
        this.setting = property;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar counts from zero, so the entry's start offset is added. With a start of 10,
        // progress 5 stores 15.
        activity.screenData.properties.setValue(activity.selectedProperty, progress + setting.start);
        TextView field = activity.findViewById(R.id.prop_val);
        // The label is read back from properties rather than from the sum, so it shows exactly
        // what was stored.
        field.setText(String.valueOf(activity.screenData.properties.getValue(activity.selectedProperty)));
        AODScreenEditActivity.refreshPreview(activity);
    }
}
