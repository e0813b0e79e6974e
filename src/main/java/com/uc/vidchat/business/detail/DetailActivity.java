/*
 * Hosts the video detail page: a ViewPager2 of videos loaded through DetailViewModel, with
 * comment, video playback and audio record services attached to the activity lifecycle. onCreate
 * requires an ITEM_ID extra, then builds the view models and the binding, reaches ViewPager2's
 * private layout manager and RecyclerView by reflection, wires the LiveData observers and creates
 * the services in dependency order. selectItem switches the player view, comment audio, analytics
 * properties and comment list to one page position. The CommentInteractionCallback methods forward
 * likes and load-more requests from the comment service to the comment view model.
 */
package com.uc.vidchat.business.detail;

import androidx.lifecycle.ViewModelProviders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.uc.base.share.ShareActivityResultProxy;
import com.uc.vidchat.R;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTTeamWork;

import dagger.android.support.DaggerAppCompatActivity;

import com.bumptech.glide.Glide;
import app.packages.CommonUtils;
import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.attribution.AttrState;
import app.comment.feed.AudioCommentViewModel;
import app.comment.feed.CommentInteractionCallback;
import app.detail.DetailCallback;
import app.detail.DetailPageChangeListener;
import app.detail.DetailViewModel;
import app.feed.proto.MainProcess;
import app.core.base.AppExecutors;
import app.media.playback.AudioRecordManager;
import app.ui.binding.BasePageBinding;
import app.feed.state.ResourceStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DetailActivity extends DaggerAppCompatActivity implements View.OnClickListener,
    CommentInteractionCallback {

  public BasePageBinding binding;

  public LinearLayoutManager layoutManager;

  public int selectedIndex = -1;
  public String itemId;
  public DetailVideoPlaybackService playbackService;
  public CommentInteractiveService commentService;
  public DetailAudioRecordService audioRecordService;
  public DetailViewModel detailViewModel;
  public DetailFeedAdapter feedAdapter;

  public AppExecutors scheduler;
  public ViewModelProvider.Factory viewModelFactory;
  public AudioRecordManager audioRecordManager;
  public AudioCommentViewModel commentViewModel;

  public Map<String, String> extraParams = new ArrayMap<>();

  /**
   * Static helper taking the activity. When the page view is not laid out yet, the player view
   * switch and comment stop are skipped, but the product, analytics and title updates still run.
   */
  public static void selectItem(DetailActivity activity, int position) {
    activity.selectedIndex = position;
    View view = activity.layoutManager.findViewByPosition(position);
    if (view != null) {
      activity.playbackService.setPlayerView((DetailCallback) view.getTag());
      activity.commentService.stopPreviousPlayback();
    }
    VideoProduct product = activity.feedAdapter.getData().get(position);

    if (product.getForumEntity() != null) {
      activity.extraParams.put("chat_id", String.valueOf(product.getForumEntity().getId()));
    }
    activity.extraParams.put("reco_id", product.getRecoId());
    activity.extraParams.put("item_id", String.valueOf(product.getItemId()));
    activity.extraParams.put("item_type", String.valueOf(product.getItemType()));
    // extraParams keeps the keys set in onStart, so each page update resends them together with
    // the item fields.
    UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(activity,
        activity.extraParams);


    activity.binding.title.setVisibility(View.VISIBLE);
    // The text change is posted to the title view's message queue, so it runs after the current
    // work instead of immediately.
    activity.binding.title.post(() -> {
      activity.binding.title.setText(product.getTitle());
    });
    if (activity.feedAdapter.getData().size() >= position) {
      activity.commentService.setProduct(product);
      // Adds server and local counts, e.g. 10 + 2 gives a white "12" title; a total of 0 shows the
      // no-comments text in the secondary color.
      int comments = activity.feedAdapter.getData().get(position).getTotalOfComments()
          + activity.feedAdapter.getData().get(position).getTotalOfLocalComments();
      if (comments > 0) {
        activity.binding.commentRegion.titleText.setTextColor(Color.WHITE);
        activity.binding.commentRegion.titleText.setText(String.format(
            activity.getString(R.string.detail_comments_title),
            comments));
      } else {
        activity.binding.commentRegion.titleText
            .setText(activity.getString(R.string.detail_no_comments));
        activity.binding.commentRegion.titleText
            .setTextColor(activity.getResources().getColor(R.color.secondary_text));
      }
    }
  }

  public static BasePageBinding getBinding(DetailActivity activity) {
    return activity.binding;
  }

  public static int getSelectedIndex(DetailActivity activity) {
    return activity.selectedIndex;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards every result to the share proxy so that share flows started here receive their
    // results.
    ShareActivityResultProxy.InstanceHolder.sInstance.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    // Automatic page tracking is off, so onResume and onPause report page appear and disappear by
    // hand.
    UTAnalytics.s_instance.turnOffAutoPageTrack();
    itemId = getIntent().getStringExtra("ITEM_ID");
    if (itemId == null) {
      finish();
      return;
    }
    detailViewModel =
        ViewModelProviders.of(this, viewModelFactory).get(DetailViewModel.class);
    commentViewModel =
        ViewModelProviders.of(this, viewModelFactory).get(AudioCommentViewModel.class);
    // The view models are created first because the binding's presenter is set to detailViewModel
    // right after.
    binding = DataBindingUtil.setContentView(this, R.layout.activity_detail);
    binding.setLifecycleOwner(this);

    binding.presenter = detailViewModel;
    binding.errorPage.retryButton.setOnClickListener(view -> {
      detailViewModel.refresh(itemId, "22");
    });
    binding.back.setOnClickListener(view -> onBackPressed());
    // ViewPager2 does not expose these members, so they are read by reflection; selectItem needs
    // the layout manager, and the inner list's item animator is removed. On failure the trace is
    // printed and creation continues.
    try {
      Field field = ViewPager2.class.getDeclaredField("mLayoutManager");
      field.setAccessible(true);
      layoutManager = (LinearLayoutManager) field.get(binding.viewPager);
      Field itemAnimatorField = ViewPager2.class.getDeclaredField("mRecyclerView");
      itemAnimatorField.setAccessible(true);
      RecyclerView recyclerView = (RecyclerView) itemAnimatorField.get(binding.viewPager);
      recyclerView.setItemAnimator(null);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      e.printStackTrace();
    }
    binding.viewPager.registerOnPageChangeCallback(new DetailPageChangeListener(this));
    feedAdapter = new DetailFeedAdapter(this, detailViewModel);
    getLifecycle().addObserver(feedAdapter);
    binding.viewPager.setAdapter(feedAdapter);
    // Each successful result is appended as a one-item list; showingContent and state are updated
    // for every status.
    detailViewModel.getResult().observe(this, resource -> {
      if (resource.status == ResourceStatus.SUCCESS) {
        List<VideoProduct> videoProducts = new ArrayList<>();
        videoProducts.add(resource.data);
        feedAdapter.appendData(videoProducts);
      }
      binding.setShowingContent(feedAdapter.getItemCount() > 0);
      binding.setState(resource);
    });
    // LiveData delivers only once the activity is started, so commentService, created below, is
    // set before this observer runs.
    commentViewModel.getCommentsLiveData().observe(this, resource -> {
      if (resource.status == ResourceStatus.SUCCESS
          && resource.data.size() > 0
          && resource.data.containsKey("itemId")
          && resource.data.containsKey("audioComments")) {
        long itemId = (long) resource.data.get("itemId");
        List<AudioComment> comments = (List<AudioComment>) resource.data.get("audioComments");
        // Only an empty list is dropped; a null list is forwarded as it is.
        if (comments == null || comments.size() != 0) {
          commentService.onCommentsLoaded(itemId, comments);
        }
      }
    });
    // playbackService comes first because the comment service takes it as its PlaybackControl, and
    // the record service takes both; each is added as a lifecycle observer so pause and destroy
    // events reach it.
    playbackService = new DetailVideoPlaybackService(this, scheduler);
    playbackService.setProductList(feedAdapter.getData());
    getLifecycle().addObserver(playbackService);
    commentService = new CommentInteractiveService(this,
        binding.commentRegion, binding.title, scheduler, playbackService);
    commentService.setLoadMoreListener(this);
    getLifecycle().addObserver(commentService);
    audioRecordService = new DetailAudioRecordService(this, binding, scheduler,
             commentService, playbackService, audioRecordManager);
    getLifecycle().addObserver(audioRecordService);
    // The first load runs last, after every observer and service exists.
    detailViewModel.refresh(itemId, "10");
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (binding != null) {
      // Detaching the adapter lets the pager release its page views.
      binding.viewPager.setAdapter(null);
    }
    Glide.get(this).clearMemory();
    CommonUtils.fixInputMethodLeak(getApplication());
    CommonUtils.clearInputMethodViews(this);
    AttrState.enabled = false;
    // Notifies the main process through ProcessClient with a business message whose sender and
    // receiver are both MainProcess.
    Message2 message = Message2.obtainBusinessMessage((short) 102,
        MainProcess.getDescriptor(),
        MainProcess.getDescriptor());
    ProcessClient.getInstance().sendMessage(message);
  }

  @Override public void onPause() {
    super.onPause();
    UTAnalytics.s_instance.getDefaultTracker().pageDisAppear(this);
  }

  @Override public void onResume() {
    super.onResume();
    UTAnalytics.s_instance.getDefaultTracker().pageAppear(this, "page_vidchat_video_detail");
  }

  @Override public void onStart() {
    super.onStart();
    // Sets the page name and base spm properties; selectItem later adds item fields to the same
    // map.
    UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, "page_vidchat_video_detail");

    extraParams.put("spm-cnt",
        CommonUtils.buildDefaultKey("video_detail"));
    extraParams.put("spm", CommonUtils.buildDefaultKey("video_detail"));
    extraParams.put("ev_ct", "feed");
    extraParams.put("ac", "rdtm");
    UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, extraParams);
    UTTeamWork.getInstance().startExpoTrack(this);
  }

  @Override public void onClick(View view) {}

  @Override public void onLikeChanged(AudioComment audioComment, VideoProduct currentProduct,
      boolean isLiked) {
    commentViewModel.submitVote(audioComment, currentProduct, isLiked);
  }

  /**
   * Called by the comment service when playback nears the end of the loaded comments; lastIndex is
   * passed through as the load position.
   */
  @Override public void onProductUpdated(VideoProduct currentProduct, int lastIndex) {
    commentViewModel.loadAudioComments(currentProduct, lastIndex);
  }
}
