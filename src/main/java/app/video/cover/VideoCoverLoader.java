/*
 * Preloads video cover images for a RecyclerView through Glide's RecyclerViewPreloader. The
 * preloader asks CoverUrlSource for each position's cover URL from products and sizes requests
 * with a fixed 400x800 provider. products must be set before scrolling starts preloading, since
 * getPreloadItems indexes it directly.
 */
package app.video.cover;

import android.content.Context;
import android.text.TextUtils;

import com.uc.vidchat.model.entity.VideoProduct;

import app.packages.CommonUtils;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;

import java.util.Collections;
import java.util.List;

/**
 * 视频列表封面图的预加载。
 */
public class VideoCoverLoader {

    public int thumbWidth = 400;
    public int thumbHeight = 800;

    public VideoCoverLoader(Context context) {
        this.context = context;

        // The size is captured here, so later changes to thumbWidth or thumbHeight affect only
        // getPreloadRequestBuilder.
        cache = new com.bumptech.glide.util.FixedPreloadSizeProvider<>(thumbWidth, thumbHeight);
        fetcher = new CoverUrlSource();
    }

    public com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader<String> createLoader() {
        // The last argument lets the preloader load up to three items beyond the visible range.
        return new com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader(CommonUtils.getComponentFromContext(context), fetcher, cache, 3);
    }

    public List<VideoProduct> products;

    public Context context;

    public ListPreloader.PreloadSizeProvider<String> cache;

    public ListPreloader.PreloadModelProvider<String> fetcher;

    public class CoverUrlSource implements ListPreloader.PreloadModelProvider<String> {

        @Override
        public List<String> getPreloadItems(int position) {
            VideoProduct product = products.get(position);
            String url = product.getCoverUrl();

            // A blank cover URL yields an empty list, so nothing is preloaded for that position.
            List<String> list = Collections.emptyList();
            if (!TextUtils.isEmpty(url)) {
                list = Collections.singletonList(url);
            }
            return list;
        }

        public RequestBuilder getPreloadRequestBuilder(String model) {
            return (CommonUtils.getComponentFromContext(context)
                    .loadDrawable(model))
                    .overrideSize(thumbWidth, thumbHeight);
        }
    }
}
