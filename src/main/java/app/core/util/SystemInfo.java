/*
 * Formats static android.os.Build fields into one descriptive line, reading Build again on every
 * call.
 */
package app.core.util;

import android.os.Build;

public class SystemInfo {

    /**
     * Manufacturer, model, Android release and SDK level in one line.
     */
    public static String describe() {
        return String.format("%s %s, Android %s (SDK %d)", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
