/*
 * Rebuilds the editor panel below the tab bar each time a tab is picked. It empties the container,
 * inflates the roundness layout for position 0 or the padding layout for position 1, and wires
 * that layout's controls to the activity's outline style. Then it fades the container in. Any
 * other position leaves the container empty before the fade.
 */
package app.listeners;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.material.tabs.TabLayout;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.DefineScreenActivity;

import app.billing.AppUtils;

public class DefineScreenTabListener implements TabLayout.OnTabSelectedListener {
    public final DefineScreenActivity activity;

    public DefineScreenTabListener(DefineScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        TabLayout tabBar = activity.findViewById(R.id.group_tabs);
        ViewGroup container = activity.findViewById(R.id.editor_container);
        // Clearing the container first leaves only the new panel's views in it, so the lookups
        // below find the freshly inflated seek bars.
        container.removeAllViews();

        // The position is read from the tab bar view, not from the tab argument.
        switch (tabBar.getSelectedTabPosition()) {

            case 0:

                activity.getLayoutInflater().inflate(R.layout.screen_roundness_layout, container, true);
                AppCompatSeekBar radiusBar = activity.findViewById(R.id.roundness_seek);
                // The listener is detached while max and progress are set, so restoring the saved
                // value does not trigger DefineScreenRadiusListener and save the outline again.
                radiusBar.setOnSeekBarChangeListener(null);

                radiusBar.setMax(195);
                // This reverses the +5 offset used when saving. A radius of 25 places the bar at
                // 20, and the max of 195 caps the radius at 200.
                radiusBar.setProgress(activity.outlineStyle.cornerRadius - 5);
                radiusBar.setOnSeekBarChangeListener(new DefineScreenRadiusListener(activity));
                break;

            case 1:
                activity.getLayoutInflater().inflate(R.layout.screen_padding_layout, container, true);
                AppCompatSeekBar padBar = activity.findViewById(R.id.pad_seek);
                // Padding counts as uniform only when all four sides match, e.g. 8,8,8,8. One
                // differing side takes the per-side branch.
                boolean isUniformPadding = activity.outlineStyle.topPad == activity.outlineStyle.bottomPad &&
                        activity.outlineStyle.bottomPad == activity.outlineStyle.startPad &&
                        activity.outlineStyle.startPad == activity.outlineStyle.endPad;
                if (isUniformPadding) {
                    activity.resetPadding(false);
                } else {
                    activity.initPadSeekBars();
                }
                // As with the radius bar, the listener is cleared before the value is restored, so
                // setting progress does not write the padding back.
                padBar.setOnSeekBarChangeListener(null);
                padBar.setMax(100);
                // The single bar shows the top padding cast to int, so a fractional value is
                // truncated.
                padBar.setProgress((int) activity.outlineStyle.topPad);
                padBar.setOnSeekBarChangeListener(new DefineScreenSeekBarListener(activity));
                View advancedLabel = activity.findViewById(R.id.advanced_btn_lt);
                View expandIcon = activity.findViewById(R.id.expand_icon);
                advancedLabel.setOnClickListener(new DefineScreenToggleClickListener(activity, expandIcon));
                break;

        }
        AppUtils.fadeIn(container);
    }
}
