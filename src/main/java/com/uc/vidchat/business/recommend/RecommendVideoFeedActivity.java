/*
 * Hosts a vertically paged video feed in a ViewPager2. It wires a view model's feed, single-video
 * and audio-comment streams into an adapter and a set of lifecycle-observing services for
 * playback, comments, audio recording and onboarding. onCreate builds the view models, binding,
 * adapter and services in that order, then turns an item id carried by the intent into a
 * placeholder page; onNewIntent does the same for later intents. A placeholder has only an item id
 * and a forum entity with id -1; the matching single-video result replaces it. selectItemAt is
 * where a selected page drives playback, comment binding and the title.
 */
package com.uc.vidchat.business.recommend;

import androidx.lifecycle.ViewModelProviders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.base.toast.ToastUtil;
import app.packages.CommonUtils;
import app.config2.DynamicConfig;
import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.comment.feed.AudioCommentViewModel;
import app.comment.feed.CommentInteractionCallback;
import app.feed.proto.MainProcess;
import app.feed.holder.AudioRecordSink;
import app.feed.holder.RecommendPageCallback;
import app.feed.holder.VideoFeedViewModel;
import app.feed.holder.VideoViewHolder;
import app.feed.analytics.ReaderLauncher;
import app.core.base.AppExecutors;
import app.media.playback.AudioRecordManager;
import app.video.cover.VideoCoverLoader;
import app.feed.state.ResourceStatus;
import app.ui.binding.RecommendBindingBase;
import app.ui.binding.RecommendBindingImpl;
import app.attribution.AttrState;
import app.attribution.ColdBootTracker;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.uc.base.share.ShareActivityResultProxy;
import com.uc.vidchat.R;
import com.uc.vidchat.business.comment.CommentInteractiveService;
import com.uc.vidchat.business.debug.DebugActivity;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.business.usercenter.UserCenterActivity;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.AudioCommentList;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTTeamWork;

import dagger.android.support.DaggerAppCompatActivity;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public final class RecommendVideoFeedActivity extends DaggerAppCompatActivity implements CommentInteractionCallback, View.OnClickListener {

    /**
     * Set in onCreate; onDestroy checks it for null before detaching the pager adapter.
     */
    public RecommendBindingBase binding;
    public RecommendFeedAdapter feedAdapter;
    @Inject
    public ViewModelProvider.Factory viewModelFactory;
    @Inject
    public AppExecutors scheduler;
    public VideoFeedViewModel viewModel;
    public AudioCommentViewModel audioCommentViewModel;

    public LinearLayoutManager layoutManager;

    /**
     * The three services are created after the adapter and are handed each other and the adapter's
     * data, so they depend on onCreate's construction order.
     */
    public RecommendVideoPlaybackService playbackService;
    public RecommendAudioRecordService audioRecordService;
    public CommentInteractiveService commentService;
    /**
     * Created only when both private ViewPager2 fields are read successfully.
     */
    public VideoCoverLoader scrollListener;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    public long lastBackPressTime;
    /**
     * -1 means no page has been selected yet; addItemFromIntent then inserts at position 0.
     */
    public int currentIndex = -1;

    public OnBoardingService onBoardingService;

    @Inject
    public AudioRecordManager audioRecordManager;
    /**
     * Keyed by item id as a string; the single-video observer uses it only as a membership test
     * and finds the position again with findPlaceholderIndex.
     */
    public Map<String, Integer> pendingItemIndexes = new HashMap<>();

    /**
     * Makes the page at index current: attaches playback when its view is laid out, fetches or
     * records the product, shows the title and binds the comment region with a count-dependent
     * label.
     */
    public final void selectItemAt(int index) {
        currentIndex = index;
        // The view can be null when the layout manager has not placed that position yet; then only
        // the playback and pause steps are skipped.
        View view = layoutManager.findViewByPosition(index);
        if (view != null) {
            playbackService.preloadNext(index);
            // The view tag must be an AudioRecordSink holder, or the cast throws
            // ClassCastException.
            playbackService.attachView((AudioRecordSink) view.getTag());
            commentService.pauseForScroll();
        }

        VideoProduct product = feedAdapter.getData().get(index);
        // an item added from an intent has only its id until the full video is fetched
        if ((product.getItemId() != 0L &&
                CommonUtils.isEmpty(product.getVideoUrl())) &&
                product.getForumEntity().getId() == -1L) {
            viewModel.fetchSpecifyVideo(String.valueOf(product.getItemId()));
        } else if (product.getForumEntity().getId() != -1L) {
            viewModel.repository.saveConsumed(product);
        }

        binding.title.setVisibility(View.VISIBLE);
        // post defers setText to the view's message queue, after the visibility change.
        binding.title.post(() -> binding.title.setText(product.getTitle()));

        if (feedAdapter.getData().size() >= index) {
            commentService.bindProduct(product);

            // Server and local counts are summed: 3 plus 1 gives 4, shown with the reply string in
            // white; 0 shows the write-a-comment prompt in the secondary colour.
            int total = feedAdapter.getData().get(index).getTotalOfComments() +
                    feedAdapter.getData().get(index).getTotalOfLocalComments();
            if (total > 0) {
                binding.commentRegion.titleText.setTextColor(Color.WHITE);
                binding.commentRegion.titleText.setText(String.format(getString(R.string.reply), total));
            } else {
                binding.commentRegion.titleText.setText(getString(R.string.text_write_a_comment));
                binding.commentRegion.titleText.setTextColor(getResources().getColor(R.color.colorSecondary80));
            }
        }
    }

    /**
     * Inserts a placeholder right after the current page, scrolls to it and requests the full
     * video. With currentIndex 2 it goes to position 3. A null or empty id, or no adapter yet,
     * does nothing; a non-numeric id makes Long.valueOf throw NumberFormatException.
     */
    public final void addItemFromIntent(String targetId) {
        if (!CommonUtils.isEmpty(targetId)) {
            if (feedAdapter != null) {
                int targetIndex = currentIndex == -1 ? 0 : currentIndex + 1;

                VideoProduct item = new VideoProduct();
                item.setItemId(Long.valueOf(targetId));
                item.setAudioComment(new AudioCommentList());
                // Forum id -1 marks the item as a placeholder for selectItemAt and
                // findPlaceholderIndex.
                item.setForumEntity(new ForumEntity(-1L, "", "", "", 0, 0, 0));

                feedAdapter.addProduct(targetIndex, item);

                binding.pager.setCurrentItem(targetIndex, true);
                pendingItemIndexes.put(targetId, targetIndex);

                viewModel.fetchSpecifyVideo(targetId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to the shared share-result proxy instance.
        ShareActivityResultProxy.InstanceHolder.sInstance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two presses within 2000 ms exit. First press at 10000 shows the toast; a press at 11500
     * gives 1500, under 2000, and exits; one at 12500 gives 2500, so the toast shows again and the
     * time resets.
     */
    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        if (time - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.INSTANCE.show(getApplication().getString(R.string.toast_press_to_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // With automatic tracking off, the page appear, disappear and name calls in onResume,
        // onPause and onStart do the reporting.
        UTAnalytics.getInstance().turnOffAutoPageTrack();

        // Everything below is built on every create, recreation included, so binding, adapter
        // and services are set before the intent handling after this block runs.
        {
            // Both view models come from the activity-scoped provider, so they outlive
            // configuration changes while the binding and services are rebuilt.
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(VideoFeedViewModel.class);
            audioCommentViewModel = ViewModelProviders.of(this, viewModelFactory).get(AudioCommentViewModel.class);

            binding = DataBindingUtil.setContentView(this, R.layout.recommend_feed_activity);
            binding.setLifecycleOwner(this);
            ((RecommendBindingImpl) binding).mViewModel = viewModel;
            binding.errorBinding.retryButton.setOnClickListener(v -> {
                viewModel.refreshFeed("22");
            });
            binding.backButton.setOnClickListener(v -> {
                // Opens ReaderActivity on a topics page whose address comes from dynamic config,
                // with a built-in default when the key is absent.
                Intent intent = new Intent(this,
                        ReaderActivity.class);
                intent.putExtra(
                        "PAGE_URL",
                        DynamicConfig.get("forum_topics_url", "http://www.feedsite.example/topics")
                );
                intent.putExtra("PAGE_TITLE", getString(R.string.all_topics));
                startActivity(intent);
            });

            binding.moreButton.setOnClickListener(v -> {
                // A control-hit event is sent before the user center opens.
                UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_home", "me");
                builder.setProperty("spm", CommonUtils.buildVidchatKey("home", "video", "ru"));
                builder.setProperty("ev_ct", "feed");
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());

                startActivity(new Intent(this, UserCenterActivity.class));
            });
            binding.slideLayout.setCallback(() -> {
                int index = currentIndex;
                if (index != -1) {
                    View view = layoutManager.findViewByPosition(index);
                    if (view != null) {
                        boolean isVideoHolder = view.getTag() instanceof VideoViewHolder;
                    }
                }
            });

            // ViewPager2 keeps its layout manager and recycler view private
            try {
                Field f = ViewPager2.class.getDeclaredField("mLayoutManager");
                f.setAccessible(true);
                layoutManager = (LinearLayoutManager) f.get(binding.pager);

                f = ViewPager2.class.getDeclaredField("mRecyclerView");
                f.setAccessible(true);

                RecyclerView recyclerView = (RecyclerView) f.get(binding.pager);
                // Without an item animator, placeholder inserts and replacements appear without
                // animation.
                recyclerView.setItemAnimator(null);

                scrollListener = new VideoCoverLoader(this);
                recyclerView.addOnScrollListener(scrollListener.createLoader());
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }

            // The page-change callback receives the activity itself.
            binding.pager.registerOnPageChangeCallback(new RecommendPageCallback(this));

            feedAdapter = new RecommendFeedAdapter(this, viewModel);
            binding.pager.setAdapter(feedAdapter);
            getLifecycle().addObserver(feedAdapter);
            // The cover loader is given the adapter's data list to read products from while
            // scrolling.
            scrollListener.products = feedAdapter.getData();

            // Only successful, non-empty results append; every result, including loading or error,
            // updates the expanded flag and the bound item so the layout reflects the status.
            viewModel.getResourceVideoProducts().observe(this, result -> {
                if (result.status == ResourceStatus.SUCCESS) {
                    if (result.data.size() > 0) {
                        feedAdapter.appendProducts(result.data);
                    }
                }
                binding.setExpanded(feedAdapter.getItemCount() > 0);
                binding.setItem(result);
            });

            viewModel.getResourceFromSpecial().observe(this, video -> {
                if (video.status == ResourceStatus.SUCCESS) {
                    if (pendingItemIndexes.containsKey(String.valueOf(video.data.getItemId()))) {
                        // If no placeholder with that id is left, for example because it was
                        // already replaced, the result is dropped.
                        int index = findPlaceholderIndex(video.data.getItemId());
                        if (index == -1) {
                            return;
                        }
                        feedAdapter.replaceProduct(index, video.data);
                        // Reruns selection so the page the user is on shows the full product's
                        // title and comments.
                        if (currentIndex == index) {
                            selectItemAt(index);
                        }
                    }
                }
            });

            // The result is a map with "itemId" and "audioComments" entries; an empty comment list
            // is skipped, while a null list is passed on to loadComments.
            audioCommentViewModel.getCommentsLiveData().observe(this, commentResource -> {
                if (commentResource.status == ResourceStatus.SUCCESS) {
                    if (commentResource.data.size() > 0) {
                        if (commentResource.data.containsKey("itemId") &&
                                commentResource.data.containsKey("audioComments")) {
                            long itemId = (Long) commentResource.data.get("itemId");
                            List<AudioComment> comments = (List<AudioComment>) commentResource.data.get("audioComments");
                            if (comments != null && comments.size() == 0) {
                                return;
                            }
                            commentService.loadComments(itemId, comments);
                        }
                    }
                }
            });

            // Playback is created first because the comment and audio record services both take
            // it.
            playbackService = new RecommendVideoPlaybackService(this, scheduler);
            playbackService.setProducts(feedAdapter.getData());
            getLifecycle().addObserver(playbackService);

            commentService = new CommentInteractiveService(this, binding.commentRegion, binding.title, scheduler, playbackService);
            // The activity receives onProductUpdated and onLikeChanged from the comment service.
            commentService.setCommentLoader(this);
            getLifecycle().addObserver(commentService);

            audioRecordService = new RecommendAudioRecordService(
                    this,
                    binding,
                    scheduler,
                    commentService,
                    playbackService,
                    audioRecordManager
            );
            getLifecycle().addObserver(audioRecordService);

            onBoardingService = new OnBoardingService(this);
            getLifecycle().addObserver(onBoardingService);

            // The debug screen is reachable by long press only when the flag is set.
            if (CommonUtils.getBooleanFlag()) {
                binding.moreButton.setOnLongClickListener(v -> {
                    startActivity(new Intent(this, DebugActivity.class));
                    return true;
                });
            }

        }

        // Runs after the block so addItemFromIntent finds the adapter, pager and view model in
        // place.
        Intent intent = this.getIntent();
        if (intent != null) {
            String targetId = intent.getStringExtra("RECOMMEND_ITEM_ID");
            addItemFromIntent(targetId);
            ReaderLauncher.Companion.openReaderFromIntent(this, getIntent());
        }
    }
    /**
     * Detaches the adapter, clears Glide's memory cache and input method references, turns
     * attribution off, sends a business message to the main process with MainProcess's descriptor
     * for both arguments, and notifies the cold boot tracker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binding != null) {
            binding.pager.setAdapter(null);
        }
        Glide.get(this).clearMemory();
        CommonUtils.fixInputMethodLeak(getApplication());
        CommonUtils.clearInputMethodViews(this);
        AttrState.enabled = false;

        Message2 message = Message2.obtainBusinessMessage((short) 102,

                MainProcess.getDescriptor(), MainProcess.getDescriptor());
        ProcessClient.getInstance().sendMessage(message);
        ColdBootTracker.INSTANCE.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Same handling as onCreate's tail, but reads the new intent passed in.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String targetId = intent.getStringExtra("RECOMMEND_ITEM_ID");
            addItemFromIntent(targetId);
            ReaderLauncher.Companion.openReaderFromIntent(this, intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }

    /**
     * Asks for audio comments of the product at position; the result comes back through the
     * comments observer in onCreate.
     */
    @Override
    public void onProductUpdated(VideoProduct product, int position) {
        audioCommentViewModel.loadAudioComments(product, position);
    }

    /**
     * Submits the vote on a comment through the audio comment view model.
     */
    @Override
    public void onLikeChanged(AudioComment comment, VideoProduct product, boolean isVoice) {
        audioCommentViewModel.submitVote(comment, product, isVoice);
    }

    @Override
    public void onResume() {
        super.onResume();
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "page_vidchat_home");
    }

    /**
     * Sets the page name and the spm properties before exposure tracking starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, "page_vidchat_home");
        Map<String,String> map = new HashMap<>();
        map.put("spm-cnt", CommonUtils.buildDefaultKey("home"));
        map.put("spm",CommonUtils.buildDefaultKey("home"));
        map.put("ev_ct", "feed");
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(this,map);
        // 开启页面点击和曝光跟踪
        UTTeamWork.getInstance().startExpoTrack(this);
    }

    /**
     * Returns the first position holding a placeholder with that item id, or -1. Items with a null
     * forum entity never match.
     */
    private int findPlaceholderIndex(long itemId) {
        List<VideoProduct> data = feedAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            VideoProduct p = data.get(i);
            if (p.getItemId() == itemId && p.getForumEntity() != null && p.getForumEntity().getId() == -1L) {
                return i;
            }
        }
        return -1;
    }

    /**
     * These static accessors read or drive an activity's state given the instance.
     */
    public static int getCurrentIndex(RecommendVideoFeedActivity activity) {
        return activity.currentIndex;
    }

    public static RecommendBindingBase getBinding(RecommendVideoFeedActivity activity) {
        return activity.binding;
    }

    public static void selectItem(RecommendVideoFeedActivity activity, int index) {
        activity.selectItemAt(index);
    }

    public static RecommendFeedAdapter getAdapter(RecommendVideoFeedActivity activity) {
        return activity.feedAdapter;
    }

    public static OnBoardingService getOnBoardingService(RecommendVideoFeedActivity activity) {
        return activity.onBoardingService;
    }

    public static VideoFeedViewModel getViewModel(RecommendVideoFeedActivity activity) {
        return activity.viewModel;
    }
}
