/*
 * Keeps the selected forum and video playback in step with the pager's visible page, and loads
 * more pages as the user moves. Selecting a page publishes that product's forum, when it has one,
 * to the view model and tells the page playback helper which position is now current. Each scroll
 * event reads the products LiveData and, unless a load is already running, asks the view model for
 * the next recommend page once the user is within three items of the end.
 */
package app.feed.recommend;

import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

import app.feed.state.Resource;
import app.forum.feed2.ForumViewModel;
import app.feed.state.ResourceStatus;

import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

public final class FeedPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    @Override
    public void onPageSelected(int position) {
        // Every adapter item is treated as a VideoProduct, and position must lie within the
        // product list.
        Object item = fragment.getAdapter().products.get(position);
        ForumEntity forumEntity = ((VideoProduct) item)
                .getForumEntity();
        if (forumEntity != null) {
            ForumViewModel viewModel = fragment.getViewModel()
                    ;
            viewModel.getSelectedForum().setValue(forumEntity);

        }
        fragment.getPageVideoPlayback()
                .selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        Log.d(
                "RF.Fragment",
                new StringBuilder().append("onPageScrolled ").append(position).toString());
        boolean isLoading = true;
        Resource resource = (Resource) fragment.getViewModel()
                .getProductsLive().getValue();
        // A null resource counts as not loading, so the first scroll can start a fetch.
        if ((resource != null ? resource.status : null) != ResourceStatus.LOADING) {
            isLoading = false;
        }

        // Request the next page when fewer than three items remain and nothing is loading yet
        if (!isLoading) {
            // Example: with 20 products, position 18 leaves 2, which is under 3, so a fetch
            // starts; position 17 leaves 3, so nothing happens.
            if (fragment.getAdapter()
                    .products.size() - position < 3) {
                fragment.getViewModel()
                        .fetchRecommendFeed();
            }
        }
    }

    public FeedPageChangeCallback(VideoFeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final VideoFeedFragment fragment;
}
