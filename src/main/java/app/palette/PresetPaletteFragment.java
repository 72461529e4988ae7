/*
 * Shows the preset palettes in a two-column grid whose taps go to PresetColorListener. The view is
 * inflated in onCreateView, and the adapter is built in onActivityCreated, which relies on context
 * and database having been set by the base onCreate.
 */
package app.palette;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.ui.PaletteAdapter;

import com.ranjeets.edgeanime.R;

public class PresetPaletteFragment extends BasePaletteFragment {
    
    public PresetPaletteFragment() {
        //Required empty public constructor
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = rootView.findViewById(R.id.color_grid);
        // The number of Columns
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // getPalettes(false) and the adapter flag false tie this tab to presets, while
        // SavedPaletteFragment passes true to both.
        PaletteAdapter adapter = new PaletteAdapter(context, database.getPalettes(false), false);
        adapter.listener = new PresetColorListener(this);
        recyclerView.setAdapter(adapter);
    }
    
    @Override
    public void scrollToTop() {
        // If this is called before onCreateView, or the grid is missing, it does nothing.
        if (rootView != null) {
            RecyclerView rv = rootView.findViewById(R.id.color_grid);
            if (rv != null) {
                rv.smoothScrollToPosition(0);
            }
        }
    }
}
