package com.sylelin.xvideo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls the link out of the share text that short-video apps put on the clipboard.
 */
public class HttpUtils {

    private static final Pattern URL_PATTERN =
            Pattern.compile("https?://[a-zA-Z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * @return the first http(s) link in the text, or "" when the text holds none.
     */
    public static String getCompleteUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }
}
