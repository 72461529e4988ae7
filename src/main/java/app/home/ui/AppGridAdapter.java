/*
 * Binds a list of style items into a grid of preview tiles and returns a tapped style to the
 * calling activity as an activity result. onCreateViewHolder inflates each tile and
 * onBindViewHolder fills it per position. The tile whose styleId equals the selected id gets a
 * highlight, and stars appear only when enabled at construction.
 */
package app.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.DesignsDialogCallback;
import app.model.StyleItem;
import animation.indicator.EffectFactory;

import com.ranjeets.edgeanime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler view adapter for the available designs
 */
public class AppGridAdapter extends RecyclerView.Adapter {

    /**
     * Only checked for null on click; when set, it is cast to DesignsDialogCallback, whose
     * activity receives the result.
     */
    public ItemClickListener listener;
    public List<StyleItem> items = new ArrayList<>();
    public int selected;
    public boolean showStars;

    /**
     * The context argument is not kept, and the list is stored by reference rather than copied, so
     * tiles show whatever the caller's list holds at bind time.
     */
    @SuppressWarnings("unused")
    public AppGridAdapter(Context context, List<StyleItem> list, int sel, boolean stars) {
        items = list;
        selected = sel;
        showStars = stars;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position){
        ItemViewHolder holder = (ItemViewHolder) genericHolder;
        View v = holder.view;
        View star = v.findViewById(R.id.star_icon);
        View newIndc = v.findViewById(R.id.new_identifier);
        ImageView preview = v.findViewById(R.id.preview_img);
        // Reads the item through the holder's current adapter position rather than the position
        // argument.
        final StyleItem style = items.get(holder.getAdapterPosition());
        preview.setImageResource(EffectFactory.getCachedEffect(style.styleId).iconResId);
        // Tiles are recycled, so both branches are needed; without clearing the background, a
        // reused tile would keep an old highlight.
        if (selected == style.styleId) {
            v.setBackgroundResource(R.color.medBluishGray);
        } else {
            v.setBackground(null);
        }

        // The new marker is shown only for styles not yet seen.
        if (style.isSeen) {
            newIndc.setVisibility(View.GONE);
        } else {
            newIndc.setVisibility(View.VISIBLE);
        }
        if (EffectFactory.isSupported(style.styleId) && showStars) {
            star.setVisibility(View.VISIBLE);
        } else {
            star.setVisibility(View.GONE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    //return the chosen design to the calling activity
                    DesignsDialogCallback callback = (DesignsDialogCallback) listener;
                    // The style travels under the key rendererData with RESULT_OK, and finishing
                    // the activity then delivers it to whichever activity started it.
                    Intent intent = new Intent();
                    intent.putExtra("rendererData", style);
                    callback.activity.setResult(Activity.RESULT_OK, intent);
                    callback.activity.finish();
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to its parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.design_layout, parent, false);
        return new ItemViewHolder(view);
    }

    public interface ItemClickListener {
    }
}
