/*
 * Common base for the app's screens. onAttach stores the context for subclasses. The framework's
 * onCreateView is sealed and forwards to a two-argument version each subclass writes. After
 * super.onViewCreated, setupViews runs, so subclasses wire views only once the view exists.
 */
package com.soltara.hdwallpaper.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens: keeps the attached context, builds the view through
 * onCreateView(LayoutInflater, ViewGroup) and calls setupViews once that view exists.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Null until onAttach runs.
     */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // Final, so subclasses implement only the two-argument form; savedInstanceState is not
        // passed on.
        return onCreateView(inflater, container);
    }

    @Nullable
    public abstract View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called every time a view is created, including when a screen comes back from the back
        // stack with a new view.
        setupViews();
    }

    protected abstract void setupViews();
}
