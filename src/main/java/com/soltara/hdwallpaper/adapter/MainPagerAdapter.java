/*
 * Supplies the three main tabs, top trending, live and category, to a ViewPager. getItem creates
 * each tab's fragment the first time its position is asked for and caches it in a map, so later
 * calls return the same instance. Tab titles come from string resources.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the current tab resumed.
 */
package com.soltara.hdwallpaper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soltara.hdwallpaper.model.CategoryId;
import com.soltara.hdwallpaper.preview.CategoryFragment;
import com.soltara.hdwallpaper.preview.LiveFragment;
import com.soltara.hdwallpaper.preview.TopTrendingFragment;
import com.onedream.wallpaper3d.background.live.R;

import java.util.HashMap;
import java.util.List;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * These positions fix the tab order. getItem and getPageTitle switch on them, and PAGE_COUNT
     * must match how many there are.
     */
    public static final int TAB_TOP_TRENDING = 0;
    public static final int TAB_LIVE = 1;
    public static final int TAB_CATEGORY = 2;
    static final int PAGE_COUNT = 3;
    private List<CategoryId> categories;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private Context context;

    public MainPagerAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int position) {
        // Example: the first getItem(1) creates a LiveFragment and stores it under 1; a later
        // getItem(1) finds it and returns the same object.
        switch (position) {
            case TAB_TOP_TRENDING:
                if (fragments.get(position) == null) {
                    Fragment fragment = new TopTrendingFragment();
                    fragments.put(position, fragment);
                }
                break;
            case TAB_LIVE:
                if (fragments.get(position) == null) {
                    Fragment fragment = new LiveFragment();
                    fragments.put(position, fragment);
                }
                break;
            case TAB_CATEGORY:
                if (fragments.get(position) == null) {
                    Fragment fragment = new CategoryFragment();
                    fragments.put(position, fragment);
                }
                break;
            // A position outside 0 to 2 creates nothing, and the map lookup below returns null.
            default:
                break;
        }
        return fragments.get(position);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Stays empty for any position other than the three tabs.
        String tabText = "";
        switch (position) {
            case TAB_TOP_TRENDING:
                tabText = context.getResources().getString(R.string.top_trending);
                break;
            case TAB_LIVE:
                tabText = context.getResources().getString(R.string.live);
                break;
            case TAB_CATEGORY:
                tabText = context.getResources().getString(R.string.category);
                break;
            default:
                break;
        }
        return tabText;
    }

    @Override
    public final int getCount() {
        return PAGE_COUNT;
    }
}
