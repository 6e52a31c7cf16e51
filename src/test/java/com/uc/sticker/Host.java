package com.uc.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and Launch need of the host: the stand-in server running, the launcher's start of the
 * app, and the main looper run while the app's background threads work.
 */
public final class Host {

    public static final String PORT = System.getProperty("stub.port", "8765");
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final File STATS = new File("target/stub-stats.log");
    public static final File UPLOADS = new File("target/stub-uploads");

    private static Process server;

    private Host() {
    }

    /** Starts stubs/server unless a server answers on the port already; it stops with this JVM. */
    public static synchronized void startServer() throws Exception {
        if (answers()) {
            return;
        }
        server = new ProcessBuilder("java", "-Dstub.port=" + PORT, "-Dstub.stats=" + STATS.getPath(),
                "-Dstub.uploads=" + UPLOADS.getPath(), "stubs/server/StubServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/config").openConnection();
            connection.setConnectTimeout(500);
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper for about the given time, while background threads deliver to it. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Downloads screen's row whose name reads the given text, or null. */
    public static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The launcher's start: resolves the MAIN/LAUNCHER entry from the manifest and starts its activity. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        intent.setClassName(context, info.name);
        return Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().get();
    }
}
