/*
 * Plain JUnit tests, without Robolectric, for the two helpers the link screen relies on:
 * HttpUtils.getCompleteUrl, which pulls the first URL out of pasted share text, and
 * WaterMarkUtils.isShortVideoUrl, which accepts only the hosts of known services.
 */
package com.sylelin.xvideo.ui.removeonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylelin.xvideo.utils.HttpUtils;
import com.sylelin.xvideo.utils.WaterMarkUtils;

import org.junit.Test;

/**
 * The rules the link job rests on: the link is cut out of share text, and only links of the
 * known short-video services count.
 */
public class LinkRulesTest {

    @Test
    public void completeUrlIsTheFirstLinkInTheShareText() {
        assertEquals("https://v.douyin.com/iRNBho6u/",
                HttpUtils.getCompleteUrl("7.92 复制打开抖音，看看【作品】 https://v.douyin.com/iRNBho6u/ 复制此链接"));
        // The link ends at the full-width comma, and the query characters ?, & and = are kept.
        assertEquals("http://v.kuaishou.com/x?a=1&b=2",
                HttpUtils.getCompleteUrl("快手http://v.kuaishou.com/x?a=1&b=2，复制"));
        // Text with no link gives an empty string, not null.
        assertEquals("", HttpUtils.getCompleteUrl("没有链接"));
    }

    @Test
    public void shortVideoUrlsAreThoseOfTheKnownServices() {
        assertTrue(WaterMarkUtils.INSTANCE.isShortVideoUrl("https://v.douyin.com/iRNBho6u/"));
        assertTrue(WaterMarkUtils.INSTANCE.isShortVideoUrl("https://www.gifshow.com/s/abc"));
        assertTrue(WaterMarkUtils.INSTANCE.isShortVideoUrl("https://share.huoshan.com/hotsoon/s/abc"));
        // A generic host is rejected.
        assertFalse(WaterMarkUtils.INSTANCE.isShortVideoUrl("https://www.example.com/video/1"));
    }
}
