/*
 * Opens the editor for one style item and passes the item's style id as the rendererId extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.model.StyleItem;
import com.pelmetec.muvizedge.activity.EditActivity;
import com.pelmetec.muvizedge.activity.HomeActivity;

public class HomeOpenEditListener implements View.OnClickListener {

    public final HomeActivityHolder homeRef;
    public final StyleItem item;

    public HomeOpenEditListener(HomeActivityHolder homeRef, StyleItem item) {
        this.homeRef = homeRef;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The activity is read from the holder at click time rather than stored in this listener.
        HomeActivity homeActivity = homeRef.homeActivity;
        Intent intent = new Intent(homeActivity.appContext, EditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rendererId", item.styleId);
        // Request code 1 routes the editor's result back to the home screen. The zero transitions
        // turn off the switch animation.
        homeActivity.startActivityForResult(intent, 1);
        homeActivity.overridePendingTransition(0, 0);
    }
}
