package com.sylelin.xvideo;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.ft.ads.utils.AdUtils;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.sylelin.net.utils.ChannelUtils;
import com.sylelin.xvideo.utils.ad.GMAdManagerHolder;
import com.zentetec.common.ComponentContext;

import jonathanfinerty.once.Once;

/**
 * Sets up the app-wide state every screen reads: the Context holders, the ad ids and SDK, the
 * channel and the Once store.
 */
public class App extends Application {

    /**
     * The application Context, read by every toast.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        ComponentContext.setContext(this);
        // On a device the libraries' manifest providers do these two; their manifests are not
        // merged into this build.
        Utils.init(this);
        OkDownloadProvider.context = this;
        ChannelUtils.init(this);
        Once.initialise(this);
        // HomeFragment and MeFragment ask AdUtils for banner ids as soon as they are created.
        AdUtils.init(this);
        GMAdManagerHolder.initTTMediationAdSdk(this);
    }
}
