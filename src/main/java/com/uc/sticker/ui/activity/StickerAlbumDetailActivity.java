/*
 * Hosts StickerAlbumDetailFragment for a sticker album. There are three static starters, one for a
 * banner, one for a special and one for a datasource string. Each packs its input and a mode name
 * into intent extras, and onCreate hands those extras to the fragment as its arguments. The banner
 * and datasource starters also set isReturnHome, which makes Back open MainActivity instead of
 * simply popping this screen.
 */
package com.uc.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.bean.BannerBean;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.ui.fragment.StickerAlbumDetailFragment;
import com.uc.sticker.utils.AppHelper;

/**
 * @desc 显示Sticker集合页
 */
public class StickerAlbumDetailActivity extends FragmentActivity {

    /**
     * Built and attached in onCreate; it is null before that point.
     */
    StickerAlbumDetailFragment contentFragment;

    /**
     * Read from the isReturnHome extra, which defaults to false, so only the banner and datasource
     * starters turn it on.
     */
    boolean returnHome;

    public static void startWithBanner(Context context, BannerBean bannerBean, String modeName) {
        Intent intent = new Intent();
        intent.setClass(context, StickerAlbumDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable("banner", bannerBean);
        bundle.putString("mode", modeName);
        bundle.putBoolean("isReturnHome", true);

        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context, such as the
        // application context, which the platform otherwise refuses for startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动sticker 集合页
     *
     * @param context
     * @param stickerSpecial
     */
    public static void startWithSpecial(Context context, StickerSpecial stickerSpecial, String modeName) {

        Intent intent = new Intent();
        intent.setClass(context, StickerAlbumDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable("stickerSpecial", stickerSpecial);
        bundle.putString("mode", modeName);

        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * The push title travels under "key_push_title" together with the datasource. As with
     * startWithBanner, this starter forces the return-home behaviour and a new task.
     */
    public static void startWithDataSource(Context context, String dataSource, String modeName, String pushTitle) {
        Intent intent = new Intent();
        intent.setClass(context, StickerAlbumDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("datasource", dataSource);
        bundle.putString("mode", modeName);
        bundle.putBoolean("isReturnHome", true);
        bundle.putString("key_push_title", pushTitle);

        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * With returnHome set, Back starts MainActivity with argument 0 and finishes this screen, so a
     * user who arrived from outside the app lands on the home page instead of leaving it.
     */
    @Override
    public void onBackPressed() {
        if(returnHome) {
            MainActivity.start(StickerAlbumDetailActivity.this, 0);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);
        // The mode extra goes to newInstance. The arguments are then set from the whole extras
        // bundle through AppHelper.extractBundle, so the fragment sees banner, stickerSpecial or
        // datasource under the same keys the starters used.
        contentFragment = StickerAlbumDetailFragment.newInstance(getIntent().getStringExtra("mode"));
        contentFragment.setArguments(AppHelper.extractBundle(getIntent()));
        returnHome = getIntent().getBooleanExtra("isReturnHome", false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, contentFragment)
                .commit();
    }
}
