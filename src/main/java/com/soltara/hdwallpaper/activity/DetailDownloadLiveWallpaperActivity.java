/*
 * Plays a downloaded video on a loop in a full-screen view and lets the user delete it, open a
 * loading dialog for it, or set it as the live wallpaper. The video comes from the path in the
 * VideoData passed as the "videodata" extra. A tap anywhere on the root layout slides the top and
 * bottom bars away, and the next tap brings them back. Setting the wallpaper stores the path in
 * FavoriteStore and then opens the system live wallpaper picker for VideoLiveWallpaperService. The
 * set-wallpaper dialogs share alertBuilder: a dialog is built only while it is null, and each of
 * its buttons resets it so a later tap can build a new one.
 */
package com.soltara.hdwallpaper.activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.soltara.hdwallpaper.databinding.DetailDownloadBinding;
import com.soltara.hdwallpaper.dialog.avloading.LoadingDialog;
import com.soltara.hdwallpaper.utils.FavoriteStore;
import com.soltara.hdwallpaper.utils.FileHelper;
import com.soltara.hdwallpaper.utils.ToastUtil;
import com.soltara.hdwallpaper.model.VideoData;
import com.soltara.hdwallpaper.service.VideoLiveWallpaperService;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.onedream.wallpaper3d.background.live.R;

import java.io.File;
import java.io.IOException;

public class DetailDownloadLiveWallpaperActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    private static final int REQUEST_CODE = 4097;
    DetailDownloadBinding binding;
    /**
     * Starts false, so the first tap on the root layout hides the bars; each tap flips it.
     */
    boolean controlsHidden;
    private SimpleExoPlayer exoPlayer;
    private Uri videoUri;
    private AlertDialog deleteDialog;
    /**
     * Non-null from the moment a set-wallpaper dialog is built until one of its buttons is
     * pressed; while it is set, a tap on the set button shows nothing new.
     */
    private AlertDialog.Builder alertBuilder;
    private AlertDialog setWallDialog;
    private VideoData videoData;
    /**
     * Built from the same path as the Uri; the more button checks it for existence before opening
     * the loading dialog.
     */
    private File videoFile;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set on the window before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_details_download_wallpaper_layout);

        // The extra must hold a VideoData; without it videoData is null and reading its path on
        // the next line throws.
        videoData = (VideoData) getIntent().getSerializableExtra("videodata");
        videoFile = new File(videoData.path);
        videoUri = Uri.parse(videoData.path);
        binding.videoView.setVideoURI(videoUri);
        // Together these listeners make the video loop: prepared starts playback, completion
        // restarts it, and any error leaves the screen.
        binding.videoView.setOnPreparedListener(this);
        binding.videoView.setOnErrorListener(this);
        binding.videoView.setOnCompletionListener(this);
        binding.rootLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // All four animations are reloaded on every tap; which two are used depends on
                // controlsHidden.
                final Animation slideUp = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_up);
                final Animation slideUpUp = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_up_up);
                final Animation slideDown = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_down);
                final Animation slideDownDown = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_down_down);

                // Hiding pairs the top bar with slide_up_up and the bottom bar with slide_down;
                // showing pairs them with slide_down_down and slide_up. Visibility is set at once,
                // and the animation only moves the bar on screen.
                if (!controlsHidden) {
                    controlsHidden = true;
                    binding.topBar.setVisibility(View.INVISIBLE);
                    binding.topBar.setAnimation(slideUpUp);
                    binding.bottomBar.setVisibility(View.INVISIBLE);
                    binding.bottomBar.setAnimation(slideDown);
                } else {
                    controlsHidden = false;
                    binding.topBar.setVisibility(View.VISIBLE);
                    binding.bottomBar.setVisibility(View.VISIBLE);
                    binding.topBar.setAnimation(slideDownDown);
                    binding.bottomBar.setAnimation(slideUp);
                }
            }
        });
        binding.backButton.setOnClickListener(this);
        binding.deleteButton.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
        binding.setWallButton.setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initVideo() {
        videoUri = Uri.parse(videoData.path);
        binding.videoView.setVideoURI(videoUri);
        binding.videoView.setOnPreparedListener(this);
        binding.videoView.setOnErrorListener(this);
        binding.videoView.setOnCompletionListener(this);
        binding.rootLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                final Animation slideUp = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_up);
                final Animation slideUpUp = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_up_up);
                final Animation slideDown = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_down);
                final Animation slideDownDown = AnimationUtils.loadAnimation(DetailDownloadLiveWallpaperActivity.this, R.anim.slide_down_down);

                if (!controlsHidden) {
                    controlsHidden = true;
                    binding.topBar.setVisibility(View.INVISIBLE);
                    binding.topBar.setAnimation(slideUpUp);
                    binding.bottomBar.setVisibility(View.INVISIBLE);
                    binding.bottomBar.setAnimation(slideDown);
                } else {
                    controlsHidden = false;
                    binding.topBar.setVisibility(View.VISIBLE);
                    binding.bottomBar.setVisibility(View.VISIBLE);
                    binding.topBar.setAnimation(slideDownDown);
                    binding.bottomBar.setAnimation(slideUp);
                }
            }
        });
    }

    /**
     * Dispatches on the id of the clicked view; ids that match no case do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.delete_btn:
                // The delete confirmation cannot be dismissed by tapping outside it, so one of its
                // two buttons has to be pressed; yes deletes and finishes.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.delete_image_title))
                        .setMessage(getResources().getString(R.string.delete_image_message)).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which));
                deleteDialog = builder.create();

                // The dialog's enter and exit animation is only set when the dialog has a window.
                if (deleteDialog.getWindow() != null) {
                    deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                }
                deleteDialog.show();
                break;
            case R.id.more_button:
                // If the file is gone, a warning toast is shown instead of the dialog. Otherwise a
                // non-cancelable LoadingDialog for this video is shown, tagged with its class's
                // simple name.
                if (!videoFile.exists()) {
                    ToastUtil.show(this, R.string.file_not_exit, R.drawable.bg_toast_warning);
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    LoadingDialog loadingDialog = LoadingDialog.newInstance(this.videoData);
                    loadingDialog.setCancelable(false);
                    if (fragmentManager != null) {
                        loadingDialog.show(fragmentManager, loadingDialog.getClass().getSimpleName());
                    }
                }
                break;
            case R.id.set_wall:
                // If FavoriteStore records no wallpaper set yet, yes goes to setLiveWallpaper;
                // otherwise yes goes to clearAndSetLiveWallpaper, which clears the current
                // wallpaper first.
                if (!FavoriteStore.isWallpaperSet(this)) {
                    // Reset before building, so if alertBuilder is still set from an earlier tap,
                    // setWallDialog stays null and the guard below shows nothing.
                    setWallDialog = null;
                    if (alertBuilder == null) {
                        alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setTitle(getResources().getString(R.string.set_wall))
                                .setMessage(getResources().getString(R.string.set_wall_message_fisrt)).setCancelable(false)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> setLiveWallpaper(dialog, which))
                                .setNegativeButton(android.R.string.no, (dialog, which) -> onFirstSetWallCancel(dialog, which));
                        setWallDialog = alertBuilder.create();

                        if (setWallDialog.getWindow() != null) {
                            setWallDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                        }
                    }

                    // The isShowing check keeps a second tap from showing the same dialog again.
                    if (setWallDialog != null && !setWallDialog.isShowing()) {
                        setWallDialog.show();

                    }
                } else {
                    setWallDialog = null;
                    if (alertBuilder == null) {
                        alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setTitle(getResources().getString(R.string.set_wall))
                                .setMessage(getResources().getString(R.string.set_wall_message)).setCancelable(false)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> clearAndSetLiveWallpaper(dialog, which))
                                .setNegativeButton(android.R.string.no, (dialog, which) -> onSetWallCancel(dialog, which));
                        setWallDialog = alertBuilder.create();

                        if (setWallDialog.getWindow() != null) {
                            setWallDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                        }
                    }

                    if (setWallDialog != null && !setWallDialog.isShowing()) {
                        setWallDialog.show();

                    }
                }
                break;
        }
    }

    /**
     * Stores the path in FavoriteStore before launching the picker, then starts the standard
     * change-live-wallpaper action with its component extra pointing at VideoLiveWallpaperService.
     */
    private void setLiveWallpaper(DialogInterface dialog, int which) {
        FavoriteStore.saveVideoPath(this, videoData.path);
        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(this, VideoLiveWallpaperService.class));
        startActivity(intent);
        // Cleared so that the next tap on the set button builds a new dialog.
        alertBuilder = null;
    }

    private void onFirstSetWallCancel(DialogInterface dialog, int which) {
        alertBuilder = null;
    }

    /**
     * Builds and shows the same dialog as the set button's branch for an already set wallpaper,
     * under the same alertBuilder rule.
     */
    private void showSetWallDialog() {
        setWallDialog = null;
        if (alertBuilder == null) {
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getResources().getString(R.string.set_wall))
                    .setMessage(getResources().getString(R.string.set_wall_message)).setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> clearAndSetLiveWallpaper(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> onSetWallCancel(dialog, which));
            setWallDialog = alertBuilder.create();

            if (setWallDialog.getWindow() != null) {
                setWallDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            }
        }

        if (setWallDialog != null && !setWallDialog.isShowing()) {
            setWallDialog.show();

        }
    }

    /**
     * clear() resets the system wallpaper. If it throws IOException, the stack trace is printed
     * and the path is still saved and the picker still opened.
     */
    private void clearAndSetLiveWallpaper(DialogInterface dialog, int which) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try {
            wallpaperManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FavoriteStore.saveVideoPath(this, videoData.path);
        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
        intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(this, VideoLiveWallpaperService.class));
        startActivity(intent);
        alertBuilder = null;
    }

    private void onSetWallCancel(DialogInterface dialog, int which) {
        alertBuilder = null;
    }

    /**
     * Builds and shows the same non-cancelable delete confirmation as the delete case in onClick.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete_image_title))
                .setMessage(getResources().getString(R.string.delete_image_message)).setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which)).setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which));
        deleteDialog = builder.create();

        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        deleteDialog.show();
    }

    /**
     * Does the same as onDeleteConfirmed: deletes the video, then returns its path in the
     * launching intent under "videopath" with RESULT_OK and finishes.
     */
    private void returnWithVideoPath() {
        FileHelper.deleteVideo(this, videoData.path);
        Intent intent = getIntent();
        intent.putExtra("videopath", videoData.path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The loading view stays visible until the video is prepared.
     */
    public void onPrepared(MediaPlayer player) {
        binding.loadingView.setVisibility(View.GONE);
        binding.videoView.start();
    }

    /**
     * Any playback error leaves the screen; the error counts as handled, so the video view shows
     * no dialog of its own.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        onBackPressed();
        return true;
    }

    public void onCompletion(MediaPlayer player) {
        // Restarting on completion makes the video loop without end.
        binding.videoView.start();
    }

    /**
     * Empty, because the dialog closes itself when either button is pressed.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Deletes the file through FileHelper. It then reuses the launching intent as the result data,
     * adding the deleted path under "videopath", sets RESULT_OK and finishes.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        FileHelper.deleteVideo(this, videoData.path);
        Intent intent = getIntent();
        intent.putExtra("videopath", videoData.path);
        setResult(RESULT_OK, intent);
        finish();
    }
}
