/*
 * Holds fragments and their tab titles in two parallel lists, which the pager reads by position.
 */
package im.vtt.gamerz.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments in the order they were added, each titled for its tab.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and titles always stay the same length, because addFragment is their only writer.
     * Index i of each list belongs to page i.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * The order of calls sets the tab order: the first fragment added becomes page 0 with the
     * first title.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
