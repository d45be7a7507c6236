/*
 * Extends Glide's RequestBuilder so that listener, apply, load and clone return GlideRequest,
 * which keeps a chain in this type. It also adds a diskCacheStrategy shortcut that edits the
 * builder's own options. Instances come from GlideRequests.as, which passes the manager itself as
 * the RequestManager.
 */
package im.vtt.gamerz.Activities;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{
    /**
     * The constructor is package-private, so code outside this package gets builders through
     * GlideRequests instead of building them directly.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequest<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object o) {
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    /**
     * If the mutable options are already GlideOptions, they are used directly. Otherwise the
     * current requestOptions are copied into a new GlideOptions through apply. The strategy is
     * then set and the result is stored back in requestOptions, so later loads on this builder use
     * it.
     */
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        requestOptions = (getMutableOptions() instanceof GlideOptions
                ? (GlideOptions) getMutableOptions()
                : new GlideOptions().apply(requestOptions)).diskCacheStrategy(strategy);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
