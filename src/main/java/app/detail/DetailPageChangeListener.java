/*
 * Keeps DetailActivity's selected item in step with the pager, and fades its title bar while pages
 * slide. A page is selected when a scroll settles exactly on it or when the pager reports it as
 * selected. In both cases it must differ from the current selection and must not be negative.
 */
package app.detail;

import androidx.viewpager2.widget.ViewPager2;

import com.uc.vidchat.business.detail.DetailActivity;

public class DetailPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final DetailActivity activity;

    public DetailPageChangeListener(DetailActivity detailActivity) {
        activity = detailActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fade the title bar and title out while a page is being swiped
        DetailActivity.getBinding(activity).titleBar.setAlpha(1.0F - positionOffset);
        DetailActivity.getBinding(activity).title.setAlpha(1.0F - positionOffset);
        // Only a zero offset counts as settled. At offset 0.4 the bars are at alpha 0.6 and
        // nothing is selected.
        if (DetailActivity.getSelectedIndex(activity) != position && positionOffset == 0.0F && DetailActivity.getSelectedIndex(activity) != position && position >= 0) {
            DetailActivity.selectItem(activity, position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (DetailActivity.getSelectedIndex(activity) != position && position >= 0) {
            DetailActivity.selectItem(activity, position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
