package com.sylelin.xvideo.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Keeps a file name field valid: characters a file name cannot hold are dropped as they are
 * typed, and the name is capped at 100 characters (the counter beside the field counts to 100).
 */
public class EditextFilterUtil {
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|\n\r\t";
    private static final int MAX_LENGTH = 100;

    public static void setEtFilter(EditText editText) {
        InputFilter nameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (ILLEGAL_CHARS.indexOf(c) >= 0) {
                        changed = true;
                    } else {
                        builder.append(c);
                    }
                }
                // null keeps the typed text as it is
                return changed ? builder.toString() : null;
            }
        };
        editText.setFilters(new InputFilter[]{nameFilter, new InputFilter.LengthFilter(MAX_LENGTH)});
    }
}
