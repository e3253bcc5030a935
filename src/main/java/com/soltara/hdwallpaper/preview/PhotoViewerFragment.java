/*
 * Shows the favorites in a pager and either removes the shown one or saves it to the 3DWallpaper
 * folder, in its original size or one of eight Android and iOS sizes. A platform button checks the
 * network, then a sheet task starts one ImageSizeCallback lookup per size and shows the sheet two
 * seconds later; the callbacks fill the size fields that the sheet buttons check. UHD, 2780 square
 * and non-premium original downloads first need a rewarded video. Their confirm handler sets
 * pendingAction, and onRewarded acts on it. All confirm dialogs share dialogBuilder, and a list of
 * saved files is reloaded so duplicates are refused.
 */
package com.soltara.hdwallpaper.preview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.soltara.hdwallpaper.adapter.ImagePagerAdapter;
import com.soltara.hdwallpaper.api.ApiSettings;
import com.soltara.hdwallpaper.callback.ActionHolder;
import com.soltara.hdwallpaper.callback.DialogCallback;
import com.soltara.hdwallpaper.callback.DownloadEventHub;
import com.soltara.hdwallpaper.callback.DownloadManager;
import com.soltara.hdwallpaper.callback.PageControlListener;
import com.soltara.hdwallpaper.callback.PagerCallback;
import com.soltara.hdwallpaper.callback.PreviewRegistry;
import com.soltara.hdwallpaper.databinding.FavoriteViewPagerBinding;
import com.soltara.hdwallpaper.db.FavoriteEntity;
import com.soltara.hdwallpaper.dialog.avloading.LoadingDialog2;
import com.soltara.hdwallpaper.model.DownloadedImage;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.soltara.hdwallpaper.api.ImageRepository;
import com.soltara.hdwallpaper.utils.ToastUtil;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.onedream.wallpaper3d.background.live.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * View pager to browse through the favorite wallpapers.
 */
public class PhotoViewerFragment extends BaseFragment implements View.OnClickListener, ImagePagerAdapter.ImageClickListener,
        DialogCallback, PagerCallback, PageControlListener,
        RewardedVideoAdListener {
    /**
     * Values 0 to 7 are also the sizeIndex given to ImageSizeCallback and choose which size field
     * a lookup fills. Some of them, plus 8, are stored in pendingAction. 9 and 10 only choose
     * which sheet showBottomSheet opens.
     */
    private static final int ACTION_UHD = 0;
    private static final int ACTION_QHD = 1;
    private static final int ACTION_FULL_HD = 2;
    private static final int ACTION_HD = 3;
    private static final int ACTION_IOS_LARGE = 4;
    private static final int ACTION_IOS_SQUARE_LARGE = 5;
    private static final int ACTION_IOS_SQUARE = 6;
    private static final int ACTION_IOS_TALL = 7;
    /**
     * Package-visible so OriginDownloadTask can store it in pendingAction.
     */
    static final int ACTION_REWARD_CURRENT = 8;
    private static final int ACTION_ANDROID_SHEET = 9;
    private static final int ACTION_IOS_SHEET = 10;
    /**
     * Set from the chosen item just before each download. For original-size downloads, imageWidth
     * and imageHeight also become part of the file name.
     */
    String imageWidth, imageHeight;
    /**
     * Read only by onRewarded. It is 0, the same as ACTION_UHD, until a confirm handler sets it,
     * and it keeps its value after the download starts.
     */
    int pendingAction;
    String downloadUrl;
    /**
     * True while the top and bottom bars are hidden; onImageClick flips it on each tap.
     */
    private boolean overlayHidden;
    public FavoriteListener favoriteListener;
    /**
     * Filled once by newInstance. The pager shows this list, and the current pager index is used
     * to pick the entry to download, remove or report.
     */
    List<FavoriteEntity> favorites = new ArrayList<>();
    /**
     * Images already present in the 3DWallpaper folder as MediaStore reports them.
     * isAlreadyDownloaded compares file paths against this list, so it must be reloaded after
     * files change.
     */
    public ArrayList<DownloadedImage> wallpapers = new ArrayList<>();
    private int startPosition;
    // mode for view pager: 0: full review
    private int pagerMode;
    private ImagePagerAdapter pagerAdapter;
    //images size
    WallpaperItem uhdImage, qhdImage, fullHdImage, hdImage, iosLargeImage, iosSquareImage, iosMidImage, iosTallImage;
    //show list images size for android and ios
    private BottomSheetDialog bottomSheet;
    /**
     * Non-null while a sheet task's wait dialog is up. A second sheet task started in the meantime
     * reuses it instead of opening another. The sheet's show step dismisses it and sets it back to
     * null.
     */
    private ProgressDialog loadingDialog;
    //rewarded video ad
    RewardedVideoAd rewardedAd;
    //show confirm dialog download
    AlertDialog.Builder dialogBuilder;
    //binding data
    public FavoriteViewPagerBinding binding;

    /**
     * Inflates through data binding so setupViews and the other methods reach every view through
     * binding. The root is returned without being attached to container.
     */
    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_photo_favorite_viewpager_layout, container, false);
        return binding.getRoot();
    }

    /**
     * Copies the given entries into favorites, so later changes to the caller's list do not reach
     * the pager. The indexes passed back through FavoriteListener therefore match the caller's
     * list only while that list keeps its order.
     */
    public static PhotoViewerFragment newInstance(List<FavoriteEntity> list, int startPos, FavoriteListener favoriteListener) {
        PhotoViewerFragment
                fragment = new PhotoViewerFragment();

        fragment.favorites.addAll(list);
        fragment.startPosition = startPos;
        fragment.pagerMode = 0;
        fragment.favoriteListener = favoriteListener;
        return fragment;
    }

    @Override
    protected final void setupViews() {
        loadWallpapers();
        // Each of the three singletons holds a single listener, so registering here replaces
        // whichever fragment was registered before. onDestroy clears an entry only if it still
        // points at this fragment.
        PreviewRegistry.getInstance().listener = this;
        // The shared ad instance gets this fragment as its listener before the first load, so
        // onRewarded and onRewardedVideoAdClosed are delivered here.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        // The adapter gets this fragment as its image click listener, so a tap on an image reaches
        // onImageClick and toggles the bars.
        pagerAdapter = new ImagePagerAdapter(this.context, favorites,
                startPosition, this);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Called after setAdapter, because the pager has no pages to select before an adapter is
        // set.
        binding.viewPager.setCurrentItem(startPosition);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        binding.viewPager.setOnClickListener(view -> onPagerClick(view));
        // Every button routes to onClick, which switches on the view id.
        binding.backButton.setOnClickListener(this);
        binding.androidBtn.setOnClickListener(this);
        binding.iosBtn.setOnClickListener(this);
        binding.originBtn.setOnClickListener(this);
        binding.imageFavorite.setOnClickListener(this);
        DownloadEventHub.getInstance().listener = this;
        // ActionHolder.instance is a plain static field created on demand, so the first fragment
        // to get here creates it.
        if (ActionHolder.instance == null) {
            ActionHolder.instance = new ActionHolder();
        }
        ActionHolder.instance.listener = this;
    }

    @Override
    public final void onDestroy() {
        if (rewardedAd != null && context != null) {rewardedAd.destroy(context);}
        // The singletons let go of this fragment, so no later event reaches it.
        if (PreviewRegistry.getInstance().listener == this) {
            PreviewRegistry.getInstance().listener = null;
        }
        if (DownloadEventHub.getInstance().listener == this) {
            DownloadEventHub.getInstance().listener = null;
        }
        // The null check matters because instance is a plain static field that may never have been
        // created.
        if (ActionHolder.instance != null && ActionHolder.instance.listener == this) {
            ActionHolder.instance.listener = null;
        }
        super.onDestroy();
    }

    /**
     * Repeats the three ad steps of setupViews: get the shared instance, attach this fragment as
     * listener, and request an ad.
     */
    private void initRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    /**
     * Also called after each show attempt that finds no ad ready, and from onRewardedVideoAdClosed,
     * so a fresh ad is requested each time.
     */
    final void loadRewardedAd() {
        // The ad unit id comes from a string resource. onRewardedVideoAdLoaded and
        // onRewardedVideoAdFailedToLoad both do nothing here, so only isLoaded shows whether an ad
        // is ready when a confirm handler asks.
        rewardedAd.loadAd(getString(R.string.admob_rewarded_id),
                new AdRequest.Builder().build());
    }

    @SuppressLint("StaticFieldLeak")
    private void loadWallpapers() {
        new LoadWallpapersTask(this).execute();
    }

    /**
     * Asks MediaStore for images whose stored path starts with the 3DWallpaper folder in external
     * storage, newest first. Each row whose file still exists becomes a DownloadedImage with its
     * pixel size, byte size, path and modification time. Rows with no path or a missing file are
     * skipped. An exception inside one row is printed and skips only that row. A null cursor gives
     * an empty list.
     */
    public static List<DownloadedImage> loadLocalWallpapers(Context context) {
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<DownloadedImage> wallpapers = new ArrayList<>();
        final String[] projection = {MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE};
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/3DWallpaper";
        // The LIKE pattern is the folder path followed by %. Any stored path that begins with that
        // text matches, including files in deeper folders below it.
        String selection = MediaStore.Images.Media.DATA + " LIKE '" +
                folder
                + "%'";
        Cursor cursor = context.getContentResolver().query(contentUri,
                projection,
                selection,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                String path = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Long size = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Images.Media.SIZE));

                if (path != null) {
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            String dimens = readImageDimensions(file);
                            DownloadedImage image = new DownloadedImage(name,
                                    dimens,
                                    size,
                                    path,
                                    file.lastModified());
                            wallpapers.add(image);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (cursor != null)
            cursor.close();
        return wallpapers;
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated. The
     * result reads like 1080 x 1920, with spaces around the x.
     */
    private static String readImageDimensions(File file) {

        try {
            String filePath = file.getPath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);
            return o.outWidth + " x " + o.outHeight;
        } catch (Exception e) {
            // Any exception yields this fixed text in place of the dimensions, and it is stored in
            // the DownloadedImage unchanged.
            return "Exception occurred";
        }
    }

    /**
     * Toggles the top and bottom bars together, each with its own slide animation. INVISIBLE keeps
     * the space the bars take up in the layout, unlike GONE. The four animations are loaded again
     * on every tap.
     */
    @Override
    public final void onImageClick() {
        Animation slideUp = AnimationUtils.loadAnimation(context,
                R.anim.slide_up);
        Animation slideUpUp = AnimationUtils.loadAnimation(context,
                R.anim.slide_up_up);
        Animation slideDown = AnimationUtils.loadAnimation(context,
                R.anim.slide_down);
        Animation slideDownDown = AnimationUtils.loadAnimation(context,
                R.anim.slide_down_down);
        if (!overlayHidden) {
            overlayHidden = true;
            binding.topBar.setVisibility(View.INVISIBLE);
            binding.topBar.setAnimation(slideUpUp);
            binding.bottomBar.setVisibility(View.INVISIBLE);
            binding.bottomBar.setAnimation(slideDown);
        } else {
            overlayHidden = false;
            binding.topBar.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
            binding.topBar.setAnimation(slideDownDown);
            binding.bottomBar.setAnimation(slideUp);
        }
    }

    /**
     * Handles the top bar buttons and also the eight size buttons, because the sheet tasks set
     * this fragment as the click listener of every sheet button. Each size button first checks
     * that its lookup produced an item and shows image_not_support when it did not.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Stays null unless this call creates a builder. A tap while dialogBuilder is still held
        // by another pending dialog therefore shows nothing.
        AlertDialog dialog = null;
        switch (id) {
            case R.id.contentView:
                break;
            case R.id.back_button:
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.origin_btn:
                bottomSheet = new BottomSheetDialog(context);
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo only shows that some network is attached.
                // OriginDownloadTask then confirms a real connection by opening a socket off the
                // main thread.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    new OriginDownloadTask(this).execute();
                } else {
                    ToastUtil.show(context,
                            R.string.need_wifi,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.ios_btn:
                // Each sheet tap creates a fresh BottomSheetDialog, which the sheet task later
                // fills with its inflated view. dismissBottomSheet and the size buttons act on
                // whichever sheet was created last.
                bottomSheet = new BottomSheetDialog(context);
                showBottomSheet(ACTION_IOS_SHEET);
                break;
            case R.id.android_btn:
                bottomSheet = new BottomSheetDialog(context);
                showBottomSheet(ACTION_ANDROID_SHEET);
                break;
            case R.id.image_favorite:
                // Same dialog as showRemoveFavoriteDialog. Confirming removes the shown favorite
                // through favoriteListener and leaves the screen.
                if (dialogBuilder == null) {
                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle(requireContext().getResources().getString(R.string.remove_favorite))
                            .setMessage(requireContext().getResources().getString(R.string.remove_favorite_message))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, this::onRemoveFavoriteConfirm)
                            .setNegativeButton(android.R.string.no, this::onRemoveFavoriteCancel);

                    dialog = dialogBuilder.create();
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    }
                }

                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.watch_video_Btn:
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
                // Shows the ad without touching pendingAction, so a reward earned here repeats
                // whichever download was chosen last, or ACTION_UHD before any choice.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                } else {
                    ToastUtil.show(context,
                            R.string.load_ads_fail,
                            R.drawable.bg_toast_warning);
                    loadRewardedAd();
                }
                break;
            // The plain size buttons pass a fixed pixel size for the file name. requestDownload
            // then asks for confirmation and downloads without an ad.
            case R.id.button_ios1:
                if (iosLargeImage != null) {
                    // For an item with id 42, this becomes the file name 42_1350x2400, checked as
                    // 42_1350x2400.jpg in the 3DWallpaper folder.
                    requestDownload(1350, 2400, iosLargeImage);
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.button_ios2:
                // The 2780 square and UHD sizes go through a rewarded video instead: the sheet is
                // closed first, then the confirm handler records which size onRewarded should
                // download.
                if (iosSquareImage != null) {
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                    if (dialogBuilder == null) {
                        dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setTitle(context.getResources().getString(R.string.download_tittle))
                                .setMessage(
                                        context.getResources()
                                                .getString(R.string.download_image))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes,
                                        this::onSquareDownloadConfirm)
                                .setNegativeButton(android.R.string.no, this::onSquareDownloadCancel);

                        dialog = dialogBuilder.create();
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                        }
                    }
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.button_ios3:
                if (iosMidImage != null) {
                    requestDownload(1280, 1280, iosMidImage);
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.button_ios4:
                if (iosTallImage != null) {
                    requestDownload(938, 1668, iosTallImage);
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.button_android_1:
                // Follows the same reward path as button_ios2, recording ACTION_UHD.
                if (uhdImage != null) {
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                    if (dialogBuilder == null) {
                        dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setTitle(context.getResources().getString(R.string.download_tittle))
                                .setMessage(
                                        context.getResources()
                                                .getString(R.string.download_image))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, this::onUhdDownloadConfirm)
                                .setNegativeButton(android.R.string.no, this::onUhdDownloadCancel);

                        dialog = dialogBuilder.create();
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                        }
                    }
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.button_android_2:
                if (qhdImage != null) {
                    requestDownload(1440, 2560, qhdImage);
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.button_android_3:
                if (fullHdImage != null) {
                    requestDownload(1080, 1920, fullHdImage);
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
            case R.id.button_android_4:
                if (hdImage != null) {
                    requestDownload(720, 1080, hdImage);
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.image_not_support,
                            R.drawable.bg_toast_warning);
                }
                break;
        }
    }

    /**
     * Clearing dialogBuilder lets the next tap build a dialog again. The download itself waits for
     * onRewarded. If no ad is ready, only a new load is requested and the choice stays in
     * pendingAction.
     */
    private void onUhdDownloadConfirm(DialogInterface dialog, int which) {
        pendingAction = ACTION_UHD;
        dialogBuilder = null;
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            ToastUtil.show(context,
                    R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            loadRewardedAd();
        }
    }

    /**
     * Only frees the shared builder; pendingAction keeps whatever value it had.
     */
    private void onUhdDownloadCancel(DialogInterface dialog, int which) {
        dialogBuilder = null;
    }

    /**
     * Same steps as onUhdDownloadConfirm, but records the 2780 square size.
     */
    private void onSquareDownloadConfirm(DialogInterface dialog, int which) {
        pendingAction = ACTION_IOS_SQUARE_LARGE;
        dialogBuilder = null;
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            ToastUtil.show(context,
                    R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            loadRewardedAd();
        }
    }

    private void onSquareDownloadCancel(DialogInterface dialog, int which) {
        dialogBuilder = null;
    }

    /**
     * Builds and shows the same remove dialog as the image_favorite branch of onClick, unless
     * another dialog still holds dialogBuilder.
     */
    private void showRemoveFavoriteDialog() {
        AlertDialog dialog = null;
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(requireContext().getResources().getString(R.string.remove_favorite))
                    .setMessage(requireContext().getResources().getString(R.string.remove_favorite_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, this::onRemoveFavoriteConfirm)
                    .setNegativeButton(android.R.string.no, this::onRemoveFavoriteCancel);

            dialog = dialogBuilder.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            }
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * favorites here is left unchanged. The listener gets the pager index, which matches the
     * position in the list given to newInstance because favorites is a copy of it in the same
     * order.
     */
    private void onRemoveFavoriteConfirm(DialogInterface dialog, int which) {
        int currentIndex = binding.viewPager.getCurrentItem();
        favoriteListener.onFavoriteRemoved(currentIndex);
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        dialogBuilder = null;
    }

    private void onRemoveFavoriteCancel(DialogInterface dialog, int which) {
        dialogBuilder = null;
    }

    private static void onPagerClick(View view) {
    }

    /**
     * The width and height passed in only name the file. imageWidth and imageHeight come from the
     * size the lookup reported. The download starts only after the confirm dialog is accepted. A
     * null image or url shows the bad-url toast instead.
     */
    private void requestDownload(int width, int height, WallpaperItem image) {
        if (image != null && image.media.image.url != null) {
            downloadUrl = image.media.image.url;

            String filename = image.id + "_" + width + "x" + height;
            imageWidth = image.media.image.size.width.toString();
            imageHeight = image.media.image.size.height.toString();

            showDownloadConfirm(downloadUrl, filename);
        } else {
            ToastUtil.show(context,
                    R.string.errow_url,
                    R.drawable.bg_toast_warning);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void showBottomSheet(int action) {
        // Two checks happen in turn: a quick one on the main thread that some network is attached,
        // then a socket probe in the background.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            new AsyncTask<Void, Void, Void>() {
                boolean connected;

                @Override
                protected Void doInBackground(Void... voids) {
                    // Runs on a background thread because isOnline can block for up to ten
                    // seconds.
                    connected = isOnline();
                    return null;
                }

                @Override
                protected final void onPostExecute(Void aVoid) {
                    if (!connected) {
                        ToastUtil.show(context,
                                R.string.need_wifi,
                                R.drawable.bg_toast_warning);
                    } else if (isAdded()) {
                        // Only the two sheet actions start a task, and only while this screen is
                        // still shown. Any other value does nothing.
                        switch (action) {
                            case ACTION_ANDROID_SHEET:
                                new AndroidSheetTask().execute();
                                break;
                            case ACTION_IOS_SHEET:
                                new IosSheetTask().execute();
                                break;
                        }
                    }
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } else {
            ToastUtil.show(context,
                    R.string.need_wifi,
                    R.drawable.bg_toast_warning);
        }
    }

    @Override
    public final void onWallpapersLoaded(List<WallpaperItem> list) {

    }

    /**
     * Rereads the saved files on the calling thread. The same list object is cleared and refilled,
     * so anything holding wallpapers sees the new entries.
     */
    private void refreshWallpapers() {
        if (wallpapers != null) {
            wallpapers.clear();
        }
        wallpapers.addAll(loadLocalWallpapers(context));
    }

    /**
     * Reloading here keeps isAlreadyDownloaded in step with the folder after files change.
     */
    @Override
    public final void onDownloadsChanged() {
        if (wallpapers != null) {
            wallpapers.clear();
        }
        wallpapers.addAll(loadLocalWallpapers(context));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * bottomSheet is assigned only in onClick, so this expects an earlier origin, iOS or Android
     * tap.
     */
    @Override
    public final void dismissBottomSheet() {
        if (bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public final void onRewardedVideoAdClosed() {
        loadRewardedAd();
    }

    /**
     * Starts the download named by pendingAction. UHD and the 2780 square build file names from
     * fixed text with spaces, so id 42 gives 42_2160 x 3840. The current-favorite case uses the
     * stored width and height, giving for example 42_1080x1920. ACTION_QHD, ACTION_IOS_LARGE and
     * every other value do nothing. Each case that downloads refuses a file already in the saved
     * list.
     */
    @Override
    public final void onRewarded(RewardItem rewardItem) {
        String filename;
        switch (pendingAction) {
            case ACTION_UHD:
                if (uhdImage != null && uhdImage.media.image.url != null) {
                    downloadUrl = uhdImage.media.image.url;
                    filename = uhdImage.id + "_2160 x 3840";
                    imageWidth = uhdImage.media.image.size.width.toString();
                    imageHeight = uhdImage.media.image.size.height.toString();
                    if (!isAlreadyDownloaded(filename)) {
                        DownloadManager.getInstance().downloader.download(downloadUrl, filename);
                    } else {
                        ToastUtil.show(context,
                                R.string.file_already_download,
                                R.drawable.bg_toast_warning);
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.errow_url,
                            R.drawable.bg_toast_warning);
                }
                break;
            case ACTION_QHD:
                break;
            case ACTION_IOS_LARGE:
                break;
            case ACTION_IOS_SQUARE_LARGE:
                if (iosSquareImage != null && iosSquareImage.media.image.url != null) {
                    downloadUrl = iosSquareImage.media.image.url;
                    filename = iosSquareImage.id + "_2780 x 2780";
                    imageWidth = iosSquareImage.media.image.size.width.toString();
                    imageHeight = iosSquareImage.media.image.size.height.toString();
                    if (!isAlreadyDownloaded(filename)) {
                        DownloadManager.getInstance().downloader.download(downloadUrl, filename);
                    } else {
                        ToastUtil.show(context,
                                R.string.file_already_download,
                                R.drawable.bg_toast_warning);
                    }
                } else {
                    ToastUtil.show(context,
                            R.string.errow_url,
                            R.drawable.bg_toast_warning);
                }
                break;
            case ACTION_REWARD_CURRENT: {
                // Uses the favorite shown when the reward arrives, which may differ from the one
                // shown when the dialog was accepted.
                FavoriteEntity item = favorites.get(binding.viewPager.getCurrentItem());
                downloadUrl = item.url;
                imageWidth = item.width;
                imageHeight = item.height;
                filename = item.id + "_" + imageWidth + "x" + imageHeight;
                if (!isAlreadyDownloaded(filename)) {
                    DownloadManager.getInstance().downloader.download(downloadUrl, filename);
                } else {
                    ToastUtil.show(context,
                            R.string.file_already_download,
                            R.drawable.bg_toast_warning);
                }
                break;
            }
        }
    }

    /**
     * Reloads the saved-file list only while read permission for storage is held. Without that
     * permission the list keeps its last contents.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (wallpapers != null) {
                wallpapers.clear();
            }
            wallpapers.addAll(loadLocalWallpapers(context));
        }
    }

    /**
     * Counts the network as up when a TCP connection to the probe host and port from ApiSettings
     * opens within 10000 ms. It blocks the calling thread for up to that long, and both callers
     * here run it in doInBackground. Any IOException or OutOfMemoryError counts as offline.
     */
    static boolean isOnline() {
        try {
            Socket sock = new Socket();
            sock.connect(new InetSocketAddress(ApiSettings.probeHost(), ApiSettings.probePort()), 10000);
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    /**
     * Performs the same checks as the origin_btn branch of onClick, then hands over to
     * OriginDownloadTask.
     */
    @SuppressLint("StaticFieldLeak")
    private void startOriginDownload() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            new OriginDownloadTask(this).execute();
        } else {
            ToastUtil.show(context,
                    R.string.need_wifi,
                    R.drawable.bg_toast_warning);
        }
    }

    /**
     * Called by OriginDownloadTask for premium users. It names the file from the favorite's stored
     * size, so id 42 with width 1080 and height 1920 gives 42_1080x1920. It asks for confirmation
     * and then downloads without an ad.
     */
    void downloadCurrentFavorite() {
        int index = binding.viewPager.getCurrentItem();
        FavoriteEntity item = favorites.get(index);
        downloadUrl = item.url;
        imageWidth = item.width;
        imageHeight = item.height;
        String filename = item.id + "_" + imageWidth + "x" + imageHeight;
        showDownloadConfirm(downloadUrl, filename);
    }

    /**
     * The positive button's lambda captures this call's url and file name, so a later change to
     * the downloadUrl field does not change what this dialog downloads.
     */
    private void showDownloadConfirm(String downloadUrl, String filename) {
        AlertDialog dialog = null;
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(context.getResources().getString(R.string.download_tittle))
                    .setMessage(
                            context
                                    .getResources()
                                    .getString(R.string.download_image_message)
                    )
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            (dialogInterface, which) -> onDownloadConfirmed(
                                    filename,
                                    downloadUrl,
                                    dialogInterface,
                                    which))
                    .setNegativeButton(android.R.string.no,
                            this::onDownloadCancelled);

            dialog = dialogBuilder.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            }
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Downloads only when no saved file has the same path. dialogBuilder is cleared in both
     * outcomes.
     */
    private void onDownloadConfirmed(String filename, String downloadUrl, DialogInterface dialog, int which) {
        if (!isAlreadyDownloaded(filename)) {
            DownloadManager.getInstance().downloader.download(downloadUrl, filename);
        } else {
            ToastUtil.show(context,
                    R.string.file_already_download,
                    R.drawable.bg_toast_warning);
        }
        dialogBuilder = null;
    }

    private void onDownloadCancelled(DialogInterface dialog, int which) {
        dialogBuilder = null;
    }

    /**
     * Builds the expected path, the 3DWallpaper folder in external storage plus the file name and
     * .jpg, and looks for an exact match among the paths in wallpapers. The answer is only as
     * fresh as the last reload of that list. For example, 42_1080x1920 counts as downloaded only
     * when an entry's path is that folder's 42_1080x1920.jpg.
     */
    private boolean isAlreadyDownloaded(String filename) {
        File file = new File(
                Environment.getExternalStorageDirectory()
                        +
                        "/3DWallpaper",
                filename + ".jpg");
        boolean isDownloaded = false;
        for (int i = 0; i < wallpapers.size(); i++) {
            if (wallpapers.get(i).path.equals(file.getAbsolutePath())) {
                isDownloaded = true;
                break;
            }
        }
        return isDownloaded;
    }

    /**
     * Passes the current pager index to the listener, which reads it against the list order given
     * to newInstance.
     */
    private void requestCurrentDetail() {
        int position = binding.viewPager.getCurrentItem();
        favoriteListener.onDetailRequested(position);
    }

    @Override
    public final void onRewardedVideoAdLoaded() {

    }

    @Override
    public final void onRewardedVideoAdOpened() {

    }

    @Override
    public final void onRewardedVideoStarted() {

    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public final void onRewardedVideoCompleted() {

    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    /**
     * Positions are pager indexes into the list given to newInstance.
     */
    public interface FavoriteListener {
        void onFavoriteRemoved(int position);

        void onDetailRequested(int position);
    }

    /**
     * Prepares the iOS size sheet. Before running, it clears the four iOS fields and shows a wait
     * dialog. In the background it inflates the sheet, wires its buttons to onClick and starts the
     * four lookups. Afterwards it shows the sheet after a fixed two-second delay.
     */
    @SuppressLint("StaticFieldLeak")
    final class IosSheetTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("InflateParams")
        View sheetView;

        @Override
        protected void onPreExecute() {
            // Cleared before the lookups so a button in the new sheet can only use a size found
            // for the favorite shown now, not one left over from an earlier sheet.
            iosLargeImage = iosSquareImage = iosMidImage = iosTallImage = null;
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog2.create(getActivity(),
                        context.getResources().getString(R.string.please_wait));
                loadingDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Inflated with no parent because it becomes the content of bottomSheet later.
            sheetView = requireActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.bottom_shet_ios,
                            null);
            sheetView.findViewById(R.id.button_ios1).setOnClickListener(PhotoViewerFragment.this);
            sheetView.findViewById(R.id.button_ios2).setOnClickListener(PhotoViewerFragment.this);
            sheetView.findViewById(R.id.button_ios3).setOnClickListener(PhotoViewerFragment.this);
            sheetView.findViewById(R.id.button_ios4).setOnClickListener(PhotoViewerFragment.this);
            // Each lookup is asynchronous: fetchSize returns at once, and the callback later sets
            // the button's border and the size field. The favorite id is read from the current
            // pager position.
            fetchSize(1350,
                    2400,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_ios1,
                    sheetView,
                    ACTION_IOS_LARGE);
            fetchSize(2780,
                    2780,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_ios2,
                    sheetView,
                    ACTION_IOS_SQUARE_LARGE);
            fetchSize(1280,
                    1280,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_ios3,
                    sheetView,
                    ACTION_IOS_SQUARE);
            fetchSize(938,
                    1668,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_ios4,
                    sheetView,
                    ACTION_IOS_TALL);
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            // The sheet appears two seconds after the lookups start, whether or not they have
            // answered. Later responses still update its buttons and fields through the same
            // sheetView.
            new Handler().postDelayed(() -> showIosSheet(), 2000);
            super.onPostExecute(aVoid);
        }

        private void showIosSheet() {
            bottomSheet.setContentView(sheetView);
            bottomSheet.show();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Setting it to null lets the next sheet task open a fresh wait dialog.
                loadingDialog = null;
            }
        }
    }

    /**
     * Same steps as IosSheetTask for the four Android sizes, from 2160 x 3840 down to 720 x 1080.
     */
    @SuppressLint("StaticFieldLeak")
    final class AndroidSheetTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("InflateParams")
        View sheetView;

        @Override
        protected void onPreExecute() {
            // Cleared for the same reason as the iOS fields: a button can only use a size looked
            // up for the current favorite.
            uhdImage = qhdImage = fullHdImage = hdImage = null;
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog2.create(getActivity(),
                        context.getResources().getString(R.string.please_wait));
                loadingDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sheetView = requireActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.bottom_shet,
                            null);
            sheetView.findViewById(R.id.button_android_1).setOnClickListener(PhotoViewerFragment.this);
            sheetView.findViewById(R.id.button_android_2).setOnClickListener(PhotoViewerFragment.this);
            sheetView.findViewById(R.id.button_android_3).setOnClickListener(PhotoViewerFragment.this);
            sheetView.findViewById(R.id.button_android_4).setOnClickListener(PhotoViewerFragment.this);
            fetchSize(2160,
                    3840,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_android_1,
                    sheetView,
                    ACTION_UHD);
            fetchSize(1440,
                    2560,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_android_2,
                    sheetView,
                    ACTION_QHD);
            fetchSize(1080,
                    1920,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_android_3,
                    sheetView,
                    ACTION_FULL_HD);
            fetchSize(720, 1080,
                    favorites.get(binding.viewPager.getCurrentItem()).id,
                    R.id.button_android_4,
                    sheetView,
                    ACTION_HD);
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            // As with the iOS sheet, this is a fixed two-second delay, and late responses still
            // reach the shown buttons.
            new Handler().postDelayed(() -> showAndroidSheet(), 2000);
            super.onPostExecute(aVoid);
        }

        private void showAndroidSheet() {
            bottomSheet.setContentView(sheetView);
            bottomSheet.show();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Queues one size lookup for the wallpaper id at the given pixel size. The response goes to an
     * ImageSizeCallback, which stores the first item under action and sets the border of button
     * resId inside view.
     */
    private void fetchSize(int width, int height, int wallpaperId, int resId, View view, int action) {
        ImageRepository
                .getInstance()
                .getImageDetailList(width, height, wallpaperId)
                .enqueue(new ImageSizeCallback(this, action, view, resId));
    }
}
