/*
 * Extends Glide's request builder so each chained call returns this subclass type: every override
 * calls the parent method and casts its result back. The cast holds because Glide's builder
 * methods return the same builder or a clone of it, and a clone keeps the runtime class.
 * RequestManager.as creates every instance, so builders from asDrawable, load, asBitmap and asGif
 * all reach these overrides. A few extra helpers wrap common calls: square sizing, an
 * animation-free copy and alternately named option setters.
 */
package f.r.e.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class RequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * transcodeClass is the type the request finally yields, for example Drawable.class when
     * RequestManager.asDrawable calls as.
     */
    public RequestBuilder(Glide loader, com.bumptech.glide.RequestManager manager, Class transcodeClass, Context context) {
        super(loader, manager, transcodeClass, context);
    }

    /**
     * overrideSquare(200) becomes override(200, 200), a fixed 200 by 200 pixel target.
     */
    public RequestBuilder<TranscodeType> overrideSquare(int size) {
        return (RequestBuilder) override(size, size);
    }

    /**
     * dontAnimate runs on the clone, so the receiver keeps its own settings and can still be used
     * as is.
     */
    public RequestBuilder<TranscodeType> cloneCurrent() {
        return (RequestBuilder) super.clone().dontAnimate();
    }

    /**
     * Identical to the diskCacheStrategy override below.
     */
    public RequestBuilder<TranscodeType> applyStrategy(DiskCacheStrategy strategy) {
        return (RequestBuilder) super.diskCacheStrategy(strategy);
    }

    public RequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
        // Goes through apply, the same path as apply(BaseRequestOptions) below.
        return (RequestBuilder) super.apply(options);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        // Each model setter replaces any earlier model and marks the model as set, so the last
        // load call wins.
        return (RequestBuilder) super.load(model);
    }

    /**
     * Listeners accumulate: each call appends to the builder's list instead of replacing earlier
     * listeners.
     */
    @Override
    public RequestBuilder<TranscodeType> addListener(RequestListener listener) {
        return (RequestBuilder) super.addListener(listener);
    }

    @Override
    public RequestBuilder<TranscodeType> priority(Priority level) {
        return (RequestBuilder) super.priority(level);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Uri uri) {
        return (RequestBuilder) super.load(uri);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String string) {
        return (RequestBuilder) super.load(string);
    }

    /**
     * Merges options: only values explicitly set in the argument overwrite this builder's current
     * ones.
     */
    @Override
    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (RequestBuilder) super.apply(options);
    }

    @Override
    public RequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public RequestBuilder<TranscodeType> downsample(DownsampleStrategy mode) {
        return (RequestBuilder) super.downsample(mode);
    }

    @Override
    public RequestBuilder<TranscodeType> set(Option option, Object value) {
        return (RequestBuilder) super.set(option, value);
    }

    /**
     * Applies the transformation as a required one for the resource types Glide registers it
     * under.
     */
    @Override
    public RequestBuilder<TranscodeType> transform(Transformation transform) {
        return (RequestBuilder) super.transform(transform);
    }

    /**
     * cloneCurrent builds on this copy.
     */
    @Override
    public RequestBuilder<TranscodeType> clone() {
        return (RequestBuilder) super.clone();
    }

    @Override
    public RequestBuilder<TranscodeType> fitCenter() {
        return (RequestBuilder) super.fitCenter();
    }

    /**
     * The key is mixed into the cache key, so a new key makes earlier cached results miss.
     */
    @Override
    public RequestBuilder<TranscodeType> signature(Key key) {
        return (RequestBuilder) super.signature(key);
    }

    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transition) {
        // A null transition is rejected before either field changes; storing one always clears
        // the default-transition flag.
        return (RequestBuilder) super.transition(transition);
    }

    /**
     * With true, a request whose result is not already cached fails instead of loading from its
     * source.
     */
    @Override
    public RequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (RequestBuilder) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public RequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (RequestBuilder) super.skipMemoryCache(skip);
    }

    /**
     * resourceClass picks the decoded resource type, which can differ from TranscodeType.
     */
    @Override
    public RequestBuilder<TranscodeType> decode(Class resourceClass) {
        return (RequestBuilder) super.decode(resourceClass);
    }

    /**
     * Glide accepts only values from 0 to 1; for example 0.5 with a 200 pixel target loads at 100
     * pixels.
     */
    @Override
    public RequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (RequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Fixes the size in pixels instead of taking it from the target view.
     */
    @Override
    public RequestBuilder<TranscodeType> override(int width, int height) {
        return (RequestBuilder) super.override(width, height);
    }

    public RequestBuilder<TranscodeType> overrideSize(int width, int height) {
        // Same call as override(width, height), returned as the builder type.
        return (RequestBuilder) super.override(width, height);
    }

    @Override
    public RequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (RequestBuilder) super.placeholder(drawable);
    }

    /**
     * Optional variants apply only to resource types that have a matching transformation and skip
     * the others instead of failing.
     */
    @Override
    public RequestBuilder<TranscodeType> optionalCenterCrop() {
        return (RequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public RequestBuilder<TranscodeType> optionalCenterInside() {
        return (RequestBuilder) super.optionalCenterInside();
    }
}
