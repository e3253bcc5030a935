/*
 * Shows a downloaded image's details in a titleless dialog. Its shared static inflateDetails fills
 * dialog_file_details with the name, an optional resolution, a formatted size and a date, and
 * wires the close button. LoadingDialog uses the same method for videos, passing no resolution.
 */
package com.soltara.hdwallpaper.dialog.avloading;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soltara.hdwallpaper.model.DownloadedImage;
import com.onedream.wallpaper3d.background.live.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows a downloaded image's name, resolution, size and date, with a close button.
 */
public class MoreActionDialog extends DialogFragment {
    /**
     * Set only by newInstance and kept as a field, not in arguments, so it exists only on the
     * instance newInstance built.
     */
    private DownloadedImage image;

    public static MoreActionDialog newInstance(DownloadedImage image) {
        MoreActionDialog dialog = new MoreActionDialog();
        dialog.image = image;
        dialog.setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert); // as wide as the alert dialogs
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // lastModified is already in milliseconds, so it is passed on unchanged.
        return inflateDetails(this, inflater, container, image.title, image.resolution,
                image.size, image.lastModified);
    }

    /**
     * Inflates dialog_file_details with the given details; a null resolution hides its line.
     * The date is in milliseconds. The close button dismisses the dialog.
     */
    static View inflateDetails(final DialogFragment dialog, LayoutInflater inflater,
                               ViewGroup container, String name, String resolution, long size,
                               long date) {
        // Attach is false because the DialogFragment adds the returned view itself.
        View view = inflater.inflate(R.layout.dialog_file_details, container, false);
        ((TextView) view.findViewById(R.id.detail_name)).setText(name);
        TextView resolutionView = view.findViewById(R.id.detail_resolution);
        // GONE, unlike INVISIBLE, takes no space, so a video's details show no blank gap.
        if (resolution == null) {
            resolutionView.setVisibility(View.GONE);
        } else {
            // The resolution string, such as "1080 x 1920", goes into the details_resolution
            // format string.
            resolutionView.setText(dialog.getString(R.string.details_resolution, resolution));
        }
        ((TextView) view.findViewById(R.id.detail_size)).setText(dialog.getString(
                R.string.details_size, Formatter.formatFileSize(inflater.getContext(), size)));
        ((TextView) view.findViewById(R.id.detail_date)).setText(dialog.getString(
                R.string.details_date, DateFormat.getDateTimeInstance().format(new Date(date))));
        // The listener holds the dialog passed in, so the button closes whichever dialog built the
        // view.
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return view;
    }
}
