/*
 * Keeps the inflated tile's root view so the grid adapter can look up its child views when
 * binding.
 */
package app.home.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final View view;
    public ItemViewHolder(View v){
        super(v);
        view = v;
    }

}
