/*
 * Checks what MainActivity shows at start. The tab bar has three titled tabs. A Top Trending cell
 * opens the wallpaper pager at that cell, and reaching the pager's end appends the next page only
 * once. An ad cell follows every six wallpapers unless ad_free is set. A category opens the pager
 * over its own wallpapers.
 */
package com.soltara.hdwallpaper.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soltara.hdwallpaper.activity.MainActivity;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.onedream.wallpaper3d.background.live.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

public class StartTest extends AppTestBase {

    @Test
    public void threeTabsWithTheirTitles() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Top Trending", tabs.getTabAt(0).getText().toString());
        assertEquals("Live", tabs.getTabAt(1).getText().toString());
        assertEquals("Category", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void topTrendingItemOpensThePagerAtItAndTheEndAppendsTheNextPageOnce() throws Exception {
        TopTrendingFragment top = tab(TopTrendingFragment.class);
        top.grid.performItemClick(null, 2, 2);
        WallpaperPagerFragment pager = top();
        ViewPager viewPager = pager.binding.viewPager;
        assertEquals(2, viewPager.getCurrentItem());
        int count = viewPager.getAdapter().getCount();
        // Reaching the second-to-last page, moving away and coming back fires the end twice before
        // the next page arrives. Waiting for a larger count, then 500 ms more, gives a second
        // append time to show.
        viewPager.setCurrentItem(count - 2);
        viewPager.setCurrentItem(count - 3);
        viewPager.setCurrentItem(count - 2); // the end reached again before the answer
        waitFor(() -> viewPager.getAdapter().getCount() > count);
        Thread.sleep(500);
        idleFor(100);
        Set<Integer> ids = new HashSet<>();
        for (WallpaperItem item : pager.items) {
            // Every non-ad id must be new. 20 distinct ids means two pages of ten with nothing
            // repeated, and the adapter must count exactly the pager's items.
            assertTrue(item.isAd || ids.add(item.id));
        }
        assertEquals(20, ids.size());
        assertEquals(pager.items.size(), viewPager.getAdapter().getCount());
    }

    @Test
    public void anAdItemFollowsEverySixWallpapersUnlessAdFree() {
        // Index 6 is an ad placed after indices 0 to 5, six wallpapers.
        assertTrue(tab(TopTrendingFragment.class).items.get(6).isAd);
        assertFalse(tab(TopTrendingFragment.class).items.get(5).isAd);
        activity.getSharedPreferences("hdwallpaper", Context.MODE_PRIVATE).edit().putBoolean("ad_free", true).commit();
        // A new activity is built so the list loads with ad_free set. It then holds 10 items and
        // no ad.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tab(TopTrendingFragment.class).items.size() == 10);
        for (WallpaperItem item : tab(TopTrendingFragment.class).items) {
            assertFalse(item.isAd);
        }
    }

    @Test
    public void categoryOpensThePagerOverItsWallpapers() {
        // Switches the main pager to the Category tab at index 2 before reading it.
        activity.<ViewPager>findViewById(R.id.main_pager).setCurrentItem(2);
        CategoryFragment category = tab(CategoryFragment.class);
        // Categories arrive asynchronously, so the test waits for all four before tapping Nature.
        waitFor(() -> category.categories.size() == 4);
        assertEquals("Nature", category.categories.get(0).name);
        category.grid.performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof WallpaperPagerFragment);
        WallpaperPagerFragment pager = top();
        assertEquals(6, pager.items.size());
        assertEquals("Misty Forest", pager.items.get(0).title);
        assertEquals("Desert Dunes", pager.items.get(5).title);
    }
}
