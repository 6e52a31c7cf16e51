/*
 * Tests of MainActivity's Top and New tabs against the local server: sticker order, paging on
 * pull-up, downloading selected stickers and the retry view after a failed load. tab clicks a tab
 * and finds the shown page, the fragment view that is user-visible and holds the pull-refresh
 * grid, then waits until the grid has stickers or the retry view shows. ids and grid read that
 * page's adapter. HomeJobTest supplies the start of MainActivity and the waits on paging and
 * downloads. TOP and NEW are the first 14 ids of each list in ids' own comma-terminated format.
 */
package com.uc.sticker.ui.activity;

import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.common.StickerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Top and New tabs as MainActivity opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TopNewJobTest {

    // the server's stickers by downloads, and by update time
    static final String TOP = "105,107,110,102,113,104,109,114,111,101,106,112,103,108,";
    /**
     * Both strings end with a comma, so they concatenate with more ids: TOP + "115,116," is the
     * expected first 16.
     */
    static final String NEW = "105,111,109,102,114,107,113,103,112,108,110,101,106,104,";

    /** The tab the user taps: its page once it shows stickers or its retry view (at most 20 s). */
    static View tab(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        Host.run(500);
        View page = null;
        // If several fragments match, the last one wins; if none does, page stays null and the
        // loop below cannot run.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.pull_refresh_grid) != null) {
                page = f.getView();
            }
        }
        // Up to 100 rounds of 200 ms, the 20 s in the doc comment, ending early once the adapter
        // has stickers or rl_refresh is shown.
        for (int i = 0; i < 100 && grid(page).getAdapter().getCount() == 0 && !page.findViewById(R.id.rl_refresh).isShown(); i++) {
            Host.run(200);
        }
        return page;
    }

    static String ids(View page, int from, int to) {
        GridView grid = grid(page);
        StringBuilder ids = new StringBuilder();
        // Stops at the adapter's end as well as at to, so a short list yields fewer ids instead of
        // throwing; for example, 31 items and (29, 31) give two ids.
        for (int i = from; i < to && i < grid.getAdapter().getCount(); i++) {
            ids.append(((Sticker) grid.getAdapter().getItem(i)).getId()).append(',');
        }
        return ids.toString();
    }

    static GridView grid(View page) {
        // The pull-to-refresh wrapper holds the actual GridView, whose adapter lists the Sticker
        // items.
        return ((PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    @Test
    public void topTabListsTheServersTopStickersInOrder() throws Exception {
        MainActivity activity = HomeJobTest.start();
        View page = tab(activity, R.id.ll_tab_top);
        assertEquals(TOP + "115,116,", ids(page, 0, 16));
        // The first page holds 30 stickers, so 115 and 116 follow TOP's 14.
        assertEquals(30, grid(page).getAdapter().getCount());
        // Position 2 of TOP is 110, the sticker the grid opens there.
        assertEquals(110, HomeJobTest.opened(grid(page), 2));
        // StickerApp keeps only the first 9 top stickers, led by TOP's first id 105.
        List<Sticker> top = StickerApp.getTopStickers();
        assertEquals(9, top.size());
        assertEquals(105, top.get(0).getId());
    }

    @Test
    public void topPagesOnPullUpAndNewListsTheNewestFirst() throws Exception {
        MainActivity activity = HomeJobTest.start();
        View page = tab(activity, R.id.ll_tab_top);
        HomeJobTest.pullUp((PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid));
        // Pull-up loads the next page; the wait stops once the grid reaches 31, and positions 29
        // and 30 hold 130 and 131.
        HomeJobTest.until(grid(page), 31);
        assertEquals(31, grid(page).getAdapter().getCount());
        assertEquals("130,131,", ids(page, 29, 31));

        page = tab(activity, R.id.ll_tab_new);
        assertEquals(NEW + "115,116,", ids(page, 0, 16));
        // NEW's second id is 111.
        assertEquals(111, StickerApp.getNewStickers().get(1).getId());
    }

    @Test
    public void selectedStickersDownloadWithProgress() throws Exception {
        MainActivity activity = HomeJobTest.start();
        View page = tab(activity, R.id.ll_tab_top);
        GridView grid = grid(page);
        // Positions 3 and 4 of TOP are 102 and 113, the ids waited for below.
        for (int i = 3; i < 5; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivStickerChecker).performClick();
        }
        page.findViewById(R.id.btnDownloadSelected).performClick();
        // The progress bar shows as soon as the download starts.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_progress).getVisibility());
        for (int i = 0; i < 100 && !HomeJobTest.downloaded(102, 113); i++) {
            Host.run(200);
        }
        assertTrue(HomeJobTest.downloaded(102, 113));
        // The extra run lets the page swap the progress bar back for the download button after the
        // files land.
        Host.run(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnDownloadSelected).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_progress).getVisibility());

        // A selected sticker saved by its own button meanwhile isn't queued again; the rest downloads.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.ivStickerChecker).performClick();
        // Row 5 (104) is selected and then saved by its own button.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.ivStickerDownloadBtn).performClick();
        for (int i = 0; i < 100 && !HomeJobTest.downloaded(104); i++) {
            Host.run(200);
        }
        Host.run(500);
        // Row 6 (109) joins the selection; only 109 is waited for, since 104 is already saved.
        grid.getAdapter().getView(6, null, grid).findViewById(R.id.ivStickerChecker).performClick();
        page.findViewById(R.id.btnDownloadSelected).performClick();
        for (int i = 0; i < 100 && !HomeJobTest.downloaded(109); i++) {
            Host.run(200);
        }
        Host.run(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnDownloadSelected).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_progress).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewWhichReloads() throws Exception {
        MainActivity activity = HomeJobTest.start();
        String base = System.getProperty("sticker.base.url");
        // Port 1 on the local host makes the tab's first load fail; the URL is restored before the
        // retry so the reload reaches the server.
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        View page;
        try {
            page = tab(activity, R.id.ll_tab_new);
        } finally {
            System.setProperty("sticker.base.url", base);
        }
        View retry = page.findViewById(R.id.rl_refresh);
        assertTrue(retry.isShown());
        retry.performClick();
        // After the retry click the grid must fill with the 14 New stickers in NEW's order.
        HomeJobTest.until(grid(page), 14);
        assertEquals(NEW, ids(page, 0, 14));
    }
}
