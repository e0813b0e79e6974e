/*
 * Binds one video product page and turns taps and player events into playback, analytics and
 * sharing work. Each companion function takes the holder and reads the product currently set on
 * the binding. Most of them report a hit through trackEvent and then pass the work to
 * videoInteract cast to VideoShareHelper, so these handlers need videoInteract to be one. Liking
 * and quick sharing change the bound product in place, and liking also refreshes its label before
 * any server reply. onPlayerEvent moves the given player onto or off this page's view.
 */
package app.forum.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.account.manager.AccountManager2
import app.forum.feed2.VideoProductListener
import app.media.playback.ListVideoPlayback
import app.observer.SafeObserver
import app.packages.buildVidchatKey
import app.packages.concatStrings
import app.packages.getPageSpmInfo
import app.packages.trackChatPage
import app.perf.PageUtils
import f.r.j.c.share.CountFormatter
import f.r.j.c.share.TrackerSpec
import f.r.j.c.share.VideoShareHelper
import app.ui.binding.VideoProductBinding
import app.feed.usercenter.UserProfileOpener
import com.google.android.exoplayer2.Player
import com.uc.vidchat.business.usercenter.login.LoginActivity
import com.ut.mini.UTAnalytics
import com.ut.mini.UTHitBuilders

class VideoFeedViewHolder(
    val binding: VideoProductBinding,
    val videoInteract: TrackerSpec
) : RecyclerView.ViewHolder(binding.root), ListVideoPlayback.VideoHolder {

    /**
     * Picks the frame range from hasLiked as it is now. toggleLike calls this before flipping the
     * flag, so tapping a liked product plays frames 22 to 31 and tapping an unliked one plays
     * frames 0 to 11.
     */
    fun updateLikeAnimation() {
        val product = binding.product ?: return
        if (product.hasLiked) {
            binding.likeAnimation.setMinAndMaxFrame(22, 31)
        } else {
            binding.likeAnimation.setMinAndMaxFrame(0, 11)
        }
    }

    /**
     * Sends one control hit. It also sets spm-url for the next page view so that view carries the
     * same spm. Product fields are added only when a product is bound, and forumEntity must then
     * be non-null.
     */
    fun trackEvent(controlName: String, action: String, spmSuffix: String, shareEntry: String?) {
        val pageInfo = getPageSpmInfo(itemView.context)
        val evCategory = PageUtils.getPageCategory(itemView.context)

        val finalSpm = buildVidchatKey(pageInfo.pageAlias, "video", spmSuffix)

        UTAnalytics.getInstance().defaultTracker.updateNextPageProperties(hashMapOf<String, String>().apply {
            put("spm-url", finalSpm)
        })
        val builder = UTHitBuilders.UTControlHitBuilder("page_vidchat_home", controlName)
            .setProperty("spm", finalSpm)
            .setProperty("ev_ct", evCategory)
            .setProperty("ac", action)
        binding.product?.let { product ->
            builder.setProperty("reco_tm", product.recoTm)
                .setProperty("reco_id", product.recoId)
                .setProperty("people_id", product.fromUserId)
                .setProperty("item_id", product.itemId.toString())
                .setProperty("item_type", product.itemType.toString())
                .setProperty("chat_id", product.forumEntity!!.id.toString())
        }
        if (shareEntry != null) {
            builder.setProperty("share_entry", shareEntry)
        }
        UTAnalytics.getInstance().defaultTracker.send(builder.build())
    }

    /**
     * 播放器事件回调。
     */
    override fun onPlayerEvent(event: Int, player: Any?, listener: Any?) {
        when (event) {
            102 -> {
                // For this event, player must be a Player and listener a VideoProductListener, or
                // the casts throw. The listener is told only when a product is bound.
                binding.videoPlayer.setPlayer(player as Player)
                val product = binding.product ?: return
                (listener as VideoProductListener).onProductSelected(product)
            }
            // The thumbnail stays shown until the player reports ready. Event 103 shows it again
            // and detaches the player from this view.
            Player.STATE_READY -> {
                binding.thumbnail.visibility = View.GONE
            }
            103 -> {
                binding.thumbnail.visibility = View.VISIBLE
                binding.videoPlayer.setPlayer(null)
            }
        }
    }

    companion object {

        @JvmStatic

        fun openProfile(holder: VideoFeedViewHolder) {
            val product = holder.binding.product ?: return

            val vidchatKey = concatStrings("chat", "video")
            trackChatPage(
                vidchatKey,
                "chat",
                product.recoId,
                product.itemId,
                product.itemType,
                product.forumEntity!!.id,
                product.fromUserId
            )
            // If the product's author id equals the current account id but nobody is logged in,
            // the login screen opens and no profile is shown. Any other author id is used as is
            // and must be non-null.
            val uid = if(AccountManager2.instance.userId == product.fromUserId) {
                if(!AccountManager2.instance.isLoggedIn) {
                    holder.binding.root.context.startActivity(Intent(holder.binding.root.context, LoginActivity::class.java))
                    return
                }else {
                    AccountManager2.instance.userId
                }
            }else{
                product.fromUserId!!
            }
            UserProfileOpener.openUserProfile(uid)
        }

        @JvmStatic

        fun startDownload(holder: VideoFeedViewHolder) {
            // A running download animation acts as the busy flag, so taps during a download are
            // ignored.
            if (holder.binding.downloadAnimation.isAnimating) return
            // The hit is sent before the product check, so it is recorded even when no product is
            // bound.
            holder.trackEvent("download", "download", "r3", null)
            val product = holder.binding.product ?: return
            (holder.videoInteract as VideoShareHelper).downloadWithPermission((holder.binding.root.context as FragmentActivity), product, DownloadCountUpdater(
                product,
                holder
            ))
            // An infinite repeat count keeps the animation looping while the download runs.
            holder.binding.downloadAnimation.repeatCount = ValueAnimator.INFINITE
            holder.binding.downloadAnimation.playAnimation()
            (holder.videoInteract as VideoShareHelper).addUrlListener(product.videoUrl!!, DownloadProgressCallback(holder))
        }

        @JvmStatic

        fun openComments(holder: VideoFeedViewHolder) {
            val binding = holder.binding
            // Hands the bound product to shareIndirect with the hosting activity. Nothing is
            // tracked, and nothing happens when no product is bound.
            binding.product?.let {
                (holder.videoInteract as VideoShareHelper).shareIndirect(binding.root.context as Activity, it)
            }
        }

        @JvmStatic

        fun shareDirect(holder: VideoFeedViewHolder) {
            val product = holder.binding.product ?: return

            holder.trackEvent(
                "share_direct",
                "share",
                "r4",
                (holder.videoInteract as VideoShareHelper).getSharePlatform().label
            )

            // The count is raised before shareVideo is called, and QuickShareTextUpdater receives
            // this same product object.
            product.quickShareCount = product.quickShareCount + 1

            (holder.videoInteract as VideoShareHelper).shareVideo(holder.binding.root.context, product, QuickShareTextUpdater(
                product,
                holder
            ))
        }

        @JvmStatic

        fun toggleLike(holder: VideoFeedViewHolder, videoInteract: TrackerSpec) {

            // Ignoring taps while the animation runs keeps hasLiked from flipping twice during one
            // animation.
            if(holder.binding.likeAnimation.isAnimating) return
            holder.binding.product?.let { product ->
                if (product.hasLiked) {
                    holder.trackEvent("unlike", "like", "r2", null)
                    product.likeCount = product.likeCount + -1
                    holder.binding.like.text = CountFormatter.formatCount(product.likeCount)
                    val call = (videoInteract as VideoShareHelper).dislikeVideo(product)
                    call.subscribe(SafeObserver())
                } else {
                    holder.trackEvent("like", "like", "r2", null)
                    product.likeCount = product.likeCount + 1
                    holder.binding.like.text = CountFormatter.formatCount(product.likeCount)
                    val call = (videoInteract as VideoShareHelper).likeVideo(product)
                    call.subscribe(SafeObserver())
                }
                holder.updateLikeAnimation()
                product.hasLiked = !product.hasLiked
                holder.binding.likeAnimation.playAnimation()
                holder.binding.likeAnimation.addAnimatorListener(
                    ProductAnimationListener(
                        holder,
                        videoInteract
                    )
                )
            }
        }
    }
}
