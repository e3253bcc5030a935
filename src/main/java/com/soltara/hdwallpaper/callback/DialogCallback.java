/*
 * Asks whoever implements it to close its open bottom sheet.
 */
package com.soltara.hdwallpaper.callback;

public interface DialogCallback {
    void dismissBottomSheet();
}
