/*
 * Holds one app's detail record. Gson fills the fields from the JSON keys named in
 * @SerializedName, or from the field name where no annotation is given. Android's Parcel copies
 * the whole record between components. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so both lists must change together and at the same position.
 * The getters and setters only read and assign, except isFreeTraffic, which turns the int flag
 * into a boolean, and the static getSouceDateByPageName builds a JSON path from a page name.
 */
package com.uc.sticker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** 应用详情. */
public class AppDetails implements Parcelable {

    /**
     * These are plain Strings, so match them with equals rather than ==.
     */
    public static final String TYPE_APP_SOFT = "soft";
    public static final String TYPE_APP_GAME = "game";

    /** 最热标记. */
    public static final String HOT = "1";

    /** 最新标记. */
    public static final String NEW = "2";

    /** 无标记. */
    public static final String NORMAL = "0";

    // 下载数
    @SerializedName("download_total")
    private String downloadCount = "0";

    /**
     * A Java name cannot contain the hyphen in this JSON key, so the annotation maps it. Gson
     * builds the object through the public no-arg constructor, so a key missing from the payload
     * keeps the initial value given here and below.
     */
    @SerializedName("data-source")
    private String dataSource = ""; // 数据源
    
    private String signature = "";
    private String subscript = ""; // 角标

    /**
     * A float that is parceled with writeFloat and readFloat; it stays 0 when the key is absent.
     */
    @SerializedName("rate_score")
    private float rateScore = 0; // 评分
    private String apkDownloadUrl = ""; // apk下载路径
    @SerializedName("increment_size")
    private String increSize = ""; // 增量包大小
    @SerializedName("increment_address")
    private String incrementAddress = ""; // 增量包下载路径
    /**
     * Starts at 1, not the int default of zero, so a payload without pack_type still reports 1.
     */
    @SerializedName("pack_type")
    private int packType = 1;

    private long publishId; // 发布ID

    @SerializedName("google_play")
    private String googlePlay;

    /**
     * Each screenshot field is a single String, not a list, and is stored and parceled as
     * received.
     */
    private String screenshots;
    @SerializedName("big_screenshots")
    private String bigScreenshots;

    private String icon;
    private String type;
    private String category;
    private String title;

    @SerializedName("package_name")
    private String packageName;
    private String description;
    private String requirements;
    private String size;
    private String price;
    private String changelog;
    /**
     * Kept as text. AppUpdateBean.getAppDetailsByUpdateBean copies its own version code in here,
     * and that class parses the value with Integer.parseInt.
     */
    @SerializedName("version_code")
    private String versionCode;

    @SerializedName("version_name")
    private String versionName;

    @SerializedName("app_type")
    private String appType;

    @SerializedName("update_time")
    private String updatetime;
    /**
     * AppUpdateBean.getAppDetailsByUpdateBean stores either the full address or the increment
     * address here, depending on its increment flag.
     */
    @SerializedName("download_address")
    private String downloadAddress;
    /**
     * hadRated and gpUrl355 have no annotation, so their JSON keys are the field names themselves.
     */
    private String hadRated;
    private String gpUrl355;

    private String rff;
    private String shareUrl;

    /** 是否免流量, 1 为是 */
    @SerializedName("is_free_traffic")
    int isFreeTraffic;

    /**
     * This field and the ones down to isRecommand are package-private, not private, so other
     * classes in com.uc.sticker.bean can read and write them without the accessors.
     */
    @SerializedName("traffic_ratio")
    String trafficRatio;

    String aWordDetail;

    /**
     * todayDownload and isRecommand are mapped from keys of the same name and stay 0 when those
     * keys are absent.
     */
    int todayDownload;
    int isRecommand;
    
    /**
     * A count of ratings kept apart from rateScore; it is the last value in the Parcel layout.
     */
    @SerializedName("rate_num")
    private int ratingNum;

    /**
     * Rebuilds a record by reading each value in the same sequence that writeToParcel used. A
     * Parcel stores no field names, so one read out of step misreads every value after it.
     */
    protected AppDetails(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        category = in.readString();
        price = in.readString();
        description = in.readString();
        changelog = in.readString();
        requirements = in.readString();
        size = in.readString();
        icon = in.readString();
        screenshots = in.readString();
        bigScreenshots = in.readString();
        type = in.readString();
        updatetime = in.readString();
        versionName = in.readString();
        versionCode = in.readString();
        appType = in.readString();
        downloadAddress = in.readString();
        downloadCount = in.readString();
        dataSource = in.readString();
        signature = in.readString();
        subscript = in.readString();
        // rateScore sits between subscript and hadRated in both this method and writeToParcel;
        // this float must stay at that position.
        rateScore = in.readFloat();
        hadRated = in.readString();
        gpUrl355 = in.readString();
        apkDownloadUrl = in.readString();
        googlePlay = in.readString();
        increSize = in.readString();
        incrementAddress = in.readString();
        // The kind of each read must match its write (readInt for writeInt, readLong for
        // writeLong). These primitives come back as numbers, never as null.
        packType = in.readInt();
        publishId = in.readLong();
        rff = in.readString();
        shareUrl = in.readString();
        isFreeTraffic = in.readInt();
        trafficRatio = in.readString();
        aWordDetail = in.readString();
        todayDownload = in.readInt();
        isRecommand = in.readInt();
        ratingNum = in.readInt();
    }

    /**
     * Used for new instances and by Gson; every field starts at its declared initial value.
     */
    public AppDetails() {
        super();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The Creator that Android calls to rebuild a record from a Parcel. newArray only allocates an
     * array of the given size, filled with nulls.
     */
    public static final Creator<AppDetails> CREATOR = new Creator<AppDetails>() {
        @Override
        public AppDetails createFromParcel(Parcel in) {
            return new AppDetails(in);
        }

        @Override
        public AppDetails[] newArray(int size) {
            return new AppDetails[size];
        }
    };


    /**
     * Returns 0 because no field is a file descriptor, so there are no special contents to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public String getAppType() {
        return appType;
    }

    public String getBigScreenshots() {
        return bigScreenshots;
    }

    public String getCategory() {
        return category;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    /**
     * Returns the count as text, "0" unless it is set, so any caller that needs a number must
     * parse it.
     */
    public String getDownloadCount() {
        return downloadCount;
    }

    public String getGooglePlay() {
        return googlePlay;
    }

    public String getGpUrl355() {
        return gpUrl355;
    }

    public String getHadRated() {
        return hadRated;
    }

    public String getIcon() {
        return icon;
    }

    public String getIncreSize() {
        return increSize;
    }

    public String getIncrementAddress() {
        return incrementAddress;
    }

    /**
     * The raw int flag; isFreeTraffic() gives the boolean view of it.
     */
    public int getIsFreeTraffic() {
        return isFreeTraffic;
    }

    public int getIsRecommand() {
        return isRecommand;
    }

    public int getPackType() {
        return packType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

    public long getPublishId() {
        return publishId;
    }

    public float getRateScore() {
        return rateScore;
    }
    
    public int getRatingNum() {
        return ratingNum;
    }

    public String getRequirements() {
        return requirements;
    }

    public String getRff() {
        return rff;
    }

    public String getScreenshots() {
        return screenshots;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSignature() {
        return signature;
    }

    public String getSize() {
        return size;
    }

    public String getSubscript() {
        return subscript;
    }

    public String getTitle() {
        return title;
    }

    public int getTodayDownload() {
        return todayDownload;
    }

    public String getTrafficRatio() {
        return trafficRatio;
    }

    public String getType() {
        return type;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getaWordDetail() {
        return aWordDetail;
    }

    /**
     * True only for exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isFreeTraffic() {
        return isFreeTraffic == 1;
    }

    /**
     * Setters store the argument as given, null included, with no checks. A null String is written
     * to the Parcel as null and read back as null.
     */
    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setBigScreenshots(String bigScreenshots) {
        this.bigScreenshots = bigScreenshots;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadAddress(String downloadAddress) {
        this.downloadAddress = downloadAddress;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setGooglePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    public void setGpUrl355(String gpUrl355) {
        this.gpUrl355 = gpUrl355;
    }

    public void setHadRated(String hadRated) {
        this.hadRated = hadRated;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIncreSize(String increSize) {
        this.increSize = increSize;
    }

    public void setIncrementAddress(String incrementAddress) {
        this.incrementAddress = incrementAddress;
    }

    public void setIsFreeTraffic(int isFreeTraffic) {
        this.isFreeTraffic = isFreeTraffic;
    }

    public void setIsRecommand(int isRecommand) {
        this.isRecommand = isRecommand;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPublishId(long publishId) {
        this.publishId = publishId;
    }

    public void setRateScore(float rateScore) {
        this.rateScore = rateScore;
    }
    
    public void setRatingNum(int ratingNum) {
        this.ratingNum = ratingNum;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public void setRff(String rff) {
        this.rff = rff;
    }

    public void setScreenshots(String screenshots) {
        this.screenshots = screenshots;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTodayDownload(int todayDownload) {
        this.todayDownload = todayDownload;
    }

    public void setTrafficRatio(String trafficRatio) {
        this.trafficRatio = trafficRatio;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setaWordDetail(String aWordDetail) {
        this.aWordDetail = aWordDetail;
    }

    /**
     * Writes every field in a fixed sequence that the Parcel constructor replays. A new field must
     * be added both here and there, at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(price);
        dest.writeString(description);
        dest.writeString(changelog);
        dest.writeString(requirements);
        dest.writeString(size);
        dest.writeString(icon);
        dest.writeString(screenshots);
        dest.writeString(bigScreenshots);
        dest.writeString(type);
        dest.writeString(updatetime);
        dest.writeString(versionName);
        dest.writeString(versionCode);
        dest.writeString(appType);
        dest.writeString(downloadAddress);
        dest.writeString(downloadCount);
        dest.writeString(dataSource);
        dest.writeString(signature);
        dest.writeString(subscript);
        dest.writeFloat(rateScore);
        dest.writeString(hadRated);
        dest.writeString(gpUrl355);
        dest.writeString(apkDownloadUrl);
        dest.writeString(googlePlay);
        dest.writeString(increSize);
        dest.writeString(incrementAddress);
        dest.writeInt(packType);
        dest.writeLong(publishId);
        dest.writeString(rff);
        dest.writeString(shareUrl);
        dest.writeInt(isFreeTraffic);
        dest.writeString(trafficRatio);
        dest.writeString(aWordDetail);
        dest.writeInt(todayDownload);
        dest.writeInt(isRecommand);
        dest.writeInt(ratingNum);
    }

    /**
     * Wraps the page name in a path, so "home" gives "/app/home.json". A null name gives
     * "/app/null.json" through string concatenation, and no escaping is applied.
     */
    public static String getSouceDateByPageName(String pageName) {
        return "/app/" + pageName + ".json";
    }
}
