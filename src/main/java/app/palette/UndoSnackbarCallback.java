package app.palette;

import app.billing.ColorDatabase;
import app.model.anim.ColorPalette;

import com.google.android.material.snackbar.Snackbar;

/**
 * Deletes the palette's row when the snackbar finishes with any event other than the undo action,
 * so the removal becomes permanent.
 */
public class UndoSnackbarCallback extends Snackbar.Callback {
    public final SavedPaletteFragment fragment;
    public final ColorPalette color;
    
    public UndoSnackbarCallback(SavedPaletteFragment fragment, ColorPalette color) {
        this.fragment = fragment;
        this.color = color;
    }
    
    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // delete for good unless dismissed through the undo action
        if (event != DISMISS_EVENT_ACTION) {
            ColorDatabase database = fragment.database;
            // A writable database is fetched before every delete.
            database.db = database.dbHelper.getWritableDatabase();
            String[] args = {String.valueOf(color.id)};
            database.db.delete("color_data_tbl", "color_id= ?", args);
        }
    }
}
