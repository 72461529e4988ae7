/*
 * Builds palettes from the current wallpaper and shows them in a two-column grid, or shows a
 * prompt when storage cannot be read. onResume, onActivityResult and onRequestPermissionsResult
 * each re-check readability and then call loadWallpaperColors, which extracts swatch colors, turns
 * them into three-color palettes and installs a fresh adapter. Taps behave as on the preset tab.
 */
package app.palette;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppUtils;
import app.home.ui.PaletteAdapter;
import app.model.anim.ColorPalette;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.ColorActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WallpaperPaletteFragment extends BasePaletteFragment {
    /**
     * Required empty public constructor
     */
    public WallpaperPaletteFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_palette, container, false);
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Access is checked every time onResume runs. Once readable, the prompt is hidden and colors
        // load.
        View fetchColorLayout = rootView.findViewById(R.id.fetch_color_lt);
        // This is re-checked on every resume, so coming back from the settings screen after access
        // was granted loads colors without another tap.
        if (AppUtils.canReadStorage(context)) {
            loadWallpaperColors();
            fetchColorLayout.setVisibility(View.GONE);
        } else {
            fetchColorLayout.setVisibility(View.VISIBLE);
            // check for permission
            fetchColorLayout.setOnClickListener(new PermissionButtonListener(this));
        }
    }
    
    @Override
    public void scrollToTop() {
        if (rootView != null) {
            RecyclerView rv = rootView.findViewById(R.id.color_grid);
            if (rv != null) {
                rv.smoothScrollToPosition(0);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches PermissionButtonListener; resultCode and data go unused, and
        // storage access is checked directly.
        if (requestCode == 1 &&
                AppUtils.canReadStorage(context)) {
            loadWallpaperColors();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; canReadStorage decides, so a denied request loads nothing.
        if (requestCode == 1 &&
                AppUtils.canReadStorage(context)) {
            loadWallpaperColors();
        }
    }
    
    public final void loadWallpaperColors() {
        // The layout manager and adapter are replaced on each call, so every resume while storage
        // is readable rebuilds the grid from a fresh extraction.
        RecyclerView recyclerView = rootView.findViewById(R.id.color_grid);
        // The number of Columns
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        
        //get the palette from a wallpaper bitmap
        ArrayList<ColorPalette> palettes = getWallpaperPalette(context);
        PaletteAdapter adapter = new PaletteAdapter(context, palettes, false);
        // This inline listener behaves like PresetColorListener, and the activity must be a
        // ColorActivity.
        adapter.listener = new PaletteAdapter.OnPaletteClickListener() {
            @Override
            public void onPaletteClick(int position, ColorPalette color) {
                AppUtils.saveColors(context, color);
                ((ColorActivity) activity).refreshAutoAlbumSwitch();
            }
            
            @Override
            public void onActionClick(int position, ColorPalette color) {
                //add the colors to db and list
                ColorPalette colorPalette = database.addPalette(color, true);
                if (colorPalette != null) {
                    ((ColorActivity) activity).addPalette(colorPalette);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        
        RecyclerView colorGrid = rootView.findViewById(R.id.color_grid);
        View addButton = rootView.findViewById(R.id.add_btn);
        
        // Uses the same rule as SavedPaletteFragment.updateEmptyState: with no palettes, for
        // instance when the wallpaper could not be read, the add button replaces the grid.
        if (adapter.getItemCount() <= 0) {
            colorGrid.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            if (AppUtils.isNotificationListenerEnabled(context)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        addButton.getLayoutParams();
                params.topMargin = -(int) AppUtils.dpToPx(100.0F);
                addButton.setLayoutParams(params);
            }
        } else {
            colorGrid.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }
    
    private ArrayList<ColorPalette> getWallpaperPalette(Context context) {
        ArrayList<ColorPalette> wallpaperPalettes = new ArrayList<>();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        BitmapDrawable wallpaperDrawable;
        try {
            // The cast sits inside the try, so a wallpaper that is not a BitmapDrawable, or any
            // other failure to read it, yields an empty list.
            wallpaperDrawable = (BitmapDrawable) wallpaperManager.getDrawable();
        } catch (Exception ignore) {
            // wallpaper could not be read
            return wallpaperPalettes;
        }
        if (wallpaperDrawable != null) {
            Bitmap bitmap = wallpaperDrawable.getBitmap();
            Palette palette = Palette.from(bitmap).generate();
            // The set merges swatches that share a color, and 0, the default each getter returns
            // for a missing swatch, is removed afterwards, leaving at most seven distinct colors.
            HashSet<Integer> colors = new HashSet<>();
            colors.add(palette.getVibrantColor(0));
            colors.add(palette.getLightVibrantColor(0));
            colors.add(palette.getDarkVibrantColor(0));
            colors.add(palette.getMutedColor(0));
            colors.add(palette.getColorForTarget(Target.LIGHT_MUTED, 0));
            colors.add(palette.getDarkMutedColor(0));
            colors.add(palette.getDominantColor(0));
            colors.remove(0);
            
            // The set's iteration order, not the call order above, decides which color comes first
            // in each palette.
            List<Integer> listColor = new ArrayList<>(colors);
            int sz = listColor.size(), i, j, k;
            // Emits every combination of three distinct colors with i < j < k, n choose 3 in all:
            // 3 colors give 1 palette, 5 give 10 and 7 give 35, while fewer than 3 give none.
            for (i = 0; i < sz; i++) {
                for (j = i + 1; j < sz; j++) {
                    for (k = j + 1; k < sz; k++) {
                        int first = listColor.get(i);
                        int second = listColor.get(j);
                        int third = listColor.get(k);
                        ColorPalette paletteColor = new ColorPalette(new int[]{first, second, third});
                        wallpaperPalettes.add(paletteColor);
                    }
                }
            }
            
            
            // This is reached when fewer than three distinct nonzero colors were found, and it
            // builds a single palette from fallback chains.
            if (AppUtils.isEmptyCollection(wallpaperPalettes)) { //still empty
                // Each getter returns its swatch or else the value passed in, so mutedColor
                // becomes muted, else dark vibrant, else light vibrant, else 0.
                int mutedColor = palette.getLightVibrantColor(0);
                mutedColor = palette.getDarkVibrantColor(mutedColor);
                // ORing with 0xff000000 forces full alpha, so a chain that ends at 0 becomes
                // opaque black, and the three entries may repeat one color.
                mutedColor = palette.getMutedColor(mutedColor) | 0xff000000;
                
                int vibrantColor = palette.getLightVibrantColor(0);
                vibrantColor = palette.getDarkVibrantColor(vibrantColor);
                vibrantColor = palette.getVibrantColor(vibrantColor) | 0xff000000;
                
                int darkMutedColor = palette.getLightVibrantColor(0);
                darkMutedColor = palette.getDominantColor(darkMutedColor);
                darkMutedColor = palette.getDarkMutedColor(darkMutedColor) | 0xff000000;
                // Colors are stored in the order muted, dark muted, vibrant.
                ColorPalette paletteColor = new ColorPalette(new int[]{mutedColor, darkMutedColor, vibrantColor});
                wallpaperPalettes.add(paletteColor);
            }
        }
        return wallpaperPalettes;
    }
}
