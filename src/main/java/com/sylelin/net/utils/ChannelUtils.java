/*
 * Resolves the app's distribution channel from the package through Walle, falls back to "vivo"
 * when none is found, and splits it at "_" into a main name and a dev suffix. Both getters read
 * through ComponentContext and cache in public static fields.
 */
package com.sylelin.net.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.zentetec.common.ComponentContext;

public class ChannelUtils {
    private static Context mContext;
    public static void init(Context context) {
        mContext = context;
    }

    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = WalleChannelReader.getChannel(ComponentContext.getContext());
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "vivo";
        }
        // The field keeps the full channel, so the split runs on every call; "huawei_beta" returns
        // "huawei".
        if (channel.contains("_")) {
            return channel.split("_")[0];
        }
        return channel;
    }

    //渠道名中"_"之后的部分
    public static String channelDev;

    public static String channel;

    public static String getChannelDev() {
        if (TextUtils.isEmpty(channelDev)) {
            String defaultChannel = "vivo";
            String channelTemp = WalleChannelReader.getChannel(ComponentContext.getContext());
            if (TextUtils.isEmpty(channelTemp)) {
                channelTemp = defaultChannel;
            }
            // Without an "_", channelDev stays null, so null is returned and the read repeats on
            // the next call.
            if (channelTemp.contains("_")) {
                channelDev = channelTemp.split("_")[1];
            }
        }
        return channelDev;
    }
}
