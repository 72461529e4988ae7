/*
 * Inflates palette_layout under the app theme and checks that PaletteView takes its dot count and
 * dot size from the attributes set in that layout.
 */
package app.ui.attrs;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.pelmetec.muvizedge.view.PaletteView;
import com.ranjeets.edgeanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToggleAttrsTest {
    @Test
    public void paletteViewReadsDotCountAndRadiusFromItsLayout() {
        // The themed context lets theme attributes in the layout resolve during inflation.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View row = LayoutInflater.from(context).inflate(R.layout.palette_layout, null);
        PaletteView palette = row.findViewById(R.id.palette);
        // palette_layout: 5 dots of 12dp radius, so a 24dp diameter
        assertEquals(5, palette.dotCount);
        // The diameter is stored in pixels: 24 dp times the screen density, within 0.01.
        assertEquals(24 * context.getResources().getDisplayMetrics().density, palette.dotDiameter, 0.01f);
    }
}
