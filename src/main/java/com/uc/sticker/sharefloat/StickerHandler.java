/*
 * Runs on the looper it was created on and, for message 200, finishes FloatStickerView's loading
 * using the host's package-visible fields. If filtering left an empty page, it requests the next
 * page. Otherwise it builds the pager pages: four fixed pages, then one category page per
 * downloaded special, then recommended specials. It then wires the pager to the tab view and
 * selects the first page depending on a StickerStore count.
 */
package com.uc.sticker.sharefloat;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.uc.sticker.R;
import com.uc.sticker.adapter.ViewPagerAdapter;
import com.uc.sticker.bean.DownloadStickerSpecial;
import com.uc.sticker.bean.StickerSpecial;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.service.StatLogger;
import com.uc.sticker.sharefloat.view.CategoryStickerView;
import com.uc.sticker.sharefloat.view.DownloadStickerView;
import com.uc.sticker.sharefloat.view.HistoryStickerView;
import com.uc.sticker.sharefloat.view.NewStickerView;
import com.uc.sticker.sharefloat.view.RecommendFloatView;
import com.uc.sticker.sharefloat.view.TopShareFloatView;

import java.util.ArrayList;
import java.util.List;

class StickerHandler extends Handler {
    final FloatStickerView host;

    StickerHandler(FloatStickerView host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 200:
                // An empty filtered page (non-null) requests the next one. Example: offset 0, then
                // 15, then 30, until a page comes back empty and clears the list. A null list falls
                // through to the build.
                if (host.stickerList != null && host.stickerList.size() < 1) {
                    host.stickerOffset = host.stickerOffset + host.pageSize;
                    host.loadStickers();
                    return;
                }
                // A null downloaded list counts as zero.
                host.downloadCount = host.downloadedStickers != null ?
                        host.downloadedStickers.size() : 0;
                // The four fixed pages take indexes 0 to 3, matching tabViews 0 to 3 in
                // onTabClick.
                List<View> views = new ArrayList<View>();
                views.add(new HistoryStickerView(host.context, null));
                views.add(new DownloadStickerView(host.context, null));
                views.add(new TopShareFloatView(host.context, null));
                views.add(new NewStickerView(host.context, null));
                // Icon URLs are keyed from 0 for the pages after the fixed four, since pos counts
                // only those pages.
                SparseArray<String> urls = new SparseArray<String>();
                // With three or more downloaded specials, all of them get pages and at most one
                // recommended page follows. Example: 5 downloaded and 10 recommended give 4 + 5 +
                // 1 = 10 pages.
                if (host.downloadCount >= 3) {
                    int pos = 0;
                    for (DownloadStickerSpecial special : host.downloadedStickers) {
                        views.add(new CategoryStickerView(host.context, special.id));
                        urls.put(pos, special.stickerSpecialIconUrl);
                        pos ++;
                    }
                    if(host.stickerList != null && host.stickerList.size() > 0) {
                        StickerSpecial recomended = host.stickerList.get(0);
                        views.add(new RecommendFloatView(host.context, recomended));
                        urls.put(pos++, recomended.iconPictureUrl);
                    }
                } else {
                    int pos = 0;
                    if (host.downloadedStickers != null) {
                        for (DownloadStickerSpecial special : host.downloadedStickers) {
                            views.add(new CategoryStickerView(host.context, special.id));
                            urls.put(pos, special.stickerSpecialIconUrl);
                            pos ++;
                        }
                    }

                    // Fill the remaining slots up to four with recommended specials.
                    for (int i = 0; i < (4 - host.downloadCount); i ++) {
                        if (host.stickerList != null) {
                            int count = host.stickerList.size();
                            // In this branch downloadCount is below 3, so 4 - downloadCount is at
                            // most 4 and the inner check holds whenever count is 4 or more.
                            // Example: 1 downloaded with 10 recommended takes items 0 to 2; with
                            // only 2 recommended it takes items 0 and 1, then breaks.
                            if (count >= 4) {
                                if (count >= (4 - host.downloadCount)) {
                                    StickerSpecial recomended = host.stickerList.get(i);
                                    views.add(new RecommendFloatView(host.context, recomended));
                                    urls.put(pos++, recomended.iconPictureUrl);
                                }
                            } else {
                                if (i < count) {
                                    StickerSpecial recomended = host.stickerList.get(i);
                                    views.add(new RecommendFloatView(host.context, recomended));
                                    urls.put(pos++, recomended.iconPictureUrl);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
                // A new adapter and a new set of tabs are built for every message that reaches
                // here.
                host.pagerAdapter = new ViewPagerAdapter(views);
                host.viewPager.setAdapter(host.pagerAdapter);
                host.viewPager.setOnPageChangeListener(host.tabView);
                host.tabView.setupTabs(views, urls);
                host.tabView.setOnTabClickListener(host);
                // Tab views are taken from the first setup only and kept for later rebuilds.
                if (host.tabViews == null) {
                    host.tabViews = host.tabView.getFixTabViews();
                }
                // At 9 or more, the history page is selected, logged and marked pressed only on
                // the first build. Below 9, every build selects the top page at index 2.
                if (StickerStore.getInstance().getWhatsappCount() >= 9) {
                    if (!host.initialized) {
                        host.viewPager.setCurrentItem(0, false);
                        StatLogger.getInstance().logFieldEvent("2_1_0_0_0");
                        if (host.tabViews != null && host.tabViews.size() > 0) {
                            host.tabViews.get(0).setImageResource(R.drawable.float_sticker_history_press);
                        }
                        host.initialized = true;
                    }
                } else {
                    host.tabView.setFirstTopTabInit(true);
                    host.viewPager.setCurrentItem(2, false);
                }
        }
    }
}
