/*
 * Groups the palette dot count and dot radius attribute ids in one array.
 */
package app.ui.attrs;

import com.ranjeets.edgeanime.R;

public final class ToggleAttrs {
    // attribute resource ids
    public static final int[] attrs = {
            R.attr.paletteDotCount,
            R.attr.paletteDotRadius
    };
}
