/*
 * Robolectric tests of the downloaded-video screen and the live wallpaper engine. open writes a
 * zero-filled file into the 3DWallpaper folder, inserts its MediaStore row, builds a new
 * MainActivity, waits for the Live tab to list it, taps it and builds the detail activity from the
 * started intent, leaving file, started and screen for the d tests. The l test drives
 * VideoLiveWallpaperService engines directly, with engine setting the preview flag by reflection,
 * and checks MediaPlayer states through its shadow.
 */
package com.soltara.hdwallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.onedream.wallpaper3d.background.live.R;
import com.soltara.hdwallpaper.dialog.avloading.LoadingDialog;
import com.soltara.hdwallpaper.preview.AppTestBase;
import com.soltara.hdwallpaper.preview.LiveFragment;
import com.soltara.hdwallpaper.preview.ShadowWallpapers;
import com.soltara.hdwallpaper.service.VideoLiveWallpaperService;
import com.soltara.hdwallpaper.utils.FavoriteStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import sun.misc.Unsafe;

public class LiveWallpaperTest extends AppTestBase {
    /**
     * Set by open: the video file, the intent the Live tab tap started, and the detail activity
     * built from that intent.
     */
    File file;
    Intent started;
    DetailDownloadLiveWallpaperActivity screen;

    /** A downloaded video and its media row, the app started anew, its Live tab item tapped. */
    private GridView open() throws Exception {
        // The folder LiveFragment's query matches, so the row inserted below passes its LIKE
        // filter.
        File dir = new File(Environment.getExternalStorageDirectory(), "3DWallpaper");
        dir.mkdirs();
        file = new File(dir, "clip.mp4");
        // 2048 zero bytes, the same count written to the row's SIZE column.
        Files.write(file.toPath(), new byte[2048]);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.TITLE, "clip");
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.SIZE, 2048L);
        row.put(MediaStore.Video.Media.DATE_ADDED, 1700000000L);
        // The row goes in through the content resolver so LiveFragment's MediaStore query returns
        // it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // A new MainActivity is built after the insert because the Live tab queries MediaStore in
        // load when its views are set up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView[] grid = new GridView[1];
        // The one-element array lets the lambda hand back the grid it looked up; the wait ends
        // once the adapter holds the single video.
        waitFor(() -> (grid[0] = tab(LiveFragment.class).requireView().findViewById(R.id.grid)).getCount() == 1);
        grid[0].performItemClick(null, 0, 0);
        // The tap's startActivityForResult is recorded by the shadow; its intent carries the
        // videodata extra.
        started = shadowOf(activity).getNextStartedActivity();
        screen = Robolectric.buildActivity(DetailDownloadLiveWallpaperActivity.class, started).setup().get();
        return grid[0];
    }

    /**
     * Clicks, then idles the main looper through dialog so work the click posted, such as showing
     * a dialog, has run before the next assertion.
     */
    private static void click(View view) {
        view.performClick();
        dialog();
    }

    @Test
    public void d1TappedVideoPlaysOnLoopOnceItIsPreparedAndAnErrorLeaves() throws Exception {
        open();
        ShadowVideoView video = shadowOf(screen.binding.videoView);
        assertEquals(file.getPath(), video.getVideoURIString());
        assertEquals(View.VISIBLE, screen.binding.loadingView.getVisibility());
        // The loading view hides only once the prepared listener fires; the test fires it itself.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, screen.binding.loadingView.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Pausing first shows that the completion listener restarts playback, which gives the
        // loop.
        screen.binding.videoView.pause();
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(screen.isFinishing());
        // An error from the player finishes the screen.
        video.getOnErrorListener().onError(null, 1, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void d2RootTapTogglesBothBarsAndBackLeaves() throws Exception {
        open();
        // Each root tap flips both bars between VISIBLE and INVISIBLE.
        click(screen.binding.rootLayout);
        assertEquals(View.INVISIBLE, screen.binding.topBar.getVisibility());
        assertEquals(View.INVISIBLE, screen.binding.bottomBar.getVisibility());
        click(screen.binding.rootLayout);
        assertEquals(View.VISIBLE, screen.binding.topBar.getVisibility());
        assertEquals(View.VISIBLE, screen.binding.bottomBar.getVisibility());
        click(screen.binding.backButton);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void d3DeleteAfterItsConfirmRemovesFileAndRowAndTheLiveListDropsIt() throws Exception {
        GridView grid = open();
        click(screen.binding.deleteButton);
        // Declining the confirm dialog keeps the file and the screen.
        answer(false);
        assertTrue(file.exists());
        assertFalse(screen.isFinishing());
        click(screen.binding.deleteButton);
        answer(true);
        assertFalse(file.exists());
        assertTrue(screen.isFinishing());
        // The result comes back as RESULT_OK with the deleted path under videopath; handing it to
        // MainActivity reaches LiveFragment's onActivityResult, whose reload empties the grid.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals(file.getPath(), data.getStringExtra("videopath"));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        waitFor(() -> grid.getCount() == 0);
    }

    @Test
    public void d4MoreShowsTheDetailsOrWarnsWhenTheFileIsGone() throws Exception {
        open();
        click(screen.binding.moreButton);
        // The details dialog is found by its fragment tag, LoadingDialog.
        Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("LoadingDialog");
        assertTrue(shown instanceof LoadingDialog);
        assertEquals("clip", ((TextView) shown.requireView().findViewById(R.id.detail_name)).getText().toString());
        click(shown.requireView().findViewById(R.id.close_button));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
        // With the file deleted, More shows the file_not_exit toast and no dialog.
        file.delete();
        click(screen.binding.moreButton);
        assertEquals(screen.getString(R.string.file_not_exit), toast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
    }

    @Test
    public void d5SetWallSavesThePathAndOpensThePickerClearingASetWallpaperFirst() throws Exception {
        open();
        click(screen.binding.setWallButton);
        // Declining the set-wallpaper confirm starts nothing.
        answer(false);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // One pass with the wallpaper-set flag false, one with it true: each confirm saves the
        // video path and starts the live wallpaper picker aimed at VideoLiveWallpaperService, and
        // clears reaches 1 only in the true pass, so the current wallpaper is cleared only when
        // the flag was set.
        for (boolean set : new boolean[]{false, true}) {
            FavoriteStore.setWallpaperSet(screen, set);
            click(screen.binding.setWallButton);
            answer(true);
            assertEquals(file.getPath(), FavoriteStore.getVideoPath(screen));
            Intent picker = shadowOf(screen).getNextStartedActivity();
            assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
            assertEquals(new ComponentName(screen, VideoLiveWallpaperService.class),
                    picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
            assertEquals(set ? 1 : 0, ShadowWallpapers.clears);
        }
    }

    /** An engine of the service as the system attaches it, the picker's preview or not. */
    private static WallpaperService.Engine engine(boolean preview) throws Exception {
        // setupService attaches the service to the test application so onCreateEngine can build a
        // VideoEngine.
        WallpaperService.Engine engine = Robolectric.setupService(VideoLiveWallpaperService.class).onCreateEngine();
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance makes the framework's engine wrapper without running its constructor,
        // so mIsPreview can be set on it and the engine's isPreview reports the requested value.
        Object wrapper = ((Unsafe) unsafe.get(null)).allocateInstance(Class.forName(
                WallpaperService.class.getName() + "$IWallpaperEngineWrapper", false, WallpaperService.class.getClassLoader()));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        return engine;
    }

    @Test
    public void l1EnginePlaysTheSavedVideoOnLoopMutedOnlyOnceSetAndNothingWithoutOne() throws Exception {
        MediaPlayer[] mp = new MediaPlayer[1];
        // The create listener records each MediaPlayer the engine makes; mp[0] stays null if none
        // is created.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mp[0] = created;
            created.setVolume(1f, 1f); // a new player's volume, which the shadow leaves at 0
        });
        WallpaperService.Engine engine = engine(false);
        engine.onSurfaceCreated(engine.getSurfaceHolder()); // no video saved yet
        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // Without a saved path the engine creates no player, and the visibility and destroy calls
        // cope with the null player.
        assertNull(mp[0]);
        String path = "/sdcard/3DWallpaper/clip.mp4";
        FavoriteStore.saveVideoPath(activity, path);
        // Registers media info for the path, a 1000 ms duration with no preparation delay, so the
        // shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        engine = engine(true); // the picker's preview, before the user confirms
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // A preview engine plays the video but leaves the wallpaper-set flag false.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp[0]).getState());
        assertFalse(FavoriteStore.isWallpaperSet(activity));
        engine = engine(false);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // mp[0] now holds this non-preview engine's player, since the listener overwrites it on
        // each creation.
        ShadowMediaPlayer player = shadowOf(mp[0]);
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(mp[0].isLooping());
        // Left plus right volume of 0 shows the engine muted the player, overriding the 1f set on
        // creation.
        assertEquals(0f, player.getLeftVolume() + player.getRightVolume(), 0f);
        assertTrue(FavoriteStore.isWallpaperSet(activity));
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // Destroying the surface releases the player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
