package com.uc.framework.glide;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Glide settings, as Glide picks up the app module. */
@RunWith(RobolectricTestRunner.class)
public class VidchatGlideModuleTest {

    /** Every request decodes as RGB_565, and a device that is not slow keeps the normal cache. */
    @Test
    public void glideTakesTheAppModulesDefaults() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());

        assertEquals(DecodeFormat.PREFER_RGB_565,
                Glide.with(RuntimeEnvironment.getApplication()).load("x").getOptions().get(Downsampler.DECODE_FORMAT));
        assertEquals(MemoryCategory.NORMAL, glide.setMemoryCategory(MemoryCategory.NORMAL));
    }
}
