/*
 * Undoes a removal by reinserting the captured palette at its captured index through
 * SavedPaletteFragment.addColor; its database row still exists because the undo action skips
 * deletion.
 */
package app.palette;

import android.view.View;

import app.model.anim.ColorPalette;

public class UndoClickListener implements View.OnClickListener {
    public final SavedPaletteFragment fragment;
    public final int position;
    public final ColorPalette color;
    
    public UndoClickListener(SavedPaletteFragment fragment, int position, ColorPalette color) {
        this.fragment = fragment;
        this.position = position;
        this.color = color;
    }
    
    @Override
    public void onClick(View v) {
        fragment.addColor(position, color);
    }
}
