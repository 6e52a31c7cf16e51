package com.uc.sticker.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.uc.sticker.Host;
import com.uc.sticker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 22: the WhatsApp sticker scan and upload, from the consent on the splash. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static File whatsappFile(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[300];
        new Random().nextBytes(bytes); // new content each run, so the server holds none of it yet
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static File uploaded(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return new File(Host.UPLOADS, String.format("%032x", new BigInteger(1, digest)));
    }

    private static void awaitUploaded(File file) throws Exception {
        for (int i = 0; i < 100 && !uploaded(file).exists(); i++) {
            Host.run(100);
        }
        Host.run(300);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(uploaded(file).toPath()));
    }

    /** Starts the scan the app asked for, as the system does. */
    private Intent startedScan() {
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (ScannerService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(ScannerService.class, service).create().startCommand(0, 1);
                return service;
            }
        }
        return null;
    }

    @Test
    public void consentUploadsWhatsappFilesOnceEach() throws Exception {
        Host.startServer();
        File sticker = whatsappFile("WhatsApp Stickers", "a.webp");
        File image = whatsappFile("WhatsApp Images", "b.jpg");
        Activity splash = Host.launch();
        Host.run(300);
        shadowOf(app).clearStartedServices();
        splash.findViewById(R.id.btn_start_sticker).performClick();
        Intent scan = null;
        for (int i = 0; i < 50 && scan == null; i++) {
            Host.run(100);
            scan = startedScan();
        }
        assertNotNull(scan);
        awaitUploaded(sticker);
        awaitUploaded(image);

        // the next start's scan uploads only the new file
        long first = uploaded(sticker).lastModified();
        File newer = whatsappFile("WhatsApp Stickers", "c.webp");
        Robolectric.buildService(ScannerService.class, scan).create().startCommand(0, 2);
        awaitUploaded(newer);
        assertEquals(first, uploaded(sticker).lastModified());
    }

    @Test
    public void withoutConsentNothingIsSent() throws Exception {
        Host.startServer();
        File sticker = whatsappFile("WhatsApp Stickers", "d.webp");
        Activity splash = Host.launch();
        Host.run(300);
        splash.findViewById(R.id.guide_check_box).performClick();
        splash.findViewById(R.id.btn_start_sticker).performClick();
        Robolectric.buildService(ScannerService.class).create().startCommand(0, 1);
        Host.run(2000);
        assertFalse(uploaded(sticker).exists());
    }
}
