package com.soltara.hdwallpaper.callback;

/**
 * Holds the dialog callback of the favourites pager; callers create instance on first use.
 */
public final class ActionHolder {
    public static ActionHolder instance;
    public DialogCallback listener;
}
