/*
 * Builds underscore-separated statistic keys by replacing {name} placeholders in fixed templates
 * with numbers. It also reports sticker and entrance events to StatLogger under fixed event ids.
 */
package com.uc.sticker.stat;

import android.text.TextUtils;

import com.uc.sticker.bean.Sticker;
import com.uc.sticker.service.StatLogger;

import java.util.HashMap;

public class StatisticsHelper {
    
    /**
     * 构建分享key
     */
    public static String buildShareKey(int type, int shareAppId) {
        // Only {type} and {shareappid} are replaced. Example: type 3 and shareAppId 7 give
        // "32_10_3_{stickerID}_7".
        String key = "32_10_{type}_{stickerID}_{shareappid}";
        String value = String.valueOf(type);
        key = key.replace("{type}", value);
        value = String.valueOf(shareAppId);
        key = key.replace("{shareappid}", value);
        return key;
    }

    /**
     * 构建入口的监测key
     * value 5_{entrance}_{specialID}_{stickerID}_0
     */
    public static String buildEntranceKey(int entrance,int specialId, int stickerId){
        // Example: entrance 2, specialId 15 and stickerId 40 give "5_2_15_40_0".
        String key = "5_{entrance}_{specialID}_{stickerID}_0";
        String value = String.valueOf(entrance);
        key = key.replace("{entrance}", value);
        value = String.valueOf(specialId);
        key = key.replace("{specialID}", value);
        value = String.valueOf(stickerId);
        key = key.replace("{stickerID}", value);
        return key;
    }
    
    /**
     * 构建位置key
     */
    public static String buildPositionKey(int position, int categoryId, int stickerId) {
        // Example: position 1, categoryId 8 and stickerId 40 give "4_1_8_40_0".
        String key = "4_{position}_{categoryID}_{stickerID}_0";
        String value = String.valueOf(position);
        key = key.replace("{position}", value);
        value = String.valueOf(categoryId);
        key = key.replace("{categoryID}", value);
        value = String.valueOf(stickerId);
        key = key.replace("{stickerID}", value);
        return key;
    }

    /**
     * 表情打点
     * 
     * @param sticker 表情包对象
     */
    public static void reportStickerPublish(Sticker sticker) {
        // A null sticker reports nothing. Otherwise the sticker id fills {pubID}; for example, id
        // 12 gives "90_10_2_0_12", sent under event 10002 with no extra map.
        if (sticker != null) {
            String key = "90_10_2_0_{pubID}";
            String value = String.valueOf(sticker.getId());
            key = key.replace("{pubID}", value);
            StatLogger.getInstance().logEventFull("10002",
                    key, null, null);
        }
    }

    /**
     * 替换入口后上报事件
     */
    public static void reportEntranceClick(String key, int entrance) {
        // Null or empty keys report nothing. Every {entrance} in the key becomes the entrance
        // number, and a key without that placeholder is sent unchanged under event 10001.
        if (!TextUtils.isEmpty(key)) {
            String value = String.valueOf(entrance);
            key = key.replace("{entrance}", value);
            StatLogger.getInstance().logEvent("10001",
                    key);
        }
    }

    /**
     * 上报带标题参数的事件
     */
    public static void reportEvent(String eventId, String key, String value) {
        // All three strings must be non-empty, or nothing is reported. The value is sent in a
        // one-entry map under the key "title".
        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            HashMap<String, String> map = null;
            if (!TextUtils.isEmpty(value)) {
                map = new HashMap<String, String>(1);
                map.put("title", value);
            }
            StatLogger.getInstance().logEventFull(eventId, key, null, map);
        }
    }
    
}
