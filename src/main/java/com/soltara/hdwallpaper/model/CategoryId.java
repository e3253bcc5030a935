package com.soltara.hdwallpaper.model;

/**
 * A category of the API: {"id":1,"name":"Nature"}.
 */
public final class CategoryId {
    public int id;
    public String name;
}
