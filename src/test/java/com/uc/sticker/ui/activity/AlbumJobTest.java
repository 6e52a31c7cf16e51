/*
 * Robolectric tests of the sticker album screens, run against the server that Host starts. They
 * open the album tab of MainActivity, wait for its grid to fill, tap albums, and build
 * StickerAlbumDetailActivity from the Intent each tap starts. The CategoryJobTest helpers do the
 * tapping, waiting, pulling and reading of sticker ids, and open joins building an album screen
 * with waiting for its grid. Failures come from pointing the sticker.base.url system property at
 * an address where no server answers, restored to Host.BASE in a finally block each time. The
 * download test sets mounted external storage and then checks the StickerStore and DownloadManager
 * singletons.
 */
package com.uc.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.ui.fragment.StickerAlbumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.uc.sticker.ui.activity.CategoryJobTest.await;
import static com.uc.sticker.ui.activity.CategoryJobTest.ids;
import static com.uc.sticker.ui.activity.CategoryJobTest.pull;
import static com.uc.sticker.ui.activity.CategoryJobTest.tab;
import static com.uc.sticker.ui.activity.CategoryJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {

    /** The stickers of the stand-in server's albums 1 to 4. */
    private static final String[] ALBUMS = {"101 102 103 104", "105 106 107 108", "109 110 111", "112 113 114 101"};

    /**
     * Builds and sets up the album screen from the Intent, then waits until its grid adapter holds
     * exactly count items. await fails the test otherwise, so callers pass the exact size, such as
     * 4 for album 2 or 0 for an album with no stickers.
     */
    static FragmentActivity open(Intent intent, int count) {
        FragmentActivity album = Robolectric.buildActivity(StickerAlbumDetailActivity.class, intent).setup().get();
        await((GridView) album.findViewById(R.id.gridview), count);
        return album;
    }

    /**
     * Position p is matched to ALBUMS[p], so the tab must list albums 1 to 4 in that order. Each
     * Intent must carry mode ALBUM, and each screen must show that album's ids in order, with the
     * name from the Intent as its title.
     */
    @Test
    public void eachAlbumOpensWithItsStickers() throws Exception {
        Host.startServer();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView albums = (GridView) tab(main, R.id.ll_tab_album, StickerAlbumFragment.class).findViewById(R.id.gridview);
        // Polls for at most 100 rounds and stops once the tab's grid holds four albums; the loop
        // below taps positions 0 to 3.
        for (int i = 0; i < 100 && albums.getAdapter().getCount() < 4; i++) {
            Host.run(100);
        }
        for (int position = 0; position < 4; position++) {
            Intent intent = tap(main, albums, position);
            assertEquals("ALBUM", intent.getStringExtra("mode"));
            // The expected count comes from the space-separated ids in ALBUMS, for example 3 for
            // the third album, so open waits for exactly that many.
            FragmentActivity album = open(intent, ALBUMS[position].split(" ").length);
            assertEquals(ALBUMS[position], ids((GridView) album.findViewById(R.id.gridview)));
            assertEquals(((StickerSpecial) intent.getParcelableExtra("stickerSpecial")).getName(),
                    ((TextView) album.findViewById(R.id.tvTitle)).getText().toString());
        }
        // The home banner's start (banners.json's first banner): the album comes from its data source.
        BannerBean banner = new Gson().fromJson("{\"id\":1,\"bannerType\":2,\"specialId\":2,"
                + "\"data-source\":\"/sticker.listBySpecial?specialId=2\"}", BannerBean.class);
        // getNextStartedActivity picks up the Intent that startWithBanner started on main. The
        // grid must then show ALBUMS[1], because the banner's specialId and data source both name
        // album 2.
        StickerAlbumDetailActivity.startWithBanner(main, banner, "stickerHomeBannerAlbum");
        FragmentActivity album = open(shadowOf(main).getNextStartedActivity(), 4);
        assertEquals(ALBUMS[1], ids((GridView) album.findViewById(R.id.gridview)));
    }

    /**
     * Covers the screen's edge cases first: an unknown album, an album without a sticker list, and
     * a null album. Then it runs Download all on album 2 and opens that album a second time.
     * Mounted external storage is set before anything starts.
     */
    @Test
    public void downloadAllLeavesEveryStickerOnStorageAndTheAlbumInTheStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.startServer();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView albums = (GridView) tab(main, R.id.ll_tab_album, StickerAlbumFragment.class).findViewById(R.id.gridview);
        for (int i = 0; i < 100 && albums.getAdapter().getCount() < 4; i++) {
            Host.run(100);
        }
        // Position 1 is album 2. Its Intent is the base the variants below copy, with only
        // stickerSpecial replaced.
        Intent intent = tap(main, albums, 1);
        // An album the server doesn't know shows the no-result view.
        Intent unknown = new Intent(intent).putExtra("stickerSpecial",
                new Gson().fromJson("{\"id\":99,\"name\":\"Gone\",\"stickers\":[]}", StickerSpecial.class));
        // Built directly instead of through open, since no adapter count can be awaited here;
        // after the run the grid must be empty and no_result shown.
        FragmentActivity album = Robolectric.buildActivity(StickerAlbumDetailActivity.class, unknown).setup().get();
        Host.run(2000);
        assertEquals(0, ((GridView) album.findViewById(R.id.gridview)).getAdapter().getCount());
        assertTrue(album.findViewById(R.id.no_result).isShown());
        // An album given without its sticker list gets it from the server; none given leaves the page empty.
        Intent bare = new Intent(intent).putExtra("stickerSpecial",
                new Gson().fromJson("{\"id\":2,\"name\":\"Funny Faces\"}", StickerSpecial.class));
        // The id 2 album arrives with no stickers field, so four ids equal to ALBUMS[1] show the
        // list was fetched by id.
        assertEquals(ALBUMS[1], ids((GridView) open(bare, 4).findViewById(R.id.gridview)));
        // A null album still starts the screen. open with 0 requires an adapter that exists and is
        // empty, since await reads the adapter's count after polling.
        StickerAlbumDetailActivity.startWithSpecial(main, null, "ALBUM");
        assertEquals(0, ((GridView) open(shadowOf(main).getNextStartedActivity(), 0).findViewById(R.id.gridview))
                .getAdapter().getCount());

        album = open(intent, 4);
        // A further Host.run(500) after the grid fills, before download_all is checked.
        Host.run(500);
        assertTrue(album.findViewById(R.id.download_all).isShown());
        album.findViewById(R.id.download_all).performClick();
        // Waits up to 300 rounds for album 2 to appear in StickerStore. The checks below require
        // that album 99 is never stored, that the stored name is Funny Faces, that progress reads
        // 100%, and that each sticker of ALBUMS[1] is completed with a file on disk.
        for (int i = 0; i < 300 && StickerStore.getInstance().getSpecial(2) == null; i++) {
            Host.run(100);
        }
        assertNotNull(StickerStore.getInstance().getSpecial(2));
        assertEquals(null, StickerStore.getInstance().getSpecial(99));
        assertEquals("Funny Faces", StickerStore.getInstance().getSpecial(2).name);
        assertEquals("100%", ((TextView) album.findViewById(R.id.tv_progress_value)).getText().toString());
        for (String id : ALBUMS[1].split(" ")) {
            // Tasks are looked up by download URL, built as Host.BASE plus
            // /files/stickers/<id>.gif. The id is the assertion message, so a failure names the
            // sticker.
            DownloadTask task = DownloadManager.getInstance().getTask(Host.BASE + "/files/stickers/" + id + ".gif");
            assertTrue(id, task.isCompletedStatus() && new File(task.getFilePath()).isFile());
        }
        // Opened again, the album has nothing left to download.
        album = open(intent, 4);
        Host.run(1000);
        assertFalse(album.findViewById(R.id.download_all).isShown());
    }

    /**
     * One scenario on a single MainActivity controller, so recreate at the end rebuilds the same
     * screen. Each unreachable-server window restores Host.BASE in its finally block, so a thrown
     * error cannot leave later steps pointed at the dead address.
     */
    @Test
    public void errorsRefreshAndRestore() throws Exception {
        Host.startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity main = controller.get();
        // The server out of reach: the tab shows its empty view; a pull down loads the albums.
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        View tab;
        try {
            tab = tab(main, R.id.ll_tab_album, StickerAlbumFragment.class);
            // Polls for at most 100 rounds until the no-result view shows. tab runs inside the
            // unreachable window, so the tab's first load is the one that fails.
            for (int i = 0; i < 100 && !tab.findViewById(R.id.view_no_result_target).isShown(); i++) {
                Host.run(100);
            }
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        GridView albums = (GridView) tab.findViewById(R.id.gridview);
        assertTrue(tab.findViewById(R.id.view_no_result_target).isShown());
        pull(tab.findViewById(R.id.pull_refresh_grid), true);
        for (int i = 0; i < 100 && albums.getAdapter().getCount() < 4; i++) {
            Host.run(100);
        }
        // The tap below uses position 2, so at least three albums must be listed; the test checks
        // for at least four.
        assertTrue(albums.getAdapter().getCount() >= 4);

        // A pull down on the album screen reloads the album.
        Intent intent = tap(main, albums, 2);
        FragmentActivity album = open(intent, 3);
        pull(album.findViewById(R.id.pull_refresh_grid), true);
        Host.run(2000);
        assertEquals(ALBUMS[2], ids((GridView) album.findViewById(R.id.gridview)));
        // With the server away, its pull down ends and keeps the album.
        PullToRefreshBase reload = (PullToRefreshBase) album.findViewById(R.id.pull_refresh_grid);
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            // The refreshing state is cleared first, so isRefreshing afterwards reflects only
            // whether the failed reload ended it.
            reload.setRefreshing(false);
            pull(reload, true);
            Host.run(1500);
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        assertFalse(reload.isRefreshing());
        assertEquals(ALBUMS[2], ids((GridView) album.findViewById(R.id.gridview)));

        // Offline, a pull down on the tab ends at once.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is null only around this pull and is put back right after. No
        // Host.run comes before the assertion, so the pull must end the refresh within the call
        // itself.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PullToRefreshBase refresh = (PullToRefreshBase) tab.findViewById(R.id.pull_refresh_grid);
        refresh.setRefreshing(false);
        pull(refresh, true);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertFalse(refresh.isRefreshing());

        // A banner's album page still waiting for its album (the server away) while this album downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            // A banner album page is left waiting on a failed load while Download all runs on the
            // album opened at position 2. That album must still reach StickerStore as album 3.
            StickerAlbumDetailActivity.startWithBanner(main, new Gson().fromJson("{\"id\":1,\"bannerType\":2,"
                    + "\"data-source\":\"/sticker.listBySpecial?specialId=2\"}", BannerBean.class), "stickerHomeBannerAlbum");
            Robolectric.buildActivity(StickerAlbumDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            Host.run(1000);
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        album.findViewById(R.id.download_all).performClick();
        for (int i = 0; i < 300 && StickerStore.getInstance().getSpecial(3) == null; i++) {
            Host.run(100);
        }
        assertNotNull(StickerStore.getInstance().getSpecial(3));

        // Turned and restored while the server is away, the tab keeps its albums.
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            // MainActivity is recreated while no server answers, so the at least four albums
            // checked below can come only from restored state.
            main = controller.recreate().get();
            albums = (GridView) tab(main, R.id.ll_tab_album, StickerAlbumFragment.class).findViewById(R.id.gridview);
            Host.run(1500);
            assertTrue(albums.getAdapter().getCount() >= 4);
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
    }
}
