/*
 * Sets up the start screen: a ViewPager filled by MainPagerAdapter and tied to a TabLayout, with a
 * container above it. onCreate also gives the shared DownloadManager an ImageDownloader bound to
 * this activity and to R.id.container, so a download started from any screen opens its preview in
 * that same container. Menu taps push Favorites or Downloads there on the back stack, so Back
 * returns to the tabs.
 */
package com.soltara.hdwallpaper.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soltara.hdwallpaper.adapter.MainPagerAdapter;
import com.soltara.hdwallpaper.api.ImageDownloader;
import com.soltara.hdwallpaper.callback.DownloadManager;
import com.soltara.hdwallpaper.preview.DownloadsFragment;
import com.soltara.hdwallpaper.preview.FavoritesFragment;
import com.onedream.wallpaper3d.background.live.R;

/**
 * The app's start: the three tabs, and a container over them where the other screens are pushed
 * with addToBackStack. The action bar opens Favorites and Downloads.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.main_pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Each onCreate (after a rotation, for example) replaces the downloader, so the shared
        // holder always refers to the newest activity rather than one already destroyed.
        DownloadManager.getInstance().downloader = new ImageDownloader(this, R.id.container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu id other than menu_favorites opens Downloads.
        Fragment screen = item.getItemId() == R.id.menu_favorites ? new FavoritesFragment() : new DownloadsFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, screen).addToBackStack(null).commit();
        return true;
    }
}
