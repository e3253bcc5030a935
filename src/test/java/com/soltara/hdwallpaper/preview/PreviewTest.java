/*
 * Exercises PreviewFragment in both of its modes. In list mode, the image is saved from the local
 * server with a MediaStore row carrying title, path, byte size and 1080x1920, then opened from
 * Downloads. In path mode, the screen comes straight from a file path, either pushed by a download
 * or added by hand with no row. The tests cover loading, bar toggling, the details dialog, each
 * wallpaper button through ShadowWallpapers, delete and the open-with intent. open fills the list
 * field, and after back or delete the tests compare the top fragment with it and check its count.
 */
package com.soltara.hdwallpaper.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltara.hdwallpaper.callback.DownloadManager;
import com.soltara.hdwallpaper.callback.LiveWallpaperRegistry;
import com.soltara.hdwallpaper.callback.PreviewRegistry;
import com.onedream.wallpaper3d.background.live.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class PreviewTest extends AppTestBase {
    /**
     * One fixed path under external storage; every test writes and deletes this same file.
     */
    final File file = new File(Environment.getExternalStorageDirectory(), "3DWallpaper/Red Nebula.jpg");
    /**
     * The Downloads fragment that open tapped, compared with the top fragment after back or
     * delete.
     */
    DownloadsFragment list;

    /** Saves wallpaper 4 as a downloaded image with its media row, opens Downloads and taps it. */
    private PreviewFragment open() throws Exception {
        save();
        ContentValues v = new ContentValues();
        v.put(Media.TITLE, "Red Nebula");
        v.put(Media.DATA, file.getPath());
        v.put(Media.SIZE, file.length());
        v.put(Media.WIDTH, 1080);
        v.put(Media.HEIGHT, 1920);
        // DATE_ADDED is in seconds since the epoch, hence the division of the millisecond clock.
        v.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
        shadowOf(activity).clickMenuItem(R.id.menu_downloads);
        list = top();
        // Exactly one entry, the row just inserted, must be listed before cell 0 is tapped.
        assertEquals(1, list.grid.getCount());
        list.grid.performItemClick(null, 0, 0);
        return top();
    }

    private void save() throws Exception {
        // mkdirs creates 3DWallpaper if it does not exist. Files.copy with no options throws when
        // the target already exists, so save only works while the file is absent, as after the
        // delete in the path-mode test.
        file.getParentFile().mkdirs();
        // Fetches wallpaper 4's image bytes from the test server on 127.0.0.1.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/images/4").openStream()) {
            Files.copy(in, file.toPath());
        }
    }

    private static void click(PreviewFragment p, int id) {
        p.requireView().findViewById(id).performClick();
    }

    private int rows() {
        // Counts every external image row with no filter; the cursor closes with the block.
        try (Cursor c = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Checks the latest dialog's message and answers it. */
    private void answer(int message, boolean yes) {
        // The text is checked before answering, so a wrong confirm fails here instead of being
        // answered.
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answer(yes);
    }

    @Test
    public void listModeShowsTheImageTogglesBarsShowsDetailsAndReportsClosing() throws Exception {
        PreviewFragment p = open();
        View loading = p.requireView().findViewById(R.id.loading_view);
        // The image loads asynchronously, and the loading view turning GONE marks the load as
        // done.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertNotNull(((ImageView) p.requireView().findViewById(R.id.image_content)).getDrawable());
        View top = p.requireView().findViewById(R.id.top_bar);
        // The first tap on the image hides the top bar and the second shows it.
        click(p, R.id.image_content);
        assertEquals(View.INVISIBLE, top.getVisibility());
        click(p, R.id.image_content);
        assertEquals(View.VISIBLE, top.getVisibility());

        // The details come from the media row: TITLE for the name, WIDTH and HEIGHT for the
        // resolution. The size is only checked for its prefix.
        click(p, R.id.more_button);
        Dialog more = dialog();
        assertEquals("Red Nebula", ((TextView) more.findViewById(R.id.detail_name)).getText().toString());
        assertEquals("Resolution: 1080 x 1920", ((TextView) more.findViewById(R.id.detail_resolution)).getText().toString());
        assertTrue(((TextView) more.findViewById(R.id.detail_size)).getText().toString().startsWith("Size: "));
        more.findViewById(R.id.close_button).performClick();
        assertFalse(dialog().isShowing());

        // The file is deleted behind the screen's back. After back, the list no longer counts the
        // entry, although its media row was left in place.
        file.delete();
        click(p, R.id.back_button);
        assertEquals(list, top());
        assertEquals(0, list.grid.getCount());
    }

    @Test
    public void eachWallpaperButtonSetsItsScreensAfterItsConfirm() throws Exception {
        PreviewFragment p = open();
        // Each row holds the button, its confirm message and the flags setBitmap must receive:
        // system, lock, or both ORed together.
        int[][] cases = {{R.id.home_screen, R.string.set_homeScreen_message, WallpaperManager.FLAG_SYSTEM},
                {R.id.lock_screen, R.string.set_lockscreen_message, WallpaperManager.FLAG_LOCK},
                {R.id.lock_home_screen_button, R.string.set_image_message, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK}};
        for (int[] c : cases) {
            // -1 means setBitmap has not run, so a value left by the previous button cannot pass.
            ShadowWallpapers.which = -1;
            click(p, c[0]);
            // The first confirm is declined. The same button confirmed must then toast success and
            // record the row's flags.
            answer(c[1], false);
            click(p, c[0]);
            ShadowToast.reset();
            answer(c[1], true);
            assertEquals(activity.getString(R.string.set_wall_success), toast());
            assertEquals(c[2], ShadowWallpapers.which);
        }
        // With the file gone, the home button toasts file_not_exit at once and opens no confirm.
        file.delete();
        ShadowDialog.reset();
        ShadowToast.reset();
        click(p, R.id.home_screen);
        assertEquals(activity.getString(R.string.file_not_exit), toast());
        assertNull(dialog());
    }

    @Test
    public void listModeDeleteRemovesFileAndRowAndRefreshesTheList() throws Exception {
        PreviewFragment p = open();
        // Declining keeps the file and the screen. Confirming deletes the file and its only row,
        // then returns to the list, now empty.
        click(p, R.id.delete_btn);
        answer(R.string.delete_image_message, false);
        assertTrue(file.exists());
        assertEquals(p, top());
        click(p, R.id.delete_btn);
        answer(R.string.delete_image_message, true);
        assertFalse(file.exists());
        assertEquals(0, rows());
        assertEquals(list, top());
        assertEquals(0, list.grid.getCount());
    }

    @Test
    public void pathModeOpensWithTheProviderDeletesThroughTheRegistriesAndNeedsNoMediaRow() throws Exception {
        // Asks the test server for wallpaper 4 at 1080x1920 under the name Red Nebula. The
        // finished download pushes the preview in path mode.
        DownloadManager.getInstance().downloader.download(
                "http://127.0.0.1:" + server.port() + "/images/4?width=1080&height=1920", "Red Nebula");
        waitFor(() -> top() instanceof PreviewFragment);
        PreviewFragment p = top();
        View loading = p.requireView().findViewById(R.id.loading_view);
        waitFor(() -> loading.getVisibility() == View.GONE);

        click(p, R.id.open_with_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.onedream.wallpaper3d.background.live.provider/wallpapers/Red%20Nebula.jpg",
                intent.getData().toString());
        assertEquals("image/*", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // told[0] counts live-wallpaper registry calls and told[1] preview registry calls. The
        // delete must call each exactly once, remove the file and row, and leave top() returning
        // null.
        int[] told = new int[2];
        LiveWallpaperRegistry.getInstance().listener = () -> told[0]++;
        PreviewRegistry.getInstance().listener = () -> told[1]++;
        click(p, R.id.delete_btn);
        answer(R.string.delete_image_message, true);
        assertFalse(file.exists());
        assertEquals(0, rows());
        assertNull(top());
        assertEquals("1 1", told[0] + " " + told[1]);

        // The same screen for a file with no media row.
        save();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, PreviewFragment.newInstanceFromPath(file.getPath())).addToBackStack(null).commit();
        p = top();
        click(p, R.id.open_with_btn);
        assertEquals(intent.getData(), shadowOf(activity).getNextStartedActivity().getData());
        click(p, R.id.more_button);
        assertEquals("Resolution: 1080 x 1920", ((TextView) dialog().findViewById(R.id.detail_resolution)).getText().toString());
        dialog().findViewById(R.id.close_button).performClick();
        click(p, R.id.lock_home_screen_button);
        ShadowToast.reset();
        answer(R.string.set_image_message, true);
        assertEquals(activity.getString(R.string.set_wall_success), toast());
        assertEquals(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK, ShadowWallpapers.which);
    }
}
