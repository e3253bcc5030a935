/*
 * Shows one downloaded wallpaper image full screen and lets the user set it as wallpaper, delete
 * it, open it in another app or open a more-actions dialog. A fragment is built either from a
 * DownloadedImage plus an ImageSelectionListener, or from a bare file path; in path mode
 * setupViews looks up the matching MediaStore row to rebuild the DownloadedImage. setupViews loads
 * the image with Glide and routes every button to onClick, which sends each tap to a confirmation
 * dialog or an action. Confirmed wallpaper choices run one of three AsyncTasks that decode the
 * file to about twice the screen size and hand it to WallpaperManager, sharing one progress
 * dialog. Confirmed deletes remove the file, pop the back stack and notify either the listener or
 * the two registries.
 */
package com.soltara.hdwallpaper.preview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import com.bsoft.core.AdManager;
import com.soltara.hdwallpaper.databinding.PreviewImageBinding;
import com.soltara.hdwallpaper.dialog.avloading.LoadingDialog2;
import com.soltara.hdwallpaper.dialog.avloading.MoreActionDialog;
import com.soltara.hdwallpaper.callback.LiveWallpaperRegistry;
import com.soltara.hdwallpaper.callback.PreviewRegistry;
import com.soltara.hdwallpaper.model.DownloadedImage;
import com.soltara.hdwallpaper.utils.BitmapHelper;
import com.soltara.hdwallpaper.utils.FavoriteStore;
import com.soltara.hdwallpaper.utils.FileHelper;
import com.soltara.hdwallpaper.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.onedream.wallpaper3d.background.live.R;

import java.io.File;
import java.io.IOException;

/**
 * Handles taps on every button and on the image through the single onClick method, keeping the
 * file, the optional model and the dialog state in fields between calls.
 */
public final class PreviewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The four confirmation dialogs are kept in fields so dismissDialogs can close whichever is
     * still showing; each is replaced when its dialog is built again.
     */
    public AlertDialog deleteDialog;
    public AlertDialog setWallDialog;
    public AlertDialog homeScreenDialog;
    public AlertDialog lockScreenDialog;
    /**
     * Set in onCreateView and read by setupViews, onClick and the Glide listeners, so none of
     * those may run before the view is inflated.
     */
    private PreviewImageBinding binding;
    /**
     * The file being previewed; every action in onClick first checks that it still exists and
     * otherwise shows a file-missing toast.
     */
    private File imageFile;
    /**
     * Comes from newInstance in item mode; in path mode it is looked up in MediaStore and stays
     * null when no matching row is found.
     */
    private DownloadedImage wallpaperItem;
    /**
     * Only newInstance sets it; it is null in path mode, where delete results go to the registries
     * instead.
     */
    private ImageSelectionListener listener;
    /**
     * True while the top and bottom bars are hidden; each tap on the image flips it.
     */
    private boolean controlsHidden;
    private String imagePath;
    /**
     * Picks the source for every branch: imagePath and the registries when true, wallpaperItem and
     * listener when false.
     */
    private boolean fromPath;
    /**
     * Shared by the three wallpaper tasks: onPreExecute creates it only when it is null, and
     * onPostExecute dismisses it and sets it back to null, so overlapping tasks reuse one dialog
     * and the first to finish closes it.
     */
    private ProgressDialog progressDialog;
    private WindowManager windowManager;
    /**
     * Shared by the three wallpaper dialogs as a gate: a new dialog is built only while it is
     * null, and each dialog's yes and no callbacks set it back to null.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * onItemChosen is called after the image is deleted in item mode, and onFragmentClosed is
     * called when the fragment is destroyed.
     */
    public interface ImageSelectionListener {

        void onItemChosen(DownloadedImage wallpaperItem);

        void onFragmentClosed();
    }

    /**
     * wallpaperItem must be non-null, because setupViews reads its path. This mode is the only one
     * that sets listener.
     */
    public static PreviewFragment newInstance(DownloadedImage wallpaperItem, ImageSelectionListener listener) {
        PreviewFragment p = new PreviewFragment();
        p.wallpaperItem = wallpaperItem;
        p.listener = listener;
        return p;
    }

    /**
     * In path mode wallpaperItem and listener stay null until setupViews tries to recover the item
     * from MediaStore.
     */
    public static PreviewFragment newInstanceFromPath(String path) {
        PreviewFragment p = new PreviewFragment();
        p.imagePath = path;
        p.fromPath = true;
        return p;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_preview_dowload_image_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The listener is null in path mode, so only item-mode fragments report that they closed.
        if (listener != null) {
            listener.onFragmentClosed();
        }
        super.onDestroy();
    }

    private static void doNothing() {
    }

    /**
     * Dismisses each of the four dialogs that exists and is showing; missing or hidden ones are
     * skipped.
     */
    private void dismissDialogs(){

        if (deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }

        if (setWallDialog != null && setWallDialog.isShowing()){
            setWallDialog.dismiss();
        }

        if (homeScreenDialog != null && homeScreenDialog.isShowing()){
            homeScreenDialog.dismiss();
        }

        if (lockScreenDialog != null && lockScreenDialog.isShowing()){
            lockScreenDialog.dismiss();
        }

    }

    @Override
    protected void setupViews() {
        // Separate lock and home screen buttons are shown only from API 24, the first level whose
        // WallpaperManager.setBitmap takes a target flag; older devices keep only the combined
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.lockScreen.setVisibility(View.VISIBLE);
            binding.homeScreen.setVisibility(View.VISIBLE);
        } else {


            binding.lockScreen.setVisibility(View.GONE);
            binding.homeScreen.setVisibility(View.GONE);
        }

        binding.backButton.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
        binding.lockHomeScreenButton.setOnClickListener(this);
        binding.lockScreen.setOnClickListener(this);
        binding.homeScreen.setOnClickListener(this);
        binding.deleteBtn.setOnClickListener(this);
        binding.openWithBtn.setOnClickListener(this);
        binding.imageContent.setOnClickListener(this);
        // Both branches load the image the same way and differ only in where the path comes from:
        // the item's path or imagePath.
        if (!fromPath) {
            imageFile = new File(wallpaperItem.path);
            // DiskCacheStrategy.ALL keeps both the original data and the decoded result in Glide's
            // disk cache, so reopening the same preview can skip decoding.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(wallpaperItem.path)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks hide the loading view, so it goes away whether the load
                        // ends with an error or with a resource.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return hideLoading();
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return hideLoading();
                        }

                        private boolean hideLoading() {
                            binding.loadingView.setVisibility(View.GONE);
                            return false;
                        }
                    });
            // A 100 x 100 request for the same file is shown as a thumbnail while the full-size
            // image is still loading.
            requestBuilder.thumbnail(Glide
                    .with(context)
                    .load(wallpaperItem.path)
                    .apply(RequestOptions.overrideOf(100, 100)));
            requestBuilder
                    .apply(requestOptions)
                    .into(binding.imageContent);

        } else {
            imageFile = new File(imagePath);
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(imagePath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return hideLoading();
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return hideLoading();
                        }


                        // Returning false lets Glide go on to place the image or the error
                        // drawable into the target, just as it would with no listener.
                        private boolean hideLoading() {
                            binding.loadingView.setVisibility(View.GONE);
                            return false;
                        }
                    });
            requestBuilder.thumbnail(Glide
                    .with(context)
                    .load(imagePath)
                    .apply(RequestOptions.overrideOf(100, 100)));
            requestBuilder
                    .apply(requestOptions)
                    .into(binding.imageContent);


        }

        // Runs after the load is started. The lookup queries MediaStore on the calling thread and
        // may leave wallpaperItem null, which the more button handles by building an item from the
        // file.
        if (fromPath) {
            wallpaperItem = findWallpaperItem(context, imagePath);
        }


    }

    private void reloadWallpaperItem() {
        wallpaperItem = findWallpaperItem(context, imagePath);
    }

    /**
     * Scans MediaStore images under the external storage 3DWallpaper folder, newest first. It
     * returns an item for the row whose DATA path equals imagePath and whose file exists, or null
     * when there is no such row or the cursor is null.
     */
    private static DownloadedImage findWallpaperItem(Context context, String imagePath) {
        DownloadedImage downloadedImage = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
        };

        // The stored path is matched as a prefix. For a storage root of /storage/emulated/0 the
        // pattern is /storage/emulated/0/3DWallpaper%, which also matches sibling folders whose
        // names start with 3DWallpaper.
        String selection = MediaStore.Images.Media.DATA + " LIKE '" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/3DWallpaper" + "%'";
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                String width = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                String height = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                try {
                    // Creates the 3DWallpaper folder when it is missing and storage is mounted;
                    // this runs for every row read, before the path check.
                    File folder = new File(Environment.getExternalStorageDirectory().toString() + "/3DWallpaper");
                    if (!folder.exists()) {
                        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "3DWallpaper");
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (!wallpaperDirectory.isDirectory()) {
                                wallpaperDirectory.mkdirs();
                            }
                        }
                    }
                    // The loop does not stop at a match, so if several rows carry the same path,
                    // the last one read (the oldest by DATE_ADDED) is returned.
                    if (path != null && path.equals(imagePath)) {
                        // Getting a file within the dir.
                        File img = new File(path);
                        if (img.exists()) {
                            // The size text comes from decoding the file header, the byte count
                            // from the MediaStore SIZE column and the timestamp from the file's
                            // lastModified.
                            downloadedImage = new DownloadedImage(title, readImageSize(img), size, path, img.lastModified());
                        }
                    }
                } catch (Exception e) {
                    // A failure on one row is logged and the scan goes on with the next row.
                    e.printStackTrace();
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return downloadedImage;
    }

    /**
     * Reads only the image header through inJustDecodeBounds, so no pixel memory is allocated. A
     * 1920 by 1080 file gives "1920 x 1080", and a file BitmapFactory cannot read leaves both
     * sizes at -1, giving "-1 x -1".
     */
    private static String readImageSize(File file) {
        try {
            String path = file.getPath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            return o.outWidth + " x " + o.outHeight;
        } catch (Exception e) {
            return "Exception occurred";
        }
    }

    /**
     * A dialog is built and shown only when dialogBuilder is null. setWallDialog is cleared first,
     * so while another wallpaper dialog's builder is still set, nothing is shown here.
     */
    private void showSetWallDialog() {
        setWallDialog = null;
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.set_wall))
                    .setMessage(context.getResources().getString(R.string.set_image_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onSetWallConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> onSetWallCancelled(dialog, which));

            // The window animation style is set before show, so the dialog opens with the
            // DialogTheme animation.
            setWallDialog = dialogBuilder.create();
            if (setWallDialog.getWindow() != null) {
                setWallDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            }
        }
        if (setWallDialog != null && !setWallDialog.isShowing()) {
            setWallDialog.show();
        }
    }

    /**
     * Starts the task that sets the image as wallpaper, then frees dialogBuilder so the next
     * wallpaper dialog can be built.
     */
    private void onSetWallConfirmed(DialogInterface dialog, int which) {
        new SetWallpaperTask().execute();
        dialogBuilder = null;
    }

    private void onSetWallCancelled(DialogInterface dialog, int which) {
        dialogBuilder = null;
    }

    /**
     * Unlike the other two, lockScreenDialog is not cleared first, so while dialogBuilder is still
     * set, an earlier lock screen dialog that is not showing is shown again.
     */
    private void showLockScreenDialog() {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.lockscreen))
                    .setMessage(context.getResources().getString(R.string.set_lockscreen_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onLockScreenConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> onLockScreenCancelled(dialog, which));

            lockScreenDialog = dialogBuilder.create();
            if (lockScreenDialog.getWindow() != null) {
                lockScreenDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            }
        }
        if (lockScreenDialog != null && !lockScreenDialog.isShowing()) {
            lockScreenDialog.show();
        }
    }

    /**
     * Starts the lock-screen task and frees dialogBuilder for the next dialog.
     */
    private void onLockScreenConfirmed(DialogInterface dialog, int which) {
        new LockScreenTask().execute();
        dialogBuilder = null;
    }

    private void onLockScreenCancelled(DialogInterface dialog, int which) {
        dialogBuilder = null;
    }

    private void showHomeScreenDialog() {
        homeScreenDialog = null;
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.home_screen))
                    .setMessage(context.getResources().getString(R.string.set_homeScreen_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onHomeScreenConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> onHomeScreenCancelled(dialog, which));

            homeScreenDialog = dialogBuilder.create();
            if (homeScreenDialog.getWindow() != null) {
                homeScreenDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            }
        }
        if (homeScreenDialog != null && !homeScreenDialog.isShowing()) {
            homeScreenDialog.show();
        }
    }

    /**
     * Starts the home-screen task and frees dialogBuilder for the next dialog.
     */
    private void onHomeScreenConfirmed(DialogInterface dialog, int which) {
        new HomeScreenTask().execute();
        dialogBuilder = null;
    }

    private void onHomeScreenCancelled(DialogInterface dialog, int which) {
        dialogBuilder = null;
    }

    /**
     * Repeats the visibility and listener setup done at the start of setupViews; calling it again
     * only re-applies the same state.
     */
    private void bindClickListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.lockScreen.setVisibility(View.VISIBLE);
            binding.homeScreen.setVisibility(View.VISIBLE);
        } else {


            binding.lockScreen.setVisibility(View.GONE);
            binding.homeScreen.setVisibility(View.GONE);
        }


        binding.backButton.setOnClickListener(this);
        binding.moreButton.setOnClickListener(this);
        binding.lockHomeScreenButton.setOnClickListener(this);
        binding.lockScreen.setOnClickListener(this);
        binding.homeScreen.setOnClickListener(this);
        binding.deleteBtn.setOnClickListener(this);
        binding.openWithBtn.setOnClickListener(this);
        binding.imageContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one action; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.back_button:
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.more_button:
                // When wallpaperItem is null, as in path mode with no MediaStore match, an item is
                // built from the file itself.
                if (imageFile.exists()) {
                    FragmentManager fragmentManager = getFragmentManager();
                    MoreActionDialog moreActionDialog = MoreActionDialog.newInstance(wallpaperItem != null ? wallpaperItem
                            : new DownloadedImage(imageFile.getName(), readImageSize(imageFile), imageFile.length(), imageFile.getPath(), imageFile.lastModified()));
                    moreActionDialog.setCancelable(false);
                    if (fragmentManager != null) {
                        moreActionDialog.show(fragmentManager, moreActionDialog.getClass().getSimpleName());
                    }
                } else {
                    ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);
                }
                break;
            case R.id.image_content:
                // All four slide animations are loaded on each tap but only two are applied: the
                // top bar uses slide_up_up and slide_down_down, and the bottom bar uses slide_down
                // and slide_up.
                Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                Animation slideUpUp = AnimationUtils.loadAnimation(context, R.anim.slide_up_up);
                Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                Animation slideDownDown = AnimationUtils.loadAnimation(context, R.anim.slide_down_down);
                // The bars become INVISIBLE rather than GONE, so the layout keeps their space and
                // the image does not shift.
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
                break;
            case R.id.home_screen:
                // For users who are not ad-free, an ad is requested when the current millisecond
                // count is even, which happens on roughly half of the taps.
                if (!FavoriteStore.isAdFree(context)){
                    if (System.currentTimeMillis()%2==0){
                        AdManager.show();
                    }
                }

                // The confirmation dialog is offered only while the file is still on disk; the
                // task reads imageFile again later.
                if (imageFile.exists()) {
                    showHomeScreenDialog();
                }else {
                    ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);
                }
                break;
            case R.id.lock_home_screen_button:
                // Same even-millisecond ad rule as the home screen button.
                if (!FavoriteStore.isAdFree(context)){
                    if (System.currentTimeMillis()%2==0){
                        AdManager.show();
                    }
                }
                if (imageFile.exists()) {
                    showSetWallDialog();
                }else {
                    ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);

                }
                break;
            case R.id.lock_screen:
                // Same even-millisecond ad rule as the other wallpaper buttons.
                if (!FavoriteStore.isAdFree(context)){
                    if (System.currentTimeMillis()%2==0){
                        AdManager.show();
                    }
                }
                if (imageFile.exists()) {
                    showLockScreenDialog();
                }else {
                    ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);

                }
                break;
            case R.id.delete_btn:
                if (imageFile.exists()) {
                    // Built inline each time with the same settings as showDeleteDialog. The local
                    // builder shadows the shared dialogBuilder field, so the wallpaper dialog gate
                    // is left untouched.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.delete_image_title))
                            .setMessage(context.getResources().getString(R.string.delete_image_message))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
                            .setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which));
                    deleteDialog = dialogBuilder.create();
                    if (deleteDialog.getWindow() != null) {
                        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    }
                    deleteDialog.show();
                }else {
                    ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);

                }
                break;
            case R.id.open_with_btn:
                if (imageFile.exists()) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, "com.onedream.wallpaper3d.background.live.provider", imageFile);
                    } else {
                        uri = Uri.fromFile(imageFile);
                    }
                    intent.setDataAndType(uri, "image/*");
                    // Lets the receiving viewer read the content URI it is handed.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }else {
                    ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);

                }
                break;
        }
    }

    /**
     * Sets the image as both home and lock wallpaper in the background. The annotation turns off
     * the lint check for non-static AsyncTask classes, which hold a reference to the enclosing
     * fragment.
     */
    @SuppressLint("StaticFieldLeak")
    final class SetWallpaperTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only when setBitmap throws IOException; onPostExecute reads it to choose between the
         * failure and success toasts.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                // The dialog is created on the main thread before doInBackground starts, and only
                // if no other task already has one open.
                progressDialog = LoadingDialog2.create(getActivity(), context.getResources().getString(R.string.please_wait));
                progressDialog.show();
            }
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
            try {
                if (imageFile.getPath() != null) {
                    // setBitmap without a flag applies to the system wallpaper and, by platform
                    // default, to the lock screen as well.
                    myWallpaperManager.setBitmap(decodeScreenBitmap(imageFile.getPath()));
                } else {
                    ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground; dismissing and nulling the shared
            // dialog lets the next task create a fresh one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            ToastUtil.show(context, failed ? R.string.set_wall_fail : R.string.set_wall_success,
                    failed ? R.drawable.bg_toast_warning : R.drawable.bg_toast_success);

            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as SetWallpaperTask, but targets only the lock screen through FLAG_LOCK.
     */
    @SuppressLint("StaticFieldLeak")
    final class LockScreenTask extends AsyncTask<Void, Void, Void> {
        private boolean failed;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = LoadingDialog2.create(getActivity(), context.getResources().getString(R.string.please_wait));
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
            try {
                // Below API 24 the body does nothing and failed stays false; setupViews hides the
                // lock and home buttons on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    if (imageFile.getPath() != null) {
                        // The null crop hint uses the whole image, and true allows the system to
                        // back up the wallpaper.
                        myWallpaperManager.setBitmap(decodeScreenBitmap(imageFile.getPath()), null, true, WallpaperManager.FLAG_LOCK);
                    } else {
                        ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            ToastUtil.show(context, failed ? R.string.set_wall_fail : R.string.set_wall_success,
                    failed ? R.drawable.bg_toast_warning : R.drawable.bg_toast_success);
            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as LockScreenTask, but targets only the home screen through FLAG_SYSTEM.
     */
    @SuppressLint("StaticFieldLeak")
    final class HomeScreenTask extends AsyncTask<Void, Void, Void> {
        private boolean failed;

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = LoadingDialog2.create(getActivity(), context.getResources().getString(R.string.please_wait));
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    if (imageFile.getPath() != null) {
                        myWallpaperManager.setBitmap(decodeScreenBitmap(imageFile.getPath()), null, true, WallpaperManager.FLAG_SYSTEM);
                    } else {
                        ToastUtil.show(context, R.string.file_not_exit, R.drawable.bg_toast_warning);
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            ToastUtil.show(context, failed ? R.string.set_wall_fail : R.string.set_wall_success,
                    failed ? R.drawable.bg_toast_warning : R.drawable.bg_toast_success);
            super.onPostExecute(result);
        }
    }

    // Decodes the image bounded by twice the real screen size.
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap decodeScreenBitmap(String path) {
        // Returns null when getActivity() is null or when decoding yields no bitmap.
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            // getRealSize includes the system bars. For a real screen of 1080 by 2340 pixels, the
            // bounds are 2160 by 4680.
            int imageMaxWidth = point.x * 2;
            int imageMaxHeight = point.y * 2;
            // BitmapHelper decodes within these bounds, and scale then fits the result to them.
            // When scale returns a different bitmap, the source is recycled to free its pixels;
            // when it returns the same object, recycling is skipped so the result stays usable.
            Bitmap wallpaperBitmap = BitmapHelper.decodeSampled(path, imageMaxWidth, imageMaxHeight);
            if (wallpaperBitmap != null) {
                Bitmap scaledBitmap = BitmapHelper.scale(wallpaperBitmap, imageMaxWidth, imageMaxHeight);
                if (wallpaperBitmap != scaledBitmap) {
                    BitmapHelper.recycle(wallpaperBitmap);
                }
                return scaledBitmap;
            }
        }
        return null;
    }

    /**
     * Follows the same steps as onDeleteConfirmed: delete the file, leave the preview, then tell
     * the listener in item mode or both registries in path mode.
     */
    private void applySelection() {
        if (!fromPath) {
            FileHelper.deleteImage(context, wallpaperItem.path);
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            listener.onItemChosen(wallpaperItem);
        } else {
            FileHelper.deleteImage(context, imagePath);
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }

            if(LiveWallpaperRegistry.getInstance().listener != null){
                LiveWallpaperRegistry.getInstance().listener.onDownloadsChanged();
            }

            if(PreviewRegistry.getInstance().listener != null){
                PreviewRegistry.getInstance().listener.onDownloadsChanged();
            }
        }
    }

    /**
     * Builds and shows a fresh delete confirmation on each call, replacing the deleteDialog field;
     * it matches the inline dialog in onClick.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.delete_image_title))
                .setMessage(context.getResources().getString(R.string.delete_image_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which));

        deleteDialog = dialogBuilder.create();
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }

        deleteDialog.show();
    }

    /**
     * The back stack is popped before anyone is notified. In item mode the listener from
     * newInstance receives the deleted item through onItemChosen.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (!fromPath) {
            FileHelper.deleteImage(context, wallpaperItem.path);
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            listener.onItemChosen(wallpaperItem);
        } else {
            FileHelper.deleteImage(context, imagePath);
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }

            // Each registry's listener may be unset; each one that is set gets onDownloadsChanged.
            if(LiveWallpaperRegistry.getInstance().listener != null){
                LiveWallpaperRegistry.getInstance().listener.onDownloadsChanged();
            }

            if(PreviewRegistry.getInstance().listener != null){
                PreviewRegistry.getInstance().listener.onDownloadsChanged();
            }
        }
    }

    /**
     * Cancelling only closes the dialog, and nothing is deleted.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int which) {
    }
}
