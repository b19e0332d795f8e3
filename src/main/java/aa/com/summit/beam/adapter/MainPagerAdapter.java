/*
 * Supplies the two home pages: call history at position 0 and message history at position 1. Each
 * page's fragment is built through SettingsManager from its screen type name. The title and tab
 * type methods use the same position mapping, so the three switch statements and PAGE_COUNT must
 * change together when pages are added or reordered.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meldevo.beam.utils.ScreenType;
import com.pelvatix.v4b.R;
import aa.com.summit.beam.controllers.HomeTab;
import aa.com.summit.beam.home.SettingsManager;

/**
 * Adapter for the main view pager.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final SettingsManager settingsManager = SettingsManager.getInstance();

    /**
     * Must match the cases below. For any other position, getItem returns null, getPageTitle
     * returns an empty string and getTabType returns null.
     */
    private static int PAGE_COUNT = 2;
    private final Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = settingsManager
                        .createNewFragment(ScreenType.CALL_HISTORY.name(), null);
                break;
            case 1:
                fragment = settingsManager
                        .createNewFragment(ScreenType.MESSAGE_HISTORY.name(), null);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle = "";
        switch (position) {
            case 0:
                pageTitle = context.getString(R.string.home_screen_tab_calls);
                break;
            case 1:
                pageTitle = context.getString(R.string.home_screen_tab_messages);
                break;
        }
        return pageTitle;
    }

    /**
     * Maps a page index to its HomeTab with the same order as getItem.
     */
    public HomeTab getTabType(int position) {
        HomeTab type = null;
        switch (position) {
            case 0:
                type = HomeTab.TAB_CALL_HISTORY;
                break;
            case 1:
                type = HomeTab.TAB_MESSAGE_HISTORY;
                break;
        }
        return type;
    }

}
