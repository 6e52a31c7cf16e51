/*
 * Generic host for secondary pages. startWithFragment passes a fragment index and an optional
 * argument bundle in the intent. onCreate asks FragmentFactory for the fragment with that index,
 * attaches the bundle as its arguments and shows it in root_container. A "return_home" flag inside
 * the bundle makes Back open MainActivity.
 */
package com.uc.sticker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.uc.sticker.R;
import com.uc.sticker.ui.fragment.FragmentFactory;

/**
 * 类描述： 显示二级平台页面
 */
public class SubActivity extends FragmentActivity {


    public static void startWithFragment(Context context, int fragmentId, Bundle bundle) {
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_index", fragmentId);
        if (bundle != null) {
            intent.putExtra("fragment_data", bundle);
        }
        // With FLAG_ACTIVITY_SINGLE_TOP, if a SubActivity is already on top, the platform delivers
        // the intent to that instance instead of creating a new one, so onCreate does not run
        // again for it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Set in onCreate from the "return_home" entry of the fragment_data bundle; it stays false
     * when no bundle was passed.
     */
    boolean returnHome;


    @Override
    public void onBackPressed() {
        if(returnHome) {
            // Opens the home screen with argument 0 and closes this page, instead of returning to
            // the previous activity.
            MainActivity.start(SubActivity.this, 0);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_empty_layout);

        // A missing fragment_index extra falls back to 0, so a bare intent still produces the
        // fragment the factory maps to 0.
        Fragment fragment = FragmentFactory.getInstance(SubActivity.this).createFragment(getIntent().getIntExtra("fragment_index", 0));

        Bundle bundle = getIntent().getBundleExtra("fragment_data");

        // 启动时可能未传入参数
        returnHome = bundle != null && bundle.getBoolean("return_home", false);

        // The bundle may be null here, in which case the fragment simply has no arguments.
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, fragment)
                .commit();

    }
}
