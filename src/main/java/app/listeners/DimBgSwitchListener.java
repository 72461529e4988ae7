/*
 * On every switch change, saves the dim-background state under "IS_DIM_BG", shows or hides the dim
 * label to match, and sends action 4 through AppUtils.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;

import app.billing.AppUtils;
import common.util.CurveHelper;

public class DimBgSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final OverlaySettingsActivity activity;
    public final TextView dimLabel;

    public DimBgSwitchListener(OverlaySettingsActivity activity, TextView dimLabel) {
        this.activity = activity;
        this.dimLabel = dimLabel;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "IS_DIM_BG", checked);
        // GONE is used rather than INVISIBLE, so the hidden label takes no layout space.
        dimLabel.setVisibility(checked ? View.VISIBLE : View.GONE);
        AppUtils.sendAction(activity.appContext, 4);
    }
}
