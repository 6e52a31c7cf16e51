package com.uc.sticker.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ListView;

import com.uc.sticker.Host;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.download.task.DownloadDatabase;
import com.uc.sticker.download.task.DownloadManager;
import com.uc.sticker.download.task.DownloadScheduler;
import com.uc.sticker.download.task.DownloadSegment;
import com.uc.sticker.download.task.DownloadTask;
import com.uc.sticker.manager.DownloadServiceConnector;
import com.uc.sticker.ui.activity.DownloadsActivity;
import com.uc.sticker.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    private static final File FILES = new File("stubs/server/data/files/stickers");
    private static final byte MARK = 0x5A;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.startServer();
        Host.run(300);
    }

    private static Sticker sticker(String name, String file) {
        Sticker sticker = new Sticker();
        sticker.setName(name);
        sticker.setStatPictureUrl(Host.BASE + "/files/stickers/" + file);
        return sticker;
    }

    /** Runs the main looper until the task reaches the state, for at most 30 s. */
    private static DownloadTask await(String url, int state) {
        long end = System.currentTimeMillis() + 30000;
        DownloadTask task = DownloadManager.getInstance().getTask(url);
        while ((task == null || task.getStatus() != state) && System.currentTimeMillis() < end) {
            Host.run(100);
            task = DownloadManager.getInstance().getTask(url);
        }
        assertNotNull(url, task);
        assertEquals(url, state, task.getStatus());
        return task;
    }

    private static byte[] served(String file) throws Exception {
        return Files.readAllBytes(new File(FILES, file).toPath());
    }

    @Test
    public void stickerDownloadEndsWithTheServedFile() throws Exception {
        assertNotNull(DownloadServiceConnector.getInstance().getService());
        Sticker sticker = sticker("Heart Hug", "101.gif");
        DownloadTasks.downloadStickerWithStats(sticker, "90_1_1_0_101", false, null);
        DownloadTask task = await(sticker.getStatPictureUrl(), 5);
        assertArrayEquals(served("101.gif"), Files.readAllBytes(new File(task.getFilePath()).toPath()));
        assertTrue(DownloadTasks.isStickerReady(RuntimeEnvironment.getApplication(), sticker));
        Host.run(300);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(9999));
        // a slash in the address's query: the file is still named after the path's last part
        Sticker query = sticker("Query", "102.gif?from=/home");
        DownloadTasks.downloadStickerWithStats(query, null, false, null);
        task = await(query.getStatPictureUrl(), 5);
        assertTrue(task.getFilePath(), task.getFilePath().endsWith("102.gif"));
        assertArrayEquals(served("102.gif"), Files.readAllBytes(new File(task.getFilePath()).toPath()));
    }

    @Test
    public void largeFileComesInThreeRangesAndMissingFileFails() throws Exception {
        Sticker large = sticker("Large", "large.gif");
        DownloadTasks.downloadStickerWithStats(large, null, false, null);
        Sticker missing = sticker("Missing", "missing.gif");
        DownloadTasks.downloadStickerWithStats(missing, null, false, null);
        DownloadTask task = await(large.getStatPictureUrl(), 5);
        // Ranges accepted and over 512 KiB: the engine splits the file in three segments.
        assertTrue(task.isResumable() && task.getFileSize() > 512 * 1024);
        assertArrayEquals(served("large.gif"), Files.readAllBytes(new File(task.getFilePath()).toPath()));
        assertEquals(11, await(missing.getStatPictureUrl(), 6).getErrorCode());
    }

    /** A task saved as the process left it: segments with their bytes, the temp file holding MARK there. */
    private static DownloadTask save(String name, String file, int state, int size, int[][] segments)
            throws Exception {
        DownloadTask task = DownloadTasks.createTask(7, sticker(name, file + "?t=saved"), 0, false);
        task.setFilePath(DownloadPaths.getFilePath(task));
        task.setTempFilePath(DownloadPaths.getTempFilePath(task));
        task.setFileSize(size);
        task.setResumable(true);
        task.setStatus(state);
        List<DownloadSegment> list = new ArrayList<DownloadSegment>();
        assertEquals(0, DownloadPaths.prepareFile(task));
        RandomAccessFile raf = new RandomAccessFile(task.getTempFilePath(), "rw");
        raf.setLength(size);
        int done = 0;
        for (int i = 0; i < segments.length; i++) {
            DownloadSegment seg = DownloadSegment.create(task.getUrl(), i, segments[i][0], segments[i][1]);
            seg.setDownloaded(segments[i][2]);
            seg.setState(segments[i][2] == segments[i][1] ? 4 : state);
            list.add(seg);
            byte[] mark = new byte[segments[i][2]];
            Arrays.fill(mark, MARK);
            raf.seek(segments[i][0]);
            raf.write(mark);
            done += segments[i][2];
        }
        raf.close();
        task.setDownloadedSize(done);
        assertEquals(0, DownloadDatabase.getInstance().insertTask(task));
        assertEquals(0, DownloadDatabase.getInstance().insertSegments(list));
        return task;
    }

    /** The saved bytes kept (MARK), every other byte as served. */
    private static void assertResumed(DownloadTask task, String file, int[][] segments) throws Exception {
        byte[] expected = served(file);
        for (int[] seg : segments) {
            Arrays.fill(expected, seg[0], seg[0] + seg[2], MARK);
        }
        assertArrayEquals(expected, Files.readAllBytes(new File(task.getFilePath()).toPath()));
    }

    /** The Downloads screen as the main screen's downloads button starts it (DownloadsActivity.start). */
    private static ListView openDownloads() {
        DownloadsActivity.start(RuntimeEnvironment.getApplication(), false, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
        Host.run(300);
        return (ListView) activity.findViewById(R.id.download_listview);
    }

    private static void click(ListView list, String name, int button) {
        Host.run(300);
        list.layout(0, 0, 480, 4000);
        Host.row(list, name).findViewById(button).performClick();
    }

    @Test
    public void pauseAndResumeOnTheDownloadsScreenContinueFromTheSavedBytes() throws Exception {
        ListView list = openDownloads();
        // slow=1: the stand-in server sends the file slowly, so it can be paused halfway.
        Sticker slow = sticker("Slow", "large.gif?slow=1");
        DownloadTasks.downloadStickerWithStats(slow, null, false, null);
        String url = slow.getStatPictureUrl();
        started(url);
        click(list, "Slow", R.id.download_share_button);
        int saved = await(url, 3).getDownloadedSize();
        assertTrue(saved > 0 && saved < 530000);
        // The same button resumes; the downloaded count never falls below the saved bytes.
        click(list, "Slow", R.id.download_share_button);
        int least = saved;
        DownloadTask task = DownloadManager.getInstance().getTask(url);
        long end = System.currentTimeMillis() + 60000;
        while (task.getStatus() != 5 && System.currentTimeMillis() < end) {
            least = Math.min(least, task.getDownloadedSize());
            Host.run(100);
        }
        assertEquals(saved, least);
        assertEquals(5, task.getStatus());
        assertArrayEquals(served("large.gif"), Files.readAllBytes(new File(task.getFilePath()).toPath()));
    }

    /** Runs the main looper until the task has bytes on disk, for at most 30 s. */
    private static DownloadTask started(String url) {
        long end = System.currentTimeMillis() + 30000;
        while (DownloadManager.getInstance().getTask(url) == null
                || DownloadManager.getInstance().getTask(url).getDownloadedSize() == 0) {
            assertTrue(System.currentTimeMillis() < end);
            Host.run(100);
        }
        return DownloadManager.getInstance().getTask(url);
    }

    @Test
    public void aBlockThatCannotBeWrittenFailsTheDownload() throws Exception {
        Sticker slow = sticker("Unwritable", "large.gif?slow=1&unwritable=1");
        DownloadTasks.downloadStickerWithStats(slow, null, false, null);
        File temp = new File(started(slow.getStatPictureUrl()).getTempFilePath());
        // The temp file becomes a folder, as on storage gone bad: no later block can be written.
        assertTrue(temp.delete() && temp.mkdir());
        await(slow.getStatPictureUrl(), 6);
        assertTrue(temp.delete());
    }

    /** Sets the most downloads at once, as the "download_count" setting gives it. */
    private static void downloadCount(int count) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PrefsUtils.prefsName, Context.MODE_PRIVATE);
        // The scheduler listens to the preferences of the first test's app: it is told here, once.
        prefs.unregisterOnSharedPreferenceChangeListener(DownloadScheduler.getInstance());
        prefs.edit().putInt("download_count", count).commit();
        DownloadScheduler.getInstance().onSharedPreferenceChanged(prefs, "download_count");
        Host.run(300);
    }

    private static String download(int file) {
        Sticker sticker = sticker("Count " + file, file + ".gif");
        DownloadTasks.downloadStickerWithStats(sticker, null, false, null);
        return sticker.getStatPictureUrl();
    }

    @Test
    public void theDownloadCountSettingPausesAndResumesWorkers() throws Exception {
        // Two downloads leave at least two workers, each waiting for its next task a second later.
        await(download(110), 5);
        await(download(111), 5);
        Host.run(1500);
        int workers = DownloadScheduler.getInstance().getWorkerCount();
        try {
            // Count 0: each worker ends the task it took, then waits; the last of workers + 1 stays queued.
            downloadCount(0);
            for (int i = 0; i < workers; i++) {
                download(112 + i);
            }
            String queued = download(112 + workers);
            for (int i = 0; i < workers; i++) {
                await(Host.BASE + "/files/stickers/" + (112 + i) + ".gif", 5);
            }
            Host.run(1000);
            assertEquals(1, DownloadManager.getInstance().getTask(queued).getStatus());
            // Count 1: one waiting worker goes on and takes it.
            downloadCount(1);
            await(queued, 5);
            Host.run(1500);
            // Count 0 again: only that one ran, so of two more downloads one stays queued.
            downloadCount(0);
            String first = download(120);
            String second = download(121);
            await(first, 5);
            Host.run(1000);
            assertEquals(1, DownloadManager.getInstance().getTask(second).getStatus());
        } finally {
            downloadCount(5);
        }
    }

    @Test
    public void savedTasksResumeAfterRestartAndTheScreenDeletesOne() throws Exception {
        int[][] running = {{0, 176667, 100000}, {176667, 176667, 50000}, {353334, 176666, 176666}};
        int[][] changed = {{0, 208, 0}};
        DownloadTask a = save("Running", "large.gif", 2, 530000, running);
        DownloadTask c = save("Changed", "103.gif", 2, 208, changed);
        // Read back from the database, a segment keeps its saved bytes.
        assertEquals(100000, DownloadDatabase.getInstance().querySegments(a.getUrl()).get(0).getDownloaded());
        // The process restarts: a new engine loads the database and the app binds the service again.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadServiceConnector.getInstance().bindService();
        a = await(a.getUrl(), 5);
        assertResumed(a, "large.gif", running);
        // The server's file is shorter than saved: the segment ends early and the task fails.
        assertEquals(6, await(c.getUrl(), 6).getStatus());

        ListView list = openDownloads();
        click(list, "Running", R.id.download_delete_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.home_reviews_ok).performClick();
        Host.run(1000);
        assertNull(DownloadDatabase.getInstance().queryTask(a.getUrl()));
        assertFalse(new File(a.getFilePath()).exists());
        list.layout(0, 0, 480, 4000);
        assertNull(Host.row(list, "Running"));
        assertNotNull(Host.row(list, "Changed"));
    }
}
