/*
 * Sets up the three palette tabs in a ViewPager, keeps the tab strip and the pager in step both
 * ways, and reopens the tab index stored under SELECTED_COLOR_TAB. The album-colours switch stores
 * USE_ALBUM_COLORS only while notification access is granted. Otherwise it unchecks itself and
 * sends the user to grant access under request 1, and onActivityResult turns the setting on if
 * access came back. Request 2 is the palette editor, whose saved palette goes to the top of the
 * Saved tab. refreshAutoAlbumSwitch fades the background towards a darkened brightest colour
 * whenever the stored palette differs from the last one shown.
 */
package com.pelmetec.muvizedge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import app.billing.AppUtils;
import app.home.ui.SectionsPagerAdapter;
import app.listeners.BaseActivity;
import app.listeners.ColorAnimRunnable;
import app.listeners.ColorTabSelectedListener;
import app.model.anim.ColorPalette;
import app.palette.PresetPaletteFragment;
import app.palette.SavedPaletteFragment;
import app.palette.WallpaperPaletteFragment;
import common.util.CurveHelper;

import com.google.android.material.tabs.TabLayout;
import com.ranjeets.edgeanime.R;

/**
 * Colour screen: preset, saved and wallpaper palettes in tabs, and the album-colours switch.
 */
public class ColorActivity extends BaseActivity {
    public SectionsPagerAdapter pagerAdapter;
    /**
     * The palette the background was last painted for; it is null before the first refresh, so the
     * first call always paints.
     */
    public ColorPalette currentPalette;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        ViewPager pager = findViewById(R.id.color_pager);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The order fragments are added in fixes the page indexes: 0 preset, 1 saved, 2 wallpaper,
        // and addPalette relies on index 1.
        pagerAdapter.fragments.add(new PresetPaletteFragment());
        pagerAdapter.titles.add(getString(R.string.preset_label));
        pagerAdapter.fragments.add(new SavedPaletteFragment());
        pagerAdapter.titles.add(getString(R.string.saved_label));
        pagerAdapter.fragments.add(new WallpaperPaletteFragment());
        pagerAdapter.titles.add(getString(R.string.wallpaper_label));
        // All three tabs stay alive, so a palette added from another tab reaches Saved at once.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.color_tabs);
        for (String title : pagerAdapter.titles) {
            // Passing false keeps addTab from selecting, so the stored tab below is the only
            // selection made.
            tabs.addTab(tabs.newTab().setText(title), false);
        }
        // The tab listener and the page listener each follow the other, so a tap or a swipe leaves
        // tabs and pages showing the same one.
        tabs.addOnTabSelectedListener(new ColorTabSelectedListener(this, pager));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        // Selecting after the listener is added lets onTabSelected see the stored tab.
        tabs.getTabAt(prefs.sharedPreferences.getInt("SELECTED_COLOR_TAB", 0)).select();
        SwitchCompat albumSwitch = findViewById(R.id.album_colors_switch);
        albumSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Album colours come from the playing media, which needs notification access.
                if (isChecked && !AppUtils.isNotificationListenerEnabled(appContext)) {
                    // Unchecking calls this listener again with false, and that call stores false.
                    buttonView.setChecked(false);
                    // Request code 1 is the one onActivityResult checks for access.
                    AppUtils.requestNotificationAccess(ColorActivity.this, 1);
                } else {
                    CurveHelper.putBoolean(prefs.sharedPreferences, "USE_ALBUM_COLORS", isChecked);
                }
            }
        });
        refreshAutoAlbumSwitch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used; access is read again, so the setting turns on only if the user
        // actually granted it.
        if (requestCode == 1 && AppUtils.isNotificationListenerEnabled(appContext)) {
            CurveHelper.putBoolean(prefs.sharedPreferences, "USE_ALBUM_COLORS", true);
            // Refreshing shows the stored true; setChecked fires the listener, which stores true
            // once more.
            refreshAutoAlbumSwitch();
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Only an OK result that carries data gets here, and AddColorActivity sends one only
            // when the palette was stored.
            addPalette((ColorPalette) data.getSerializableExtra("colorPalette"));
        }
    }

    /**
     * Shows the stored album-colours state and repaints the background for the current palette.
     */
    public void refreshAutoAlbumSwitch() {
        SwitchCompat albumSwitch = findViewById(R.id.album_colors_switch);
        // The switch is set from the preference before the palette check, so it is correct even
        // when the background is left alone.
        albumSwitch.setChecked(prefs.sharedPreferences.getBoolean("USE_ALBUM_COLORS", false));
        ColorPalette colorPalette = AppUtils.loadColorPalette(appContext);
        // An equal palette leaves the background as it is, so no repeat animation plays.
        if (currentPalette == null || !currentPalette.equals(colorPalette)) {
            currentPalette = colorPalette;
            View bgView = findViewById(R.id.parent_bg);
            int brightColor = AppUtils.getBrightestColor(colorPalette.palette);
            // Blending 92% and 94% towards black leaves a faint tint; a brightest colour of
            // 0xFFFF0000 gives red channels of about 20 and 15.
            bgView.post(new ColorAnimRunnable(this, bgView, ColorUtils.blendARGB(brightColor, Color.BLACK, 0.92F),
                    ColorUtils.blendARGB(brightColor, Color.BLACK, 0.94F)));
        }
    }

    /**
     * Puts a palette just stored as a user palette at the top of the Saved tab.
     */
    public void addPalette(ColorPalette colorPalette) {
        ((SavedPaletteFragment) pagerAdapter.getFragment(1)).addColor(0, colorPalette);
    }

    public void openAddColor(View view) {
        // Request code 2 marks the editor's result in onActivityResult.
        startActivityForResult(new Intent(appContext, AddColorActivity.class), 2);
    }

    public void openColorBuy(View view) {
        startActivity(new Intent(appContext, ColorBuyActivity.class));
    }
}
