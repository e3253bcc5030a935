/*
 * Downloads an image on a fresh thread. It streams the HTTP body into a file under external
 * storage, reads the image's size from the file header and inserts a MediaStore row, then goes
 * back to the main thread. If an IOException occurs, the partial file is deleted and a failure
 * toast is shown. On success, onDownloaded shows a toast, notifies DownloadEventHub's listener and
 * pushes a PreviewFragment into the container. The activity and container id are fixed at
 * construction and serve both threads.
 */
package com.soltara.hdwallpaper.api;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.onedream.wallpaper3d.background.live.R;
import com.soltara.hdwallpaper.callback.DownloadEventHub;
import com.soltara.hdwallpaper.preview.PreviewFragment;
import com.soltara.hdwallpaper.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a wallpaper url as <external storage>/3DWallpaper/<fileName>.jpg on a background thread,
 * adds it to MediaStore, then on the main thread reports it and opens it in a PreviewFragment
 * pushed into the container.
 */
public final class ImageDownloader {
    /**
     * Used from the worker thread for runOnUiThread and the content resolver, and from the main
     * thread for toasts and fragment transactions.
     */
    private final FragmentActivity activity;
    /**
     * The view id of the container where the preview fragment is added.
     */
    private final int containerId;

    public ImageDownloader(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /** Starts the download and returns at once; a failure leaves no file and shows a toast. */
    public final void download(final String url, final String fileName) {
        // Network and disk work must stay off the main thread, so each call runs on its own new
        // thread and posts its outcome back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory(), "3DWallpaper");
                // For fileName "sunset" the target is <external storage>/3DWallpaper/sunset.jpg.
                // FileOutputStream overwrites any existing file with that name.
                File file = new File(dir, fileName + ".jpg");
                try {
                    save(url, fileName, file);
                } catch (IOException e) {
                    // Removes whatever a failed transfer left behind. If the file was never
                    // created, delete simply returns false.
                    file.delete();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(activity, R.string.download_fail,
                                    R.drawable.bg_toast_warning);
                        }
                    });
                    // Returning here keeps the success path from running after a failure.
                    return;
                }
                // The path is read on the worker thread and captured as final for the main-thread
                // runnable.
                final String path = file.getAbsolutePath();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloaded(path);
                    }
                });
            }
        }).start();
    }

    /** Fetches the url into the file and inserts its MediaStore image row. */
    private void save(String url, String title, File file) throws IOException {
        // openConnection does not send anything yet; the request goes out at the first
        // getResponseCode call.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // After HttpURLConnection's own redirect handling, any status other than 200 counts as
            // a failure. The IOException reaches download's catch, and no file has been created at
            // that point.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Creates 3DWallpaper on first use. The result is ignored, so if the folder cannot be
            // made, FileOutputStream fails with an IOException instead.
            file.getParentFile().mkdirs();
            // Try-with-resources closes both streams before the finally block disconnects.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KiB chunks until read returns -1 at end of stream. Only n bytes are
                // written each time because a chunk may be partly filled.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            // Runs on success and on failure, including the non-200 throw.
            connection.disconnect();
        }
        // With inJustDecodeBounds, decodeFile reads only the header: it returns null and fills
        // outWidth and outHeight. Both stay -1 if the file cannot be decoded.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.WIDTH, bounds.outWidth);
        values.put(MediaStore.Images.Media.HEIGHT, bounds.outHeight);
        // DATE_ADDED is in seconds, so milliseconds are divided by 1000; 5,250 ms becomes 5 s.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Main thread: success toast, download listeners, then the saved image on top. */
    private void onDownloaded(String path) {
        // Runs on the main thread, posted by download.
        ToastUtil.show(activity, R.string.download_success, R.drawable.bg_toast_success);
        // The listener is null whenever no screen has registered, so the call is guarded.
        if (DownloadEventHub.getInstance().listener != null) {
            DownloadEventHub.getInstance().listener.onDownloadsChanged();
        }
        // Avoids pushing a preview onto an activity that is already going away.
        if (!activity.isFinishing()) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(containerId, PreviewFragment.newInstanceFromPath(path))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
