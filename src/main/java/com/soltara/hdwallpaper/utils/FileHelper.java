package com.soltara.hdwallpaper.utils;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Deletes downloaded files together with their MediaStore rows.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /**
     * Deletes the image file and its MediaStore image row.
     */
    public static void deleteImage(Context context, String path) {
        delete(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * Deletes the video file and its MediaStore video row.
     */
    public static void deleteVideo(Context context, String path) {
        delete(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    private static void delete(Context context, Uri table, String path) {
        new File(path).delete();
        context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{path});
    }
}
