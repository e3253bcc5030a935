package com.soltara.hdwallpaper.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltara.hdwallpaper.adapter.ThumbnailAdapter;
import com.onedream.wallpaper3d.background.live.R;

/**
 * A grid of thumbnails: the three tabs and the Favorites and Downloads lists. A tap goes to
 * onItemClick; the screens it opens are pushed over the tabs.
 */
public abstract class GridFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    GridView grid;
    View emptyText;
    ThumbnailAdapter adapter;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    protected final void setupViews() {
        grid = requireView().findViewById(R.id.grid);
        emptyText = requireView().findViewById(R.id.empty_text);
        adapter = new ThumbnailAdapter(context);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        load();
    }

    /**
     * Fills adapter, then calls showItems.
     */
    abstract void load();

    /**
     * The empty text is set only once something was loaded, so it does not show while loading.
     */
    final void showItems() {
        adapter.notifyDataSetChanged();
        grid.setEmptyView(emptyText);
    }

    /**
     * The pushed screen closes itself with getFragmentManager().popBackStack().
     */
    final void push(Fragment fragment) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment).addToBackStack(null).commit();
    }
}
