package app.palette;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.billing.AppUtils;
import app.home.ui.PaletteAdapter;
import app.model.anim.ColorPalette;

import c.c.b.b.y.p;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.ColorActivity;

import java.util.ArrayList;

/**
 * Removes a saved palette from the list right away and offers undo in a snackbar. The database row
 * is deleted only by UndoSnackbarCallback.
 */
public class PaletteRemoveListener implements PaletteAdapter.OnPaletteClickListener {
    public final SavedPaletteFragment fragment;
    public final PaletteAdapter adapter;
    
    public PaletteRemoveListener(SavedPaletteFragment fragment, PaletteAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }
    
    @Override
    public void onPaletteClick(int position, ColorPalette color) {
        AppUtils.saveColors(fragment.context, color);
        ((ColorActivity) fragment.activity).refreshAutoAlbumSwitch();
    }
    
    @Override
    public void onActionClick(int position, final ColorPalette color) {
        // Negative positions are ignored.
        if (position >= 0 && position <= adapter.a()) {
            // The list is changed before the adapter is notified. The empty state is then
            // refreshed so the add button appears when the last palette goes.
            adapter.items.remove(position);
            adapter.a.d(position, 1);
            fragment.updateEmptyState(adapter);
            // notify the user, with ability to undo the deletion
            View view = fragment.rootView;
            CharSequence message = view.getResources().getText(R.string.color_removed_msg);
            // walk up to a CoordinatorLayout or the content frame to host the snackbar
            ViewGroup parentGroup = null;
            // Stops at the first CoordinatorLayout. A FrameLayout is remembered but the climb goes
            // on, so the host is the content frame or the outermost FrameLayout reached.
            do {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                if (view instanceof FrameLayout) {
                    parentGroup = (ViewGroup) view;
                    if (view.getId() == android.R.id.content) {
                        break;
                    }
                }
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            } while (view != null);
            // Reached only when no CoordinatorLayout or FrameLayout sits above rootView.
            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }
            Context context = parentGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray attributes = context.obtainStyledAttributes(Snackbar.s);
            // The mtrl layout is used only when both attributes resolve. -1 marks a missing one
            // and selects the design layout.
            int firstStyleId = attributes.getResourceId(0, -1);
            int secondStyleId = attributes.getResourceId(1, -1);
            attributes.recycle();
            SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(
                    firstStyleId != -1 && secondStyleId != -1
                            ? R.layout.mtrl_layout_snackbar_include
                            : R.layout.design_layout_snackbar_include, parentGroup, false);
            Snackbar snackBar = new Snackbar(context, parentGroup, content, content);
            ((SnackbarContentLayout) snackBar.f.getChildAt(0)).getMessageView().setText(message);
            snackBar.h = 0;
            int colorCode = b.i.c.a_2.a(fragment.context, R.color.warning);
            ((SnackbarContentLayout) snackBar.f.getChildAt(0)).getActionView().setTextColor(colorCode);
            colorCode = b.i.c.a_2.a(fragment.context, R.color.white);
            ((SnackbarContentLayout) snackBar.f.getChildAt(0)).getMessageView().setTextColor(colorCode);
            final ColorStateList colorStateList = ColorStateList.valueOf(b.i.c.a_2.a(fragment.context, R.color.liteBluishGray));
            snackBar.f.setBackgroundTintList(colorStateList);
            // The callback must be registered before the snackbar is handed on, or the dismissal,
            // and so the delete, would be missed.
            UndoSnackbarCallback callback = new UndoSnackbarCallback(fragment, color);
            if (snackBar.p_2 == null) {
                snackBar.p_2 = new ArrayList<>();
            }
            snackBar.p_2.add(callback);
            // The position is kept so undo reinserts the palette at the same index.
            UndoClickListener undoListener = new UndoClickListener(fragment, position, color);
            CharSequence undoLabel = context.getText(R.string.undo_label);
            TextView actionView = ((SnackbarContentLayout) snackBar.f.getChildAt(0)).getActionView();
            // An empty undo label hides the action button and clears its listener.
            if (!TextUtils.isEmpty(undoLabel)) {
                snackBar.u = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(undoLabel);
                actionView.setOnClickListener(new c.c.b.b.y.o(snackBar, undoListener));
            } else {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackBar.u = false;
            }
            // hand the snackbar to the manager to be shown
            p manager = p.b();
            int duration = snackBar.i();
            p.b_2 managerCallback = snackBar.r;
            // Manager state is changed only under its lock. When manager.c accepts this callback,
            // the entry in manager.d gets the new duration and its queued handler messages are
            // dropped before g runs.
            synchronized (manager.b) {
                if (manager.c(managerCallback)) {
                    p.c_2 current = manager.d;
                    current.b = duration;
                    manager.c.removeCallbacksAndMessages(current);
                    manager.g(manager.d);
                } else {
                    // Otherwise the entry in manager.e is reused or replaced with this duration.
                    // manager.d is cleared and h() runs unless a(current, 4) returns true.
                    if (manager.d(managerCallback)) {
                        manager.e.b = duration;
                    } else {
                        manager.e = new p.c_2(duration, managerCallback);
                    }
                    p.c_2 current = manager.d;
                    if (current == null || !manager.a(current, 4)) {
                        manager.d = null;
                        manager.h();
                    }
                }
            }
        }
    }
}
