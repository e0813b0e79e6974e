/*
 * Binds one recommended video card in a scrolling feed and handles its likes, downloads, shares,
 * forum join button, chat entry and video playback. Each click handler reads the product bound to
 * binding.product, changes its counts or flags on the spot, refreshes the matching label or Lottie
 * animation, and passes the work to videoInteract, which must be a VideoShareHelper or the cast
 * throws. Work that finishes later comes back through small runnables and a download listener that
 * hold this holder. Join state comes back through interactListener, and every tap is logged to
 * UTAnalytics with the product's recommendation fields.
 */
package app.feed.recommend

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadListener
import com.google.android.exoplayer2.Player
import app.display.DensityUtils
import app.packages.buildVidchatKey
import app.packages.concatStrings
import app.packages.getPageSpmInfo
import app.prefs2.AppPreferences
import app.observer.SafeObserver
import com.uc.vidchat.R
import app.forum.feed2.VideoProductListener
import app.forum.feed2.PageSelectionListener
import com.uc.vidchat.common.widget.FollowButton
import app.perf.PageUtils
import app.media.playback.PageVideoPlayback
import f.r.j.c.share.CountFormatter
import f.r.j.c.share.ForumJoinEventCenter
import f.r.j.c.share.TrackerSpec
import f.r.j.c.share.VideoShareHelper
import app.ui.binding.ItemRecommendFeedBinding
import com.uc.vidchat.model.entity.ForumEntity
import com.uc.vidchat.model.entity.VideoProduct
import com.ut.mini.UTAnalytics
import com.ut.mini.UTHitBuilders

/**
 * Holds the feed card's views and the bound product in binding. Playback is driven from outside
 * through onPlayerEvent, as a PageVideoPlayback.PageHolder.
 */
class VideoFeedViewHolder(val binding: ItemRecommendFeedBinding,
                          val navigationFragment: PageSelectionListener,
                          val videoInteract: TrackerSpec)
    : RecyclerView.ViewHolder(binding.root),
        PageVideoPlayback.PageHolder {

    /**
     * Reacts to forum join changes from any card: an event only touches this card when its id
     * matches the bound product's forum, and it does nothing when no product or forum is bound.
     */
    val interactListener: ForumJoinEventCenter.ForumJoinListener = object : ForumJoinEventCenter.ForumJoinListener {
        override fun onForumChanged(forumEntity: ForumEntity) {
            // A joinInFlag of 0 counts as a quit; any other value counts as a join.
            if (forumEntity.joinInFlag == 0) onForumQuit(forumEntity.id) else onForumJoin(forumEntity.id)
        }

        fun onForumJoin(chatId: Long) {
            val forumEntity = binding.product?.forumEntity ?: return
            if (forumEntity.id == chatId) {
                refreshJoinButton(false)
            }
        }

        fun onForumQuit(chatId: Long) {
            val forumEntity = binding.product?.forumEntity ?: return
            if (forumEntity.id == chatId) {
                refreshJoinButton(true)
            }
        }

    }

    /**
     * The button state comes from the bound product's own joinInFlag, not from the event that
     * triggered the call. requestQuit only chooses between a delayed hide and an immediate hide
     * once that forum is joined.
     */
    fun refreshJoinButton(requestQuit: Boolean) {
        binding.product?.let {
            // A product without a forum has nothing to join, so its button is hidden.
            val forumEntity = it.forumEntity ?: run {
                binding.followButton.visibility = View.GONE
                return
            }
            // button state 0 while not joined, 2 once joined
            binding.followButton.setState(if (forumEntity.joinInFlag == 0) {
                0
            } else {
                2
            })
            if (forumEntity.joinInFlag == 0) {
                binding.followButton.visibility = View.VISIBLE
            } else if (requestQuit) {
                // When joined with requestQuit set, the joined state stays visible for 700 ms
                // before HideJoinButtonRunnable hides the button.
                binding.followButton.postDelayed(HideJoinButtonRunnable(this, requestQuit), 700)
            } else {
                binding.followButton.visibility = View.GONE
            }
        }
    }

    /**
     * Picks the Lottie frame range from hasLiked as it is at call time. onLikeClick calls this
     * before flipping the flag, so the range matches the action being played.
     */
    fun updateLikeState() {
        binding.product?.let {
            if (it.hasLiked) {
                binding.zoneInteraction.likeLottie.setMinAndMaxFrame(24, 36)
            } else {
                binding.zoneInteraction.likeLottie.setMinAndMaxFrame(0, 9)
            }
        }
    }

    /**
     * Sends one control hit whose spm comes from newControlHitBuilder. shareEntry is added only
     * when non-null.
     */
    fun trackEvent(controlName: String, action: String, spmSuffix: String, shareEntry: String? = null) {
        newControlHitBuilder(controlName, spmSuffix)
                .setProperty("ac", action)
                .also {
                    binding.product?.let { product ->
                        it.setProperty("reco_tm", product.recoTm)
                        it.setProperty("reco_id", product.recoId)
                        it.setProperty("people_id", product.fromUserId)
                        it.setProperty("item_id", product.itemId.toString())
                        it.setProperty("item_type", product.itemType.toString())
                        // With no forum, the nullable id becomes the text "null" instead of being
                        // left out.
                        it.setProperty("chat_id", product.forumEntity?.id.toString())
                    }
                    if (shareEntry != null) {
                        it.setProperty("share_entry", shareEntry)
                    }
                }
                .also {
                    UTAnalytics.getInstance().defaultTracker
                            .send(it.build())
                }
    }

    /**
     * The spm-url is also pushed as a next-page property before the builder is returned. Every
     * control hit therefore tags whatever page opens next with this card's spm.
     */
    fun newControlHitBuilder(controlName: String, spmSuffix: String): UTHitBuilders.UTControlHitBuilder {
        val spmPageInfo = getPageSpmInfo(itemView.context)
        val spmCategory = PageUtils.getPageCategory(itemView.context)
        // The spm is built from the current page alias, the "video" section and the caller's
        // suffix, such as "r2" for likes or "ul1" for chat entry.
        val spmUrl = buildVidchatKey(spmPageInfo.pageAlias, "video", spmSuffix)
        val nextProperty = HashMap<String, String>()
        nextProperty["spm-url"] = spmUrl
        UTAnalytics.getInstance().defaultTracker.updateNextPageProperties(nextProperty)
        return UTHitBuilders.UTControlHitBuilder("page_vidchat_home", controlName)
                .also {
                    it.setProperty("spm", spmUrl)
                    it.setProperty("ev_ct", spmCategory)
                }
    }

    fun onProductClick() {
        binding.product?.let {
            (videoInteract as VideoShareHelper).shareIndirect(binding.root.context as Activity, it)
        }
    }

    /**
     * Example: liking a card with likeCount 5 shows 6, plays frames 0 to 9 and then sets hasLiked
     * to true. The count changes on screen before likeVideo's result is known.
     */
    fun onLikeClick() {
        // While the like animation runs, taps are ignored, so a second request cannot stack up.
        if (!binding.zoneInteraction.likeLottie.isAnimating) {
            binding.product?.let {
                (if (it.hasLiked) {
                    trackEvent("unlike", "like", "r2")
                    it.likeCount -= 1
                    binding.zoneInteraction.like.text = CountFormatter.formatCount(it.likeCount)
                    (videoInteract as VideoShareHelper).dislikeVideo(it)
                } else {
                    trackEvent("like", "like", "r2")
                    it.likeCount += 1
                    binding.zoneInteraction.like.text = CountFormatter.formatCount(it.likeCount)
                    (videoInteract as VideoShareHelper).likeVideo(it)
                }).subscribe(SafeObserver())
                updateLikeState()
                // Flipped only after updateLikeState has chosen the frames from the old value.
                it.hasLiked = !it.hasLiked
                binding.zoneInteraction.likeLottie.playAnimation()
            }
        }
    }

    /**
     * A download is refused while its animation still runs, so one card cannot start overlapping
     * downloads.
     */
    fun onDownloadClick() {
        if (binding.zoneInteraction.downloadLottie.isAnimating) {
            return
        }
        trackEvent("download", "download", "r3")
        binding.product?.let {
            (videoInteract as VideoShareHelper).downloadWithPermission(binding.root.context as FragmentActivity, it, DownloadCountRunnable(it, this))
            // The animation loops without end until DownloadProgressListener sets repeatCount back
            // to 0 or DownloadCountRunnable cancels it. The listener registered below is keyed by
            // videoUrl, which must be non-null.
            binding.zoneInteraction.downloadLottie.repeatCount = ValueAnimator.INFINITE
            binding.zoneInteraction.downloadLottie.playAnimation()

            (videoInteract as VideoShareHelper).addUrlListener(it.videoUrl!!, DownloadProgressListener(this))
        }
    }

    fun onShareClick() {
        binding.product?.let {
            trackEvent("share_direct", "share", "r4",
                    (videoInteract as VideoShareHelper).getSharePlatform().label)
            // The share count goes up before shareVideo runs. Its label is rewritten only when
            // UpdateQuickShareRunnable runs.
            it.quickShareCount = it.quickShareCount + 1
            (videoInteract as VideoShareHelper).shareVideo(binding.root.context, it, UpdateQuickShareRunnable(it, this))
        }
    }

    fun onChatClick() {
        // -1 is logged when no product or no forum is bound. The page switch below happens in
        // every case.
        val chatId = binding.product?.forumEntity?.id ?: -1L
        trackChatEnter(chatId)
        navigationFragment.onIndexChanged(1)
    }

    fun trackChatEnter(chatId: Long) {
        newControlHitBuilder("chat_enter", "ul1")
                .setProperty("chat_id", chatId.toString())
                .also {
                    UTAnalytics.getInstance().defaultTracker
                            .send(it.build())
                }
    }

    /**
     * The button stays in loading state 1 until refreshJoinButton runs again and sets it to 0 or
     * 2.
     */
    fun onFollowClick(button: FollowButton) {
        binding.product?.let {
            if (button.isLoading) {
                return
            }
            // loading state while the join request runs
            binding.followButton.setState(1)
            (videoInteract as VideoShareHelper).joinOrQuitForum(it)
        }
    }

    /**
     * A double tap can only like, never unlike. It clicks the like animation view instead of
     * calling onLikeClick itself.
     */
    fun onDoubleTapLike() {
        binding.product?.let {
            if (!it.hasLiked) {
                binding.zoneInteraction.likeLottie.performClick()
                // Unlike trackEvent, this hit uses a fixed spm and ev_ct and leaves the next-page
                // properties untouched.
                UTHitBuilders.UTCustomHitBuilder("like_dbclick")
                        .setEventPage("page_vidchat_home")
                        .setProperty("spm", concatStrings("home", "video"))
                        .setProperty("ev_ct", "feed")
                        .setProperty("ac", "like")
                        .also { builder ->
                            binding.product?.let { product ->
                                builder.setProperty("reco_tm", product.recoTm)
                                builder.setProperty("reco_id", product.recoId)
                                builder.setProperty("people_id", product.fromUserId)
                                builder.setProperty("item_id", product.itemId.toString())
                                builder.setProperty("item_type", product.itemType.toString())
                                builder.setProperty("chat_id", product.forumEntity?.id.toString())
                            }
                        }
                        .also {
                            UTAnalytics.getInstance().defaultTracker
                                    .send(it.build())
                        }

            }
        }
    }

    /**
     * The player is attached only for event 102 and detached for event 103. Event 102 requires
     * listener to be a VideoProductListener and player to be a Player.
     */
    override fun onPlayerEvent(event: Int, player: Any?, listener: Any?) {
        when (event) {
            // attach the player and report the bound product
            102 -> {
                binding.playerView.player = player as Player
                binding.product?.also {
                    (listener as VideoProductListener).onProductSelected(it)
                }
            }
            // video is showing, hide the cover
            Player.STATE_READY -> {
                binding.videoCover.visibility = View.GONE
            }
            // playback released, show the cover again
            103 -> {
                binding.videoCover.visibility = View.VISIBLE
                binding.playerView.player = null
            }
        }
    }

    /**
     * Posted by refreshJoinButton. It hides the button whatever the forum state is when it finally
     * runs.
     */
    private class HideJoinButtonRunnable(private val holder: VideoFeedViewHolder, private val requestQuit: Boolean)
        : Runnable {
        override fun run() {
            holder.binding.followButton.visibility = View.GONE
        }
    }

    /**
     * Finishes a started download: it bumps and shows the count, resets the animation to its first
     * frame and removes the URL listener that onDownloadClick added.
     */
    private class DownloadCountRunnable(private val video: VideoProduct, private val holder: VideoFeedViewHolder)
        : Runnable {
        override fun run() {
            video.downloadCount++
            holder.binding.zoneInteraction.download.text = CountFormatter.formatCount(video.downloadCount)
            holder.binding.zoneInteraction.downloadLottie.cancelAnimation()
            holder.binding.zoneInteraction.downloadLottie.frame = 0
            (holder.videoInteract as VideoShareHelper).removeUrlListener(video.videoUrl!!)
        }
    }

    /**
     * Maps download progress onto the looping download animation and stops the loop on completion,
     * error or success.
     */
    private class DownloadProgressListener(private val holder: VideoFeedViewHolder) : DownloadListener {
        override fun onProgress(current: Long, total: Long) {
            val binding = holder.binding
            // Also catches 0 of 0, so that case never reaches the division below.
            if (current == total) {
                cancel(current, total)
                return
            }
            // Example: 30 of 120 bytes sets progress to 0.25.
            binding.zoneInteraction.downloadLottie.progress = current / total.toFloat()
        }

        override fun onError(throwable: Throwable) {
            cancel(0, 0)
        }

        override fun onSuccess(filePath: String) {
            cancel(0, 0)
        }

        /**
         * Setting repeatCount to 0 lets the current loop finish instead of cutting it off. Its
         * arguments are not read.
         */
        fun cancel(current: Long, total: Long) {
            holder.binding.zoneInteraction.downloadLottie.repeatCount = 0
        }
    }

    /**
     * Shows the quickShareCount that onShareClick already raised. A null video leaves the label as
     * it is.
     */
    private class UpdateQuickShareRunnable(val video: VideoProduct?, val holder: VideoFeedViewHolder)
        : Runnable {
        override fun run() {
            video?.also {
                holder.binding.zoneInteraction.share.text = CountFormatter.formatCount(it.quickShareCount)
            }
        }
    }

    /**
     * The tip appears only when the bound forum is joined (a non-zero flag), and forumEntity must
     * be non-null here.
     */
    fun showJoinTip() {
        binding.product?.let {
            if (it.forumEntity!!.joinInFlag == 0) {
                return
            }
            if (AppPreferences.getBoolean(JOIN_TIP_KEY, true)) {
                // The preference is cleared before the popup is built, so the tip shows at most
                // once for each preference store.
                AppPreferences.setBoolean(JOIN_TIP_KEY, false)
                val textView = TextView(binding.root.context)
                val padding = DensityUtils.dpToPx(12f)
                textView.setPadding(padding, padding, padding, padding)
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.setBackgroundResource(R.drawable.product_join_popup_bg)
                textView.setText(R.string.product_join_tip)
                textView.minHeight = DensityUtils.dpToPx(40f)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                textView.setTextColor(Color.WHITE)
                val popupWindow = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
                popupWindow.isOutsideTouchable = true
                popupWindow.isFocusable = true
                popupWindow.isTouchable = true
                popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                popupWindow.contentView = textView
                val marginEnd = DensityUtils.dpToPx(12f)
                val marginTop = DensityUtils.dpToPx(15f)
                // Anchored to the root's top-end corner, 12 dp in from the end and 15 dp below the
                // bottom of openForumFeed. The transparent background and outside touch let a tap
                // outside close it.
                popupWindow.showAtLocation(binding.root,
                        Gravity.END or Gravity.TOP,
                        marginEnd, marginTop + binding.openForumFeed.bottom)
            }
        }
    }

    companion object {
        /**
         * Boolean preference key. true, which is also the default, means the join tip has not been
         * shown yet.
         */
        private const val JOIN_TIP_KEY = "ad2f3b6b1a1d446b4dff8651b05f45cc"
    }

}
