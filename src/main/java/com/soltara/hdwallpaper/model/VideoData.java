package com.soltara.hdwallpaper.model;

import java.io.Serializable;

/**
 * A downloaded video, passed in intents under "videodata". size is in bytes; dateAdded is in
 * seconds, as MediaStore's date_added.
 */
public final class VideoData implements Serializable {
    public final String title;
    public final String path;
    public final long size;
    public final long dateAdded;

    public VideoData(String title, String path, long size, long dateAdded) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
    }
}
