/*
 * Handles taps on the saved-palette grid. A palette tap stores its colors and refreshes the host
 * activity. An action tap removes the entry from the list at once but leaves its database row in
 * place. UndoSnackbarCallback deletes that row only when the snackbar closes without its undo
 * action, and UndoClickListener puts the same object back at the same index.
 */
package app.palette;

import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import app.billing.AppUtils;
import app.home.ui.PaletteAdapter;
import app.model.anim.ColorPalette;

import com.google.android.material.snackbar.Snackbar;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.ColorActivity;

public class PaletteRemoveListener implements PaletteAdapter.OnPaletteClickListener {
    public final SavedPaletteFragment fragment;
    public final PaletteAdapter adapter;
    
    public PaletteRemoveListener(SavedPaletteFragment fragment, PaletteAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }
    
    @Override
    public void onPaletteClick(int position, ColorPalette color) {
        // The host activity must be a ColorActivity, and fragment.activity is set only if the
        // fragment had an activity during onCreate.
        AppUtils.saveColors(fragment.context, color);
        ((ColorActivity) fragment.activity).refreshAutoAlbumSwitch();
    }
    
    @Override
    public void onActionClick(int position, final ColorPalette color) {
        if (position >= 0 && position <= adapter.getItemCount()) {
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            // The empty state is refreshed right away, so removing the last item swaps the grid
            // for the add button.
            fragment.updateEmptyState(adapter);
            // notify the user, with ability to undo the deletion
            Snackbar snackBar = Snackbar.make(fragment.rootView,
                    fragment.rootView.getResources().getText(R.string.color_removed_msg), Snackbar.LENGTH_LONG);
            snackBar.setActionTextColor(ContextCompat.getColor(fragment.context, R.color.warning));
            snackBar.setTextColor(ContextCompat.getColor(fragment.context, R.color.white));
            snackBar.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(fragment.context, R.color.liteBluishGray)));
            snackBar.addCallback(new UndoSnackbarCallback(fragment, color));
            snackBar.setAction(R.string.undo_label, new UndoClickListener(fragment, position, color));
            snackBar.show();
        }
    }
}
