/*
 * A single shared wrapper over the SPUtils store named "xvideo_settings". The getters pass their
 * defaults straight through, and save picks the typed put from the value's runtime class.
 */
package com.sylelin.net.preference;

import com.blankj.utilcode.util.SPUtils;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class SpUtils {
    private static final SpUtils INSTANCE = new SpUtils();

    public static SpUtils obtain() {
        return INSTANCE;
    }

    /**
     * The store is looked up on every call instead of being held in a field.
     */
    private SPUtils sp() {
        return SPUtils.getInstance("xvideo_settings");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    /**
     * Stores a Boolean, Integer or String under its own type.
     */
    public void save(String key, Object value) {
        if (value instanceof Boolean) {
            sp().put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            sp().put(key, (Integer) value);
        } else {
            // Any other value, including null, is stored as its String.valueOf text, so it can
            // only be read back with getString.
            sp().put(key, String.valueOf(value));
        }
    }
}
