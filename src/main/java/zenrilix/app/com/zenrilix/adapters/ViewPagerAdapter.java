package zenrilix.app.com.zenrilix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over fragments added in page order, each with a title that a TabLayout shows
 * when showTitle is true.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final boolean showTitle;

    public ViewPagerAdapter(FragmentManager fm, boolean showTitle) {
        super(fm);
        this.showTitle = showTitle;
    }

    /**
     * Adds the next page. Call notifyDataSetChanged when pages are added after the adapter was
     * set on the pager.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Returns the fragment added at position, the same instance every time, or null when there is
     * no such page.
     */
    @Override
    public Fragment getItem(int position) {
        if (position < 0 || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!showTitle || position < 0 || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }
}
