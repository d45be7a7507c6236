// Stand-in for Stetho (a debugging bridge, not served): nothing to start here.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    private Stetho() {
    }

    /**
     * Empty, unlike Stetho's, which starts its inspector and dumpapp servers.
     */
    public static void initializeWithDefaults(Context context) {
    }
}
