/*
 * Shares a bitmap or a web page link to WeChat through the Tencent open SDK, either to the
 * timeline scene or to a single chat session. Each public entry point picks a scene constant and
 * delegates to shareImage or shareWebPage. Both get a newly created, registered IWXAPI and stop
 * with a toast if the WeChat app is not installed. They then build a WXMediaMessage and pass it to
 * send. The web page path first loads its thumbnail asynchronously through the Universal Image
 * Loader singleton and sends from that callback, so the request goes out after shareWebPage has
 * returned. No state is kept between calls apart from the thumbnail size constant.
 */
package com.valsadex.user.WX;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valsadex.user.application.AppConfig;
import com.valsadex.user.view.ToastHelper;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：图片或网页，分享到朋友圈或好友。结果由wxapi.WXEntryActivity通过EventBus发出。
 */
public class WXHelper {

    /**
     * Edge length in pixels of the square thumbnail; thumb scales every shared image to 150 by 150
     * regardless of its aspect ratio, so a 300x600 picture is squashed into a square.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Creates a new API handle on every call and registers the AppConfig app id on it before
     * returning, so each share works on a registered handle; nothing is cached between calls.
     */
    public static IWXAPI getApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.WX_APP_ID, true);
        api.registerApp(AppConfig.WX_APP_ID);
        return api;
    }

    public static void shareImageToTimeline(Activity activity, Bitmap bitmap) {
        shareImage(activity, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareImageToSession(Activity activity, Bitmap bitmap) {
        shareImage(activity, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareWebPageToTimeline(Activity activity, String title, String content, String imgUrl, String href) {
        shareWebPage(activity, title, content, imgUrl, href, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareWebPageToSession(Activity activity, String title, String content, String imgUrl, String href) {
        shareWebPage(activity, title, content, imgUrl, href, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * The installed check runs before any message is built, so without WeChat the bitmap is never
     * scaled or encoded.
     */
    private static void shareImage(Activity activity, Bitmap bitmap, int scene) {
        IWXAPI api = getApi(activity);
        if (!api.isWXAppInstalled()) {
            ToastHelper.showToast(activity, "请先安装微信");
            return;
        }
        // The full bitmap goes into the image object and a scaled JPEG copy goes into thumbData,
        // so the same bitmap is read twice.
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.thumbData = thumb(bitmap);
        send(api, message, scene);
    }

    /** 先加载网页缩略图，加载失败则不带缩略图 */
    private static void shareWebPage(Activity activity, final String title, final String content, String imgUrl,
                                     final String href, final int scene) {
        final IWXAPI api = getApi(activity);
        if (!api.isWXAppInstalled()) {
            ToastHelper.showToast(activity, "请先安装微信");
            return;
        }
        // loadImage returns at once and only one of the two callbacks below sends, so a failed
        // load still shares the page without a thumbnail; onLoadingCancelled is not overridden, so
        // a cancelled load sends nothing.
        ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sendWebPage(api, title, content, href, loadedImage, scene);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                sendWebPage(api, title, content, href, null, scene);
            }
        });
    }

    private static void sendWebPage(IWXAPI api, String title, String content, String href, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = href;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = content;
        // A null thumb comes from the failed-load path, and thumbData is then left unset.
        if (thumb != null) {
            message.thumbData = thumb(thumb);
        }
        send(api, message, scene);
    }

    private static void send(IWXAPI api, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction tag built from the current time in milliseconds, so separate shares get
        // different tags unless two are sent within the same millisecond.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Scales to a THUMB_SIZE square with filtering, then encodes as JPEG at quality 85 into an
     * in-memory buffer and returns its bytes.
     */
    private static byte[] thumb(Bitmap bitmap) {
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
