/*
 * Shows ColorPalette items in a RecyclerView, one palette_layout row per item. Taps on a row's
 * palette view or its action area go to an optional OnPaletteClickListener, along with the row's
 * position and palette. When removable is set, each new row shows the remove drawable as its
 * action icon. The list passed to the constructor is kept by reference, so the adapter shows
 * whatever that list holds.
 */
package app.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.anim.ColorPalette;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.view.PaletteView;

import java.util.ArrayList;
import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ColorPalette> items;
    public OnPaletteClickListener listener;
    /**
     * Only onCreateViewHolder reads this, so a change affects only rows inflated afterwards.
     */
    public boolean removable;

    public PaletteAdapter() {
        this.items = new ArrayList<ColorPalette>();
    }

    /**
     * The context argument is not stored, and the list is used as given rather than copied.
     */
    public PaletteAdapter(Context context, List<ColorPalette> list, boolean removable) {
        this.items = list;
        this.removable = removable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        var paletteView = (PaletteView) viewHolder.view.findViewById(R.id.palette);
        var actionView = viewHolder.view.findViewById(R.id.action_lt);
        // The palette is captured at bind time. The click handlers call getAdapterPosition again
        // when tapped, so the position they report follows the row if it moves.
        var palette = items.get(viewHolder.getAdapterPosition());
        paletteView.setColors(palette.palette);
        paletteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so it may be set or cleared after rows
                // are bound.
                if (listener != null) {
                    listener.onPaletteClick(viewHolder.getAdapterPosition(), palette);
                }
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onActionClick(viewHolder.getAdapterPosition(), palette);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // A row's id is the palette's own id field, not its position.
        return items.get(position).id;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_layout, parent, false));
        if (removable) {
            ImageView actionView = viewHolder.view.findViewById(R.id.action_icon);
            actionView.setImageResource(R.drawable.remove_icon);
        }
        return viewHolder;
    }


    public interface OnPaletteClickListener {
        void onPaletteClick(int position, ColorPalette paletteColors);

        void onActionClick(int position, ColorPalette paletteColors);
    }

}
