/*
 * Runs loadLocalWallpapers for the fragment's context on a background thread, then on the main
 * thread replaces the fragment's wallpapers list with the result. The list is only touched in
 * onPostExecute, never from the background thread.
 */
package com.soltara.hdwallpaper.preview;

import android.os.AsyncTask;

import com.soltara.hdwallpaper.model.DownloadedImage;

import java.util.List;

/**
 * Scans the downloaded images off the main thread and puts them into fragment.wallpapers.
 */
final class LoadWallpapersTask extends AsyncTask<Void, Void, List<DownloadedImage>> {
    final PhotoViewerFragment fragment;

    LoadWallpapersTask(PhotoViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<DownloadedImage> doInBackground(Void... voids) {
        return PhotoViewerFragment.loadLocalWallpapers(fragment.context);
    }

    @Override
    protected final void onPostExecute(List<DownloadedImage> images) {
        fragment.wallpapers.clear();
        fragment.wallpapers.addAll(images);
        super.onPostExecute(images);
    }
}
