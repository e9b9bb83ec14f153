/*
 * Builds a device-identifying query parameter and appends it to links. generateQueryString joins
 * the model and build ID encrypted with CryptTool, a UUID derived from Build fields, that UUID
 * encrypted with CryptTool and then RSA under the embedded key, the package name and the version
 * code. Every cached value is filled only from within the synchronized generateQueryString, which
 * addFeatureString calls.
 */
package com.sylelin.xvideo.utils;

import android.os.Build;
import android.text.TextUtils;

import com.zentetec.common.ComponentContext;
import com.zentetec.common.utils.CryptTool;
import com.ox.imageutil.NativeImageUtil;

import java.security.PublicKey;
import java.util.UUID;

public class FeatureCodeUtil {

    private static String sUniqueId;
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuVBaBkvotRbLOT5qMl1O2OgfR\n" +
            "IIq3QQZ2SaIHqSivsGVPlkIv/wsLqB2tIqYpFh5x4X0xdeYrFqOfMlXhMLp4jP4g\n" +
            "Spjhz2E7ZLH6Ofb3NR9FdFqwW104MPllv6SVogku5AN1mQxYaExNzDbZMiunzWp6\n" +
            "+FvgS0A3uNxoP75eCQIDAQAB";
    /**
     * CryptTool-then-RSA form of sUniqueId, cached after the first build.
     */
    private static String sEncryptUniqueId;
    /**
     * Whole query string, built once under the class lock and reused by each later link.
     */
    private static String sQueryString;

    private static String getEncryptUniqueId() {
        if (sEncryptUniqueId != null) {
            return sEncryptUniqueId;
        }

        // The unique ID is first encrypted with CryptTool keyed by NativeImageUtil.getOxString();
        // a null result skips the RSA step.
        String encryptUniqueId = CryptTool.encrypt(getUniqueId(), NativeImageUtil.getOxString());

        if (encryptUniqueId != null) {
            try {
                PublicKey publicKey = RSAUtils.loadPublicKey(PUBLIC_KEY);
                byte[] publicEncrypt = RSAUtils.encryptData(encryptUniqueId.getBytes(), publicKey);
                encryptUniqueId = Base64.encodeBytes(publicEncrypt, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sEncryptUniqueId = Base64.replaceIllegalUrlString(encryptUniqueId);

        return sEncryptUniqueId;
    }

    /**
     * @return 返回设备的唯一识别码
     */
    private static String getUniqueId() {

        if (sUniqueId != null) {
            return sUniqueId;
        }

        String serial = Build.SERIAL;

        // Builds "35" plus thirteen digits, each the last digit of one Build field's length; a
        // BOARD of 7 characters contributes 7 and one of 12 contributes 2.
        final String androidIdLength = "35" + Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        // The digit string's hashCode forms the high 64 bits and the serial's the low bits, each
        // int sign-extended, so the same build fields and serial always give the same UUID.
        sUniqueId = new UUID(androidIdLength.hashCode(), serial.hashCode()).toString();

        return sUniqueId;
    }

    private static String getNormalEncryptInfo() {
        // Model and build ID joined by a slash, then encrypted and made URL-usable by
        // replaceIllegalUrlString.
        String normalInfo = Build.MODEL + "/" + Build.ID;
        String encrypt = CryptTool.encrypt(normalInfo, NativeImageUtil.getOxString());
        return Base64.replaceIllegalUrlString(encrypt);
    }

    public static String addFeatureString(String link) {
        // Empty links come back unchanged, and so do links already holding the string, so repeated
        // calls never add it twice; this check also triggers the first build.
        if (TextUtils.isEmpty(link) || link.contains(generateQueryString())) {
            return link;
        }

        // Only the first '?' counts.
        int index = link.indexOf("?");
        if (index == -1) {
            StringBuilder sb = new StringBuilder(link);
            sb.append("?").append(generateQueryString());
            return sb.toString();
        }

        String subStr = link.substring(index + 1, link.length());
        // A link ending in '?' gets the parameter right after it, so a? becomes a? plus the query,
        // with no stray '&'.
        if (TextUtils.isEmpty(subStr)) {
            StringBuilder sb = new StringBuilder(link.substring(0, index));
            sb.append("?").append(generateQueryString());
            return sb.toString();
        }

        StringBuilder sb = new StringBuilder(link);
        sb.append("&").append(generateQueryString());
        return sb.toString();
    }

    private static synchronized String generateQueryString() {
        // The result reads normalInfo-uniqueId=encryptedId-packageName-versionCode, one key=value
        // pair whose key ends at the '='.
        if (sQueryString == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getNormalEncryptInfo());
            sb.append("-");
            sb.append(getUniqueId());
            sb.append("=");
            sb.append(getEncryptUniqueId());
            sb.append("-");
            sb.append(ComponentContext.getContext().getPackageName());
            sb.append("-");
            sb.append(AndroidDevice.getVersionCode(ComponentContext.getContext()));
            sQueryString = sb.toString();
        }

        return sQueryString;
    }
}
