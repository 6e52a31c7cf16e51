package com.uc.sticker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.uc.sticker.bean.CollectMd5;
import com.uc.sticker.bean.ImageInfo;
import com.uc.sticker.bean.UploadImage;
import com.uc.sticker.http.UploadRequest;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.UploadImageRequest;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.PrefsUtils;
import com.uc.sticker.utils.ThreadPoolHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sticker scan service. AppInitTask starts it at every app start, and the consent screens
 * schedule a scan through scheduleScan. With the user's consent (key_authorize_whatsapp) it lists
 * the stickers and images WhatsApp keeps on external storage by md5, posts the list to /wa.collect
 * and uploads the files the server asks for to /wa.upload; without it, it does nothing.
 */
public class ScannerService extends Service {

    /**
     * WhatsApp's folders of received stickers and images; the index is ImageInfo's folder.
     */
    private static final String[] FOLDERS = {"WhatsApp/Media/WhatsApp Stickers",
            "WhatsApp/Media/WhatsApp Images"};

    public static void scheduleScan(Context context) {
        context.startService(new Intent(context, ScannerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PrefsUtils.getBooleanDefaultFalse(this, "key_authorize_whatsapp")) {
            ThreadPoolHelper.threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    scan();
                }
            });
        }
        return START_NOT_STICKY;
    }

    void scan() {
        final Map<String, File> files = new HashMap<String, File>();
        List<ImageInfo> images = new ArrayList<ImageInfo>();
        for (int folder = 0; folder < FOLDERS.length; folder++) {
            File[] list = new File(Environment.getExternalStorageDirectory(), FOLDERS[folder]).listFiles();
            if (list == null) {
                continue;
            }
            for (File file : list) {
                String md5 = md5(file);
                if (md5 == null) {
                    continue;
                }
                ImageInfo info = new ImageInfo();
                info.setMd5(md5);
                info.setSize((int) file.length());
                info.setCtime(file.lastModified());
                info.setFolder(folder);
                info.setNum(images.size());
                images.add(info);
                files.put(md5, file);
            }
        }
        if (images.isEmpty()) {
            return;
        }
        CollectMd5 collect = new CollectMd5();
        collect.setImei(AppHelper.getDeviceId(this));
        collect.setImages(images);
        UploadImageRequest.create(new Gson().toJson(collect), new GsonRequest.Listener<UploadImage>() {
            @Override
            public void onResponse(UploadImage response, Object tag, boolean fromCache) {
                if (response == null || response.getUploads() == null) {
                    return;
                }
                // Only the files the server does not hold yet are uploaded.
                for (String md5 : response.getUploads()) {
                    File file = files.get(md5);
                    if (file != null) {
                        UploadRequest.createUpload(md5, file.getPath(), null).execute();
                    }
                }
            }

            @Override
            public void onError(VolleyError error, Object tag) {
            }
        }).enqueue();
    }

    private static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            in.close();
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
