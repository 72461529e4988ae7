/*
 * Edits the outline's corners and padding in DefineScreenActivity, then checks the saved settings,
 * the drawn preview pixels and the padding an effect receives. Native graphics mode draws real
 * pixels on a 360 by 640 dp xhdpi screen, so a pixel value of 0 means nothing was painted in that
 * spot.
 */
package com.pelmetec.muvizedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;
import com.ranjeets.edgeanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import animation.indicator.EffectFactory;
import animation.indicator.FlatBarsAnimation;
import app.billing.AppUtils;
import app.dialog.screen.DefineScreenPadSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DefineScreenActivityTest {

    /** Colour of the preview's pixel in column x, half way down. */
    static int previewPixel(DefineScreenActivity activity, int x) {
        // An ARGB bitmap the size of the preview, in which unpainted pixels read as 0.
        Bitmap bitmap = Bitmap.createBitmap(activity.outlineView.getWidth(), activity.outlineView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.outlineView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, bitmap.getHeight() / 2);
    }

    @Test
    public void barsEditSaveAndPreviewTheOutline() {
        DefineScreenActivity activity = Robolectric.buildActivity(DefineScreenActivity.class).setup().get();

        ((SeekBar) activity.findViewById(R.id.roundness_seek)).setProgress(45);
        assertEquals(50, AppUtils.loadOutlineSettings(activity).cornerRadius);

        ((TabLayout) activity.findViewById(R.id.group_tabs)).getTabAt(1).select();
        // Half the stroke width: before any padding, this column is painted, as the next assert
        // requires.
        int edge = (int) (activity.outlineView.renderer.paint.getStrokeWidth() / 2);
        assertNotEquals(0, previewPixel(activity, edge));
        ((SeekBar) activity.findViewById(R.id.pad_seek)).setProgress(20);
        DefineScreenPadSettings saved = AppUtils.loadOutlineSettings(activity);
        assertEquals(20f, saved.startPad, 0f);
        assertEquals(20f, saved.bottomPad, 0f);
        assertEquals(0, previewPixel(activity, edge));
        assertNotEquals(0, previewPixel(activity, 20 + edge));

        // Effect type 7 yields a FlatBarsAnimation here, as the cast requires, and its bounds
        // carry the saved bottom padding.
        FlatBarsAnimation bars = (FlatBarsAnimation) EffectFactory.createEffect(7, null, null, AppUtils.loadOutlineSettings(activity), 360, 640);
        assertEquals(20f, bars.bounds.bottomPad, 0f);
    }
}
