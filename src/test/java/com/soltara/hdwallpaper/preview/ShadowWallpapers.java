package com.soltara.hdwallpaper.preview;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's WallpaperManager (robolectric.properties): Robolectric 4.18.1's own shadow names API
 * 36 classes missing from the SDK 35 jar. Records clear() calls and setBitmap's which-flag.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpapers {
    public static int clears;
    public static volatile int which;

    @Implementation
    protected void clear() {
        clears++;
    }

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect hint, boolean backup, int flags) {
        which = bitmap == null ? 0 : flags;
        return 1;
    }

    /** Called where each test starts (AppTestBase): a shadow named in robolectric.properties is not reset. */
    public static void reset() {
        clears = 0;
        which = -1;
    }
}
