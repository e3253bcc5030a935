package com.soltara.hdwallpaper.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.onedream.wallpaper3d.background.live.R;

import org.junit.Test;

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
    public void topTrendingItemOpensThePagerAtItAndTheEndAppendsTheNextPage() {
        TopTrendingFragment top = tab(TopTrendingFragment.class);
        top.grid.performItemClick(null, 2, 2);
        WallpaperPagerFragment pager = top();
        ViewPager viewPager = pager.binding.viewPager;
        assertEquals(2, viewPager.getCurrentItem());
        int count = viewPager.getAdapter().getCount();
        viewPager.setCurrentItem(count - 2);
        waitFor(() -> viewPager.getAdapter().getCount() > count);
        assertTrue(pager.items.size() > count);
    }
}
