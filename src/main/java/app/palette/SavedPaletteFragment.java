/*
 * Shows the user's saved palettes in a two-column grid and switches between that grid and an add
 * button as the list empties or fills. PaletteRemoveListener removes entries and calls
 * updateEmptyState, and UndoClickListener calls addColor to put one back. Both change the
 * adapter's own list and then report that single change, so one item animates instead of the whole
 * grid reloading.
 */
package app.palette;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppUtils;
import app.home.ui.PaletteAdapter;
import app.model.anim.ColorPalette;

import com.ranjeets.edgeanime.R;

public class SavedPaletteFragment extends BasePaletteFragment {
    /*
        Required empty public constructor
     */
    public SavedPaletteFragment() {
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
        PaletteAdapter adapter = new PaletteAdapter(context, database.getPalettes(true), true);
        adapter.listener = new PaletteRemoveListener(this, adapter);
        recyclerView.setAdapter(adapter);
        
        // Running this once after setup means an empty saved list starts on the add button rather
        // than on a blank grid.
        updateEmptyState(adapter);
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
    
    public final void addColor(int position, ColorPalette colorPalette) {
        // If the view or its adapter is already gone when undo arrives, nothing happens.
        if (rootView != null) {
            RecyclerView rv = rootView.findViewById(R.id.color_grid);
            if (rv != null && rv.getAdapter() != null) {
                PaletteAdapter adapter = (PaletteAdapter) rv.getAdapter();
                adapter.items.add(position, colorPalette);
                adapter.notifyItemInserted(position);
                updateEmptyState(adapter);
            }
        }
    }
    
    public final void updateEmptyState(PaletteAdapter adapter) {
        // rootView must already be set. For example, removing the only palette drops the count to
        // 0, which hides the grid and shows the button; undo then calls addColor(0, ...), the
        // count returns to 1 and the grid reappears.
        RecyclerView recyclerView = rootView.findViewById(R.id.color_grid);
        View addButton = rootView.findViewById(R.id.add_btn);
        if (adapter.getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            if (AppUtils.isNotificationListenerEnabled(context)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addButton.getLayoutParams();
                // The button is pulled up by 100dp, converted to pixels, only while the
                // notification listener is enabled.
                params.topMargin = -(int) AppUtils.dpToPx(100.0F);
                addButton.setLayoutParams(params);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        }
    }
}
