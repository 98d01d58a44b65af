/*
 * Reports the Android release string and whether the screen's size class is at least large.
 */
package com.zenbenor.guwen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class SystemUtil {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** A pad has a large or extra-large screen layout. */
    public static boolean isPad(Context context) {
        // The mask keeps only the size bits, so extra large also passes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
