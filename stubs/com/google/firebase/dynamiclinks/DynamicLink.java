// Stand-in for Firebase Dynamic Links' link builder (not served): the short link is https://<long link's host>/<hash
// of the long link>, its preview the short link with ?d=1.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private Uri longLink;

        Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Built locally on the long link's host; Firebase's service makes the short link on
            // the domain prefix.
            String hash = Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
            final Uri shortLink = new Uri.Builder().scheme("https").authority(longLink.getAuthority()).appendPath(hash).build();
            return Tasks.forResult((ShortDynamicLink) new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return shortLink.buildUpon().appendQueryParameter("d", "1").build();
                }
            });
        }
    }
}
