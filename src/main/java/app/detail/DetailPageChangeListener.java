package app.detail;

import androidx.viewpager2.widget.ViewPager2;

import com.uc.vidchat.business.detail.DetailActivity;

public class DetailPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final DetailActivity activity;

    public DetailPageChangeListener(DetailActivity detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        // Fade the title bar and title out while a page is being swiped
        DetailActivity.getBinding(activity).titleBar.setAlpha(1.0F - f);
        // Example: offset 0.25 gives alpha 0.75 for both views.
        DetailActivity.getBinding(activity).title.setAlpha(1.0F - f);
        // Offset 0 means the page has settled. The index check stops repeat selectItem calls for
        // the same page.
        if (DetailActivity.getSelectedIndex(activity) != i && f == 0.0F && DetailActivity.getSelectedIndex(activity) != i && i >= 0) {
            DetailActivity.selectItem(activity, i);
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Both callbacks may report the same page; the index guard selects it only once.
        if (DetailActivity.getSelectedIndex(activity) != i && i >= 0) {
            DetailActivity.selectItem(activity, i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
