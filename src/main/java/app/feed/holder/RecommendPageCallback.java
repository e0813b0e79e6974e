/*
 * Drives the recommend feed's pager. While a page scrolls it fades the title, asks for the next
 * page when near the end and no load is running, and selects the page once it settles. When
 * scrolling stops it shows the onboarding guide at the current index. All activity state is read
 * and changed through the activity's static accessors.
 */
package app.feed.holder;

import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivity.getAdapter;
import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivity.getBinding;
import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivity.getCurrentIndex;
import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivity.getOnBoardingService;
import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivity.getViewModel;
import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivity.selectItem;

import androidx.viewpager2.widget.ViewPager2;

import app.feed.state.ResourceStatus;

import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

public class RecommendPageCallback extends ViewPager2.OnPageChangeCallback {

  public final RecommendVideoFeedActivity activity;
  //  当滚到倒数第几项时，预拉取下一页
  public int threshold = 3;

  public RecommendPageCallback(RecommendVideoFeedActivity activity) {
    this.activity = activity;
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // The title fades as the next page slides in: an offset of 0.25 gives alpha 0.75.
    getBinding(activity).titleLayout.setAlpha(1.0f - positionOffset);
    getBinding(activity).title.setAlpha(1.0f - positionOffset);

    boolean loading =
        (getViewModel(activity).getResourceVideoProducts().getValue() != null
            && getViewModel(activity).getResourceVideoProducts().getValue().status == ResourceStatus.LOADING);
    // With 10 items and threshold 3, any position from 7 on posts a preload, and a LOADING status
    // skips it. The refresh runs from a posted task rather than inside the scroll callback.
    if (!loading && (getAdapter(activity).getItemCount() - position) <= threshold) {
      getBinding(activity).slideLayout.post(this::preloadNextPage);
    }

    // An offset of exactly 0 means the pager has settled on this position, so it is selected just
    // as onPageSelected would select it.
    if (getCurrentIndex(activity) != position && positionOffset == 0) {
      if (getCurrentIndex(activity) != position && position >= 0) {
        selectItem(activity, position);
      }
    }
  }

  @Override public void onPageScrollStateChanged(int state) {
    // The guide shows only once scrolling has stopped.
    if (state == ViewPager2.SCROLL_STATE_IDLE) {
      getOnBoardingService(activity)
          .showAtLocation(getBinding(activity).pager, getCurrentIndex(activity));
    }
  }

  @Override public void onPageSelected(int position) {
    if (getCurrentIndex(activity) != position) {
      if (position >= 0) {
        selectItem(activity, position);
      }
    }
  }

  public final void preloadNextPage() {
    getViewModel(activity).refreshFeed("21");
  }
}
