/*
 * Hosts the download manager fragment and also finishes a wallpaper flow. When request 1001
 * returns RESULT_OK, it reads temp.jpeg from the image cache directory, decodes it and installs it
 * as the system wallpaper. Back presses go to the fragment's title head. start() builds the
 * launching intent with a tab index and a return_home flag.
 */
package com.uc.sticker.ui.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.DownloadManagerFragment;
import com.uc.sticker.utils.image.ImageCacheDirs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DownloadsActivity extends FragmentActivity {
    private DownloadManagerFragment downloadsFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled result, leaves the wallpaper unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            Uri uri = Uri.parse("file://"+ ImageCacheDirs.getCacheDir(DownloadsActivity.this).getAbsolutePath()+File.separator+"temp.jpeg");
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(uri);
                Bitmap bit= BitmapFactory.decodeStream(in);
                WallpaperManager manager=WallpaperManager.getInstance(this);
                // decodeStream returns null when the data cannot be decoded as an image, and then
                // no wallpaper is set.
                if (bit!=null) {
                    manager.setBitmap(bit);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether decoding succeeded or threw; a failure while
                // closing is only printed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    @Override
    public void onBackPressed() {
        // Closing is delegated to the fragment's title head instead of calling super.
        downloadsFragment.getTitleHead().finishActivity();
    }

    public static void start(Context context, boolean fromNotif, int index) {
        Intent intent = new Intent(context, DownloadsActivity.class);
        intent.putExtra("index", index);
        // The new-task flag lets callers start this screen from a non-activity context;
        // MainActivity passes the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("return_home", fromNotif);//是否跳回主页。
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);

        downloadsFragment = DownloadManagerFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, downloadsFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls return its index and return_home extras
        // rather than those of the first launch.
        setIntent(intent);
    }
}
