/*
 * Supplies the pages of a contact tab pager, either one page or two depending on the single-tab
 * flag. With two tabs, position 0 is the business list and position 1 is the personal list, and
 * with one tab, position 0 is the personal list. The fragments come from SettingsManager, looked
 * up by screen type name. Any page whose position is not the selected tab gets delayed arguments
 * from its own fragment class.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.SettingsManager;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactBusinessFragment;
import com.meldevo.beam.views.ContactPersonalFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ContactPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    /**
     * The index of the tab shown first, and pages at any other position are built with delayed
     * arguments.
     */
    private int selectedTab = 0;

    private boolean singleTab;

    private final SettingsManager navigator = SettingsManager.getInstance();


    public ContactPagerAdapter(Context context, FragmentManager fm, int selectedTab, boolean showSingleTab) {
        super(fm);
        this.context = context;
        this.selectedTab = selectedTab;
        this.singleTab = showSingleTab;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // For example, with singleTab false and selectedTab 1, position 0 gets a business fragment
        // with delayed arguments and position 1 gets a personal fragment with null arguments. Any
        // position other than 0 or 1 returns null.
        switch (position) {
            case 0:
                if(singleTab) {
                    fragment = createPersonalFragment(position, null);
                } else {
                    fragment = createBusinessFragment(position, null);
                }
                break;

            case 1:
                fragment = createPersonalFragment(position, null);
                break;
        }

        return fragment;

    }

    private Fragment createBusinessFragment(int position, Bundle args) {
        // getItem always passes null for args, so the fragment for the selected tab is created
        // with null arguments.
        if(selectedTab != position) {
            args = ContactBusinessFragment.createDelayedArguments();
        }

        return navigator.createNewFragment(ScreenType.CONTACT_BUSINESS_LIST.name(), args);

    }

    private Fragment createPersonalFragment(int position, Bundle args) {
        if(selectedTab != position) {
            args = ContactPersonalFragment.createDelayedArgs();
        }

        return navigator.createNewFragment(ScreenType.CONTACT_PERSONAL_LIST.name(), args);

    }

    @Override
    public int getCount() {
        // Must match getItem: with a single tab, only position 0 is ever asked for.
        return singleTab ? 1 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Every position, including ones outside the switch, gets an empty title.
        switch(position) {
            case 0:
                return "";
            case 1:
                return "";
        }

        return "";
    }
}
