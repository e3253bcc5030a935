package com.soltara.hdwallpaper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding, scaling and recycling of wallpaper bitmaps.
 */
public final class BitmapHelper {
    private BitmapHelper() {
    }

    /**
     * Decodes the file subsampled by the largest power of two that keeps both sides at least
     * maxW x maxH. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampled(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxW
                && options.outHeight / (sampleSize * 2) >= maxH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales down to fit maxW x maxH, keeping the aspect ratio. Returns the same instance when
     * it already fits.
     */
    public static Bitmap scale(Bitmap bitmap, int maxW, int maxH) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxW && height <= maxH) {
            return bitmap;
        }
        float ratio = Math.min((float) maxW / width, (float) maxH / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
