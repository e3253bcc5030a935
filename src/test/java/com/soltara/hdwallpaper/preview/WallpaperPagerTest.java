/*
 * Opens the wallpaper pager from a Top Trending cell and checks the bars, the star and the Room
 * row kept with it, the storage permission refusal, the Android and iOS size sheets and the origin
 * button. Size lookups fill fragment fields such as uhdAndroidItem, fhdAndroidItem and
 * ios1350Item, leaving null a size the source cannot give. The tests read these fields alongside
 * the sheet's button colours. Downloads are checked by file name under 3DWallpaper, by their
 * MediaStore row, by downloadedFiles and by pendingAction. The network test sets the probe port
 * system property.
 */
package com.soltara.hdwallpaper.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.room.Room;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.soltara.hdwallpaper.callback.DownloadEventHub;
import com.soltara.hdwallpaper.callback.LiveWallpaperRegistry;
import com.soltara.hdwallpaper.db.AppDatabase;
import com.soltara.hdwallpaper.utils.FavoriteStore;
import com.onedream.wallpaper3d.background.live.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/**
 * The wallpaper pager opened from Top Trending. Its first page is [1..6, ad, 7..10]: item 2 at
 * index 1 has a 1440x2560 source, so UHD (2160x3840) and the iOS 2780x2780 size are missing.
 */
public class WallpaperPagerTest extends AppTestBase {

    private WallpaperPagerFragment open(int position) {
        // Taps the grid at position, passing it as the row id too, and returns the pager pushed on
        // top.
        tab(TopTrendingFragment.class).grid.performItemClick(null, position, position);
        return top();
    }

    /**
     * Returns the drawable resource a view was built from: the ImageView's image when image is
     * true, otherwise the background. The tests use it to tell ic_star from ic_star_off and
     * back_border from back_border_gray.
     */
    private static int res(View view, boolean image) {
        return shadowOf(image ? ((android.widget.ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    /** Taps the sheet button and waits for the probe, the lookups and the 2 s delay. */
    private static Dialog sheet(View button) {
        // Resetting first stops dialog() from returning a sheet left by an earlier tap.
        ShadowDialog.reset();
        button.performClick();
        waitFor(() -> {
            idleFor(100);
            return dialog() instanceof BottomSheetDialog && dialog().isShowing();
        });
        return dialog();
    }

    private static String message() {
        // String.valueOf turns a null text into "null" instead of throwing, so a comparison simply
        // fails.
        return String.valueOf(((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText());
    }

    private static File downloaded(String name) {
        // Only builds the path; the tests wait for the file to exist themselves.
        return new File(Environment.getExternalStorageDirectory(), "3DWallpaper/" + name + ".jpg");
    }

    @Test
    public void browseTogglesBarsShowsStarsHidesBarsOnAdsAndGoesBack() {
        // Only index 1, wallpaper 2, is starred before opening, so its star shows on and page 2's
        // shows off.
        FavoriteStore.setFavorite(activity, tab(TopTrendingFragment.class).items.get(1).media.image.url, true);
        WallpaperPagerFragment pager = open(1);
        assertEquals(1, pager.binding.viewPager.getCurrentItem());
        assertEquals(R.drawable.ic_star, res(pager.binding.imageFavorite, true));
        pager.binding.viewPager.findViewById(R.id.image).performClick();
        assertEquals(View.INVISIBLE, pager.binding.topLayout.getVisibility());
        pager.binding.viewPager.findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, pager.binding.bottomLayout.getVisibility());
        pager.binding.viewPager.setCurrentItem(2);
        assertEquals(R.drawable.ic_star_off, res(pager.binding.imageFavorite, true));
        // Index 6 is the ad cell, and on it the top bar is GONE, not just invisible.
        pager.binding.viewPager.setCurrentItem(6);
        assertEquals(View.GONE, pager.binding.topLayout.getVisibility());
        // Back removes the pager, and both listeners must be null afterwards.
        pager.binding.backButton.performClick();
        assertFalse(top() instanceof WallpaperPagerFragment);
        assertNull(LiveWallpaperRegistry.getInstance().listener);
        assertNull(DownloadEventHub.getInstance().listener);
    }

    @Test
    public void favouriteKeepsStarFlagAndRoomRowInStep() {
        WallpaperPagerFragment pager = open(1);
        String url = pager.items.get(1).media.image.url;
        // A second Room handle on db-3dstatic reads the row the star writes, synchronously on the
        // main thread.
        AppDatabase db = Room.databaseBuilder(activity, AppDatabase.class, "db-3dstatic")
                .allowMainThreadQueries().build();
        // One tap sets the star icon, the flag and a row with the url and width "1440" stored as a
        // string. A second tap clears all three.
        pager.binding.imageFavorite.performClick();
        assertEquals(R.drawable.ic_star, res(pager.binding.imageFavorite, true));
        assertTrue(FavoriteStore.isFavorite(activity, url));
        assertEquals(url, db.favoriteDao().getAll().get(0).url);
        assertEquals("1440", db.favoriteDao().getAll().get(0).width);
        pager.binding.imageFavorite.performClick();
        assertEquals(R.drawable.ic_star_off, res(pager.binding.imageFavorite, true));
        assertFalse(FavoriteStore.isFavorite(activity, url));
        assertTrue(db.favoriteDao().getAll().isEmpty());
    }

    @Test
    public void deniedStoragePermissionOpensTheAppSettingsDialog() {
        WallpaperPagerFragment pager = open(1);
        // Both storage permissions are denied and the denial is fed in by hand with request code
        // 0x126. It must open EasyPermissions' settings holder activity and leave the star unset.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pager.binding.imageFavorite.performClick();
        pager.onRequestPermissionsResult(0x126, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FavoriteStore.isFavorite(activity, pager.items.get(1).media.image.url));
    }

    @Test
    public void androidSheetLookupsRecolourTheButtonsAndMissingSizesAreRefused() {
        WallpaperPagerFragment pager = open(0);
        // The first sheet, for wallpaper 1, is opened only to start its lookups and is then
        // dismissed. Its UHD item arriving shows the lookup ran.
        sheet(pager.binding.androidBtn).dismiss();
        waitFor(() -> pager.uhdAndroidItem != null);
        // Wallpaper 2 has a 1440x2560 source, so FHD and QHD return and UHD stays null, with FHD
        // 1080 wide. Button 3 is bordered, and button 1 turns gray once its background is set,
        // then refuses its tap with a toast.
        pager.binding.viewPager.setCurrentItem(1);
        Dialog sheet = sheet(pager.binding.androidBtn);
        waitFor(() -> pager.fhdAndroidItem != null && pager.qhdAndroidItem != null);
        assertNull(pager.uhdAndroidItem);
        assertEquals(1080, (int) pager.fhdAndroidItem.media.image.size.width);
        assertEquals(R.drawable.back_border, res(sheet.findViewById(R.id.button_android_3), false));
        waitFor(() -> sheet.findViewById(R.id.button_android_1).getBackground() != null);
        assertEquals(R.drawable.back_border_gray, res(sheet.findViewById(R.id.button_android_1), false));
        sheet.findViewById(R.id.button_android_1).performClick();
        assertEquals("This size is not available for this image", toast());
    }

    @Test
    public void iosSheetLooksUpItsFourSizes() {
        WallpaperPagerFragment pager = open(1);
        Dialog sheet = sheet(pager.binding.iosBtn);
        // For wallpaper 2, the 1350 and 1280 iOS sizes are found and 2780 is not. The third button
        // asks the direct confirm.
        waitFor(() -> pager.ios1350Item != null && pager.ios1280Item != null);
        assertEquals(1350, (int) pager.ios1350Item.media.image.size.width);
        assertNull(pager.ios2780Item);
        sheet.findViewById(R.id.button_ios3).performClick();
        assertEquals("Download this image?", message());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics mode
    public void sizeDownloadWritesFileAndRowTellsTheListenerAndIsNotFetchedTwice() {
        // Size 3 of wallpaper 2 is 1080x1920. After the confirm the file is written, the preview
        // is pushed and the success toast shows.
        WallpaperPagerFragment pager = open(1);
        sheet(pager.binding.androidBtn).findViewById(R.id.button_android_3).performClick();
        ShadowToast.reset();
        answer(true);
        File file = downloaded("2_1080x1920");
        waitFor(() -> file.exists() && top() instanceof PreviewFragment);
        assertEquals(activity.getString(R.string.download_success), toast());
        // Finds the MediaStore row by its DATA path and reads WIDTH, which must be 1080.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.WIDTH}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1080, row.getInt(0));
        }
        // The pager also records the download's path in downloadedFiles.
        assertEquals(file.getAbsolutePath(), pager.downloadedFiles.get(0).path);
        // The back-stack depth is kept to show the repeat pushes no second preview; the repeat
        // only toasts that the image is downloaded.
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        ShadowToast.reset();
        sheet(pager.binding.androidBtn).findViewById(R.id.button_android_3).performClick();
        answer(true);
        assertEquals("This image is already downloaded", toast());
        assertEquals(screens, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void rewardedSizesNeedTheAdUnlessPremiumAndSaveUnderTheirSpacedName() {
        WallpaperPagerFragment pager = open(1);
        // Size 2 asks the ad confirm. With the ad destroyed, the answer toasts that the video is
        // not ready, and the ad is loaded again.
        sheet(pager.binding.androidBtn).findViewById(R.id.button_android_2).performClick();
        assertEquals("Watch a short video to download this image?", message());
        pager.rewardedAd.destroy(activity);
        answer(true);
        assertEquals("The video is not ready yet. Please try again.", toast());
        assertTrue(pager.rewardedAd.isLoaded());
        // The second try sets pendingAction to 1 and saves "2_1440 x 2560" with spaces, and the ad
        // is loaded again afterwards. With premium set, the same size asks the direct confirm.
        sheet(pager.binding.androidBtn).findViewById(R.id.button_android_2).performClick();
        answer(true);
        assertEquals(1, pager.pendingAction);
        waitFor(() -> downloaded("2_1440 x 2560").exists());
        assertTrue(pager.rewardedAd.isLoaded());
        activity.getSharedPreferences("hdwallpaper", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
        sheet(pager.binding.androidBtn).findViewById(R.id.button_android_2).performClick();
        assertEquals("Download this image?", message());
    }

    @Test
    public void originalDownloadsAfterTheAdOrAtOnceForPremium() {
        WallpaperPagerFragment pager = open(1);
        // The origin after the ad sets pendingAction to 8 and saves "2_1440x2560" without spaces.
        // With premium on, page 0 (wallpaper 1) gets the direct prompt and saves a file named
        // 4000x6000.
        pager.binding.originBtn.performClick();
        waitFor(() -> dialog() != null);
        answer(true);
        assertEquals(8, pager.pendingAction);
        waitFor(() -> downloaded("2_1440x2560").exists());
        activity.getSharedPreferences("hdwallpaper", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
        pager.binding.viewPager.setCurrentItem(0);
        pager.binding.originBtn.performClick();
        waitFor(() -> "Download this image?".equals(message()));
        answer(true);
        waitFor(() -> downloaded("1_4000x6000").exists());
    }

    @Test
    public void networkIsCheckedFirstByTheSystemThenByTheProbeAndNoSheetFollowsLeaving() {
        WallpaperPagerFragment pager = open(1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the toast appears at tap time and no dialog opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        pager.binding.androidBtn.performClick();
        assertEquals("No internet connection. Please check your network.", toast());
        assertNull(dialog());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Points the probe at port 1. The static hasInternet must then report false even with the
        // system network back.
        System.setProperty("hdwallpaper.probe.port", "1");
        assertFalse(WallpaperPagerFragment.hasInternet());
        ShadowToast.reset();
        pager.binding.iosBtn.performClick();
        assertEquals("No internet connection. Please check your network.", toast());
        // The iOS tap is refused the same way, and no lookup result such as hdAndroidItem appears.
        assertNull(pager.hdAndroidItem);

        // A tap on the Android button followed by leaving the screen must not leave a sheet
        // showing.
        tapAndLeave(pager.binding.androidBtn);
        assertNull(dialog());
    }
}
