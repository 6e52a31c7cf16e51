/*
 * Holds remote configuration as four string-keyed maps (gpVersions, gpRefferer, upgrade, share)
 * plus a few plain URL, time and flag fields. Setters replace a whole map or field. The derived
 * getters read one keyed entry from a map and fall back to a fixed default when
 * MapUtils.isNullOrEmpty reports that map as null or empty. The share-text and package-name
 * getters also reach the running app through StickerApp.getAppContext(), so they need the
 * application to be set up before they are called.
 */
package com.uc.sticker.bean;

import com.uc.sticker.R;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.FileTypeUtils;
import com.uc.sticker.utils.MapUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * config.
 */
public class Config {
    /**
     * Lookup keys for the maps: APP_KEY and VERSIONCODE_KEY are read from gpVersions, DAY_KEY and
     * UPDATATE_TYPE_KEY from upgrade, and GP_REFFERER_ENABLE_KEY from gpRefferer.
     */
    public static final String APP_KEY = "app";
    public static final String DAY_KEY = "day";
    public static final String UPDATATE_TYPE_KEY = "upgradeType";
    public static final String VERSIONCODE_KEY = "versionCode";
    public static final String PACKAGENAME_KEY = "packageName";
    public static final String GP_REFFERER_ENABLE_KEY = "enable";

    /**
     * Both are strings because getUpgradeType returns the raw map value; UPDATEBYGP is also its
     * default when the upgrade map is empty.
     */
    public static final String UPDATEBYGP = "2";
    public static final String UPDATEBY9APPS = "1";
    /**
     * GP_REFERRER_OPEN is the value getGpReferreEnable returns when gpRefferer is empty.
     */
    public static final int GP_REFERRER_OPEN = 1;
    public static final int GP_REFERRER_CLOSE = 0;

    /**
     * These codes match the values given for Icon.status: 100 for normal and 101 for the red-dot
     * state.
     */
    public static final int ICON_STATUS_NORMAL = 100;
    public static final int ICON_STATUS_RED = 101;
    /**
     * The maps start out empty rather than null, so the getters take their default branch until a
     * setter supplies data; a setter may still pass null, and isNullOrEmpty is checked for that.
     */
    private Map<String, String> gpVersions = new HashMap<String, String>();
    private Map<String, Integer> gpRefferer = new HashMap<String, Integer>();
    private String apps_activity_info_url;
    private String apps_activity_url;
    private Map<String, String> upgrade = new HashMap<String, String>();
    private Map<String, String> share = new HashMap<String, String>();
    boolean isPopupUCDialog;
    private long createUCShortCutTime;
    private String stickerIcon;
    private String stickerHelpUrl;

    public String getApps_activity_info_url() {
        return apps_activity_info_url;
    }

    public String getApps_activity_url() {
        return apps_activity_url;
    }

    public long getCreateUCShortCutTime() {
        return createUCShortCutTime;
    }

    public int getGPVersion() {
        // An empty map gives -1. Otherwise the versionCode entry goes to Integer.parseInt, which
        // throws NumberFormatException if that entry is missing or not numeric; unlike
        // getUpdateDay, nothing catches it here.
        return MapUtils.isNullOrEmpty(gpVersions) ? -1 : Integer.parseInt(gpVersions.get(VERSIONCODE_KEY));
    }

    public String getGPapp() {
        // An empty map gives the fixed string "555". Otherwise the value stored under "app" is
        // returned, or null if that key is absent.
        return MapUtils.isNullOrEmpty(gpVersions) ? "555" : gpVersions.get(APP_KEY);
    }

    public int getGpReferreEnable() {
        // The Integer from the map is unboxed to int, so a non-empty map without the "enable" key
        // throws NullPointerException instead of falling back to GP_REFERRER_OPEN.
        return !MapUtils.isNullOrEmpty(gpRefferer) ? gpRefferer.get(GP_REFFERER_ENABLE_KEY) : GP_REFERRER_OPEN;
    }

    public Map<String, Integer> getGpRefferer() {
        return gpRefferer;
    }

    public Map<String, String> getGpVersions() {
        return gpVersions;
    }

    public Map<String, String> getShare() {
        return share;
    }

    public String getShareText() {
        String shareText;
        if (MapUtils.isNullOrEmpty(share)) {
            // With no share map, the text comes from the app's bundled sharing_text string
            // resource.
            shareText = StickerApp.getAppContext().getResources().getString(R.string.sharing_text);
        } else {
            // The lookup key is the default locale's bare language code, lowercased; for a French
            // device that is "fr", not "fr-fr".
            shareText = share.get(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()));
            // A missing or blank entry falls back to the "en-us" entry. That entry may be absent
            // too, so the result can be null when the map is non-empty.
            if (FileTypeUtils.isBlank(shareText)) {
                shareText = share.get("en-us");
            }
        }

        return shareText;
    }

    public String getStickerHelpUrl() {
        return stickerHelpUrl;
    }

    public String getStickerIcon() {
        return stickerIcon;
    }

    public String getUpdateConfigPkg() {
        // The package name is computed from the application context on every call; it is not read
        // from any map.
        return AppHelper.getPackageName(StickerApp.getAppContext());
    }

    public int getUpdateDay() {
        // One day is the default. It is kept when the map is empty, when the "day" entry is
        // missing, or when the entry fails to parse, because the exception is swallowed. For
        // example, "7" gives 7 and "abc" gives 1.
        int day = 1;
        if (!MapUtils.isNullOrEmpty(upgrade)) {
            try {
                day = Integer.parseInt(upgrade.get(DAY_KEY));
            } catch (Exception e) {
                // keep the default of one day
            }
        }

        return day;
    }

    public Map<String, String> getUpgrade() {
        return upgrade;
    }

    public String getUpgradeType() {
        // An empty map gives UPDATEBYGP ("2"). Otherwise the raw upgradeType value is returned
        // unchecked, which can be null or a value that matches neither constant.
        return MapUtils.isNullOrEmpty(upgrade) ? UPDATEBYGP : upgrade.get(UPDATATE_TYPE_KEY);
    }

    public boolean isPopupUCDialog() {
        return isPopupUCDialog;
    }

    public void setApps_activity_info_url(String apps_activity_info_url) {
        this.apps_activity_info_url = apps_activity_info_url;
    }

    public void setApps_activity_url(String apps_activity_url) {
        this.apps_activity_url = apps_activity_url;
    }

    public void setCreateUCShortCutTime(long createUCShortCutTime) {
        this.createUCShortCutTime = createUCShortCutTime;
    }

    public void setGpRefferer(Map<String, Integer> gpRefferer) {
        this.gpRefferer = gpRefferer;
    }

    public void setGpVersions(Map<String, String> gpVersions) {
        this.gpVersions = gpVersions;
    }

    public void setPopupUCDialog(boolean popupUCDialog) {
        isPopupUCDialog = popupUCDialog;
    }

    public void setShare(Map<String, String> share) {
        this.share = share;
    }

    public void setStickerHelpUrl(String stickerHelpUrl) {
        this.stickerHelpUrl = stickerHelpUrl;
    }

    public void setStickerIcon(String stickerIcon) {
        this.stickerIcon = stickerIcon;
    }

    public void setUpgrade(Map<String, String> upgrade) {
        this.upgrade = upgrade;
    }
}
