/*
 * Builds and launches share flows for stickers, images, apps and links. Most entry points first
 * check whether the target package is installed. If it is, they send an ACTION_SEND intent pinned
 * to that package; if not, two packages fall back to a web share page opened through
 * shareViaWebview, and the rest show a not-installed dialog. Share links carry a source tag
 * appended as an f query parameter, and share screens open as SubActivity fragments with their
 * inputs in a Bundle.
 */
package com.uc.sticker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.sticker.R;
import com.uc.sticker.bean.Sticker;
import com.uc.sticker.request.GsonRequest;
import com.uc.sticker.request.ShortUrlRequest;
import com.uc.sticker.manager.StickerStore;
import com.uc.sticker.ui.activity.AppSharingActivity;
import com.uc.sticker.ui.activity.ShareWebviewActivity;
import com.uc.sticker.ui.activity.SubActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

public class ShareUtils {

    /**
     * A blank or "null" source yields an empty string. Otherwise the result is the localized
     * prefix, a space, and then the source.
     */
    public static String getShareText(Context context, String shareFrom) {
        String text = "";
        if (!FileTypeUtils.isBlank(shareFrom)) {
            Resources resources = context.getResources();
            text = resources.getString(R.string.sticker_share_from) + " " + shareFrom;
        }
        return text;
    }

    public static String buildShareUrl(String url, String shareFrom) {
        if (FileTypeUtils.isBlank(url))
            return "";
        else if (url.contains("?"))
            return url + "&f=" + shareFrom;
        else
            return url + "?f=" + shareFrom;
    }

    public static void openFacebookPage(Context context) {

        if (AppHelper.isPackageAvailable(context, "com.facebook.katana")) {
            // A device country of "ID" selects the first page; every other country, including an
            // empty one, selects the second.
            String uri = "ID".equalsIgnoreCase(Locale.getDefault().getCountry()) ? "fb://page/100000000000001" : "fb://page/100000000000002";
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } else {
            openFacebookPageFallback(context);
        }
    }

    /**
     * Share image to app
     *
     * @param from        : optional
     */
    public static void shareToApp(Context context, Sticker sticker,
                                  String imagePath, String from, int typeSharing) {
        // Only type 4 may run without an image path, because it shares text instead of an image.
        if (context == null || sticker == null || (imagePath == null && typeSharing != 4)) {
            return;
        }
        switch (typeSharing) {

            case 1:
                // Only case 1 also marks the sticker as shared, and it does so whether or not
                // shareImage could launch the app.
                ShareUtils.shareImage(context, getShareText(context, from), "com.whatsapp", "WhatsApp", imagePath);
                StickerStore.getInstance().markShared(sticker);
                break;

            case 2:
                ShareUtils.shareImage(context, getShareText(context, from), "com.facebook.orca", "Messager", imagePath);
                break;

            case 3:
                ShareUtils.shareImage(context, getShareText(context, from), "com.twitter.android", "Twitter", imagePath);
                break;

            case 4:
                // Type 4 sends the raw from value as plain text, not the prefixed share text, and
                // sends no image.
                ShareUtils.shareToPackage(context, from, "com.facebook.katana", "Facebook");
                break;
            default:
                break;
        }
    }

    public static void shareViaWebview(final Context context, String prefix,
                                       String text) {
        // Any text before the first "http" is dropped; if there is no "http", nothing is dropped,
        // since max(0,-1) is 0. The rest is URL-encoded with the platform default charset and
        // appended to the prefix.
        final String url = prefix
                + URLEncoder.encode(text.substring(Math.max(0, text.indexOf("http"))));

        // API level 10 and below open the URL through AppHelper.viewUrl; newer versions use the
        // in-app web view activity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            AppHelper.viewUrl(context, url);
        } else {
            Intent shareIntent = new Intent(context, ShareWebviewActivity.class);
            shareIntent.putExtra("url", url);
            context.startActivity(shareIntent);
        }
    }

    public static void shareToPackage(Context context, String text, String packageName, String appName) {
        if (AppHelper.isPackageAvailable(context, packageName)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            // NEW_TASK lets this intent start from a context that is not an activity, such as an
            // application or a service.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setPackage(packageName);
            context.startActivity(shareIntent);
        } else {
            if (packageName.equalsIgnoreCase(("com.facebook.katana"))) {
                shareViaWebview(context, "https://www.facebook.com/sharer/sharer.php?u=", text);
            } else if (packageName.equalsIgnoreCase(("com.twitter.android"))) {
                shareViaWebview(context, "https://mobile.twitter.com/compose/tweet?status=", text);
            } else {
                DialogUtils.showNotInstalledDialog(context, packageName, appName);
            }
        }
    }


    /**
     * Both share screens open fragment 83 with the same URL and source keys; this one also adds
     * the sticker, the mode key and the title.
     */
    public static void openShareActivity(Context context, String shareUrl, String homeUrl, String shareFrom, Sticker sticker, String modeKey, String fragmentTitle) {
        Bundle args = new Bundle();
        args.putString("SHARE_URL", shareUrl);
        args.putString("MODE_KEY", modeKey);
        args.putString("SHARE_HOME_URL", homeUrl);
        args.putString("key_share_f", shareFrom);
        args.putString("key_push_title", fragmentTitle);
        args.putParcelable("SHARE_STICK", sticker);

        SubActivity.startWithFragment(context, 83, args);
    }

    public static void openShareImageActivity(Context context, String image, String shareUrl, String homeUrl, String shareFrom) {
        Bundle args = new Bundle();
        args.putString("SHARE_IMAGE_PATH", image);
        args.putString("SHARE_URL", shareUrl);
        args.putString("SHARE_HOME_URL", homeUrl);
        args.putString("key_share_f", shareFrom);

        SubActivity.startWithFragment(context, 83, args);
    }


    private static void prepareAppShare(String cacheDirName) {
    }

    public static void shareApp(String apkPath, Context context, String shareType) {
        prepareAppShare(shareType);

        Intent in = new Intent();
        in.putExtra("mSharingApkPath", apkPath);
        in.putExtra("mShareType", shareType);
        in.setClass(context, AppSharingActivity.class);
        context.startActivity(in);
    }

    public static void shareShortUrl(String cardbarUrl, Sticker sticker,
                                     GsonRequest.Listener<Object> listener) {
        if (sticker == null || listener == null)
            return;
        // The "{stickerID}" placeholder is filled with the sticker id. An empty template becomes
        // "", so the resulting link ends in "f=".
        cardbarUrl = TextUtils.isEmpty(cardbarUrl) ? "" : cardbarUrl.replace("{stickerID}", String.valueOf(sticker.getId()));
        String origin_url = sticker.getShareUrl();
        // The filled template becomes the f value appended to the sticker's own share URL.
        ShortUrlRequest request = ShortUrlRequest.create(appendShareFrom(origin_url,
                cardbarUrl), listener);
        Logger.logInfo("logf", "ShareShortUrlRequest:   " + appendShareFrom(origin_url,
                cardbarUrl));
        request.enqueue();
    }

    /**
     * Follows the same rule as buildShareUrl: a blank URL gives "", and otherwise f is joined with
     * "&" or "?" depending on whether a query already exists.
     */
    public static String appendShareFrom(String url, String shareFrom) {
        if (FileTypeUtils.isBlank(url))
            return "";
        else if (url.contains("?"))
            return url + "&f=" + shareFrom;
        else
            return url + "?f=" + shareFrom;
    }


    private static void openFacebookPageFallback(Context context) {
        // Uses the same country rule as openFacebookPage, but opens the web page in a browser
        // because the app is missing.
        boolean isIndo = "ID".equalsIgnoreCase(Locale.getDefault().getCountry());
        String uri = isIndo ? "https://www.facebook.com/pages/ExamplePage/100000000000001?isBrowser=1"
                : "https://www.facebook.com/pages/ExamplePage/100000000000002?isBrowser=1";
        AppHelper.openInBrowser(context, uri);
    }

    public static void shareImage(Context context, String text, String packageName, String appName, String imagePath) {
        // A blank text skips the share only when there is no image either.
        if (!FileTypeUtils.isBlank(text) || imagePath != null) {
            if (AppHelper.isPackageAvailable(context, packageName)) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The MIME type is fixed to image/jpg whatever the file's real format, and the
                    // same text goes into both the text and title extras.
                    shareIntent.setType("image/jpg");
                    Uri uri = Uri.fromFile(new File(imagePath));
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            uri);
                    // CLEAR_TASK only takes effect together with NEW_TASK, so the target task is
                    // cleared before the share activity starts.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, text);
                    shareIntent.setPackage(packageName);
                    context.startActivity(shareIntent);
                } catch (Exception e1) {
                    Logger.logWarning("Can't not start share :"
                            + e1.getMessage());
                }
            } else {
                // The web fallbacks share only the text, never the image.
                if (packageName.equalsIgnoreCase(("com.facebook.katana"))) {
                    shareViaWebview(context, "https://www.facebook.com/sharer/sharer.php?u=", text);
                } else if (packageName.equalsIgnoreCase(("com.twitter.android"))) {
                    shareViaWebview(context, "https://mobile.twitter.com/compose/tweet?status=", text);
                } else {
                    DialogUtils.showNotInstalledDialog(context, packageName, appName);
                }
            }
        }
    }

}
