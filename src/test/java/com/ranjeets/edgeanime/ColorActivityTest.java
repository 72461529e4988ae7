/*
 * Robolectric tests that open the colour screen from Home and drive its tabs: presets (tab 0),
 * saved palettes (tab 1) and wallpaper palettes (tab 2), plus the add-colour editor and the buy
 * screen. Each test calls openColor first, because it starts Home, stores that controller in the
 * home field and returns the ColorActivity that Home launched. grid then switches the pager and
 * forces a layout, so child rows exist before a test clicks them. Saved palettes live in the app's
 * ColorDatabase, so tests check both the adapter count and the rows in the database.
 */
package com.ranjeets.edgeanime;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.billing.AppUtils;
import app.billing.BillingManager;
import app.home.ui.PaletteAdapter;
import app.model.anim.ColorPalette;
import app.palette.BasePaletteFragment;

import com.pelmetec.muvizedge.activity.AddColorActivity;
import com.pelmetec.muvizedge.activity.ColorActivity;
import com.pelmetec.muvizedge.activity.ColorBuyActivity;
import com.pelmetec.muvizedge.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Colour screens (issue 9), reached from Home's openColor after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest {
    /**
     * Filled by openColor so a test can later cycle Home's lifecycle and read what Home reloaded.
     */
    ActivityController<HomeActivity> home;

    /**
     * Builds ColorActivity from the exact intent Home started, so any extras Home put on it reach
     * the colour screen; idling the main looper afterwards runs work posted during setup.
     */
    ColorActivity openColor() {
        home = HomeActivityTest.startHome();
        home.get().openColor(null);
        ColorActivity color = Robolectric.buildActivity(ColorActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return color;
    }

    /**
     * Switches to the tab and idles so the pager creates its fragment, then measures and lays out
     * the grid at a fixed 720×1280 px; without that layout pass RecyclerView binds no children and
     * getChildAt returns null.
     */
    static RecyclerView grid(ColorActivity color, int tab) {
        ((ViewPager) color.findViewById(R.id.color_pager)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = ((BasePaletteFragment) color.pagerAdapter.getFragment(tab)).rootView.findViewById(R.id.color_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid;
    }

    /**
     * Counts adapter items, not laid-out children, so it also covers rows outside the 1280 px
     * height.
     */
    static int count(RecyclerView grid) {
        return grid.getAdapter().getItemCount();
    }

    @Test
    public void tapPresetMakesItCurrentForHomeAndVisualizer() {
        ColorActivity color = openColor();
        RecyclerView presets = grid(color, 0);
        ColorPalette second = ((PaletteAdapter) presets.getAdapter()).items.get(1);
        presets.getChildAt(1).findViewById(R.id.palette).performClick();
        // The picked palette must be what AppUtils has stored, and after Home's
        // pause/stop/restart/start/resume it must also be Home's currentPalette, which means Home
        // rereads it when it comes back to the front.
        assertEquals(second, AppUtils.loadColorPalette(color));
        color.finish();
        home.pause().stop().restart().start().resume();
        assertEquals(second, home.get().currentPalette);
    }

    @Test
    public void addPresetToSavedRemoveAndUndo() {
        ColorActivity color = openColor();
        RecyclerView presets = grid(color, 0);
        ColorPalette first = ((PaletteAdapter) presets.getAdapter()).items.get(0);
        // Adds the first two presets to Saved, so the saved tab starts this test with two rows.
        presets.getChildAt(0).findViewById(R.id.action_lt).performClick();
        presets.getChildAt(1).findViewById(R.id.action_lt).performClick();
        RecyclerView saved = grid(color, 1);
        assertEquals(2, count(saved));
        // remove, then Undo: it comes back and its row stays
        saved.getChildAt(0).findViewById(R.id.action_lt).performClick();
        assertEquals(1, count(saved));
        // Idles so the snackbar shown by the removal is attached before its action view is looked
        // up.
        ShadowLooper.idleMainLooper();
        color.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Five seconds is enough to run the snackbar's dismiss timer; after Undo the palette is
        // back in both the adapter and the database.
        shadowOf(color.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, count(saved));
        assertEquals(2, new app.billing.ColorDatabase(color).getPalettes(true).size());
        // remove, and let the snackbar close: the row is deleted
        grid(color, 1).getChildAt(0).findViewById(R.id.action_lt).performClick();
        // With the snackbar left to time out, the removal stands: one row in the adapter and one
        // in the database.
        shadowOf(color.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, count(saved));
        assertEquals(1, new app.billing.ColorDatabase(color).getPalettes(true).size());
    }

    /** Robolectric's ShadowWallpaperManager cannot load on SDK 35 (it names the SDK 36 WallpaperDescription): this one holds the set wallpaper. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static and set before openColor, because the shadow's getDrawable is static-free but
         * reads this one bitmap for every WallpaperManager in the test.
         */
        static Bitmap bitmap;

        /**
         * Wraps the bitmap in a BitmapDrawable with the application's resources, so code that asks
         * WallpaperManager for the wallpaper gets this picture.
         */
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void wallpaperTabPromptsThenListsWallpaperPalettes() {
        Application app = RuntimeEnvironment.getApplication();
        Wallpaper.bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.WHITE};
        // Paints six vertical bands 10 px wide, one per colour: for x = 25, x / 10 = 2 picks
        // YELLOW, so every pixel in columns 20–29 is yellow.
        for (int x = 0; x < 60; x++) for (int y = 0; y < 60; y++) Wallpaper.bitmap.setPixel(x, y, colors[x / 10]);
        ColorActivity color = openColor();
        grid(color, 2);
        View prompt = ((BasePaletteFragment) color.pagerAdapter.getFragment(2)).rootView.findViewById(R.id.fetch_color_lt);
        // Before the permission is granted the tab shows the fetch prompt instead of palettes.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        prompt.performClick();
        // The grant result is handed to the fragment directly, with 0 as
        // PackageManager.PERMISSION_GRANTED, after the permission itself was granted to the shadow
        // application.
        color.pagerAdapter.getFragment(2).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        // A fresh grid call lays out tab 2 again, so the count reflects palettes built from the
        // banded wallpaper.
        assertTrue(count(grid(color, 2)) > 0);
    }

    @Test
    public void addColorSavesPaletteIntoSaved() {
        ColorActivity color = openColor();
        grid(color, 1);
        View add = ((BasePaletteFragment) color.pagerAdapter.getFragment(1)).rootView.findViewById(R.id.add_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        ShadowActivity.IntentForResult open = shadowOf(color).getNextStartedActivityForResult();
        AddColorActivity editor = Robolectric.buildActivity(AddColorActivity.class, open.intent).setup().get();
        EditText second = editor.findViewById(R.id.color_code_2);
        ((EditText) editor.findViewById(R.id.color_code_1)).setText("#112233");
        // The second code is typed without '#', and the assertion below shows it is still read as
        // 0x44AA66.
        second.setText("44AA66");
        // The Done action applies the typed code to palette slot 1 before Save is pressed.
        second.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals(Color.parseColor("#44AA66"), editor.palette.palette[1]);
        ((EditText) editor.findViewById(R.id.color_code_3)).setText("#FF8800");
        editor.findViewById(R.id.save_btn).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result code and intent are fed back to ColorActivity as the result of the
        // request it started, which is how the new palette reaches Saved.
        shadowOf(color).receiveResult(open.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        RecyclerView saved = grid(color, 1);
        assertEquals(1, count(saved));
        // The saved palette holds the three codes in field order: slot 0 #112233, slot 1 #44AA66,
        // slot 2 #FF8800.
        assertEquals(new ColorPalette(new int[]{Color.parseColor("#112233"), Color.parseColor("#44AA66"), Color.parseColor("#FF8800")}),
                ((PaletteAdapter) saved.getAdapter()).items.get(0));
    }

    @Test
    public void addControlOfTheColourScreenAddsPaletteOnTopOfSaved() {
        ColorActivity color = openColor();
        RecyclerView presets = grid(color, 0);
        presets.getChildAt(0).findViewById(R.id.action_lt).performClick();
        presets.getChildAt(1).findViewById(R.id.action_lt).performClick();
        assertEquals(2, count(grid(color, 1)));
        ViewGroup screen = color.findViewById(R.id.parent_layout);
        // Looks the add control up by its label among the direct children of parent_layout, so
        // only a child TextView whose text equals add_colors_label is clicked.
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(color.getString(R.string.add_colors_label))) {
                child.performClick();
            }
        }
        ShadowActivity.IntentForResult open = shadowOf(color).getNextStartedActivityForResult();
        AddColorActivity editor = Robolectric.buildActivity(AddColorActivity.class, open.intent).setup().get();
        ((EditText) editor.findViewById(R.id.color_code_1)).setText("#123456");
        editor.findViewById(R.id.save_btn).performClick();
        shadowOf(color).receiveResult(open.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        RecyclerView saved = grid(color, 1);
        // Two presets were saved first, so three rows means the new palette was added; index 0
        // holding #123456 shows it went to the top.
        assertEquals(3, count(saved));
        assertEquals(Color.parseColor("#123456"), ((PaletteAdapter) saved.getAdapter()).items.get(0).palette[0]);
    }

    @Test
    public void colorBuyAsksBillingAndUnlocksNothing() {
        ColorActivity color = openColor();
        color.findViewById(R.id.color_buy_btn).performClick();
        ColorBuyActivity buy = Robolectric.buildActivity(ColorBuyActivity.class, shadowOf(color).getNextStartedActivity()).setup().get();
        buy.findViewById(R.id.all_access_pass_btn).performClick();
        buy.findViewById(R.id.color_freedom_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Neither buy button leaves a pending SKU, and billing records no purchase, so the colour
        // pack button still reads as a buy button and hasAccess stays false.
        assertNull(buy.pendingSku);
        assertTrue(BillingManager.purchasedSkus.isEmpty());
        assertEquals(buy.getString(R.string.buy_label), ((TextView) buy.findViewById(R.id.color_freedom_btn)).getText().toString());
        assertFalse(buy.billing.hasAccess("color_freedom_pack"));
    }
}
