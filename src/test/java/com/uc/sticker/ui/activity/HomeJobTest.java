/*
 * Drives MainActivity's Home tab under Robolectric, using the server that Host starts, and checks
 * what its grids, banner pager and state views show and which screens their taps open. Each test
 * builds the activity directly from a plain MainActivity intent through start or startAt. It then
 * polls with Host.run until the expected cells or state view appear, because the checked data only
 * arrive after time passes. The static helpers turn a grid into a comma-terminated string of ids
 * or names, click cells, fire the pull-up listener by reflection and check finished downloads. The
 * failure tests set the sticker.base.url system property to an unreachable port or to a local
 * HttpServer's address, and put the old value back in a finally block.
 */
package com.uc.sticker.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.download.DownloadTasks;
import com.uc.sticker.download.listener.DownloadDispatcher;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.ui.fragment.HomeStickerFragment;
import com.uc.sticker.ui.widget.stickerimage.StickerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab as MainActivity opens it (the intent the splash sends), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * Names of the first album page in the form ids produces, each followed by a comma. There are
     * ten, which is why start waits for ten album cells, and one more name appears once a later
     * page loads.
     */
    static final String FIRST_ALBUMS = "Love Pack,Funny Faces,Zoo,Greetings,Gestures,Moods,Moves,Party,Sleepy,Manners,";

    /**
     * Starts the server and marks external storage as mounted, then builds MainActivity through
     * setup and waits for ten album cells. The activity is returned even if the wait runs out, so
     * a shortfall shows up as a failing assert in the caller.
     */
    static MainActivity start() throws Exception {
        Host.startServer();
        // the device's storage, where downloads go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // setup drives the activity through create, start, resume and visible, so its views can be
        // found by id at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        until(grid(activity, R.id.sticker_album), 10);
        return activity;
    }

    /** Runs the main looper until the grid holds the count, for at most 20 s. */
    static void until(GridView grid, int count) {
        // The loop stops when the count reaches the target or goes past it, or after 100 rounds.
        // It never fails on its own, so callers must assert the result.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < count; i++) {
            Host.run(200);
        }
    }

    static GridView grid(MainActivity activity, int id) {
        // The cast is unchecked: an id whose view is not a GridView throws ClassCastException.
        return (GridView) activity.findViewById(id);
    }

    static void click(GridView grid, int position) {
        // A fresh cell is built with getView(position, null, grid) and passed with the position as
        // both position and row id. performItemClick calls the grid's OnItemClickListener
        // directly, with no touch on screen.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** What the user's pull from the bottom does: the listener the fragment set gets it. */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshBase view) throws Exception {
        // mOnRefreshListener2 is a private field, read by reflection so onPullUpToRefresh can be
        // called without a drag gesture. If the field holds null, the call on the next line throws
        // NullPointerException.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) field.get(view)).onPullUpToRefresh(view);
        // One fixed second of Host.run gives the load started by the listener time to progress.
        // Callers that need its result still poll for it.
        Host.run(1000);
    }

    /**
     * Adds one entry per adapter item: the id for a Sticker, otherwise the text of the cell's
     * album_name view. Stickers 101, 105 and 109 give "101,105,109,", and an empty adapter gives
     * "".
     */
    static String ids(GridView grid) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // the album grid's items are its positions: the names tell its albums
            ids.append(item instanceof Sticker ? String.valueOf(((Sticker) item).getId())
                    : ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.album_name)).getText()).append(',');
        }
        return ids.toString();
    }

    @Test
    public void homeTabShowsTheServersDataAndEachTapReachesItsScreen() throws Exception {
        MainActivity activity = start();
        // taskListeners is read by reflection from the DownloadDispatcher singleton, so every
        // registered listener can be checked after the first load.
        Field listeners = DownloadDispatcher.class.getDeclaredField("taskListeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(DownloadDispatcher.getInstance())) {
            // a sticker cell hears the download events only while it is on the screen
            assertTrue(!(listener instanceof StickerImageView) || ((View) listener).isAttachedToWindow());
        }
        // The server's home data hold two banners.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.banner_pager)).getAdapter().getCount());
        // Each string lists cells in adapter order, so these asserts check the order of the
        // server's lists as well as their members.
        assertEquals("101,105,109,113,", ids(grid(activity, R.id.sticker_recommend)));
        assertEquals("105,107,110,102,113,104,109,114,111,", ids(grid(activity, R.id.sticker_top)));
        assertEquals("105,111,109,102,114,107,113,103,112,", ids(grid(activity, R.id.sticker_new)));
        assertEquals(FIRST_ALBUMS, ids(grid(activity, R.id.sticker_album)));
        GridView categories = grid(activity, R.id.sticker_category);
        // The category grid shows five categories.
        assertEquals(5, categories.getAdapter().getCount());

        // Position 2 is the third name in FIRST_ALBUMS, Zoo, and its tap must pass a
        // StickerSpecial with id 3.
        click(grid(activity, R.id.sticker_album), 2);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerAlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, ((StickerSpecial) album.getParcelableExtra("stickerSpecial")).getId());
        // Position 1 of the category grid must open the category with id 2.
        click(categories, 1);
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerCategoryGridActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, ((StickerCategory) category.getParcelableExtra("stickerCategory")).id);
        // Position 1 of the top grid is 107, the second entry in the order asserted above.
        assertEquals(107, opened(grid(activity, R.id.sticker_top), 1));
        activity.findViewById(R.id.recommend_download_all).performClick();
        // Polls up to 100 rounds of 200 ms until all four recommended stickers count as
        // downloaded. The assert after the loop fails if they never do.
        for (int i = 0; i < 100 && !downloaded(101, 105, 109, 113); i++) {
            Host.run(200);
        }
        assertTrue(downloaded(101, 105, 109, 113));
        // Position 4 is the last category cell, and tapping it moves the main pager to page 3,
        // which is the Category tab in MainScreenJobTest's tab order.
        click(categories, 4);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.fragment_viewpager)).getCurrentItem());
    }

    /** Taps the sticker at the position and answers the sticker the detail screen opens with. */
    static int opened(GridView grid, int position) {
        // Clicks the image view inside a freshly built cell rather than the grid item, so the
        // cell's own click handler must start the detail screen.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.ivStickerImage).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        Bundle detail = intent.getBundleExtra("fragment_data");
        // The id comes from sticker_list at index sticker_position, so the list and position
        // passed together must point at the tapped sticker.
        return ((Sticker) detail.getParcelableArrayList("sticker_list").get(detail.getInt("sticker_position"))).getId();
    }

    /**
     * True only when every id has a DownloadManager task for its gif URL, the task reports
     * completion and a file exists at its local path. With no ids it returns true.
     */
    static boolean downloaded(int... ids) {
        for (int id : ids) {
            String url = Host.BASE + "/files/stickers/" + id + ".gif";
            DownloadTask task = DownloadManager.getInstance().getTask(url);
            if (task == null || !task.isCompletedStatus() || !new File(DownloadTasks.getLocalPath(url)).isFile()) {
                return false;
            }
        }
        return true;
    }

    /** The one banner dot showing the selected picture; -1 when none or several do. */
    static int selectedDot(MainActivity activity) {
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.banner_dot);
        // selected goes from -1 to the first matching index and to -2 on any later match. For
        // example, dots 0 and 2 both current give 0, then -2, and so -1 is returned.
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each dot is checked by the resource id its drawable was created from.
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.indicator_cur) {
                selected = selected == -1 ? i : -2;
            }
        }
        return selected < 0 ? -1 : selected;
    }

    @Test
    public void bannersTurnByThemselvesAndOpenTheirAlbumOrUrl() throws Exception {
        MainActivity activity = start();
        ViewPager banners = (ViewPager) activity.findViewById(R.id.banner_pager);
        // Right after setup the pager shows item 1.
        assertEquals(1, banners.getCurrentItem());
        assertEquals(1, selectedDot(activity)); // the strip is built again when the home data come
        // Advancing the main looper's clock by 3 s lets the automatic turn run, and the test
        // expects exactly one turn, from item 1 back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(0, banners.getCurrentItem());
        assertEquals(0, selectedDot(activity));
        // Pages are looked up by the tags 0 and 1. Banner 0 carries specialId 2 and opens an
        // album, and banner 1 opens help.html in the web view screen.
        banners.findViewWithTag(0).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerAlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, ((BannerBean) album.getParcelableExtra("banner")).specialId);
        banners.findViewWithTag(1).performClick();
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), url.getComponent().getClassName());
        assertEquals(Host.BASE + "/files/help.html", url.getStringExtra("url"));
    }

    @Test
    public void aFailedAlbumPageKeepsTheAlbumsAndPullingUpAgainBringsTheNextAlbums() throws Exception {
        MainActivity activity = start();
        // The old value is kept so the finally block can restore it, which lets the second pull-up
        // and later tests reach the working server. Port 1 on localhost is expected to refuse
        // connections.
        String base = System.getProperty("sticker.base.url");
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            pullUp((PullToRefreshBase) activity.findViewById(R.id.pull_refresh_scrollview));
            // Waits up to 20 s for any toast to appear.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Host.run(200);
            }
        } finally {
            System.setProperty("sticker.base.url", base);
        }
        assertEquals(activity.getString(R.string.data_fails), ShadowToast.getTextOfLatestToast());
        // The failed page leaves the ten albums already shown in place.
        assertEquals(FIRST_ALBUMS, ids(grid(activity, R.id.sticker_album)));
        // Once the address is restored, the next pull-up loads the following page, which adds an
        // eleventh name.
        pullUp((PullToRefreshBase) activity.findViewById(R.id.pull_refresh_scrollview));
        until(grid(activity, R.id.sticker_album), 11);
        assertEquals(FIRST_ALBUMS + "Little Ones,", ids(grid(activity, R.id.sticker_album)));
    }

    /** The Home tab's view of the id (each tab has its own state views). */
    static View homeView(MainActivity activity, int id) {
        // Returns the lookup in the first HomeStickerFragment, or null when none is attached. A
        // matching fragment whose view is null would throw.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeStickerFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Opens MainActivity against the server at the url and runs until the Home tab's state view shows. */
    static MainActivity startAt(String url, int stateView) throws Exception {
        Host.startServer();
        String base = System.getProperty("sticker.base.url");
        // The property is set before the activity is built so the first load goes to url. The
        // finally block restores it even when setup throws.
        System.setProperty("sticker.base.url", url);
        try {
            Application app = RuntimeEnvironment.getApplication();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                    .setup().get();
            // homeView is called each round, so a missing Home fragment throws
            // NullPointerException. The loop ends when the state view is shown or after 100
            // rounds.
            for (int i = 0; i < 100 && !homeView(activity, stateView).isShown(); i++) {
                Host.run(200);
            }
            return activity;
        } finally {
            System.setProperty("sticker.base.url", base);
        }
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewAndItsRetryLoadsTheTab() throws Exception {
        // Port 1 refuses the connection, so the first load fails and the no-network view appears.
        MainActivity activity = startAt("http://127.0.0.1:1", R.id.view_not_net_target);
        assertTrue(homeView(activity, R.id.view_not_net_target).isShown());
        // rl_refresh is the retry control in that view. startAt has already restored the base
        // address, so the retry reaches Host's server.
        homeView(activity, R.id.rl_refresh).performClick();
        until(grid(activity, R.id.sticker_album), 10);
        assertTrue(homeView(activity, R.id.pull_refresh_scrollview).isShown());
        assertEquals("101,105,109,113,", ids(grid(activity, R.id.sticker_recommend)));
        assertEquals(FIRST_ALBUMS, ids(grid(activity, R.id.sticker_album)));
    }

    @Test
    public void anEmptyAnswerShowsTheEmptyView() throws Exception {
        // a server answering code 200 with no data, which each home request reads as no result
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context on "/" matches every path, so each home request gets the same body.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"code\":200}".getBytes("UTF-8");
                // The content length is the byte count of the UTF-8 body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // Port 0 lets the system choose a free port, which is read back through getAddress.
            MainActivity activity = startAt("http://127.0.0.1:" + server.getAddress().getPort(), R.id.view_no_result_target);
            assertTrue(homeView(activity, R.id.view_no_result_target).isShown());
        } finally {
            // stop(0) stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
