/*
 * Copies each newly selected ViewPager position into the pageIndex LiveData of the activity's view
 * model, where observers react. ViewPager delivers this callback on the main thread, which
 * setValue requires.
 */
package app.forum.feed2;

import androidx.viewpager.widget.ViewPager;

import com.uc.vidchat.business.main.MainActivity;

public final class MainPageSelectedListener extends ViewPager.SimpleOnPageChangeListener {

    public final MainActivity activity;

    public MainPageSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        ForumViewModel model = this.activity.viewModel;
        model.getPageIndexLive().setValue(position);
    }
}
