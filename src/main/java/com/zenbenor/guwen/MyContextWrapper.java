/*
 * Wraps a context so the app uses a limited font scale. A system scale from 1.0 up to 1.15 is
 * kept, a larger one becomes 1.1, and a smaller one is replaced by a fresh default configuration.
 * The scale that was read is also kept in s_fFontScale.
 */
package com.zenbenor.guwen;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public class MyContextWrapper extends ContextWrapper {
    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * Font scale last read by wrap, shared by every caller.
     */
    public static float s_fFontScale = 1.0f;

    public static ContextWrapper wrap(Context context ){

        Resources res = context.getResources();
        if ( res != null) {
            try {
                Configuration configuration = res.getConfiguration();
                s_fFontScale = configuration.fontScale;
                if( s_fFontScale != 1.0f ) {

                    // For example, 1.3 gives a configuration with scale 1.1, 0.85 gives the
                    // default settings, and 1.1 leaves the context untouched.
                    if( s_fFontScale > 1.15f || s_fFontScale < 1.0f ) {
                        DisplayMetrics displayMetrics = res.getDisplayMetrics();

                        Configuration conf = new Configuration();
                        conf.setToDefaults();
                        conf.densityDpi = displayMetrics.densityDpi;
                        if (s_fFontScale > 1.15f)
                            conf.fontScale = 1.1f;

                        // On API 18 and above a new context carries the configuration; on older
                        // levels the existing resources are updated in place.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            context = context.createConfigurationContext(conf);
                        } else {
                            res.updateConfiguration(conf, res.getDisplayMetrics());
                        }
                    }
                }
            } catch (Exception e) {
                // A failure is only printed, and the context as it stands is still wrapped.
                e.printStackTrace();
            }
        }
        return new MyContextWrapper(context);
    }

}
