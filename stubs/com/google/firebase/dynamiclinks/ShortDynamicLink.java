// Stand-in for Firebase Dynamic Links' short link result (not served).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Firebase's interface also has getWarnings.
 */
public interface ShortDynamicLink {

    Uri getShortLink();

    Uri getPreviewLink();
}
