/*
 * Describes an available update for one installed package and prepares data for an incremental
 * update. generateMZRBean lazily produces a PPIncrementalUpdate.ZffRffBean for the installed APK.
 * It caches that bean in preferences as a semicolon-joined string tagged with this bean's version
 * code, and reuses it while that code matches. generateIncrementUpdateApk merges the installed APK
 * with an rff into an output file. getAppDetailsByUpdateBean turns the update into an AppDetails
 * whose download address depends on isIncrementUpdate.
 */
package com.uc.sticker.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lib.common.tool.PPIncrementalUpdate;
import com.uc.sticker.common.StickerApp;
import com.uc.sticker.utils.AppHelper;
import com.uc.sticker.utils.PrefsUtils;

/** app升级bean . */
public class AppUpdateBean {

    @SerializedName("package_name")
    private String packageName; // 包名
    @SerializedName("version_code")
    private String versionCode; // 版本号

    @SerializedName("version_name")
    private String versionName;
    @SerializedName("download_address")
    private String downloadAddress; // 下载地址
    @SerializedName("description")
    private String updateDescription;
    @SerializedName("increment_address")
    private String incrementAddress; // 增量升级下载地址
    @SerializedName("increment_rff")
    private String incrementRFF; // 增量包规则
    @SerializedName("increment_size")
    private String incrementSize; // 增量包大小

    private String size; // app 包大小
    
    private boolean isIncrementUpdate; // true 为增量升级
    
    /**
     * Stays null until generateMZRBean or setZRBean fills it; generateMZRBean does nothing while
     * it is non-null.
     */
    private PPIncrementalUpdate.ZffRffBean mZRBean;
    /**
     * Looks up the source APK directory of the installed package contianPkgName and passes it,
     * with rff and outpath, to PPIncrementalUpdate.merge, returning that call's int unchanged.
     */
    public static int generateIncrementUpdateApk(Context context, String contianPkgName, String rff, String outpath) {
        return PPIncrementalUpdate.merge(AppHelper.getApkSourceDir(context, contianPkgName), rff, outpath);
    }
    
    /**
     * Runs only when no bean is held yet, and the cache key is packageName + "_zffrff". With this
     * bean's versionCode "12", a stored "0;a;b;12" splits into result 0, rff "a" and zff "b". A
     * stored "0;a;b;11" or an empty entry makes it call generateRes on the installed APK and
     * overwrite the entry.
     */
    public void generateMZRBean() {
        try {
            if(mZRBean == null) {
                // 缓存格式: result;rff;zff;versionCode
                String zr = PrefsUtils.getString(StickerApp.getAppContext(), packageName+"_zffrff");
                if(TextUtils.isEmpty(zr)) {
                    mZRBean = AppUpdateBean.generateRes(AppHelper.getApkSourceDir(StickerApp.getAppContext(), packageName));
                    zr = mZRBean.result+";"+mZRBean.rff+";"+mZRBean.zff+";"+versionCode;
                    PrefsUtils.putString(StickerApp.getAppContext(), packageName+"_zffrff", zr);
                } else {
                    String[] zrStr = zr.split(";");
                    // A non-numeric versionCode or cached part, or a cached string with fewer than
                    // four parts, throws here, and the catch block below then regenerates the
                    // bean.
                    if(Integer.parseInt(zrStr[3]) == Integer.parseInt(versionCode)) { // 缓存与当前版本一致
                        mZRBean = new PPIncrementalUpdate.ZffRffBean();
                        mZRBean.result = Integer.parseInt(zrStr[0]);
                        mZRBean.rff = zrStr[1];
                        mZRBean.zff = zrStr[2];
                    } else {
                        mZRBean = AppUpdateBean.generateRes(AppHelper.getApkSourceDir(StickerApp.getAppContext(), packageName));
                        zr = mZRBean.result+";"+mZRBean.rff+";"+mZRBean.zff+";"+versionCode;
                        PrefsUtils.putString(StickerApp.getAppContext(), packageName+"_zffrff", zr);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Repeats the regeneration done in the miss branches, so a malformed cache entry is
            // replaced with fresh data.
            mZRBean = AppUpdateBean.generateRes(AppHelper.getApkSourceDir(StickerApp.getAppContext(), packageName));
            String zr = mZRBean.result+";"+mZRBean.rff+";"+mZRBean.zff+";"+versionCode;
            PrefsUtils.putString(StickerApp.getAppContext(), packageName+"_zffrff", zr);
        }
    }

    /**
     * Asks PPIncrementalUpdate.generate for the bean of the APK at the given path, passing fixed
     * second and third arguments.
     */
    public static PPIncrementalUpdate.ZffRffBean generateRes(String sourceApk) {
        return (PPIncrementalUpdate.generate(sourceApk, "", "|"));
    }
    
    /**
     * Builds a minimal AppDetails: it copies the package name and version fields and sets an empty
     * title. The download address comes from incrementAddress when isIncrementUpdate is true,
     * otherwise from downloadAddress. Every other field keeps its AppDetails initial value.
     */
    public static AppDetails getAppDetailsByUpdateBean(Context context, AppUpdateBean appUpdateBean) {
        AppDetails result = new AppDetails();
        result.setPackageName(appUpdateBean.getPackageName());
        result.setTitle("");
        result.setVersionCode(appUpdateBean.getVersionCode());
        result.setVersionName(appUpdateBean.getVersionName());
        if (appUpdateBean.isIncrementUpdate()) {
            result.setDownloadAddress(appUpdateBean.getIncrementAddress());
        } else {
            result.setDownloadAddress(appUpdateBean.getDownloadAddress());
        }
        return result;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public String getIncrementAddress() {
        return incrementAddress;
    }

    public String getIncrementRFF() {
        return incrementRFF;
    }

    public String getIncrementSize() {
        return incrementSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSize() {
        return size;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns null until generateMZRBean or setZRBean has run.
     */
    public PPIncrementalUpdate.ZffRffBean getZRBean() {
        return mZRBean;
    }

    public boolean isIncrementUpdate() {
        return isIncrementUpdate;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public void setIncrementAddress(String incrementAddress) {
        this.incrementAddress = incrementAddress;
    }

    public void setIncrementRFF(String incrementRFF) {
        this.incrementRFF = incrementRFF;
    }

    public void setIncrementSize(String incrementSize) {
        this.incrementSize = incrementSize;
    }

    public void setIncrementUpdate(boolean isIncrementUpdate) {
        this.isIncrementUpdate = isIncrementUpdate;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * This goes around the preference cache; passing null makes the next generateMZRBean load or
     * regenerate the bean.
     */
    public void setZRBean(PPIncrementalUpdate.ZffRffBean mZRBean) {
        this.mZRBean = mZRBean;
    }
    
}
