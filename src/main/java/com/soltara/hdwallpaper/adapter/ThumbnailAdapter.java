/*
 * Backs a grid with two parallel lists that add and clear change together, holding one image
 * source and one label per entry. getView reuses or inflates a row view, sets its label and has
 * Glide load that entry's image into the thumbnail.
 */
package com.soltara.hdwallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.onedream.wallpaper3d.background.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the list screens: one thumbnail (an url or a file path, null for none) and one
 * label per entry.
 */
public final class ThumbnailAdapter extends BaseAdapter {
    /**
     * Index i of images and index i of labels describe the same entry, and only add and clear
     * touch them, so both lists always have the same size.
     */
    private final List<String> images = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final Context context;

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    public final void add(String image, String label) {
        images.add(image);
        labels.add(label);
    }

    public final void clear() {
        images.clear();
        labels.clear();
    }

    @Override
    public final int getCount() {
        // labels gives the count; images has the same size because of the parallel-list rule.
        return labels.size();
    }

    @Override
    public final Object getItem(int position) {
        // The item is the label, not the image source.
        return labels.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the grid offers one. Otherwise it inflates a new row with
        // attach false: the parent only supplies layout params, and the grid adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false);
        ((TextView) view.findViewById(R.id.thumbnail_label)).setText(labels.get(position));
        // Calling Glide into() on a recycled ImageView cancels that view's earlier load. A quickly
        // scrolled row therefore never ends up with the previous entry's image.
        Glide.with(context).load(images.get(position))
                .into((ImageView) view.findViewById(R.id.thumbnail_image));
        return view;
    }
}
