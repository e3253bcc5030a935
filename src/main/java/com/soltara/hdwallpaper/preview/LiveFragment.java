/*
 * Queries MediaStore for video rows whose file path starts with the external storage 3DWallpaper
 * folder, newest first, and shows each by path and title. A tap starts
 * DetailDownloadLiveWallpaperActivity for a result with the chosen VideoData. A RESULT_OK for
 * REQUEST_VIDEO reruns the query, so a deleted video drops out.
 */
package com.soltara.hdwallpaper.preview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.soltara.hdwallpaper.activity.DetailDownloadLiveWallpaperActivity;
import com.soltara.hdwallpaper.model.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded videos: the MediaStore video rows under the 3DWallpaper folder, newest first. A tap
 * opens the video screen, and a delete there (RESULT_OK) reloads the list.
 */
public final class LiveFragment extends GridFragment {
    /**
     * Request code checked in onActivityResult so that only this screen's result triggers a
     * reload.
     */
    static final int REQUEST_VIDEO = 0x201;
    final List<VideoData> videos = new ArrayList<>();

    @Override
    void load() {
        videos.clear();
        adapter.clear();
        // The LIKE pattern is this path followed by %, so any file whose path starts with it
        // matches, e.g. .../3DWallpaper/clip.mp4.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/3DWallpaper";
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED},
                MediaStore.Video.Media.DATA + " LIKE ?", new String[]{folder + "%"},
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty; showItems still runs so the empty text is attached.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: title, data path, size, date added.
                VideoData video = new VideoData(cursor.getString(0), cursor.getString(1),
                        cursor.getLong(2), cursor.getLong(3));
                videos.add(video);
                adapter.add(video.path, video.title);
            }
            cursor.close();
        }
        showItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, DetailDownloadLiveWallpaperActivity.class);
        intent.putExtra("videodata", videos.get(position));
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK) {
            load();
        }
    }
}
