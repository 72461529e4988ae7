/*
 * Holds a reference to the designs activity as an AppGridAdapter.ItemClickListener; it declares no
 * methods of its own.
 */
package app.listeners;

import app.home.ui.AppGridAdapter;
import com.pelmetec.muvizedge.activity.DesignsActivity;

public class DesignsDialogCallback implements AppGridAdapter.ItemClickListener {
    public final DesignsActivity activity;

    public DesignsDialogCallback(DesignsActivity activity) {
        this.activity = activity;
    }
}
