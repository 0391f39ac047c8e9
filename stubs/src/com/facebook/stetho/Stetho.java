// Stand-in for com.facebook.stetho.Stetho (a debugging bridge to Chrome DevTools; not served here).
// Only initializeWithDefaults(Context), which MainActivity calls; it does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    public static void initializeWithDefaults(Context context) {
    }
}
