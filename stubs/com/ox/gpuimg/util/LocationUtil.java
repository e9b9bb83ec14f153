// Stand-in for com.ox.gpuimg.util.LocationUtil (GPUImage fork, absent): reads the ISO 6709
// location of MediaMetadataRetriever.METADATA_KEY_LOCATION, e.g. "+37.5090-122.2570/".
package com.ox.gpuimg.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtil {

    private static final Pattern ISO6709 = Pattern.compile("([+-]\\d+(?:\\.\\d+)?)([+-]\\d+(?:\\.\\d+)?)");

    /** Returns {latitude, longitude}, or null when the string holds no location. */
    public static String[] parseLocation(String location) {
        if (location == null) {
            return null;
        }
        Matcher m = ISO6709.matcher(location);
        if (!m.find()) {
            return null;
        }
        return new String[]{m.group(1), m.group(2)};
    }
}
