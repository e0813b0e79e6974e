/*
 * Holds the blur radius and sampling that BaseBlurTransformation reads. It also gives Glide the
 * cache key, equality and hash it needs to tell one blur setup from another.
 */
package app.forum.feed;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class BlurTransformation extends BaseBlurTransformation {
    /**
     * These are static and mutable; changing them affects only transformations built afterwards
     * with the no-arg constructor.
     */
    public static int defaultRadius = 25;
    public static int defaultSampling = 1;
    public int radius;
    public int sampling;

    public BlurTransformation() {
        this(defaultRadius, defaultSampling);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        StringBuilder key = new StringBuilder("com.uc.vidchat.business.forum.1");
        key.append(this.radius);
        key.append(this.sampling);
        messageDigest.update(key.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BlurTransformation) {
            BlurTransformation blurTransformation = (BlurTransformation) obj;
            if (blurTransformation.radius == this.radius && blurTransformation.sampling == this.sampling) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ("com.uc.vidchat.business.forum.1".hashCode() + (this.radius * 1000)) + (this.sampling * 10);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("BlurTransformation(radius=");
        text.append(this.radius);
        text.append(", sampling=");
        text.append(this.sampling);
        text.append(")");
        return text.toString();
    }
}
