/*
 * Shows a swipeable pager of wallpapers and lets the user favourite the current one or download it
 * in sized variants for two phone families or at original size. A download button asks for storage
 * permission through EasyPermissions, probes the network, then opens a bottom sheet whose task
 * enqueues size lookups that fill the sized item fields. A sheet button downloads a free size
 * directly or shows a dialog whose confirm stores pendingAction and plays a rewarded ad, after
 * which onRewarded reads pendingAction and downloads. alertDialogBuilder is shared as a guard, and
 * downloadedFiles is checked before every download to skip files already saved.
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
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.soltara.hdwallpaper.adapter.WallpaperPagerAdapter;
import com.soltara.hdwallpaper.api.ApiSettings;
import com.soltara.hdwallpaper.api.ImageRepository;
import com.soltara.hdwallpaper.databinding.PhotoPagerBinding;
import com.soltara.hdwallpaper.db.AppDatabase;
import com.soltara.hdwallpaper.db.FavoriteDao;
import com.soltara.hdwallpaper.db.FavoriteEntity;
import com.soltara.hdwallpaper.dialog.avloading.LoadingDialog2;
import com.soltara.hdwallpaper.callback.DownloadEventHub;
import com.soltara.hdwallpaper.callback.DownloadManager;
import com.soltara.hdwallpaper.callback.LiveWallpaperRegistry;
import com.soltara.hdwallpaper.callback.PageControlListener;
import com.soltara.hdwallpaper.callback.PageLoadListener;
import com.soltara.hdwallpaper.model.DownloadedImage;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.soltara.hdwallpaper.utils.FavoriteStore;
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
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WallpaperPagerFragment extends BaseFragment implements View.OnClickListener,
        WallpaperPagerAdapter.PageActionListener,
        PageLoadListener,
        PageControlListener,
        RewardedVideoAdListener, EasyPermissions.PermissionCallbacks {

    /**
     * Distinct request codes let EasyPermissions call the matching annotated task again after a
     * grant, so iosTask, originTask, androidTask or favoriteTask resumes on its own.
     */
    private static final int REQUEST_ANDROID = 0x123;
    private static final int REQUEST_IOS = 0x124;
    private static final int REQUEST_ORIGIN = 0x125;
    private static final int REQUEST_FAVORITE = 0x126;

    /**
     * Values 0 to 7 are also the sizeIndex cases in ImageSizeCallback, which store the looked-up
     * item in the matching field below, so the two must be renumbered together.
     */
    private static final int ACTION_UHD = 0;
    private static final int ACTION_QHD = 1;
    private static final int ACTION_FHD = 2;
    private static final int ACTION_HD = 3;
    private static final int ACTION_IOS_1350 = 4;
    private static final int ACTION_IOS_2780 = 5;
    private static final int ACTION_IOS_1280 = 6;
    private static final int ACTION_IOS_938 = 7;
    /**
     * Package-private so OriginCheckTask can store it as the pending action before it shows the
     * rewarded ad.
     */
    static final int ACTION_REWARD_CURRENT = 8;
    /**
     * Sheet types passed only to showSheet; they are never stored in pendingAction.
     */
    private static final int ACTION_ANDROID_SHEET = 9;
    private static final int ACTION_IOS_SHEET = 10;

    /**
     * Created in setupViews; shown by the confirm handlers, the watch-video button and
     * OriginCheckTask, and reloaded whenever it closes.
     */
    RewardedVideoAd rewardedAd;
    /**
     * Filled by ImageSizeCallback and cleared by AndroidSheetTask before each lookup; while a
     * field is null its sheet button shows image_not_support.
     */
    WallpaperItem uhdAndroidItem;
    WallpaperItem qhdAndroidItem;
    WallpaperItem fhdAndroidItem;
    WallpaperItem hdAndroidItem;

    /**
     * The iOS counterparts, cleared by IosSheetTask before each lookup.
     */
    WallpaperItem ios1350Item;
    WallpaperItem ios2780Item;
    WallpaperItem ios1280Item;
    WallpaperItem ios938Item;

    /**
     * One wait dialog shared by both sheet tasks: created only when null and set back to null
     * after it is dismissed.
     */
    private ProgressDialog progressDialog;
    private FavoriteDao favoriteDao;
    /**
     * Set only by setupViews. While it is false, each permission task loads the database and
     * rescans downloads before doing its own work.
     */
    private boolean storageGranted;
    /**
     * Written by a confirm handler just before the rewarded ad is shown and read by onRewarded. It
     * starts at 0, which is ACTION_UHD.
     */
    int pendingAction;
    /**
     * Replaced with a new dialog each time a permission task proceeds; sheet buttons and
     * onRewardedVideoAdOpened dismiss it when showing.
     */
    private BottomSheetDialog bottomSheet;


    /**
     * Set by every download path to the size the server reports for the chosen item, together with
     * currentUrl.
     */
    Integer imageWidth;
    Integer imageHeight;
    /**
     * Shared with OriginCheckTask. While non-null no new confirm dialog is built; every dialog
     * button handler sets it back to null.
     */
    AlertDialog.Builder alertDialogBuilder;

    /**
     * Set only by newInstance; decides whether the favourite star is shown.
     */
    private boolean fromCollection;

    public PhotoPagerBinding binding;

    private WallpaperPagerAdapter pagerAdapter;

    /**
     * Tracks the bars' state for onImageClick.
     */
    private boolean controlsHidden = false;

    private int startPosition;
    /**
     * Pages given to the adapter; newInstance fills it, onItemsLoaded appends to it, and every
     * lookup indexes it by the pager's current item.
     */
    List<WallpaperItem> items = new ArrayList<>();

    String currentUrl;
    public PagerCallback callback = null;

    /**
     * Images found in the app folder. Refreshes clear and refill this same list rather than
     * replacing it; isDownloaded scans it before each download.
     */
    public ArrayList<DownloadedImage> downloadedFiles = new ArrayList<>();
    /**
     * In-memory copy of the Room rows, kept in step with favoriteDao by favoriteTask.
     */
    private List<FavoriteEntity> favorites = new ArrayList<>();
    private String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied
        // and, once all asked permissions are granted, to the @AfterPermissionGranted method with
        // the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty because the annotated task methods do the follow-up work.
     */
    @Override
    public void onPermissionsGranted(int requestCode,
                                     @NonNull List<String> perms) {}

    /**
     * Runs twice when permission is missing: first it only requests, then EasyPermissions calls it
     * again after the grant. Until storageGranted is set it loads favourites and rescans downloads
     * first, then opens the iOS sheet through the network checks in showSheet.
     */
    @AfterPermissionGranted(REQUEST_IOS)
    private void iosTask() {
        if (EasyPermissions.hasPermissions(context, storagePermissions)) {
            if (!storageGranted) {
                initDatabase();
                refreshDownloadedAsync();
            }
            bottomSheet = new BottomSheetDialog(context);
            showSheet(ACTION_IOS_SHEET);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_read),
                    REQUEST_IOS, storagePermissions);
        }
    }

    /**
     * Same permission pattern for the original-size download; after the grant it starts
     * OriginCheckTask through startOriginCheck.
     */
    @AfterPermissionGranted(REQUEST_ORIGIN)
    private void originTask() {
        if (EasyPermissions.hasPermissions(context, storagePermissions)) {
            if (!storageGranted) {
                initDatabase();
                refreshDownloadedAsync();
            }
            bottomSheet = new BottomSheetDialog(context);
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means the device reports no connection, so the slower socket
            // probe is skipped.
            if (connectivityManager.getActiveNetworkInfo() != null) {
                startOriginCheck();
            } else {
                ToastUtil.show(context, R.string.need_wifi, R.drawable.bg_toast_warning);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_read),
                    REQUEST_ORIGIN, storagePermissions);
        }
    }

    @Override
    public final void onPermissionsDenied(int requestCode,
                                          @NonNull List<String> perms) {
        // Any denial, whatever the request code, opens the prompt that leads to the app's system
        // settings.
        new AppSettingsDialog.Builder(this).build().show();
    }

    /**
     * Scans the downloads off the main thread and replaces downloadedFiles on it.
     */
    @SuppressLint("StaticFieldLeak")
    private void refreshDownloadedAsync() {
        new AsyncTask<Void, Void, List<DownloadedImage>>() {
            @Override
            protected List<DownloadedImage> doInBackground(Void... params) {
                return queryDownloadedImages(context);
            }

            @Override
            protected final void onPostExecute(List<DownloadedImage> result) {
                // Clearing and refilling keeps the same list object that other methods already
                // hold.
                downloadedFiles.clear();
                downloadedFiles.addAll(result);
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Static so a background task can run it without the fragment. Queries MediaStore for images
     * whose stored path starts with the app folder, newest first, and keeps only rows whose path
     * is non-null and whose file still exists, each with its title, pixel size, byte size, path
     * and modified time.
     */
    public static List<DownloadedImage> queryDownloadedImages(Context context) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<DownloadedImage> rs = new ArrayList<>();

        String[] projection = {
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE
        };
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/3DWallpaper";
        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        // The trailing % makes LIKE a prefix match: with a storage root of /sdcard the argument is
        // /sdcard/3DWallpaper%.
        String[] selectionArgs = {path + "%"};

        Cursor cur = context.getContentResolver().query(
                images, projection, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Calling moveToNext before the do loop moves to the first row; a null or empty cursor
        // skips the loop and returns an empty list.
        if (cur != null && cur.moveToNext()) {
            do {
                String title = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.TITLE));
                String realPath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                long size = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.SIZE));

                if (realPath != null) {
                    try {
                        File f = new File(realPath);
                        if (f.exists()) {
                            String resolution = readImageSize(f);
                            DownloadedImage item =
                                    new DownloadedImage(title, resolution, size, realPath, f.lastModified());
                            rs.add(item);
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
            } while (cur.moveToNext());
        }
        // The cursor is closed after the scan, whether or not any rows came back.
        if (cur != null) {cur.close();}
        return rs;
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the header and allocate no pixels; a 1080 by
     * 1920 file yields "1080 x 1920".
     */
    private static String readImageSize(File file) {
        try {
            String filePath = file.getPath();
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, op);
            return op.outWidth + " x " + op.outHeight;
        } catch (Exception e) {
            return "Exception occurred";
        }
    }

    /**
     * With permission already held it loads downloads and favourites and sets storageGranted, so
     * the permission tasks skip that work later. It then registers this fragment with both
     * singletons, creates and loads the rewarded ad, and wires the pager and buttons.
     */
    @Override
    protected final void setupViews() {
        if (EasyPermissions.hasPermissions(context, storagePermissions)) {
            refreshDownloadedAsync();
            initDatabase();
            storageGranted = true;
        }
        // The registry keeps this fragment as its listener until onDestroy releases it.
        LiveWallpaperRegistry.getInstance().listener = this;

        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        if (!fromCollection) {
            binding.imageFavorite.setVisibility(View.GONE);
        } else {
            binding.imageFavorite.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new WallpaperPagerAdapter(context, items,
                startPosition, this);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.setPageTransformer(true,
                new DepthPageTransformer());
        // The page listener is added only after this call, so the starting page's star is set
        // further down instead of in onPageSelected.
        binding.viewPager.setCurrentItem(startPosition);


        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // Reaching the second-to-last page asks the callback for more items: with 20 pages
                // that is index 18. New items arrive through onItemsLoaded.
                if (binding.viewPager.getCurrentItem() == pagerAdapter.getCount() - 2) {
                    callback.onReachEnd();
                }
                // Ad pages hide both bars; other pages show them and set the star from
                // FavoriteStore for the page's image url.
                if (!items.isEmpty() && !items.get(position).isAd) {
                    binding.topLayout.setVisibility(View.VISIBLE);
                    binding.bottomLayout.setVisibility(View.VISIBLE);
                    if (!FavoriteStore.isFavorite(context,
                            items.get(binding.viewPager.getCurrentItem()).media.image.url)) {
                        binding.imageFavorite.setImageDrawable(requireContext()
                                .getResources().getDrawable(R.drawable.ic_star_off));
                    } else {
                        binding.imageFavorite.setImageDrawable(requireContext()
                                .getResources().getDrawable(R.drawable.ic_star));
                    }
                } else {
                    binding.topLayout.setVisibility(View.GONE);
                    binding.bottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public final void onPageScrollStateChanged(int state) {}
        });
        // The click handler does nothing.
        binding.viewPager.setOnClickListener(v -> onPageClicked(v));

        binding.backButton.setOnClickListener(this);
        binding.imageFavorite.setOnClickListener(this);
        binding.androidBtn.setOnClickListener(this);
        binding.iosBtn.setOnClickListener(this);
        binding.originBtn.setOnClickListener(this);
        // Sets the star for the starting page; an empty list skips this because get would throw.
        if (!items.isEmpty()) {
            if (!FavoriteStore.isFavorite(context,
                    items.get(binding.viewPager.getCurrentItem()).media.image.url)) {
                binding.imageFavorite.setImageDrawable(requireContext()
                        .getResources().getDrawable(R.drawable.ic_star_off));
            } else {
                binding.imageFavorite.setImageDrawable(requireContext()
                        .getResources().getDrawable(R.drawable.ic_star));
            }
        }

        // From here on onDownloadsChanged keeps downloadedFiles current.
        DownloadEventHub.getInstance().listener = this;
    }

    /**
     * Builds the Room instance on the first call and loads all favourites. getAll runs on the
     * calling thread, which allowMainThreadQueries permits.
     */
    private void initDatabase() {
        if (favoriteDao == null) {
            AppDatabase db = Room.databaseBuilder(context,
                    AppDatabase.class, "db-3dstatic")
                    .allowMainThreadQueries()
                    .build();
            favoriteDao = db.favoriteDao();
        }
        favorites = favoriteDao.getAll();
    }

    @SuppressLint("StaticFieldLeak")
    private void showSheet(final int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo()!= null) {
            new AsyncTask<Void, Void, Void>() {
                boolean hasNetwork;

                @Override
                protected Void doInBackground(Void... voids) {
                    hasNetwork = hasInternet();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (!hasNetwork) {
                        ToastUtil.show(context, R.string.need_wifi,
                                R.drawable.bg_toast_warning);
                        return;
                    }
                    // No sheet for a screen that was left during the check.
                    if (!isAdded()) {
                        return;
                    }
                    // A type other than the two sheet constants does nothing.
                    switch (type) {
                        case ACTION_ANDROID_SHEET: {
                            new AndroidSheetTask().execute();
                            break;
                        }
                        case ACTION_IOS_SHEET:{
                            new IosSheetTask().execute();
                            break;
                        }
                    }
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } else {
            ToastUtil.show(context, R.string.need_wifi, R.drawable.bg_toast_warning);
        }
    }

    @SuppressLint("StaticFieldLeak")
    final class AndroidSheetTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("InflateParams") View sheetView;

        AndroidSheetTask() {
        }

        @Override
        protected final void onPreExecute() {
            // Clearing first keeps results from the previous page from being offered for this one.
            uhdAndroidItem = qhdAndroidItem = fhdAndroidItem = hdAndroidItem = null;
            if (progressDialog == null) {
                progressDialog = LoadingDialog2.create(getActivity()
                        , context.getResources().getString(R.string.please_wait));
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sheetView = requireActivity().getLayoutInflater().inflate(R.layout.bottom_shet, null);
            setupSheetViews(sheetView);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Runs on the main thread, so the Handler posts back to it and the sheet is shown
            // there.
            new Handler().postDelayed(this::showSheetView, 2000);
            super.onPostExecute(result);
        }

        private void showSheetView() {
            bottomSheet.setContentView(sheetView);

            bottomSheet.show();

            // Setting it back to null lets the next sheet task create a new wait dialog.
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog=null;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    final class IosSheetTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("InflateParams") View sheetView;

        IosSheetTask() {
        }

        @Override
        protected final void onPreExecute() {
            ios1350Item = ios2780Item = ios1280Item = ios938Item = null;
            if (progressDialog == null) {
                progressDialog = LoadingDialog2.create(getActivity()
                        , context.getResources().getString(R.string.please_wait));
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sheetView = requireActivity().getLayoutInflater().inflate(R.layout.bottom_shet_ios, null);
            setupSheetViewsForIos(sheetView);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            new Handler().postDelayed(this::showSheetView, 2000);
            super.onPostExecute(result);
        }

        private void showSheetView() {
            bottomSheet.setContentView(sheetView);

            bottomSheet.show();

            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog=null;
            }
        }
    }

    /**
     * Wires the sheet buttons to onClick and asks for the current item at four sizes, width by
     * height. Each request carries the ACTION_ index that ImageSizeCallback uses to choose the
     * field, so 2160 by 3840 fills uhdAndroidItem.
     */
    private void setupSheetViews(View view) {
        view.findViewById(R.id.button_android_1).setOnClickListener(this);
        view.findViewById(R.id.button_android_2).setOnClickListener(this);
        view.findViewById(R.id.button_android_3).setOnClickListener(this);
        view.findViewById(R.id.button_android_4).setOnClickListener(this);

        loadSizedThumbnail(2160, 3840,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_android_1, view, ACTION_UHD);
        loadSizedThumbnail(1440, 2560,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_android_2, view, ACTION_QHD);
        loadSizedThumbnail(1080, 1920,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_android_3, view, ACTION_FHD);
        loadSizedThumbnail(720, 1080,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_android_4, view, ACTION_HD);
    }

    /**
     * The iOS sizes, e.g. 938 by 1668 fills ios938Item through ACTION_IOS_938.
     */
    private void setupSheetViewsForIos(View view) {
        view.findViewById(R.id.button_ios1).setOnClickListener(this);
        view.findViewById(R.id.button_ios2).setOnClickListener(this);
        view.findViewById(R.id.button_ios3).setOnClickListener(this);
        view.findViewById(R.id.button_ios4).setOnClickListener(this);

        loadSizedThumbnail(1350, 2400,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_ios1, view, ACTION_IOS_1350);
        loadSizedThumbnail(2780, 2780,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_ios2, view, ACTION_IOS_2780);
        loadSizedThumbnail(1280, 1280,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_ios3, view, ACTION_IOS_1280);
        loadSizedThumbnail(938, 1668,
                items.get(binding.viewPager.getCurrentItem()).id,
                R.id.button_ios4, view, ACTION_IOS_938);
    }

    private void loadSizedThumbnail(int w, int h, int id, int viewId, View view, int index) {
        // enqueue returns at once; the answer reaches ImageSizeCallback later with this fragment,
        // the index, the sheet view and the button id.
        ImageRepository.getInstance().getImageDetailList(w, h, id)
                .enqueue(new ImageSizeCallback(this, index, view, viewId));
    }

    private void reloadAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
    }

    /**
     * Package-private so OriginCheckTask can start a new load after a failed show.
     */
    final void loadRewardedAd() {
        rewardedAd.loadAd(getString(R.string.admob_rewarded_id),
                new AdRequest.Builder().build());
    }

    @Override
    public final void onDestroy() {
        // Releases the ad only when it was created and a context is still held.
        if (rewardedAd != null && context != null) {rewardedAd.destroy(context);}
        // The singletons let go of this fragment, so no later event reaches it.
        if (LiveWallpaperRegistry.getInstance().listener == this) {
            LiveWallpaperRegistry.getInstance().listener = null;
        }
        if (DownloadEventHub.getInstance().listener == this) {
            DownloadEventHub.getInstance().listener = null;
        }
        super.onDestroy();
    }

    /**
     * Blocks for up to 10 s on a TCP connect to the probe host and port, so callers run it in
     * doInBackground. A completed connect means true; any IOException, such as a timeout, a
     * refused connection or an unresolved host, and an OutOfMemoryError give false.
     */
    static boolean hasInternet() {
        try {
            int timeoutMs = 10000;
            Socket sock = new Socket();
            SocketAddress sockaddr = new InetSocketAddress(ApiSettings.probeHost(), ApiSettings.probePort());

            sock.connect(sockaddr, timeoutMs);
            // Only whether the connect succeeds matters, so the socket is closed at once.
            sock.close();

            return true;
        } catch (IOException e) {
            return false;
        }catch (OutOfMemoryError m) {
            return false;
        }
    }

    @Override
    public final void onResume() {
        rewardedAd.resume(context);
        // Rescans on the main thread whenever the screen returns, so files saved meanwhile count
        // in isDownloaded.
        if (EasyPermissions.hasPermissions(context, storagePermissions)) {
            if (downloadedFiles != null) {downloadedFiles.clear();}
            downloadedFiles.addAll(queryDownloadedImages(context));
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        rewardedAd.pause(context);
        super.onPause();
    }

    /**
     * Same permission pattern as iosTask, opening the Android sheet.
     */
    @AfterPermissionGranted(REQUEST_ANDROID)
    private void androidTask() {
        if (EasyPermissions.hasPermissions(context, storagePermissions)) {
            if (!storageGranted) {
                initDatabase();
                refreshDownloadedAsync();
            }
            bottomSheet = new BottomSheetDialog(context);
            showSheet(ACTION_ANDROID_SHEET);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_read),
                    REQUEST_ANDROID, storagePermissions);
        }
    }

    /**
     * Toggles the current page's favourite in three places kept together: the FavoriteStore flag,
     * the favorites list and the Room table. favoriteDao is set here, because initDatabase ran
     * either in setupViews, which also set storageGranted, or in the block just below.
     */
    @AfterPermissionGranted(REQUEST_FAVORITE)
    private void favoriteTask() {
        if (EasyPermissions.hasPermissions(context, storagePermissions)) {
            if (!storageGranted) {
                initDatabase();
                refreshDownloadedAsync();
            }
            if (FavoriteStore.isFavorite(context,
                    items.get(binding.viewPager.getCurrentItem()).media.image.url)) {
                binding.imageFavorite.setImageDrawable(requireContext().
                        getResources().getDrawable(R.drawable.ic_star_off));
                // Returning right after remove ends the for-each, so the loop never goes on over
                // the changed list.
                for (FavoriteEntity item : favorites) {
                    if (item.url.equals(
                            items.get(binding.viewPager.getCurrentItem()).media.image.url)) {
                        favorites.remove(item);
                        favoriteDao.delete(item);
                        FavoriteStore.setFavorite(context, item.url, false);
                        return;
                    }
                }
            } else {
                binding.imageFavorite.setImageDrawable(requireContext()
                        .getResources().getDrawable(R.drawable.ic_star));
                FavoriteStore.setFavorite(context,
                        items.get(binding.viewPager.getCurrentItem()).media.image.url,
                        true);
                WallpaperItem wp = items.get(binding.viewPager.getCurrentItem());
                // Width and height are stored as strings taken from the original size.
                FavoriteEntity favoriteEntity = new FavoriteEntity(
                        wp.id,
                        wp.media.image.url,
                        wp.media.thumbnail.url,
                        wp.media.original.size.width.toString(),
                        wp.media.original.size.height.toString()
                );
                favorites.add(favoriteEntity);
                favoriteDao.insert(favoriteEntity);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_read),
                    REQUEST_FAVORITE, storagePermissions);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void startOriginCheck() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            new OriginCheckTask(this).execute();
        } else {
            ToastUtil.show(context, R.string.need_wifi,
                    R.drawable.bg_toast_warning);
        }
    }

    /**
     * Sheet buttons fall into three groups: ios1, ios2 and android_1 always need a rewarded ad,
     * android_2 needs one unless FavoriteStore reports premium, and ios3, ios4, android_3 and
     * android_4 download at once. A null item means its size lookup has not filled the field,
     * which gives image_not_support. The main bar buttons go through the permission tasks.
     */
    @Override
    public void onClick(View view) {
        AlertDialog alert;
        int viewId = view.getId();
        if (viewId == R.id.button_ios1) {
           if ( ios1350Item != null) {
               if (bottomSheet.isShowing()) {
                   bottomSheet.dismiss();
               }
               alert = null;
               // When a builder is already held, alert stays null and no dialog appears.
               if (alertDialogBuilder == null) {
                   alertDialogBuilder = new AlertDialog.Builder(context);
                   alertDialogBuilder
                           .setTitle(context.getResources().getString(R.string
                                   .download_tittle))
                           .setMessage(context.getResources().getString(R.string
                                   .download_image))
                           .setCancelable(false)
                           .setPositiveButton(android.R.string.yes, this::confirmIos1350Download)
                           .setNegativeButton(android.R.string.no, this::dismissIos1350Dialog);
                   alert = alertDialogBuilder.create();
                   if (alert.getWindow() != null) {
                       alert.getWindow().getAttributes().windowAnimations
                               = R.style.DialogTheme;
                   }
               }
               if (alert != null && !alert.isShowing()) {
                   alert.show();
               }
           }else {
               ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
           }
        } else if (viewId == R.id.button_ios2) {
            if (ios2780Item != null) {
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
                alert = null;
                if (alertDialogBuilder == null) {
                    alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder
                            .setTitle(context.getResources().getString(R.string
                                    .download_tittle))
                            .setMessage(context.getResources().getString(R.string
                                    .download_image))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, this::confirmIos2780Download)
                            .setNegativeButton(android.R.string.no, this::dismissIos2780Dialog);
                    alert = alertDialogBuilder.create();
                    if (alert.getWindow() != null) {
                        alert.getWindow().getAttributes().windowAnimations
                                = R.style.DialogTheme;
                    }
                }
                if (alert != null && !alert.isShowing()) {
                    alert.show();
                }
            } else {
                ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
            }
        } else if (viewId == R.id.button_ios3) {
            if (ios1280Item != null) {
                // Free sizes skip the ad and go straight to the confirm dialog in
                // showDownloadDialog.
                downloadSized(1280,1280,ios1280Item);
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            } else {
                ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
            }
        } else if (viewId == R.id.button_ios4) {
            if (ios938Item != null) {
                downloadSized(938,1668,ios938Item);
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            } else {
                ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
            }
        } else if (viewId == R.id.button_android_1) {
            if (uhdAndroidItem != null) {
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
                alert = null;
                if (alertDialogBuilder == null) {
                    alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder
                            .setTitle(context.getResources().getString(R.string
                                    .download_tittle))
                            .setMessage(context.getResources().getString(R.string
                                    .download_image))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, this::confirmUhdDownload)
                            .setNegativeButton(android.R.string.no, this::dismissAndroidDialog);
                    alert = alertDialogBuilder.create();
                    if (alert.getWindow() != null) {
                        alert.getWindow().getAttributes()
                                .windowAnimations = R.style.DialogTheme;
                    }
                }
                if (alert != null && !alert.isShowing()) {
                    alert.show();
                }
            } else {
                ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
            }
        } else if (viewId == R.id.button_android_2) {
            if (qhdAndroidItem != null) {
                if (!FavoriteStore.isPremium(context)) {
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                    alert = null;
                    if (alertDialogBuilder == null) {
                        alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder
                                .setTitle(context.getResources().getString(R.string
                                        .download_tittle))
                                .setMessage(context.getResources().getString(R.string
                                        .download_image))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, this::confirmQhdDownload)
                                .setNegativeButton(android.R.string.no, this::dismissQhdDialog);
                        alert = alertDialogBuilder.create();
                        if (alert.getWindow() != null) {
                            alert.getWindow().getAttributes()
                                    .windowAnimations = R.style.DialogTheme;
                        }
                    }
                    if (alert != null && !alert.isShowing()) {
                        alert.show();
                    }
                }else {
                    downloadSized(1440,2560,qhdAndroidItem);
                    if (bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                }
            } else {
                ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
            }
        } else if (viewId == R.id.button_android_3) {
            if (fhdAndroidItem != null) {
                downloadSized(1080,1920,fhdAndroidItem);
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
            } else {
                ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
            }
        } else if (viewId == R.id.button_android_4) {
            if (hdAndroidItem != null) {
                downloadSized(720,1080,hdAndroidItem);
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }

            } else {
                ToastUtil.show(context, R.string.image_not_support, R.drawable.bg_toast_warning);
            }
        } else if (viewId == R.id.ios_btn) {
            iosTask();
        } else if (viewId == R.id.origin_btn) {
            originTask();
        } else if (viewId == R.id.android_btn) {
            androidTask();
        } else if (viewId == R.id.back_button) {
            if (getFragmentManager() != null) {getFragmentManager().popBackStack();}
        } else if (viewId == R.id.image_favorite) {
            favoriteTask();
        } else if (viewId == R.id.watch_video_Btn) {
            // Shows the ad without setting pendingAction, so onRewarded acts on whatever value was
            // stored last.
            if (bottomSheet.isShowing()) {
                bottomSheet.dismiss();
            }
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                ToastUtil.show(context, R.string.load_ads_fail,
                        R.drawable.bg_toast_warning);
                loadRewardedAd();
            }
        }
    }

    /**
     * Stores the action for onRewarded and clears the guard before showing the ad. An ad that is
     * not loaded yet gives a toast and starts a load, and the user must tap again.
     */
    private void confirmUhdDownload(DialogInterface dialog, int which) {
        pendingAction = ACTION_UHD;
        alertDialogBuilder = null;
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            ToastUtil.show(context, R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            loadRewardedAd();
        }
    }

    /**
     * Clearing the guard is all the "no" button does, letting the next tap build a dialog.
     */
    private void dismissAndroidDialog(DialogInterface dialog, int which) {
        alertDialogBuilder = null;
    }

    private void confirmQhdDownload(DialogInterface dialog, int which) {
        pendingAction = ACTION_QHD;
        alertDialogBuilder = null;
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            ToastUtil.show(context, R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            loadRewardedAd();
        }
    }

    private void dismissQhdDialog(DialogInterface dialog, int which) {
        alertDialogBuilder = null;
    }

    private void confirmIos1350Download(DialogInterface dialog, int which) {
        pendingAction =  ACTION_IOS_1350;
        alertDialogBuilder = null;
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            ToastUtil.show(context, R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            loadRewardedAd();
        }
    }
    private void dismissIos1350Dialog(DialogInterface dialog, int which) {
        alertDialogBuilder = null;
    }

    private void confirmIos2780Download(DialogInterface dialog, int which) {
        pendingAction = ACTION_IOS_2780;
        alertDialogBuilder = null;
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            ToastUtil.show(context, R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            loadRewardedAd();
        }
    }

    private void dismissIos2780Dialog(DialogInterface dialog, int which) {
        alertDialogBuilder = null;
    }

    /**
     * Used by OriginCheckTask for premium users. It takes the original-size url and names the file
     * after the original size: id 42 at 3000 by 5000 gives 42_3000x5000, the same name the
     * ACTION_REWARD_CURRENT case builds.
     */
    void downloadCurrentItem(){
        WallpaperItem item = items.get(binding.viewPager.getCurrentItem());
        currentUrl = item.media.original.url;
        imageWidth = item.media.original.size.width;
        imageHeight = item.media.original.size.height;
        String fileName = item.id+"_"+imageWidth+"x"+imageHeight;
        showDownloadDialog(currentUrl,fileName);
    }

    /**
     * The file name comes from the size asked for, while imageWidth and imageHeight come from the
     * size the server reports: id 7 asked at 1080 by 1920 gives 7_1080x1920.
     */
    private void downloadSized(int w,int h,WallpaperItem item){
        if(item!=null&& item.media.image.url !=null){
            currentUrl = item.media.image.url;
            String fileName = item.id + "_" + w + "x" + h;
            imageWidth = item.media.image.size.width;
            imageHeight = item.media.image.size.height;
            showDownloadDialog(currentUrl,fileName);
        } else {
            ToastUtil.show(context, R.string.errow_url,
                    R.drawable.bg_toast_warning);
        }
    }

    /**
     * The lambdas capture url and fileName so the positive button can hand them to startDownload.
     */
    private void showDownloadDialog(String url,String fileName){
        AlertDialog alert = null;
        if (alertDialogBuilder == null) {
            alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder
                    .setTitle(context.getResources().getString(R.string.download_tittle))
                    .setMessage(context.getResources().getString(R.string.download_image_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> startDownload(fileName,url,dialog,which))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dismissDownloadDialog(dialog,which));
            alert = alertDialogBuilder.create();
            if (alert.getWindow() != null) {
                alert.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            }
        }
        if (alert != null && !alert.isShowing()) {
            alert.show();
        }
    }

    /**
     * Builds the path the file would have, external root plus /3DWallpaper/ plus fileName plus
     * .jpg, and compares it exactly with each cached path. 42_3000x5000 matches only a row ending
     * in /3DWallpaper/42_3000x5000.jpg, so the result is only as fresh as the last rescan.
     */
    private boolean isDownloaded(String fileName) {
        boolean isDownloaded = false;
        File dir = new File(Environment.getExternalStorageDirectory()
                +"/3DWallpaper");
        File file = new File(dir, fileName + ".jpg");
        for (int i = 0; i < downloadedFiles.size(); i++) {
            if (downloadedFiles.get(i)
                    .path.equals(file.getAbsolutePath())) {
                isDownloaded = true;
                break;
            }
        }
        return isDownloaded;
    }
    /**
     * Hands the url and name to the downloader held by the DownloadManager singleton unless the
     * file is already listed, then clears the guard.
     */
    private void startDownload(String fileName,String url,
                               DialogInterface dialog, int which) {
        if (!isDownloaded(fileName)) {
            DownloadManager.getInstance().downloader.download(url,fileName);
        } else {
            ToastUtil.show(context, R.string.file_already_download,
                    R.drawable.bg_toast_warning);
        }
        alertDialogBuilder = null;
    }

    /**
     * Runs when the rewarded video grants its reward and downloads for pendingAction. Sized cases
     * use the item ImageSizeCallback stored and a name with spaces around the x, so UHD for id 42
     * gives 42_2160 x 3840. Values 2, 3, 6 and 7 have no case, so nothing is downloaded for them.
     */
    @Override
    public final void onRewarded(RewardItem rewardItem) {
        String fileName;
        WallpaperItem wpItem;
        switch (pendingAction){
            case ACTION_UHD: {
                if (uhdAndroidItem != null&& uhdAndroidItem.media.image.url !=null) {
                    currentUrl = uhdAndroidItem.media.image.url;
                    fileName = uhdAndroidItem.id + "_" + "2160 x 3840";
                    imageWidth = uhdAndroidItem.media.image.size.width;
                    imageHeight = uhdAndroidItem.media.image.size.height;
                    if (!isDownloaded(fileName)) {
                        DownloadManager.getInstance().downloader.download(currentUrl,fileName);
                    } else {
                        ToastUtil.show(context, R.string.file_already_download,
                                R.drawable.bg_toast_warning);
                    }
                } else {
                    ToastUtil.show(context, R.string.errow_url,
                            R.drawable.bg_toast_warning);
                }
                break;
            }
            case ACTION_QHD:{
                if (qhdAndroidItem!= null&& qhdAndroidItem.media.image.url !=null) {
                    currentUrl = qhdAndroidItem.media.image.url;
                    fileName = qhdAndroidItem.id + "_" + "1440 x 2560";
                    imageWidth = qhdAndroidItem.media.image.size.width;
                    imageHeight = qhdAndroidItem.media.image.size.height;
                    if (!isDownloaded(fileName)) {
                        DownloadManager.getInstance().downloader.download(currentUrl,fileName);
                    } else {
                        ToastUtil.show(context, R.string.file_already_download,
                                R.drawable.bg_toast_warning);
                    }
                } else {
                    ToastUtil.show(context, R.string.errow_url,
                            R.drawable.bg_toast_warning);
                }
                break;
            }
            case ACTION_IOS_1350:{
                if (ios1350Item!= null&& ios1350Item.media.image.url !=null) {
                    currentUrl = ios1350Item.media.image.url;
                    fileName = ios1350Item.id + "_" + "1350 x 2400";
                    imageWidth = ios1350Item.media.image.size.width;
                    imageHeight = ios1350Item.media.image.size.height;
                    if (!isDownloaded(fileName)) {
                        DownloadManager.getInstance().downloader.download(currentUrl,fileName);
                    } else {
                        ToastUtil.show(context, R.string.file_already_download,
                                R.drawable.bg_toast_warning);
                    }
                } else {
                    ToastUtil.show(context, R.string.errow_url,
                            R.drawable.bg_toast_warning);
                }
                break;
            }
            case ACTION_IOS_2780:{
                if (ios2780Item!= null&& ios2780Item.media.image.url !=null) {
                    currentUrl = ios2780Item.media.image.url;
                    fileName = ios2780Item.id + "_" + "2780 x 2780";
                    imageWidth = ios2780Item.media.image.size.width;
                    imageHeight = ios2780Item.media.image.size.height;
                    if (!isDownloaded(fileName)) {
                        DownloadManager.getInstance().downloader.download(currentUrl,fileName);
                    } else {
                        ToastUtil.show(context, R.string.file_already_download,
                                R.drawable.bg_toast_warning);
                    }
                } else {
                    ToastUtil.show(context, R.string.errow_url,
                            R.drawable.bg_toast_warning);
                }
                break;
            }
            case ACTION_REWARD_CURRENT:{
                // Uses the page showing when the reward arrives.
                wpItem = items.get(binding.viewPager.getCurrentItem());
                currentUrl = wpItem.media.original.url;
                imageWidth = wpItem.media.original.size.width;
                imageHeight = wpItem.media.original.size.height;
                fileName = wpItem.id+"_"+imageWidth+"x"+imageHeight;
                if (!isDownloaded(fileName)) {
                    DownloadManager.getInstance().downloader.download(currentUrl,fileName);
                } else {
                    ToastUtil.show(context, R.string.file_already_download,
                            R.drawable.bg_toast_warning);
                }
                break;
            }
        }
    }

    private void dismissDownloadDialog(DialogInterface dialog, int which) {
        alertDialogBuilder = null;
    }

    private static void onPageClicked(View view) {
    }

    @Override
    public final void onRewardedVideoAdLoaded() { }

    @Override
    public final void onRewardedVideoStarted() { }

    @Override
    public final void onRewardedVideoAdLeftApplication() { }

    @Override
    public final void onRewardedVideoCompleted() { }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) { }

    @Override
    public final void onReloadRequested() { }

    private void refreshDownloadedFiles() {
        if(downloadedFiles!=null){
            downloadedFiles.clear();
        }
        downloadedFiles.addAll(queryDownloadedImages(context));
    }

    @Override
    public final void onItemsLoaded(List<WallpaperItem> newItems) {
        if (items != null) {
            items.addAll(newItems);
            pagerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public final void onDownloadsChanged() {
        if(downloadedFiles!=null){
            downloadedFiles.clear();
        }
        downloadedFiles.addAll(queryDownloadedImages(context));
    }

    @Override
    public final void onBackClick() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    private void notifyCurrentPosition() {
        // Reports the current page index to the callback.
        callback.onPageSelected(binding.viewPager.getCurrentItem());
    }

    @Override
    public final void onImageClick() {
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        Animation slideUpUp = AnimationUtils.loadAnimation(context, R.anim.slide_up_up);
        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        Animation slideDownDown = AnimationUtils.loadAnimation(context, R.anim.slide_down_down);
        if (!controlsHidden) {
            controlsHidden = true;
            binding.topLayout.setVisibility(View.INVISIBLE);
            binding.topLayout.setAnimation(slideUpUp);
            binding.bottomLayout.setVisibility(View.INVISIBLE);
            binding.bottomLayout.setAnimation(slideDown);
        } else {
            controlsHidden = false;
            binding.topLayout.setVisibility(View.VISIBLE);
            binding.bottomLayout.setVisibility(View.VISIBLE);
            binding.topLayout.setAnimation(slideDownDown);
            binding.bottomLayout.setAnimation(slideUp);
        }
    }

    @Override
    public final void onRewardedVideoAdOpened() {
        if (bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    @Override
    public final void onRewardedVideoAdClosed() {
        loadRewardedAd();
    }

    /**
     * Copies the given items into the fragment's own list and sets fromCollection, which shows the
     * favourite star. The callback must be set because onPageSelected calls it with no null check.
     */
    public static WallpaperPagerFragment newInstance(List<WallpaperItem> items,
                                                     final int position,
                                                     PagerCallback callback) {
        WallpaperPagerFragment fragment = new WallpaperPagerFragment();
        fragment.callback = callback;
        fragment.items.addAll(items);
        fragment.startPosition = position;
        fragment.fromCollection = true;
        return fragment;
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_photo_viewpager_layout, container, false);
        return binding.getRoot();
    }

    /**
     * onReachEnd fires when the second-to-last page is selected; onPageSelected gets the current
     * index from notifyCurrentPosition.
     */
    public interface PagerCallback {
        void onReachEnd();

        void onPageSelected(int newPageIndex);
    }
}
