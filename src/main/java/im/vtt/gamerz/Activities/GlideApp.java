/*
 * Returns Glide's request manager for a context, cast to GlideRequests.
 */
package im.vtt.gamerz.Activities;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideApp {

    public static  GlideRequests with(Context context) {

        return (GlideRequests) Glide.with(context);
    }
}
