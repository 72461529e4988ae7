/*
 * Serves fragments and tab titles from two lists that the caller fills, matched by index. getItem
 * fails for an out-of-range position, while getPageTitle and getFragment return null there
 * instead.
 */
package app.home.ui;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding fragments and their titles
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        // If there are fewer titles than fragments, tabs past the end of the titles list get a
        // null title.
        if(titles != null && titles.size() > position) {
            title = titles.get(position);
        }
        return title;
    }
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        if(fragments != null && fragments.size() > position) {
            fragment = fragments.get(position);
        }
        return fragment;
    }
}
