/*
 * Handles taps on the preset grid. A palette tap stores its colors and refreshes the host
 * activity's switch. An action tap copies the palette into the database and hands the stored copy
 * to the activity.
 */
package app.palette;

import app.billing.AppUtils;
import app.home.ui.PaletteAdapter;
import app.model.anim.ColorPalette;

import com.pelmetec.muvizedge.activity.ColorActivity;

public class PresetColorListener implements PaletteAdapter.OnPaletteClickListener {
    public final PresetPaletteFragment presetFragment;
    
    public PresetColorListener(PresetPaletteFragment presetFragment) {
        this.presetFragment = presetFragment;
    }
    
    @Override
    public void onPaletteClick(int position, ColorPalette color) {
        AppUtils.saveColors(presetFragment.context, color);
        ((ColorActivity) presetFragment.activity).refreshAutoAlbumSwitch();
    }
    
    @Override
    public void onActionClick(int position, ColorPalette color) {
        //add the colors to db and list
        ColorPalette colorPalette = presetFragment.database.addPalette(color, true);
        // A null result from addPalette skips the activity update.
        if (colorPalette != null) {
            ((ColorActivity) presetFragment.activity).addPalette(colorPalette);
        }
    }
}
