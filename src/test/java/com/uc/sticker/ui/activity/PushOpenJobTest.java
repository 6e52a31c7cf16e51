package com.uc.sticker.ui.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import cn.jpush.android.api.JPushInterface;

import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.ui.fragment.CommonWebViewFragment;
import com.uc.sticker.ui.fragment.StickerDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push notification opened: JPushOpenActivity as the push SDK starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushOpenJobTest {

    /** The notification title, which the stats carry: new for each run, as the stats log grows. */
    static final String TITLE = "Weekend pack " + System.currentTimeMillis();

    /** Opens the push with the extra JSON and answers the activity. */
    static JPushOpenActivity push(String extra) {
        Intent intent = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, TITLE);
        return Robolectric.buildActivity(JPushOpenActivity.class, intent).setup().get();
    }

    @Test
    public void albumPushOpensTheAlbumByItsUrlTag() throws Exception {
        Host.startServer();
        JPushOpenActivity push = push("{\"Album\":\"funny-faces\"}");
        Intent intent = shadowOf(push).getNextStartedActivity();
        assertEquals(StickerAlbumDetailActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity album = AlbumJobTest.open(intent, 4);
        assertEquals("105 106 107 108", CategoryJobTest.ids((GridView) album.findViewById(R.id.gridview)));
    }

    @Test
    public void eachKeyOpensItsTarget() throws Exception {
        Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // url (before packageName): the web view inside the push screen, which stays open
        JPushOpenActivity push = push("{\"url\":\"" + Host.BASE + "/help.html\",\"packageName\":\"com.whatsapp\"}");
        Fragment web = push.getSupportFragmentManager().findFragmentById(R.id.root_container);
        assertTrue(web instanceof CommonWebViewFragment);
        assertEquals(Host.BASE + "/help.html", web.getArguments().getString("url"));
        assertFalse(push.isFinishing());

        // packageName: that app's launcher entry
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        push = push("{\"url\":\"\",\"packageName\":\"com.whatsapp\"}");
        assertEquals(whatsapp, shadowOf(push).getNextStartedActivity().getComponent());
        assertTrue(push.isFinishing());

        // market: the app's page in the store
        push = push("{\"market\":\"com.whatsapp\"}");
        Intent market = shadowOf(push).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString(), market.getDataString().contains("com.whatsapp"));

        // Column: New, Top and any other name select tabs 2, 1 and 0 of the main screen
        String[] columns = {"New", "Top", "Home"};
        for (int i = 0; i < 3; i++) {
            push = push("{\"Column\":\"" + columns[i] + "\"}");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(push).getNextStartedActivity()).setup().get();
            assertEquals(2 - i, ((ViewPager) main.findViewById(R.id.fragment_viewpager)).getCurrentItem());
        }

        // StickerId: the sticker's detail page
        push = push("{\"StickerId\":\"107\"}");
        Intent detail = next(push);
        assertEquals(81, detail.getIntExtra("fragment_index", 0));
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, detail).setup().get();
        assertTrue(sub.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof StickerDetailFragment);
        assertEquals(107, ((Sticker) detail.getBundleExtra("fragment_data").getParcelableArrayList("sticker_list").get(0)).getId());
        // An empty extra, text that is no JSON object, no extra at all and a lookup without the server
        // open the home tab.
        List<Intent> home = new ArrayList<Intent>();
        for (String extra : new String[] {"{}", "Album", null}) {
            home.add(next(push(extra)));
        }
        System.setProperty("sticker.base.url", "http://127.0.0.1:1");
        try {
            home.add(next(push("{\"StickerId\":\"107\"}")));
        } finally {
            System.setProperty("sticker.base.url", Host.BASE);
        }
        for (Intent intent : home) {
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(0, intent.getIntExtra("tab_position", -1));
        }

        // The Column and StickerId branches' stats reach the server with the title.
        StatLogger.getInstance().interrupt();
        String stats = "";
        for (int i = 0; i < 300 && !stats.contains("f=9_0_0_0_1`userType=1`title=" + TITLE); i++) {
            Host.run(200);
            stats = Host.STATS.isFile() ? new String(Files.readAllBytes(Host.STATS.toPath()), "UTF-8") : "";
        }
        assertEquals(3, stats.split("f=11_0_0_0_1`userType=1`title=" + TITLE, -1).length - 1);
        assertTrue(stats.contains("f=9_0_0_0_1`userType=1`title=" + TITLE));
    }

    /** The activity the push screen starts, once the server has answered (at most 20 s). */
    static Intent next(JPushOpenActivity push) {
        for (int i = 0; i < 100 && !push.isFinishing(); i++) {
            Host.run(200);
        }
        return shadowOf(push).getNextStartedActivity();
    }
}
