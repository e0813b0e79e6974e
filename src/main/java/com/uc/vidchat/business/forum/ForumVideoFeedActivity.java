/*
 * Shows one forum's page: a collapsing header with the forum's name, its avatar, a blurred copy of
 * its logo and two follow buttons, above a list of the forum's videos. The ForumEntity comes from
 * the launching intent and is handed to ForumViewModel, whose LiveData drive the screen. Forum
 * data fills the header, video results are appended to ForumFeedAdapter, and account changes go to
 * the adapter. ForumVideoPlaybackService shares the adapter's list, and scrollToPlay picks the
 * visible row nearest the middle of the screen and attaches the player to it. Page tracking is
 * done by hand in onStart, onResume and onPause, and every finish plays a slide-out animation.
 */
package com.uc.vidchat.business.forum;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.uc.base.share.ShareActivityResultProxy;
import com.uc.vidchat.R;
import com.uc.vidchat.common.widget.FollowButton;
import com.uc.vidchat.model.entity.ForumEntity;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTTeamWork;

import dagger.android.support.DaggerAppCompatActivity;

import com.airbnb.lottie.SimpleColorFilter;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import app.display.DensityUtils;
import app.packages.CommonUtils;
import app.forum.feed.BlurTransformation;
import app.forum.feed.ForumMarker;
import app.forum.feed.ForumViewModel;
import app.forum.feed.HeaderBackgroundTarget;
import app.forum.feed.LoadMoreScrollListener;
import app.forum.feed.ScrollStateListener;
import app.core.base.AppExecutors;
import app.feed.state.ResourceStatus;
import app.ui.binding.CollapsingHeaderBinding;
import app.base.toast.ToastUtil;
import device.rom.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public final class ForumVideoFeedActivity extends DaggerAppCompatActivity implements View.OnClickListener {
    @Inject
    public WindowManager windowManager;
    @Inject
    public ViewModelProvider.Factory viewModelFactory;
    @Inject
    public AppExecutors scheduler;

    public ForumViewModel viewModel;
    public ForumFeedAdapter feedAdapter;
    public CollapsingHeaderBinding binding;
    public ForumEntity forumEntity;
    public ForumVideoPlaybackService playbackService;
    /**
     * This is set once the logo images are requested, so that later forum updates do not load them
     * again.
     */
    public boolean coverLoaded;
    public LinearLayoutManager layoutManager;
    public int screenHeight;
    /**
     * The adapter position the player was last attached for. It stays -1 until scrollToPlay first
     * finds a row.
     */
    public int currentPosition = -1;
    /**
     * Half the display height in pixels; scrollToPlay measures row centres against this line.
     */
    public int halfScreenHeight = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareActivityResultProxy.InstanceHolder.sInstance.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("all")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // windowManager is injected during super.onCreate, which is why it is read only after that
        // call.
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenHeight = point.y;
        // For a display 1920 px tall, this gives 960.
        halfScreenHeight = (int) (screenHeight * 0.5f);

        UTAnalytics.s_instance.turnOffAutoPageTrack();

        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(ForumViewModel.class);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_forum_video_collasping);
        binding.setLifecycleOwner(this);
        binding.setPresenter(viewModel);
        // 初始化
        Intent intent = getIntent();
        if (intent != null) {
            // 解析频道参数
            forumEntity = (ForumEntity) intent.getSerializableExtra("FORUM_ENTITY");
        }
        // Without the extra, a toast is shown and the activity is asked to finish.
        if (forumEntity == null) {
            ToastUtil.INSTANCE.show("Finish ForumVideoFeedActivity because ForumEntity is null");
            finish();
        }

        // wrap the content in a panel that closes the page on swipe
        SlidrConfig config = new SlidrConfig.Builder().build();
        // Slidr moves the decor view's first child into a panel that finishes the page when it is
        // swiped away.
        Slidr.attach(this, config);

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Both follow buttons share this activity's onClick.
        binding.followButton.setOnClickListener(this);
        binding.secondaryFollowButton.setOnClickListener(this);

        // The header starts expanded, so at first only the main follow button is visible and
        // clickable.
        binding.followButton.setAlpha(1);
        binding.followButton.setEnabled(true);

        binding.secondaryFollowButton.setEnabled(false);
        binding.secondaryFollowButton.setAlpha(0);

        final float maxOffset = DensityUtils.dpToPx(45);
        final float standardPosition = DensityUtils.dpToPx(95);

        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. Past 95 dp of collapse, the secondary button fades in and reaches full
        // opacity 100 px later. Before that point, the main button fades from 1 at offset 0 to 0
        // at -95 dp. On a screen where 95 dp is 285 px, an offset of -142 gives the main button
        // about 0.5, and an offset of -335 gives the secondary button 0.5.
        binding.appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {

            Drawable drawable = ForumVideoFeedActivity.this.getResources().getDrawable(R.drawable.ic_upward_white_24px);

            if ((float) verticalOffset < -standardPosition) {
                binding.secondaryFollowButton.setAlpha((-verticalOffset - standardPosition) / 100f);
                binding.secondaryFollowButton.setEnabled(true);

                binding.followButton.setAlpha(0);
                binding.followButton.setEnabled(false);
            } else {
                binding.followButton.setAlpha(((float) verticalOffset + standardPosition) / standardPosition);
                binding.followButton.setEnabled(true);

                binding.secondaryFollowButton.setAlpha(0);
                binding.secondaryFollowButton.setEnabled(false);
            }

            // Beyond 45 dp of collapse the up arrow is tinted black; otherwise it is tinted white.
            if ((float) verticalOffset < -maxOffset) {
                drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(drawable);
            } else {
                drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(drawable);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        });

        CoordinatorLayout.LayoutParams appbarParams = (CoordinatorLayout.LayoutParams) binding.appbar.getLayoutParams();
        int appbarHeight = appbarParams.height;
        // The app bar is made taller by the status bar height and the avatar is pushed down by the
        // same amount, so the header content starts below the status bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        appbarParams.height = appbarHeight + statusBarHeight;

        ConstraintLayout.LayoutParams avatarParams = (ConstraintLayout.LayoutParams) binding.avatarImage.getLayoutParams();
        avatarParams.setMargins(
                avatarParams.leftMargin,
                avatarParams.topMargin + StatusBarUtils.getStatusBarHeight(this),
                avatarParams.rightMargin,
                avatarParams.bottomMargin
        );

        binding.header.getBackground().setColorFilter(new SimpleColorFilter(getResources().getColor(R.color.black_70)));

        // Item change animations are turned off for this list.
        binding.recyclerView.setItemAnimator(null);
        feedAdapter = new ForumFeedAdapter(this, viewModel);
        binding.recyclerView.setAdapter(feedAdapter);
        // Observing the lifecycle makes the adapter rebind all rows on each ON_START.
        getLifecycle().addObserver(feedAdapter);

        layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        // The load-more listener receives 3 and the layout manager; scrollToPlay queries the same
        // layout manager.
        binding.recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, 3, layoutManager));

        binding.recyclerView.addOnScrollListener(new ScrollStateListener(this));

        binding.actionButton.setOnClickListener(v -> {
            viewModel.refresh("22");
        });

        viewModel.getVideoProducts().observe(this, resource -> {
            // Emptiness is read before appending, so the delayed scrollToPlay below is scheduled
            // only for the batch that first fills an empty list.
            boolean adapterEmpty = feedAdapter.getItemCount() == 0;

            // Only a successful, non-empty result is added, and each such result goes after the
            // rows already shown. Other results still update the state binding.
            if (resource.status == ResourceStatus.SUCCESS && resource.data.size() > 0) {
                feedAdapter.appendData(resource.data);
            }

            binding.setShowingContent(feedAdapter.getItemCount() > 0);
            binding.setState(resource);

            if (adapterEmpty && feedAdapter.getItemCount() > 0) {
                // scrollToPlay needs laid-out view holders and their window positions, so it runs
                // 1000 ms later on the main thread rather than right after the append.
                scheduler.mainThread.executeDelayed(() -> scrollToPlay(false), 1000L);
            }
        });

        viewModel.getForumEntity().observe(this, entity -> {
            binding.collapsingToolbar.setTitle(entity.getName());
            binding.nameText.setText(entity.getDesc());

            // A join flag of 1 selects both buttons and gives them state 2; any other value gives
            // them state 0.
            binding.secondaryFollowButton.setSelected(entity.getJoinInFlag() == 1);
            binding.secondaryFollowButton.setState(entity.getJoinInFlag() == 1 ? 2 : 0);

            binding.followButton.setSelected(entity.getJoinInFlag() == 1);
            binding.followButton.setState(entity.getJoinInFlag() == 1 ? 2 : 0);

            // This observer can run more than once, but the logo is loaded only on its first run.
            if (!coverLoaded) {
                // The blurred 100x100 copy of the logo goes to HeaderBackgroundTarget, and the
                // plain copy goes to the avatar.
                f.r.e.image.RequestBuilder requestBuilder = ((f.r.e.image.RequestBuilder) ((f.r.e.image.RequestManager) Glide.with(this))
                        .load(entity.getLogo())
                        .override(100, 100))
                        .cloneCurrent()
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(10, 3)));
                requestBuilder.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
                requestBuilder.into(new HeaderBackgroundTarget(this));

                requestBuilder = ((f.r.e.image.RequestManager) Glide.with(this))
                        .loadDrawable(entity.getLogo())
                        .cloneCurrent();
                requestBuilder.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
                requestBuilder.into(binding.avatarImage);

                coverLoaded = true;
            }
            // With 120 videos and 5 recent ones, the second format argument becomes "<font >(+5)",
            // and the whole formatted string is parsed as HTML.
            binding.subtitleText.setText(Html.fromHtml(String.format(getString(R.string.subtitle_text),
                    entity.getTotalOfVideos(),
                    "<font >(+" + entity.getTotalOfRecentVideos() + ")")));

            // The main follow button is tagged for exposure tracking with the forum id, but only
            // while the forum is not joined.
            if (entity.getJoinInFlag() == 0) {
                String value = "" + entity.getId();
                View followButton = binding.followButton;
                String spmTag = CommonUtils.concatStrings("chat", "navigate");
                long chatId = entity.getId();

                Map<String, String> map = new HashMap<>();
                map.put("ev_ct", "chat");
                map.put("spm", spmTag);
                map.put("chat_id", String.valueOf(chatId));
                map.put("page", "page_vidchat_chat");

                UTAnalytics.s_instance.getDefaultTracker().setExposureTag(
                        followButton,
                        "join",
                        value,
                        map);
            }
        });

        viewModel.setForumEntity(forumEntity);
        // The playback service gets the adapter's own list from getData and also observes this
        // activity's lifecycle.
        playbackService = new ForumVideoPlaybackService(this, scheduler);
        playbackService.setProducts(feedAdapter.getData());
        getLifecycle().addObserver(playbackService);

        // The first load uses "10", while the action button reloads with "22". Because onCreate
        // already runs on the UI thread, runOnUiThread runs this at once.
        runOnUiThread(() -> viewModel.refresh("10"));

        viewModel.getAccountInfo().observe(this, info -> feedAdapter.onAccountUpdated(info));
    }

    @Override
    public void onPause() {
        super.onPause();
        UTAnalytics.s_instance.getDefaultTracker().pageDisAppear(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UTAnalytics.s_instance.getDefaultTracker().pageAppear(this, "page_vidchat_chat");
    }

    @Override
    public void onStart() {
        super.onStart();
        UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, "page_vidchat_chat");
        Map<String, String> map = new HashMap<>();

        map.put("spm-cnt", CommonUtils.buildDefaultKey("chat"));
        map.put("spm", CommonUtils.buildDefaultKey("chat"));
        map.put("ev_ct", "chat");
        // chat_id is added only when an entity was received.
        if (forumEntity != null) {
            map.put("chat_id", String.valueOf(forumEntity.getId()));
        }
        UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, map);

        UTTeamWork.getInstance().startExpoTrack(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is applied after every finish() on this activity, including the one
        // reached from the up arrow through back.
        overridePendingTransition(R.anim.s_slide_enter_from_left, R.anim.s_slide_exit_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof FollowButton) {
            FollowButton button = ((FollowButton) v);
            // Clicks on a button that reports it is loading are ignored.
            if (button.isLoading()) {
                return;
            }
            viewModel.toggleJoin();
            // Both buttons are set to state 1 right after the join toggle is requested, until the
            // forum observer next sets them from the join flag.
            binding.followButton.setState(1);
            binding.secondaryFollowButton.setState(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model is told about the teardown after the superclass has run its own.
        viewModel.onActivityDestroy();
    }

    @SuppressWarnings("all")
    public final void scrollToPlay(boolean forceScrollToBottom) {
        int positionToPlay = -1;

        if (forceScrollToBottom) {
            // With forceScrollToBottom set, the last visible row is chosen without measuring
            // anything.
            positionToPlay = layoutManager.findLastVisibleItemPosition();
        } else {
            // 可见的第一个
            int low = layoutManager.findFirstVisibleItemPosition();
            // 可见的最后一个
            int high = layoutManager.findLastVisibleItemPosition();

            int distance = -1;

            // pick the visible item whose center is closest to the middle of the screen
            for (int i = low; i <= high; i++) {
                RecyclerView.ViewHolder viewHolder = binding.recyclerView.findViewHolderForLayoutPosition(i);

                if (viewHolder == null) {
                    // A visible position without a view holder ends the whole call and leaves
                    // currentPosition unchanged.
                    return;
                }

                // Half the row height, which is the row's centre measured from its top.
                int targetCenter = (int) (viewHolder.itemView.getHeight() * 0.5f);

                int[] location = new int[2];
                viewHolder.itemView.getLocationInWindow(location);
                int top = location[1];

                // Rows whose top is at or above the window's top edge are not candidates.
                if (top <= 0) {
                    continue;
                }
                if ((top + targetCenter) <= 0) {
                    continue;
                }

                // With halfScreenHeight at 960, a row at top 200 and height 800 has its centre at
                // 600, which is 360 away. A row at top 1000 and height 800 is 440 away, so the
                // first row wins. On a tie, the earlier row is kept.
                if (distance == -1 || Math.abs(halfScreenHeight - (top + targetCenter)) < distance) {
                    distance = Math.abs(halfScreenHeight - (top + targetCenter));
                    positionToPlay = i;
                }
            }
        }

        // The player moves only when the chosen row changes. Nearby items are preloaded first,
        // then the player is attached to the marker in the row's tag, which the adapter sets while
        // binding. If the row has no view, nothing is attached, but the position is still
        // recorded.
        if (currentPosition != positionToPlay) {
            View displayedView = layoutManager.findViewByPosition(positionToPlay);

            if (displayedView != null) {
                playbackService.preloadNearby(positionToPlay);
                playbackService.attachPlayerView((ForumMarker) displayedView.getTag());
            }
        }
        currentPosition = positionToPlay;
    }
}
