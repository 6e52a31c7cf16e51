/*
 * Turns a tapped JPush notification into a destination. The notification's extra JSON is parsed,
 * and the first non-empty key among url, packageName, market, Album, Column and StickerId decides
 * what opens. A url is shown in place in a web fragment. The other keys start another screen or
 * app and finish this activity, except StickerId, which first fetches the sticker and continues in
 * onResponse or onError. Invalid JSON, or JSON with none of these keys, falls back to the main
 * screen at tab 0.
 */
package com.uc.sticker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.request.StickerRequest;
import com.uc.sticker.request.GsonRequest.Listener;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.ui.fragment.CommonWebViewFragment;
import com.uc.sticker.utils.AppHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送点击事件统一处理的Activity
 * 
 */
public class JPushOpenActivity extends FragmentActivity implements Listener<Sticker>{
	
	/**
	 * Notification title, passed on as the source title to started screens and statistics reports.
	 */
	String pushTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_empty_layout);

		Bundle extras = getIntent().getExtras();
		// A missing extra defaults to an empty JSON object, which has none of the keys and so
		// leads to the home screen.
		String extraJson = extras.getString(JPushInterface.EXTRA_EXTRA, "{}");
		pushTitle = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		JSONObject jsonObject;
		
		try {
			// optString returns an empty string for an absent key, so each isEmpty test below
			// means that key was not sent.
			jsonObject = new JSONObject(extraJson);
			// 处理打开Web页面的事件
			String urlString = jsonObject.optString("url");
			// 处理打开其他应用的事件
			String packageName = jsonObject.optString("packageName");
			// 处理打开应用市场事件
			String marketPackageName = jsonObject.optString("market");
			// 处理打开专辑详情的事件
			String albumName = jsonObject.optString("Album");
			// 处理打开Column（主页中的Top、New）事件
			String columnName = jsonObject.optString("Column");
			// 处理打开表情详情事件
			String stickerId = jsonObject.optString("StickerId");
			// Logged for every notification whose JSON parses, before the branch is chosen; a
			// parse failure skips it.
			StatLogger.getInstance().logEvent("10001", "6_0_0_0_0");
			if (!TextUtils.isEmpty(urlString)) {
				// Reuses the incoming extras as the fragment's arguments, adding a back title and
				// returnHome, and keeps this activity open as the fragment's host.
				extras.putString("url", urlString);
				extras.putString("title", getString(R.string.back));
				extras.putBoolean("returnHome", true);
				CommonWebViewFragment fragment = new CommonWebViewFragment();
				fragment.setArguments(extras);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.root_container, fragment).commit();
			} else if(!TextUtils.isEmpty(packageName)) {
				AppHelper.launchApp(this, packageName);
				finish();
			}else if(!TextUtils.isEmpty(marketPackageName)) {
				AppHelper.openInIndiaApp(this, marketPackageName);
				finish();
			}else if(!TextUtils.isEmpty(albumName)){
				// The album name becomes the urlTag parameter of the list path; for example, Album
				// "Love" gives /sticker.listBySpecialUrlTag?urlTag=Love.
				StickerAlbumDetailActivity.startWithDataSource(this, "/sticker.listBySpecialUrlTag?urlTag="+albumName, "stickerhomebanneralbum", pushTitle);
				StatisticsHelper.reportEvent("10001", "10_0_0_0_1", pushTitle);
				finish();
			}else if(!TextUtils.isEmpty(columnName)){
				// New maps to tab 2, Top to tab 1 and any other non-empty name to tab 0, so the
				// initial 1 is always overwritten.
				int columnSelect = 1;
				if("New".equals(columnName)){
					columnSelect = 2;
				}else if("Top".equals(columnName)){
					columnSelect = 1;
				}else{
					columnSelect = 0;
				}
				MainActivity.startWithSource(this, columnSelect, "sticker_push_list", pushTitle);
				StatisticsHelper.reportEvent("10001", "11_0_0_0_1", pushTitle);
				finish();
			}else if(!TextUtils.isEmpty(stickerId)){
				// The activity is not finished here; it waits for the request and ends in
				// onResponse or onError, with this activity as the listener.
				StickerRequest.create(stickerId, this).enqueue();
			}else{
				//进入首页
				MainActivity.start(JPushOpenActivity.this, 0);
				finish();
			}
		} catch (JSONException e) {
			// 进入首页
			MainActivity.start(JPushOpenActivity.this, 0);
			finish();
		}
	}

	/**
	 * A failed sticker request falls back to the main screen at tab 0.
	 */
	@Override
	public void onError(VolleyError error, Object tag) {
		MainActivity.start(JPushOpenActivity.this, 0);
		finish();
	}

	@Override
	public void onResponse(Sticker sticker, Object tag, boolean fromCache) {
		// A null sticker, or a response tagged by another request, does nothing.
		if (tag instanceof StickerRequest && sticker !=null) {
			// The target screen takes a list and a position, so the single sticker is wrapped in a
			// one-element list at position 0.
			ArrayList<Sticker> list = new ArrayList<Sticker>(1);
			list.add(sticker);

			Bundle args = new Bundle();
			// 设置Sticker基本信息
			args.putString("sticker_type", "single");
			args.putParcelableArrayList("sticker_list", list);
			args.putInt("sticker_position", 0);

			// 设置 f 值和发送统计
			args.putString("key_click_f", "");
			args.putString("key_down_f", "9_0_0_0_3");
			args.putString("key_share_f", "9_0_0_0_2");
			args.putBoolean("return_home", true);
			args.putString("key_push_title", pushTitle);

			SubActivity.startWithFragment(this, 81, args);
			
			//上传用户推送统计
			StatisticsHelper.reportEvent("10001", "9_0_0_0_1", pushTitle);
			finish();
		}
	}
}
