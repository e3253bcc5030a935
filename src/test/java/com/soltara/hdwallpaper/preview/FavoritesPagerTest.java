/*
 * Drives the Favorites screen end to end. open stores chosen Top Trending wallpapers as Room rows
 * and as star flags, opens Favorites and taps a cell to reach the photo pager; the tests then work
 * its bars, back button, star, Android and iOS sheets and origin button. The dao field is set by
 * open and read back to see what the pager removed. sheet and toastOf reset their Robolectric
 * shadow before tapping, so only a dialog or toast from that tap is read. downloaded waits for the
 * preview a download pushes, checks the saved image's bounds and pops the preview again.
 */
package com.soltara.hdwallpaper.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.soltara.hdwallpaper.callback.ActionHolder;
import com.soltara.hdwallpaper.callback.DownloadEventHub;
import com.soltara.hdwallpaper.callback.PreviewRegistry;
import com.soltara.hdwallpaper.db.AppDatabase;
import com.soltara.hdwallpaper.db.FavoriteDao;
import com.soltara.hdwallpaper.db.FavoriteEntity;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.soltara.hdwallpaper.utils.FavoriteStore;
import com.onedream.wallpaper3d.background.live.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

public class FavoritesPagerTest extends AppTestBase {
    /**
     * Room access to the favourites table. It is assigned in open and stays null until a test
     * calls open.
     */
    FavoriteDao dao;

    /** Stores the wallpapers with these ids as favourites, opens Favorites and taps position pos. */
    private PhotoViewerFragment open(int pos, int... ids) {
        // Builds a Room handle on the db-3dstatic database with main-thread queries allowed, so
        // the inserts here and the getAll checks in the tests run synchronously on the test
        // thread.
        dao = Room.databaseBuilder(activity, AppDatabase.class, "db-3dstatic").allowMainThreadQueries().build().favoriteDao();
        // Each id is matched against Top Trending's loaded items, skipping ad cells, so an id not
        // among them adds nothing. Rows go in in the order the ids are given. With open(1, 2, 8),
        // the tests find wallpaper 2 at position 0 and wallpaper 8 at position 1.
        for (int id : ids) {
            for (WallpaperItem w : tab(TopTrendingFragment.class).items) {
                if (!w.isAd && w.id == id) {
                    // Width and height are stored as strings built from the source size. The star
                    // flag keyed by the image url is set as well, so the Room row and the flag
                    // start out agreeing.
                    dao.insert(new FavoriteEntity(id, w.media.image.url, w.media.thumbnail.url,
                            "" + w.media.original.size.width, "" + w.media.original.size.height));
                    FavoriteStore.setFavorite(activity, w.media.image.url, true);
                }
            }
        }
        // Opens Favorites through its menu entry. The cell at pos is clicked on the
        // FavoritesFragment now on top, with pos also passed as the row id.
        shadowOf(activity).clickMenuItem(R.id.menu_favorites);
        FavoritesFragment list = top();
        list.grid.performItemClick(null, pos, pos);
        return top();
    }

    /** Taps a sheet button of the pager and waits for the sheet with all four lookups answered. */
    private Dialog sheet(View button, int... ids) {
        // Clearing the shadow's latest dialog first means getLatestDialog can only return a dialog
        // shown after this tap, not a sheet left from an earlier call.
        ShadowDialog.reset();
        button.performClick();
        waitFor(() -> {
            idleFor(100);
            Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof BottomSheetDialog) || !d.isShowing()) return false;
            // A button with no background yet has not had its lookup answered. The poll goes on
            // until every id passed in has one, so available can then read its colour.
            for (int id : ids) if (d.findViewById(id).getBackground() == null) return false;
            return true;
        });
        return dialog();
    }

    /**
     * Reads which drawable resource the button's background was inflated from, and anything other
     * than the two borders fails the test. back_border marks a size that exists for the wallpaper
     * on screen; back_border_gray marks one that does not, whose tap only toasts
     * image_not_support.
     */
    private static boolean available(Dialog sheet, int id) {
        int res = shadowOf(sheet.findViewById(id).getBackground()).getCreatedFromResId();
        assertTrue(res == R.drawable.back_border || res == R.drawable.back_border_gray);
        return res == R.drawable.back_border;
    }

    /** Taps the view and returns the text of the toast it brings. */
    private static String toastOf(View view) {
        // Resetting first means toast() cannot return a toast raised before this click.
        ShadowToast.reset();
        view.performClick();
        return toast();
    }

    /** Checks the confirm dialog's message and answers yes. */
    private void yes(int message) {
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answer(true);
    }

    /** Waits for the download pushed as a preview and returns its file. */
    private File downloaded(String name, int width, int height) {
        // The name carries the wallpaper id and size. For example, "8_2160 x 3840" is a sheet size
        // reached through the ad confirm, while "2_1440x2560" is a direct one.
        File file = new File(Environment.getExternalStorageDirectory(), "3DWallpaper/" + name + ".jpg");
        // The file is only decoded once the PreviewFragment that the download pushes is on top.
        waitFor(() -> top() instanceof PreviewFragment);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
        // pixels. Comparing "WxH" as one string shows both numbers on a mismatch.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
        // Popping the preview returns to the pager, so the test can open its next sheet from the
        // same fragment.
        activity.getSupportFragmentManager().popBackStack();
        return file;
    }

    @Test
    public void browseTogglesBarsGoesBackAndRemovesTheFavouriteOnScreen() {
        // Favourites 2 and 8, with the pager opened at position 1, which holds wallpaper 8.
        PhotoViewerFragment f = open(1, 2, 8);
        ViewPager pager = f.binding.viewPager;
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            // Of the two laid-out pages, the one whose left edge equals the pager's scroll offset
            // is the page on screen and must be fully opaque; the other must be fully transparent.
            // The delta of 0 demands exact values.
            assertEquals(page.getLeft() == pager.getScrollX() ? 1 : 0, page.getAlpha(), 0);
        }
        // One tap on the page image hides both bars, and a second tap shows them again.
        pager.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(View.INVISIBLE, f.binding.topBar.getVisibility());
        assertEquals(View.INVISIBLE, f.binding.bottomBar.getVisibility());
        pager.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, f.binding.bottomBar.getVisibility());
        f.binding.backButton.performClick();
        FavoritesFragment list = top();
        // Once the pager has been left, all three singleton listeners must be null.
        assertNull(PreviewRegistry.getInstance().listener);
        assertNull(DownloadEventHub.getInstance().listener);
        assertNull(ActionHolder.instance.listener);
        // Opens a fresh pager at position 1, so f is replaced by the new fragment.
        list.grid.performItemClick(null, 1, 1);
        f = top();
        // The url is read before the removal so the star flag can still be checked after the row
        // is gone.
        String url = f.favorites.get(1).url;
        f.binding.imageFavorite.performClick();
        // Declining the confirm must keep both rows.
        answer(false);
        assertEquals(2, dao.getAll().size());
        f.binding.imageFavorite.performClick();
        // Confirming removes wallpaper 8 and returns straight to the list. The remaining row is
        // wallpaper 2, the list holds one item and the removed url's star flag is cleared.
        yes(R.string.remove_favorite_message);
        assertEquals(list, top());
        assertEquals(1, dao.getAll().size());
        assertEquals(2, dao.getAll().get(0).id);
        assertEquals(1, list.favorites.size());
        assertFalse(FavoriteStore.isFavorite(activity, url));
    }

    @Test
    public void androidSheetShowsSizesOfTheFavouriteOnScreenAndDownloadsDirectOrAfterTheAd() {
        PhotoViewerFragment f = open(1, 2, 8);
        int[] ids = {R.id.button_android_1, R.id.button_android_2, R.id.button_android_3, R.id.button_android_4};
        // All four Android sizes must be available for wallpaper 8, the page on screen.
        Dialog sheet = sheet(f.binding.androidBtn, ids);
        for (int id : ids) assertTrue(available(sheet, id));
        // The first size closes the sheet before its confirm appears. Its confirm is the ad one,
        // and the result is a 2160x3840 file saved under the spaced name.
        sheet.findViewById(R.id.button_android_1).performClick();
        assertFalse(sheet.isShowing());
        yes(R.string.download_image);
        assertTrue(downloaded("8_2160 x 3840", 2160, 3840).exists());

        // Wallpaper 2 has a 1440x2560 source, so the first size is gray and tapping it only
        // toasts. The second size asks the direct confirm and saves 1440x2560 without spaces.
        f.binding.viewPager.setCurrentItem(0);
        sheet = sheet(f.binding.androidBtn, ids);
        assertFalse(available(sheet, R.id.button_android_1));
        assertEquals(activity.getString(R.string.image_not_support), toastOf(sheet.findViewById(R.id.button_android_1)));
        sheet.findViewById(R.id.button_android_2).performClick();
        yes(R.string.download_image_message);
        File file = downloaded("2_1440x2560", 1440, 2560);
        // Repeats the same size. The toast is reset before answering, so the already-downloaded
        // toast read afterwards comes from the answer, and the earlier file stays.
        sheet = sheet(f.binding.androidBtn, ids);
        sheet.findViewById(R.id.button_android_2).performClick();
        ShadowToast.reset();
        yes(R.string.download_image_message);
        assertEquals(activity.getString(R.string.file_already_download), toast());
        assertTrue(file.exists());
    }

    @Test
    public void iosSheetDownloadsItsSizesAndTheSquareAfterTheAd() {
        // Favourites 3 and 4, opened at position 0, which holds wallpaper 3.
        PhotoViewerFragment f = open(0, 3, 4);
        int[] ids = {R.id.button_ios1, R.id.button_ios2, R.id.button_ios3, R.id.button_ios4};
        Dialog sheet = sheet(f.binding.iosBtn, ids);
        for (int id : ids) assertTrue(available(sheet, id));
        // The second iOS size of wallpaper 3 goes through the ad confirm and saves a 2780x2780
        // square under the spaced name.
        sheet.findViewById(R.id.button_ios2).performClick();
        yes(R.string.download_image);
        downloaded("3_2780 x 2780", 2780, 2780);
        sheet = sheet(f.binding.iosBtn, ids);
        // Asking for that size again only toasts that it is downloaded. The third size is direct
        // and saves 1280x1280.
        sheet.findViewById(R.id.button_ios2).performClick();
        ShadowToast.reset();
        yes(R.string.download_image);
        assertEquals(activity.getString(R.string.file_already_download), toast());
        sheet.findViewById(R.id.button_ios3).performClick();
        yes(R.string.download_image_message);
        downloaded("3_1280x1280", 1280, 1280);

        // Position 1 holds wallpaper 4. Its first iOS size is gray and refused with a toast, while
        // its fourth is available and saved directly at 938x1668.
        f.binding.viewPager.setCurrentItem(1);
        sheet = sheet(f.binding.iosBtn, ids);
        assertFalse(available(sheet, R.id.button_ios1));
        assertTrue(available(sheet, R.id.button_ios4));
        assertEquals(activity.getString(R.string.image_not_support), toastOf(sheet.findViewById(R.id.button_ios1)));
        sheet.findViewById(R.id.button_ios4).performClick();
        yes(R.string.download_image_message);
        downloaded("4_938x1668", 938, 1668);
    }

    @Test
    public void originDownloadIsGatedByTheAdUnlessPremium() {
        // A single favourite, wallpaper 8, at position 0.
        PhotoViewerFragment f = open(0, 8);
        // With the rewarded ad destroyed, answering the ad confirm must toast load_ads_fail, leave
        // the ad loaded again and push no preview.
        f.rewardedAd.destroy(activity);
        f.binding.originBtn.performClick();
        // The origin button opens no sheet, only a confirm, which is waited for before answering.
        waitFor(() -> dialog() != null && dialog().isShowing());
        ShadowToast.reset();
        yes(R.string.download_image);
        assertEquals(activity.getString(R.string.load_ads_fail), toast());
        assertTrue(f.rewardedAd.isLoaded());
        assertFalse(top() instanceof PreviewFragment);

        // With the ad loaded again, the same confirm saves a 2160x3840 file, named without spaces
        // unlike the sheet's ad sizes.
        ShadowDialog.reset();
        f.binding.originBtn.performClick();
        waitFor(() -> dialog() != null);
        yes(R.string.download_image);
        assertTrue(downloaded("8_2160x3840", 2160, 3840).exists());

        // commit writes the preference at once, so the pager reopened from the list sees premium.
        // Its origin confirm is then the direct one, and since the file exists the answer only
        // toasts that it is downloaded.
        activity.getSharedPreferences("hdwallpaper", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
        f.binding.backButton.performClick();
        ((FavoritesFragment) top()).grid.performItemClick(null, 0, 0);
        f = top();
        ShadowDialog.reset();
        f.binding.originBtn.performClick();
        waitFor(() -> dialog() != null);
        ShadowToast.reset();
        yes(R.string.download_image_message);
        assertEquals(activity.getString(R.string.file_already_download), toast());
    }

    @Test
    public void sheetsAndOriginNeedANetworkAndAnAnsweringProbeAndNoSheetFollowsLeaving() throws Exception {
        // Favourite 2 alone, at position 0; the system's current network is kept so stage 1 can
        // restore it.
        PhotoViewerFragment f = open(0, 2);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        String offline = activity.getString(R.string.need_wifi);
        // Stage 0 removes the active network. Stage 1 restores it but points the probe at the port
        // of a ServerSocket that is closed when the try block ends, so nothing listens there. Both
        // stages must give the need_wifi toast for the sheet button and the origin button alike.
        for (int stage = 0; stage < 2; stage++) {
            if (stage == 0) {
                shadowOf(cm).setActiveNetworkInfo(null);
            } else {
                shadowOf(cm).setActiveNetworkInfo(network);
                try (ServerSocket closed = new ServerSocket(0)) {
                    System.setProperty("hdwallpaper.probe.port", "" + closed.getLocalPort());
                }
            }
            for (View button : new View[]{f.binding.androidBtn, f.binding.originBtn}) {
                ShadowDialog.reset();
                assertEquals(offline, toastOf(button));
                // Idling 2 s covers the sheet's delay, so a sheet that would follow that delay has
                // had time to show before the null check.
                idleFor(2000);
                assertNull(dialog());
            }
        }
        // A tap on the Android button followed by leaving the screen must not leave a sheet
        // showing.
        tapAndLeave(f.binding.androidBtn);
        assertNull(dialog());
    }
}
