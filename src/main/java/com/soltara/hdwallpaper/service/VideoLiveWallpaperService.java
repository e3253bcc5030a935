package com.soltara.hdwallpaper.service;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.soltara.hdwallpaper.utils.FavoriteStore;

import java.io.IOException;

/**
 * Live wallpaper that plays the video saved with FavoriteStore.saveVideoPath on loop, muted, on
 * the wallpaper's surface; with no saved video it plays nothing. An engine that is not the
 * picker's preview records that the wallpaper is set.
 */
public class VideoLiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    final class VideoEngine extends Engine {
        MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            String path = FavoriteStore.getVideoPath(VideoLiveWallpaperService.this);
            if (path == null) {
                return; // no video saved yet: nothing to play
            }
            player = new MediaPlayer();
            player.setSurface(holder.getSurface());
            try {
                player.setDataSource(path);
                player.setLooping(true);
                player.setVolume(0f, 0f);
                player.prepare();
                player.start();
                if (!isPreview()) { // the picker's preview runs before the user confirms
                    FavoriteStore.setWallpaperSet(VideoLiveWallpaperService.this, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player != null) {
                if (visible) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
