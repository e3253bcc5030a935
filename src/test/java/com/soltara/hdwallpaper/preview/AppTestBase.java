/*
 * Robolectric base class for app-level tests. Before each test, startApp points the app at a local
 * WallpaperServer through system properties, registers MediaStoreProvider under the media
 * authority, grants storage permissions and starts MainActivity, returning once
 * TopTrendingFragment has items. The helpers then drive the main looper: waitFor polls a
 * condition, dialog and answer run posted work and press alert buttons, and tab and top find
 * fragments in the activity.
 */
package com.soltara.hdwallpaper.preview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltara.hdwallpaper.activity.MainActivity;
import com.soltara.hdwallpaper.stubs.MediaStoreProvider;
import com.soltara.hdwallpaper.stubs.WallpaperServer;
import com.onedream.wallpaper3d.background.live.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its start does: the stand-in server and MediaStore provider, the storage
 * permissions, then MainActivity with its first page loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started only while null and then reused by later tests; its port feeds the url and probe
     * properties below.
     */
    static WallpaperServer server;
    public MainActivity activity;

    @Before
    public final void startApp() throws Exception {
        if (server == null) {
            server = WallpaperServer.start(0);
        }
        // The properties are set before MainActivity is built, so they are in place from its
        // start.
        System.setProperty("hdwallpaper.api.url", "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("hdwallpaper.probe.host", "127.0.0.1");
        System.setProperty("hdwallpaper.probe.port", String.valueOf(server.port()));
        // Resets ShadowWallpapers so its clears count starts from zero in each test.
        ShadowWallpapers.reset();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first TopTrendingFragment page arriving from the server marks startup as done.
        waitFor(() -> tab(TopTrendingFragment.class).items.size() > 0);
    }

    /** Runs the main looper until condition holds, letting network and AsyncTask threads work. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idling plus a 20 ms sleep, about 10 s, before failing with timed
        // out; the sleep gives background threads time to post their results to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Taps the button with the probe answering, leaves at once with back and lets the check end. */
    public final void tapAndLeave(View button) {
        // Points the probe at the running server again before the tap.
        System.setProperty("hdwallpaper.probe.port", String.valueOf(server.port()));
        button.performClick();
        activity.onBackPressed();
        long end = System.currentTimeMillis() + 1000;
        // Polls until one second has passed, idling the looper meanwhile, so the check started by
        // the tap can finish.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the first fragment of the given type among the activity's fragments, or fails the
     * test.
     */
    public final <T extends Fragment> T tab(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The screen pushed last into the container. */
    @SuppressWarnings("unchecked")
    public final <T extends Fragment> T top() {
        // Idling first lets pending fragment transactions commit, so the latest push is in the
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static String toast() {
        // Waits until a toast has been shown, then reads the text from its TextView, which is how
        // ToastUtil builds its view.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the latest alert dialog with its positive or negative button. */
    public static void answer(boolean yes) {
        ((AlertDialog) dialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles again so the work the button's click posted has run before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
