/*
 * Subclasses Glide's request options so every chained setter returns this final type, each by
 * calling the parent and casting. The casts hold because each setter returns the same object or,
 * when auto-clone is on, a copy with this runtime class. RequestManager wraps any other options in
 * this type through apply, so options reaching its requests are of this class. Two setters write
 * options directly: disallowHardwareConfig and format go through set instead of the parent method.
 */
package f.r.e.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.util.Preconditions;


/**
 * Final, so the casts back to this type cannot meet a further subclass.
 */
public final class RequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    public RequestOptions autoClone() {
        // Throws only when the object is locked and was not auto-locked before; calling autoClone
        // again on an auto-locked object passes.
        return (RequestOptions) super.autoClone();
    }

    /**
     * Unlike optionalCenterInside, this transformation is required for the resource types it
     * covers.
     */
    @Override
    public RequestOptions centerInside() {
        return (RequestOptions) super.centerInside();
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return (RequestOptions) super.decode(resourceClass);
    }

    /**
     * Goes through this class's set override with false under the hardware-config key instead of
     * calling the parent method.
     */
    @Override
    public RequestOptions disallowHardwareConfig() {
        return (RequestOptions) set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.valueOf(false));
    }

    @Override
    public RequestOptions dontAnimate() {
        return (RequestOptions) super.dontAnimate();
    }

    @Override
    public RequestOptions fitCenter() {
        return (RequestOptions) super.fitCenter();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return (RequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return (RequestOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (RequestOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * Glide's clone returns an unlocked copy, so a locked options object can be cloned and then
     * changed.
     */
    @Override
    public RequestOptions clone() {
        return (RequestOptions) super.clone();
    }

    @Override
    public RequestOptions signature(Key key) {
        return (RequestOptions) super.signature(key);
    }

    /**
     * After lock, further setters throw IllegalStateException unless autoClone is also in effect.
     */
    @Override
    public RequestOptions lock() {
        return (RequestOptions) super.lock();
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean flag) {
        return (RequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return (RequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return (RequestOptions) super.placeholder(drawable);
    }

    /**
     * override(100, 50) asks for a 100 pixel wide, 50 pixel high result.
     */
    @Override
    public RequestOptions override(int width, int height) {
        return (RequestOptions) super.override(width, height);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy mode) {
        return (RequestOptions) super.downsample(mode);
    }

    /**
     * The null check runs before either set, so a null value leaves both keys unchanged.
     */
    @Override
    public RequestOptions format(DecodeFormat value) {
        Preconditions.checkNotNull(value, "Argument must not be null");
        // The one value is written under both Downsampler.DECODE_FORMAT and GifOptions.DECODE_FORMAT, so the two keys always carry
        // the same setting.
        return (RequestOptions) set(Downsampler.DECODE_FORMAT, value).set(GifOptions.DECODE_FORMAT, value);
    }

    @Override
    public RequestOptions priority(Priority level) {
        return (RequestOptions) super.priority(level);
    }

    /**
     * Both disallowHardwareConfig and format route their writes through this override.
     */
    @Override
    public RequestOptions set(Option option, Object value) {
        return (RequestOptions) super.set(option, value);
    }

    @Override
    public RequestOptions transform(Transformation transform) {
        return (RequestOptions) super.transform(transform);
    }

    /**
     * RequestManager.setRequestOptions calls this on a new instance to copy foreign options into
     * this type.
     */
    @Override
    public RequestOptions apply(BaseRequestOptions<?> options) {
        return (RequestOptions) super.apply(options);
    }
}
