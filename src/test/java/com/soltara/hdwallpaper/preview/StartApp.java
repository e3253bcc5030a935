/*
 * Prints each tab title and each Top Trending item, showing ad cells as "(ad)". It then lets the
 * app run for about three seconds and draws the decor view into a bitmap saved as PNG. Nothing is
 * asserted, so the run fails only on an exception.
 */
package com.soltara.hdwallpaper.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.onedream.wallpaper3d.background.live.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): the app started as its start does (see
 * AppTestBase), its tabs and first page printed and its screen written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (WallpaperItem item : tab(TopTrendingFragment.class).items) {
            System.out.println(item.isAd ? "  (ad)" : "  " + item.title);
        }
        // Runs 100 rounds of idleFor(30) plus a real 30 ms sleep, roughly 3 s of wall time, so
        // that results from work on other threads can show on screen before it is drawn.
        for (int i = 0; i < 100; i++) {
            idleFor(30);
            Thread.sleep(30);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and the class's NATIVE graphics mode
        // lets draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. PNG is lossless, so the quality argument
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
