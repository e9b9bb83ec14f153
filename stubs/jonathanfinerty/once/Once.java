// Stand-in for the Once library (jonathanfinerty.once, not on Maven Central): remembers which
// one-off tags are done, in SharedPreferences.
package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;

public class Once {
    /** Scope: done at any time since the app was installed. */
    public static final int THIS_APP_INSTALL = 0;

    private static SharedPreferences sPrefs;

    public static void initialise(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences("once_done", Context.MODE_PRIVATE);
    }

    public static boolean beenDone(int scope, String tag) {
        return sPrefs.contains(tag);
    }

    public static void markDone(String tag) {
        sPrefs.edit().putLong(tag, System.currentTimeMillis()).apply();
    }
}
