/*
 * An ordered set of colors with an id. With no array, or a null array, it keeps the three default
 * colors.
 */
package app.model.anim;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Arrays;

public class ColorPalette implements Serializable {

    public int[] palette = new int[] {
            Color.parseColor("#00A8D8"),
            Color.parseColor("#0079B0"),
            Color.parseColor("#C00045")
    };

    public ColorPalette() {}

    public ColorPalette(int[] palette) {
        if (palette != null) {
            this.palette = palette;
        }
    }

    public int colorAt(int index) {
        // The index wraps around the palette, so index 4 on three colors reads palette[1].
        return palette != null? palette[index % palette.length] : Color.WHITE;
    }

    public long id;

    /**
     * Equality compares only the color arrays, element by element; id is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        var other = (ColorPalette) obj;
        return Arrays.equals(palette, other.palette);
    }
}
