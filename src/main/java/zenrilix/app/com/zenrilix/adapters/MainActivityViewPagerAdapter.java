/*
 * Supplies the fragments for the main ViewPager. getCount fixes the page count at two: page 0 is
 * MyAlbumsFragment with feed_type_extra set to 10, and page 1 is UpdatesFragment with null
 * arguments. Pages get no titles because getPageTitle returns null. A notifications Bundle can be
 * stored with bundleForNotifications. A copy of it is handed to the notifications fragment the
 * first time that fragment is created, and then the stored Bundle is dropped.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.ui.fragments.MyAlbumsFragment;
import zenrilix.app.com.zenrilix.ui.fragments.NewNotificationsFragment;
import zenrilix.app.com.zenrilix.ui.fragments.NewProfileFragment;
import zenrilix.app.com.zenrilix.ui.fragments.UpdatesFragment;

public class MainActivityViewPagerAdapter extends FragmentPagerAdapter {

    private Bundle bundleForNotifications;

    /**
     * The pager asks getItem only for positions below this count.
     */
    private static final int NUMBER_OF_PAGES = 2;

    private boolean showTitle;

    public MainActivityViewPagerAdapter(FragmentManager fm, boolean showTitle) {
        super(fm);

        // Starts as null so the notifications fragment gets no extra Bundle until one is supplied.
        this.bundleForNotifications = null;
        this.showTitle = showTitle;
    }

    public void bundleForNotifications(Bundle bundle) {
        this.bundleForNotifications = bundle;
    }

    @Override
    public int getCount() {
        return NUMBER_OF_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                Bundle updatesBundle = new Bundle();
                updatesBundle.putInt("feed_type_extra", 10);
                return MyAlbumsFragment.newInstance(updatesBundle);
            case 1:
                return UpdatesFragment.newInstance(null);
            case 2:
                Fragment myNotifications = NewNotificationsFragment.newInstance();

                if (bundleForNotifications != null) {
                    ((NewNotificationsFragment) myNotifications).getBundle(new Bundle(bundleForNotifications));
                    bundleForNotifications = null;
                }

                return myNotifications;
            case 3:
                Bundle b = new Bundle();
                // Reads the current user from the application-wide
                // ZenrilixApplication.currentUser; the user object is stored as a Parcelable under
                // "profile_user_id".
                b.putParcelable("profile_user_id", ZenrilixApplication.currentUser.getCurrentUser());
                return NewProfileFragment.newInstance(b);
        }

        return null;
    }
}
