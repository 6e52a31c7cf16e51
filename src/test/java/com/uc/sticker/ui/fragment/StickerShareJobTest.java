package com.uc.sticker.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.ui.activity.MainActivity;
import com.uc.sticker.ui.activity.ShareWebviewActivity;
import com.uc.sticker.ui.activity.SubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sticker detail and sharing, from a sticker of the Home tab's top grid. Each test takes another
 * sticker, since the download engine keeps its tasks for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShareJobTest {

    @Test
    public void whatsappShareFromAStickerTapSendsTheDownloadedFileWithAShortUrl() throws Exception {
        install("com.whatsapp");
        install("com.facebook.katana");
        Activity detail = open(0, R.id.ivStickerImage);
        // The count is read before the click so the later check sees exactly one more share.
        int shared = StickerStore.getInstance().getWhatsappCount();
        detail.findViewById(R.id.imageShareWhatsapp).performClick();
        Intent sent = awaitStarted(detail);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // A non-empty file shows the sticker was downloaded before it was sent.
        assertTrue(file.length() > 0);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("More stickers at http://api\\.example/s/\\w+"));
        // the count is saved on the download engine's thread
        for (int i = 0; i < 100 && StickerStore.getInstance().getWhatsappCount() == shared; i++) {
            Host.run(50);
        }
        assertEquals(shared + 1, StickerStore.getInstance().getWhatsappCount());

        // downloaded and linked already: the share goes at once with the same short URL
        detail.findViewById(R.id.imageShareWhatsapp).performClick();
        // This is read without polling, so it fails unless the second share starts its intent
        // during the click itself.
        assertEquals(text, shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        detail.findViewById(R.id.imageShareFacebook).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.facebook.katana", link.getPackage());
        // The Facebook share carries a tail of the WhatsApp text, so both use the same short URL.
        assertTrue(text.endsWith(link.getStringExtra(Intent.EXTRA_TEXT)));

        // Save keeps the file; a second Save says it is saved already
        detail.findViewById(R.id.tv_sticker_download).performClick();
        // Gives the save time to finish before the second tap checks for the saved file.
        Host.run(500);
        detail.findViewById(R.id.tv_sticker_download).performClick();
        assertEquals(detail.getString(R.string.is_sticker_downloaded_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
    }

    @Test
    public void withoutShortUrlServiceOrTargetAppsSharesFallBack() throws Exception {
        Activity detail = open(1, R.id.ivStickerImage);
        // Kept so the finally block can restore the proxy port for the other tests.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the short-URL service does not answer
        try {
            detail.findViewById(R.id.imageShareTwitter).performClick();
            Intent web = awaitStarted(detail);
            // Twitter is not installed here, so the share opens the in-app web page instead.
            assertEquals(ShareWebviewActivity.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("url");
            assertTrue(url, url.startsWith("https://mobile.twitter.com/compose/tweet?status=http"));
            // Without a short URL, the shared link is the long share-page address, URL-encoded
            // into the status parameter.
            assertTrue(url, URLDecoder.decode(url, "UTF-8").endsWith("/files/share.html?f=90_10_2_0_{pubID}"));

            detail.findViewById(R.id.imageShareMessager).performClick();
            // The dialog may appear only after other work on the page, so this polls for it.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Host.run(100);
            }
            TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
            assertEquals("Messager is not installed. Download it now?", title.getText().toString());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void theLastStickerOfTheTopGridLoadsTheNextPage() throws Exception {
        Activity detail = open(2, R.id.ivStickerImage);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.ivPicBrowser);
        // The top grid's page holds 9 stickers, and index 8 is the last one.
        assertEquals(9, pager.getAdapter().getCount());
        pager.setCurrentItem(8);
        // reached twice before the reply: the next page is added once
        pager.setCurrentItem(7);
        pager.setCurrentItem(8);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() == 9; i++) {
            Host.run(100);
        }
        // Waits beyond the first change, so a second load caused by the repeated visit to index 8
        // would show in the count.
        Host.run(1000);
        assertEquals(31, pager.getAdapter().getCount());
    }

    @Test
    public void sharingPageSendsTheStickerToWhatsapp() throws Exception {
        install("com.whatsapp");
        // This tap uses the sticker's share button, which opens the sharing page instead of the
        // detail page.
        Activity sharing = open(3, R.id.ivStickerShareBtn);
        sharing.findViewById(R.id.app_sharing_whatsapp_column_layout).performClick();
        Intent sent = awaitStarted(sharing);
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/files/share.html?stickerId="));
    }

    /**
     * Registers the package with Robolectric's package manager, so the app treats it as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps the view viewId of a sticker in the Home tab's top grid and opens the page it starts. */
    private static Activity open(int position, int viewId) throws Exception {
        // The server and mounted storage must be ready before MainActivity loads the grid and the
        // page downloads its sticker.
        Host.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView top = (GridView) main.findViewById(R.id.sticker_top);
        // The grid fills after its data arrives, so this polls until the view at position exists,
        // for at most 100 rounds.
        for (int i = 0; i < 100 && top.getChildCount() <= position; i++) {
            Host.run(100);
        }
        top.getChildAt(position).findViewById(viewId).performClick();
        // Robolectric does not launch the started activity itself, so the intent MainActivity sent
        // is used to build SubActivity.
        Activity page = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the page load its content before the test clicks anything.
        Host.run(300);
        return page;
    }

    /**
     * Checks for a started intent after each Host.run, for at most 100 rounds, and fails if none
     * comes.
     */
    private static Intent awaitStarted(Activity activity) {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Host.run(100);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }
}
