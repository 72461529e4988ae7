/*
 * Feeds a ListView with one row per entry: a checkbox bound to the entry's favorite flag, the
 * sortKey text, and an icon looked up through PackageManager using the entry's label as a package
 * name. getView reuses a recycled row when it is given one, but rebuilds the icon bitmap on every
 * call. It then scales the icon to a 40 dp square and, on API 26 and later, rounds it into a
 * circle. Favorite changes are written straight into the entry objects, so the caller reads the
 * choices back from the same list.
 */
package app.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.ranjeets.edgeanime.R;

import app.billing.AppUtils;
import app.model.SortableEntry;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * App list adapter to render applications list view
 */
public class AppListAdapter extends BaseAdapter {

    public Activity activity;
    public List<SortableEntry> apps = new ArrayList<>();
    public LayoutInflater inflater;

    /**
     * The list is kept by reference, not copied; the activity supplies resources, the package
     * manager and the inflater.
     */
    public AppListAdapter(List<SortableEntry> list, Activity act) {
        apps = list;
        activity = act;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v = view;
        // A recycled row is reused as is; only a null view causes inflation, with no parent
        // attached.
        if (v == null) {
            v = inflater.inflate(R.layout.app_list_row_layout, null);
        }
        SortableEntry app = apps.get(position);
        CheckBox cb = v.findViewById(R.id.app_checkbox);
        ImageView iv = v.findViewById(R.id.app_icon);
        TextView tv = v.findViewById(R.id.app_name);
        cb.setChecked(app.favorite);
        // The listener is replaced on each bind, so it always updates the entry for the row's
        // current position; tapping anywhere on the row toggles the checkbox and stores the new
        // state in favorite.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb.toggle();
                app.favorite = cb.isChecked();
            }
        });
        tv.setText(app.sortKey);
        // Clears any background left on a recycled icon view.
        iv.setBackground(null);
        Bitmap iconImage;
        //this package name stands for the home screen and gets the home icon
        if ("com.perfectapps._launcheridentifier".equals(app.label)) {
            iconImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.homescreen_icon);
        } else {
            PackageManager packageManager = activity.getPackageManager();
            // The placeholder is set first, so any failure below, such as an unknown package or an
            // icon that is not a bitmap, leaves it in place.
            iconImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_app_placeholder);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Drawable appIcon = packageManager.getApplicationIcon(app.label);
                    if (appIcon instanceof BitmapDrawable) {
                        iconImage = ((BitmapDrawable) appIcon).getBitmap();
                    } else if (appIcon instanceof AdaptiveIconDrawable) {
                        //draw background and foreground layers of the adaptive icon into one bitmap
                        Drawable[] layers = {((AdaptiveIconDrawable) appIcon).getBackground(),
                                ((AdaptiveIconDrawable) appIcon).getForeground()};
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        // The bitmap takes the layer drawable's intrinsic size, and both layers
                        // are drawn over the full canvas, flattening the adaptive icon into one
                        // image.
                        iconImage = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(),
                                layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(iconImage);
                        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        layerDrawable.draw(canvas);
                    } else {
                        // Other drawable types are cast to BitmapDrawable; if that cast throws,
                        // the Throwable catch keeps the placeholder.
                        iconImage = ((BitmapDrawable) packageManager.getApplicationIcon(
                                packageManager.getApplicationInfo(app.label, 0))).getBitmap();
                    }
                } else {
                    iconImage = ((BitmapDrawable) packageManager.getApplicationIcon(
                            packageManager.getApplicationInfo(app.label, 0))).getBitmap();
                }
            } catch (Throwable e) {
            }
        }
        // Every icon, whatever its source size, is scaled to the same square with filtering
        // enabled.
        int iconSize = (int) AppUtils.dpToPx(40f);
        iconImage = Bitmap.createScaledBitmap(iconImage, iconSize, iconSize, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(
                    activity.getResources(), iconImage);
            // Half the side as the corner radius turns the square into a circle; for example, a
            // 120 px icon gets radius 60.
            roundDrawable.setCornerRadius(iconSize / 2f);
            iv.setImageDrawable(roundDrawable);
        } else {
            iv.setImageBitmap(iconImage);
        }
        return v;
    }
}
