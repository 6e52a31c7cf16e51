/*
 * Shows the sub-category sticker packs of one StickerCategory. The static start method puts the
 * category and a mode name into intent extras. onCreate copies exactly those two values into a new
 * argument bundle for the CategoryTabFragment it places in content_layout.
 */
package com.uc.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.bean.StickerCategory;
import com.uc.sticker.ui.fragment.CategoryTabFragment;

/**
 * 类描述： 显示二级分类Sticker包集合页
 */
public class StickerCategoryGridActivity extends FragmentActivity {

    /**
     * Sets no task flag, so the context is expected to be an Activity.
     */
    public static void start(Context context, StickerCategory stickerCategory, String modeName) {
        Intent intent = new Intent(context, StickerCategoryGridActivity.class);
        intent.putExtra("stickerCategory", stickerCategory);
        intent.putExtra("mode", modeName);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_framelayout);

        CategoryTabFragment categoryTabFragment = new CategoryTabFragment();

        // A fresh bundle is built rather than passing all the extras through, so the fragment
        // receives only "mode" and "stickerCategory", and either may be null if the extra was
        // absent.
        Bundle bundle = new Bundle();
        bundle.putString("mode", getIntent().getStringExtra("mode"));
        bundle.putParcelable("stickerCategory", getIntent().getParcelableExtra("stickerCategory"));

        categoryTabFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, categoryTabFragment)
                .commit();

    }
}
