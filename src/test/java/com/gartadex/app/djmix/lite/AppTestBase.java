package com.gartadex.app.djmix.lite;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.gartadex.app.djmix.lite.activity.BaseActivity;
import com.gartadex.app.djmix.lite.activity.MainActivity;
import com.gartadex.app.djmix.lite.common.AdManager;
import com.gartadex.app.djmix.lite.database.DatabaseManager;
import com.gartadex.app.djmix.lite.fragment.category.BaseSongListFragment;
import com.gartadex.app.djmix.lite.service.PlayMusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import songserver.SongServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host would: the song server stand-in on the address the app's settings name,
 * PlayMusicService created as after startService, and MainActivity set up from the manifest. The
 * app's singletons are cleared between tests, as a new process would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SongServer server;
    protected ServiceController<PlayMusicService> service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        for (Class<?> type : new Class<?>[]{AdManager.class, DatabaseManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BaseActivity.activeTab = -1;
        String url = RuntimeEnvironment.getApplication().getString(R.string.ws_get_recent_tracks);
        server = SongServer.start(Uri.parse(url).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the service as the OS does after startService, then the activity. */
    protected MainActivity startApp() {
        service = Robolectric.buildService(PlayMusicService.class).create();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until the condition holds, while the server and Ion's threads work. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the tab shown now. */
    protected ListView visibleList() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseSongListFragment && fragment.isVisible()) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }

    /** Waits until the tab shown now lists at least one song. */
    protected ListView waitForRows() {
        waitFor(() -> visibleList() != null && visibleList().getAdapter().getCount() > 1);
        return visibleList();
    }
}
