/*
 * Tests that open the category tab and StickerCategoryGridActivity as a user would, plus static
 * helpers that AlbumJobTest imports. The helpers turn user actions into direct calls: clicks
 * through performClick and performItemClick, started Intents through the launching activity's
 * shadow, and pulls by calling the refresh listener that PullToRefreshBase keeps in a private
 * field. Waiting is polling with Host.run in bounded loops followed by an assertion, so a screen
 * that never loads fails the test instead of hanging it. Failures come from pointing
 * sticker.base.url at an address where no server answers and restoring Host.BASE in a finally
 * block.
 */
package com.uc.sticker.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.ui.fragment.CategoryGridFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest {

    /** The top and new orders of the stand-in server's categories 1 to 4. */
    private static final String[][] ORDERS = {{"102 104 101 103", "102 103 101 104"},
            {"105 107 106 108", "105 107 108 106"}, {"110 109 111", "111 109 110"}, {"113 114 112", "114 113 112"}};

    /** The main screen's tab (its view), tapped as the user does. */
    static View tab(FragmentActivity main, int tab, Class<?> type) {
        main.findViewById(tab).performClick();
        Host.run(500);
        // After the click and Host.run(500), the view of the first fragment in the activity's
        // manager that is an instance of type is returned; no match fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * Loops for up to 150 rounds until the adapter exists and holds exactly count items, so too
     * many items also keep it waiting. After the last round assertEquals fails, or reading a
     * still-null adapter throws.
     */
    static GridView await(GridView grid, int count) {
        // A screen that waits for its data has no adapter yet.
        for (int i = 0; i < 150 && (grid.getAdapter() == null || grid.getAdapter().getCount() != count); i++) {
            Host.run(100);
        }
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    static Intent tap(FragmentActivity from, GridView grid, int position) {
        // The item view is built fresh from the adapter, and the position also serves as the id.
        // The result is the next Intent started from the from activity, or null if the click
        // started none.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(from).getNextStartedActivity();
    }

    static String ids(GridView grid) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Single spaces with none before the first, for example 101 102 103 104, the same form
            // as the ORDERS and ALBUMS strings; every item must be a Sticker.
            ids.append(i == 0 ? "" : " ").append(((Sticker) grid.getAdapter().getItem(i)).getId());
        }
        return ids.toString();
    }

    /** The user's pull on the grid, down or up: the listener the pull-to-refresh view holds. */
    @SuppressWarnings("unchecked")
    static void pull(View view, boolean down) throws Exception {
        PullToRefreshBase refresh = (PullToRefreshBase) view;
        // Both listener fields are private, so they are read by reflection. A single listener
        // takes precedence, and only the two-way listener tells down from up. With neither set,
        // the call on the null second field throws.
        Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        one.setAccessible(true);
        two.setAccessible(true);
        if (one.get(refresh) != null) {
            ((PullToRefreshBase.OnRefreshListener) one.get(refresh)).onRefresh(refresh);
        } else if (down) {
            ((PullToRefreshBase.OnRefreshListener2) two.get(refresh)).onPullDownToRefresh(refresh);
        } else {
            ((PullToRefreshBase.OnRefreshListener2) two.get(refresh)).onPullUpToRefresh(refresh);
        }
    }

    /** The tab's page: its pager keeps the pages in the tab fragment's own manager. */
    static View list(FragmentActivity screen, int tab) {
        // Pages are tagged android:switcher:<pager id>:<index>, the tag FragmentPagerAdapter gives
        // its fragments, so index 0 is the top page and 1 the new page.
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_layout).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_category_top_new + ":" + tab).getView();
    }

    static GridView page(FragmentActivity screen, int tab) {
        return (GridView) list(screen, tab).findViewById(R.id.gridview);
    }

    /**
     * For each of the four categories, the test checks mode CATEGORY, the title against the
     * category name in the Intent, and the top page against ORDERS[p][0]. Then a tap on the new
     * button must select pager item 1, showing ORDERS[p][1]. Only the first category is also
     * recreated after its top page loads.
     */
    @Test
    public void eachCategoryOpensWithItsStickersInBothOrders() throws Exception {
        Host.startServer();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView categories = await((GridView) tab(main, R.id.ll_tab_category, CategoryGridFragment.class)
                .findViewById(R.id.gridview), 4);
        for (int position = 0; position < 4; position++) {
            Intent intent = tap(main, categories, position);
            assertEquals("CATEGORY", intent.getStringExtra("mode"));
            ActivityController<StickerCategoryGridActivity> controller =
                    Robolectric.buildActivity(StickerCategoryGridActivity.class, intent).setup();
            if (position == 0) {
                // Turned: the screen comes back with its pages showing their stickers.
                await(page(controller.get(), 0), ORDERS[0][0].split(" ").length);
                controller.recreate();
                assertTrue(list(controller.get(), 0).isShown());
            }
            FragmentActivity screen = controller.get();
            String[] order = ORDERS[position];
            await(page(screen, 0), order[0].split(" ").length);
            assertEquals(((StickerCategory) intent.getParcelableExtra("stickerCategory")).name,
                    ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(order[0], ids(page(screen, 0)));
            screen.findViewById(R.id.iv_category_new).performClick();
            Host.run(300);
            assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp_category_top_new)).getCurrentItem());
            assertEquals(order[1], ids(await(page(screen, 1), order[1].split(" ").length)));
        }
    }

    @Test
    public void errorsShowTheirViewsAndPagingKeepsTheList() throws Exception {
        Host.startServer();
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server out of reach: the tab shows its network error with a retry.
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        View tab;
        try {
            tab = tab(main, R.id.ll_tab_category, CategoryGridFragment.class);
            // Polls until view_not_net_target shows; the grid must then be empty, and a click on
            // rl_refresh must load four categories.
            for (int i = 0; i < 100 && !tab.findViewById(R.id.view_not_net_target).isShown(); i++) {
                Host.run(100);
            }
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        GridView categories = (GridView) tab.findViewById(R.id.gridview);
        assertEquals(0, categories.getAdapter().getCount());
        assertTrue(tab.findViewById(R.id.view_not_net_target).isShown());
        tab.findViewById(R.id.rl_refresh).performClick();
        await(categories, 4);
        // A pull down that fails keeps the categories and ends its spinner.
        PullToRefreshBase refresh = (PullToRefreshBase) tab.findViewById(R.id.pull_refresh_grid);
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            refresh.setRefreshing(false);
            pull(refresh, true);
            Host.run(1500);
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        assertFalse(refresh.isRefreshing());
        assertEquals(4, categories.getAdapter().getCount());

        // Paging: the page after the last one is empty and the list stays as it was; a pull down reloads it.
        Intent intent = tap(main, categories, 1);
        FragmentActivity screen = Robolectric.buildActivity(StickerCategoryGridActivity.class, intent).setup().get();
        GridView top = await(page(screen, 0), 4);
        // The grid's grandparent is the pull-to-refresh view. A pull up asks for the next page,
        // which is empty, so the four ids keep their top order, and the pull down after it must
        // reload that same order.
        pull((View) top.getParent().getParent(), false);
        Host.run(1500);
        assertEquals("105 107 106 108", ids(top));
        pull((View) top.getParent().getParent(), true);
        Host.run(1500);
        assertEquals("105 107 106 108", ids(top));

        // The server out of reach: the list shows the network error; its retry loads the stickers.
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            screen = Robolectric.buildActivity(StickerCategoryGridActivity.class, intent).setup().get();
            // The loop waits for rlrefresh to exist at all, since it is looked up in the page only
            // until the failed load puts it there.
            for (int i = 0; i < 100 && list(screen, 0).findViewById(R.id.rlrefresh) == null; i++) {
                Host.run(100);
            }
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        assertEquals(0, page(screen, 0).getAdapter().getCount());
        assertTrue(list(screen, 0).findViewById(R.id.rlrefresh).isShown());
        // A retry that fails again shows the error again.
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            list(screen, 0).findViewById(R.id.rlrefresh).performClick();
            Host.run(1500);
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        assertTrue(list(screen, 0).findViewById(R.id.rlrefresh).isShown());
        list(screen, 0).findViewById(R.id.rlrefresh).performClick();
        assertEquals("105 107 106 108", ids(await(page(screen, 0), 4)));
        // No error view is left over the stickers.
        ViewGroup layout = (ViewGroup) list(screen, 0);
        // Checks every child of the page layout, so a shown error view under any of them fails the
        // test, not only the first rlrefresh that findViewById returns.
        for (int i = 0; i < layout.getChildCount(); i++) {
            assertFalse(layout.getChildAt(i).findViewById(R.id.rlrefresh) != null && layout.getChildAt(i).isShown());
        }
    }
}
