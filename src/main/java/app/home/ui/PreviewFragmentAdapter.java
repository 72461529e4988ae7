/*
 * Pages through the BaseBatteryFragment instances held in the fragments list; the page count and
 * page i come straight from that list. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page
 * on screen is resumed.
 */
package app.home.ui;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseBatteryFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewFragmentAdapter extends FragmentPagerAdapter {

    public final List<BaseBatteryFragment> fragments = new ArrayList<BaseBatteryFragment>();

    public PreviewFragmentAdapter(FragmentManager fragmentManager){
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
