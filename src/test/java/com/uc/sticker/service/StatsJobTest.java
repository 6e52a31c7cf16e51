package com.uc.sticker.service;

import com.uc.sticker.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 21: events the app logs reach the stand-in server's stats log. */
@RunWith(RobolectricTestRunner.class)
public class StatsJobTest {

    /** The stats log's lines past the given length. */
    private static String statsAfter(long from) throws Exception {
        if (!Host.STATS.exists()) {
            return "";
        }
        RandomAccessFile file = new RandomAccessFile(Host.STATS, "r");
        try {
            byte[] bytes = new byte[(int) Math.max(0, file.length() - from)];
            file.seek(from);
            file.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            file.close();
        }
    }

    /** The logger's archive, which it deletes when the server accepts it (one logger per process). */
    private static File archive() throws Exception {
        return file("statBackupFile");
    }

    /** The logger's file held in the named field. */
    private static File file(String name) throws Exception {
        Field field = StatLogger.class.getDeclaredField(name);
        field.setAccessible(true);
        return (File) field.get(StatLogger.getInstance());
    }

    /**
     * Runs the looper until the stats log past from holds text and the app has taken the answer (its
     * archive is gone), for at most the given time. With wake, it wakes the logger's loop as its own
     * flush does (enqueueLog with flush interrupts the 30 s sleep).
     */
    private static String deliver(long from, String text, boolean wake, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        String stats = statsAfter(from);
        while ((!stats.contains(text) || archive().exists()) && System.currentTimeMillis() < end) {
            if (wake) {
                StatLogger.getInstance().interrupt();
            }
            Host.run(500);
            stats = statsAfter(from);
        }
        assertFalse(archive().exists());
        return stats;
    }

    @Test
    public void splashEventReachesTheServerOnTheTimer() throws Exception {
        Host.startServer();
        long from = Host.STATS.length();
        Host.launch();
        String stats = deliver(from, "f=90_0_0_0_0`", false, 70000);
        assertTrue(stats, stats.contains("/sticker/visit\t`logtype=10001`f=90_0_0_0_0`userType=1`time="));
    }

    @Test
    public void longBatchGoesGzipped() throws Exception {
        Host.startServer();
        long from = Host.STATS.length();
        for (int i = 0; i < 20; i++) {
            StatLogger.getInstance().logEvent("10001", "90_9_4_" + i + "_0");
        }
        // 20 lines of about 80 characters: over 1000, so the body is gzipped and the url says gzip=2
        String stats = deliver(from, "f=90_9_4_19_0`", true, 20000);
        for (int i = 0; i < 20; i++) {
            assertTrue(stats, stats.contains("/sticker/visit\t`logtype=10001`f=90_9_4_" + i + "_0`userType=1`"));
        }
    }

    @Test
    public void linesKeptWhileTheServerIsDownGoOnTheNextRound() throws Exception {
        Host.startServer();
        long from = Host.STATS.length();
        File backup = archive();
        String url = System.getProperty("sticker.base.url");
        // nothing answers on port 9 (discard)
        System.setProperty("sticker.base.url", "http://127.0.0.1:9");
        try {
            StatLogger.getInstance().logEvent("10001", "90_6_0_0_0");
            long end = System.currentTimeMillis() + 20000;
            while (!backup.exists() && System.currentTimeMillis() < end) {
                StatLogger.getInstance().interrupt();
                Host.run(500);
            }
            Host.run(3000);
        } finally {
            System.setProperty("sticker.base.url", url);
        }
        assertTrue(backup.exists());
        assertFalse(statsAfter(from).contains("f=90_6_0_0_0`"));
        // the kept archive goes out once new lines are written; the new lines on the round after
        StatLogger.getInstance().logEvent("10001", "90_7_0_0_0");
        String stats = deliver(from, "f=90_7_0_0_0`", true, 30000);
        assertTrue(stats, stats.contains("/sticker/visit\t`logtype=10001`f=90_6_0_0_0`userType=1`"));
        assertTrue(stats, stats.contains("/sticker/visit\t`logtype=10001`f=90_7_0_0_0`userType=1`"));
        assertTrue(stats.indexOf("f=90_6_0_0_0`") < stats.indexOf("f=90_7_0_0_0`"));
    }

    @Test
    public void anArchiveCutShortAndADownloadLogCountingNothingAreDroppedAndLaterLinesGo() throws Exception {
        Host.startServer();
        long from = Host.STATS.length();
        // as a crash while writing leaves them: an archive shorter than its header, a header of 0
        Files.write(archive().toPath(), new byte[2]);
        Files.write(file("downloadFile").toPath(), new byte[8]);
        StatLogger.getInstance().logEvent("10001", "90_8_0_0_0");
        String stats = deliver(from, "f=90_8_0_0_0`", true, 30000);
        assertTrue(stats, stats.contains("/sticker/visit\t`logtype=10001`f=90_8_0_0_0`userType=1`"));
        assertFalse(file("downloadBackupFile").exists());
    }
}
