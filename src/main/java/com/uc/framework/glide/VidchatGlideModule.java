package com.uc.framework.glide;

import android.content.Context;

import f.app.common.base.device.LowPerformanceManager;
import f.e.a.Glide;
import f.e.a.GlideBuilder;
import f.e.a.MemoryCategory;
import f.e.a.Registry;
import f.e.a.d.DecodeFormat;
import f.e.a.d.b.b.g_2;
import f.e.a.f.AppGlideModule;
import f.e.a.h.RequestOptions;

public final class VidchatGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Manifest parsing is off, so only settings from this module apply.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory.
        RequestOptions defaultRequestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .Lw();
        builder.defaultRequestOptions = defaultRequestOptions;
        // Disk cache limit: 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in the int
        // cast.
        long sizeMB = 100L;
        builder.diskCacheFactory = new g_2(context, "glide_cache", (int) (sizeMB * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Low-performance devices get Glide's LOW category, half the normal memory cache size.
        if (LowPerformanceManager.getInstance().isLowPerformance()) {
            glide.setMemoryCategory(MemoryCategory.LOW);
        } else {
            glide.setMemoryCategory(MemoryCategory.NORMAL);
        }
    }

}
