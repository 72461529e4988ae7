/*
 * Builds one preview page per StyleItem for a ViewPager. Each page is inflated from
 * preview_layout, tagged with its position, added to the container and returned as the page
 * object. destroyItem removes that same view, and isViewFromObject matches it by identity. When a
 * callbacks object is given, the page takes its title from the effect's name resource. Its button
 * states come from the home activity, and its edit and apply buttons get listeners bound to that
 * item.
 */
package app.home.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import animation.indicator.EffectFactory;

import app.listeners.HomeActivityHolder;
import app.listeners.HomeOpenEditListener;
import app.listeners.HomeRendererClickListener;
import app.model.StyleItem;

import androidx.viewpager.widget.PagerAdapter;

import com.ranjeets.edgeanime.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {

    public Context context;
    public List<StyleItem> items = new ArrayList<>();
    public PreviewCallbacks listener;

    public PreviewPagerAdapter(Activity homeActivity, List<StyleItem> list, PreviewCallbacks listener) {
        this.context = homeActivity;
        this.context.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);
        this.items = list;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added to the container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.preview_layout, container, false);
        // The tag joins a fixed prefix to the position, so the third page is tagged "view2".
        view.setTag("view" + position);
        var styleItem = items.get(position);
        // With no callbacks object, the page keeps the layout's default text and buttons and gets
        // no click handlers.
        if (listener != null) {
            // The cast throws ClassCastException for any other type, so a non-null callbacks
            // object must be a HomeActivityHolder.
            HomeActivityHolder holder = (HomeActivityHolder) listener;
            TextView title = view.findViewById(R.id.design_name);
            Button editButton = view.findViewById(R.id.edit_btn);
            Button applyButton = view.findViewById(R.id.apply_btn);
            title.setText(holder.homeActivity.appContext.getString(EffectFactory.getCachedEffect(styleItem.styleId).nameResId));
            holder.homeActivity.updateButtons(view, styleItem);
            editButton.setOnClickListener(new HomeOpenEditListener(holder, styleItem));
            applyButton.setOnClickListener(new HomeRendererClickListener(holder, styleItem));
        }
        container.addView(view);
        return view;
    }

    /**
     * Declares no methods; instantiateItem uses an instance only after casting it to
     * HomeActivityHolder.
     */
    public interface PreviewCallbacks {
    }
}
