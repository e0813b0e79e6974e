/*
 * Hosts a two-page main screen: a pager holding the video feed at index 0 and the forum feed at
 * index 1, bound to a ForumViewModel through data binding. Page changes reach onIndexChanged
 * through MainPageSelectedListener. Back presses use the same method to step from the forum page
 * to the video page, and on the first page a second press within two seconds exits. On destroy,
 * the view model is told, the attribution flag is cleared and a business message is sent through
 * the process client.
 */
package com.uc.vidchat.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import app.ui.binding.PagerBaseBinding;
import app.forum.feed2.ForumViewModel;
import app.forum.feed2.MainPageSelectedListener;
import app.forum.feed2.PageSelectionListener;
import app.forum.adapter.MainPagerAdapter;
import app.forum.ui.ForumFeedFragment;
import app.feed.recommend.VideoFeedFragment;
import app.feed.proto.MainProcess;
import app.attribution.AttrState;
import app.config2.DynamicConfig;
import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.base.toast.ToastUtil;

import com.uc.vidchat.R;
import com.uc.vidchat.business.debug.DebugActivity;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.business.usercenter.UserCenterActivity;
import com.uc.vidchat.common.BaseActivity;

public final class MainActivity extends BaseActivity implements PageSelectionListener {

    /**
     * Read in onCreate when the ForumViewModel is obtained from ViewModelProviders.
     */
    public ViewModelProvider.Factory viewModelFactory;
    public ForumViewModel viewModel;
    /**
     * Wall-clock milliseconds of the last back press that showed the exit toast. It starts at 0,
     * so the first press on page 0 always shows the toast.
     */
    public long lastBackPressTime;
    public PagerBaseBinding binding;

    @Override
    public void onBackPressed() {
        ViewPager viewPager = this.binding.pager;
        // On the forum page (1), back scrolls to the video page (0) instead of leaving.
        if (viewPager.getCurrentItem() > 0) {
            onIndexChanged(viewPager.getCurrentItem() - 1);
        } else if (System.currentTimeMillis() - this.lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.INSTANCE.show(getApplication().getString(R.string.double_click_to_exit));
            this.lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewModel.onActivityDestroy();
        AttrState.enabled = false;
        // A business message of type 102, built from the MainProcess descriptor, is sent on every
        // destroy.
        Message2 message = Message2.obtainBusinessMessage((short) 102, MainProcess.getDescriptor(), MainProcess.getDescriptor());
        ProcessClient.getInstance().sendMessage(message);
    }

    /**
     * The View parameters on these three openers let a layout bind them as click handlers; it is
     * never read.
     */
    public final void openDebug(View view) {
        startActivity(new Intent(this, DebugActivity.class));
    }

    public final void openTopics(View view) {
        Intent intent = new Intent(this, ReaderActivity.class);
        // The topics URL comes from dynamic config, falling back to the built-in default when no
        // value is set.
        intent.putExtra("PAGE_URL", DynamicConfig.Companion.get("forum_topics_url", "http://forum.example/topics"));
        intent.putExtra("PAGE_TITLE", getString(R.string.forum_topics_title));
        startActivity(intent);
    }

    public final void openUserCenter(View view) {
        startActivity(new Intent(this, UserCenterActivity.class));
    }

    @Override
    public void onIndexChanged(int index) {
        boolean inRange = true;
        // Only 0 and 1 pass, matching the two fragments added in onCreate; an index of -1 or 2 is
        // ignored.
        if (index < 0 || 1 < index) {
            inRange = false;
        }
        if (inRange) {
            ViewPager viewPager = this.binding.pager;
            // Calls for the page already shown are skipped, and other changes scroll with
            // animation.
            if (index != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(index, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagerBaseBinding pagerBaseBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        this.binding = pagerBaseBinding;
        ForumViewModel forumViewModel = ViewModelProviders.of(this, this.viewModelFactory).get(ForumViewModel.class);
        this.viewModel = forumViewModel;
        // Set before the view model is bound so bound observable data follows this activity's
        // lifecycle.
        pagerBaseBinding.setLifecycleOwner(this);
        pagerBaseBinding.setViewModel(forumViewModel);
        ViewPager viewPager = pagerBaseBinding.pager;
        FragmentManager fragmentManager = getSupportFragmentManager();
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(fragmentManager);
        // The order of adds fixes the page indices that onIndexChanged and onBackPressed rely on.
        mainPagerAdapter.addFragment(VideoFeedFragment.Companion.newInstance());
        mainPagerAdapter.addFragment(ForumFeedFragment.Companion.newInstance());
        viewPager.setAdapter(mainPagerAdapter);
        viewPager.addOnPageChangeListener(new MainPageSelectedListener(this));
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is not stored with setIntent, so getIntent still returns the original
        // one.
        super.onNewIntent(intent);
    }
}
