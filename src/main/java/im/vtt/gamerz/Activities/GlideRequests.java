/*
 * Extends Glide's RequestManager so that the builders it hands out are GlideRequest objects and
 * the options it keeps are GlideOptions.
 */
package im.vtt.gamerz.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions newRequestOptions) {
        // Any plain RequestOptions is wrapped in a fresh GlideOptions by applying it, so the
        // stored options are always of the subclass that GlideRequest.diskCacheStrategy checks
        // for.
        if (newRequestOptions instanceof GlideOptions) {
            super.setRequestOptions(newRequestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(newRequestOptions));
        }
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceType) {
        // Builds a GlideRequest directly. The casts in asBitmap, asDrawable and the load overloads
        // assume the superclass creates its builders through this method.
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    public GlideRequest<Drawable> load(Object o) {
        return (GlideRequest<Drawable>) super.load(o);
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }
}
