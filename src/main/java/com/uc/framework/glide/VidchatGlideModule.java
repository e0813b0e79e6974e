/*
 * Configures Glide for the whole app. Bitmaps decode by default as RGB_565 with hardware bitmaps
 * disallowed, and the disk cache sits in internal cache storage under a 100 MB cap. Memory use is
 * set lower on devices that LowPerformanceManager flags as low performance.
 */
package com.uc.framework.glide;

import android.content.Context;

import f.app.common.base.device.LowPerformanceManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public final class VidchatGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older GlideModule entries.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        RequestOptions defaultRequestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .disallowHardwareConfig();
        builder.setDefaultRequestOptions(defaultRequestOptions);
        long sizeMB = 100L;
        // 100 MB is 104,857,600 bytes, which fits in an int, so the cast does not overflow.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", (int) (sizeMB * 1024 * 1024)));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // MemoryCategory.LOW gives Glide's memory caches a smaller share of memory than NORMAL.
        if (LowPerformanceManager.getInstance().isLowPerformance()) {
            glide.setMemoryCategory(MemoryCategory.LOW);
        } else {
            glide.setMemoryCategory(MemoryCategory.NORMAL);
        }
    }

}
