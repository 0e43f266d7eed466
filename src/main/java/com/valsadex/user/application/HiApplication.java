/*
 * Process-wide setup that runs once when the app starts, before any activity. Preferences and
 * ExitApplication are initialised first, because later static calls to them depend on this. It
 * then configures the shared ImageLoader used by adapters and BaseActivity. Finally it registers
 * the custom chat message types, and the providers that draw them, with RongIM.
 */
package com.valsadex.user.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valsadex.user.rongcloudim.im.message.OrderMsgMessage;
import com.valsadex.user.rongcloudim.im.message.ProDescriMessage;
import com.valsadex.user.rongcloudim.im.message.ProPriceQuesMessage;
import com.valsadex.user.rongcloudim.im.provider.OrderMsgItemProvider;
import com.valsadex.user.rongcloudim.im.provider.ProDesItemProvider;
import com.valsadex.user.rongcloudim.im.provider.ProDesQuesItemProvider;

import io.rong.imkit.RongIM;

public class HiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        ExitApplication.getInstance().init(this);
        // Images shown with these default options are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
        // 聊天中的自定义消息（商品、订单、询价单）及其展示模板
        RongIM.registerMessageType(ProDescriMessage.class);
        RongIM.registerMessageType(OrderMsgMessage.class);
        RongIM.registerMessageType(ProPriceQuesMessage.class);
        RongIM.registerMessageTemplate(new ProDesItemProvider());
        RongIM.registerMessageTemplate(new OrderMsgItemProvider());
        RongIM.registerMessageTemplate(new ProDesQuesItemProvider());
    }
}
