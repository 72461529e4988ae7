package app.home.ui;

import androidx.fragment.app.Fragment;

import app.ui.base.BaseBatteryFragment;

import b.m.a.j;
import b.m.a.q;

import java.util.ArrayList;
import java.util.List;

public class PreviewFragmentAdapter extends q {

    /**
     * Callers fill this list directly; page count and page lookup both follow it by index.
     */
    public final List<BaseBatteryFragment> fragments = new ArrayList<BaseBatteryFragment>();

    public PreviewFragmentAdapter(j fragmentManager){
        super(fragmentManager, 1);
    }

    @Override
    public Fragment k(int i) {
        return this.fragments.get(i);
    }

    @Override
    public int c() {
        return this.fragments.size();
    }
}
