/*
 * Reacts to a newly selected forum by redrawing the header and restarting the video list. It
 * stores the entity on the fragment and loads the logo twice, blurred as the header background and
 * plain as the avatar. It then fills the brief, description and title, resets scroll targeting and
 * playback, and empties the adapter. Setting the adapter's lastPlayedId to the forum id is what
 * lets ForumVideoListObserver accept later list results for this forum only.
 */
package app.forum.ui;

import com.uc.vidchat.R;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.forum.adapter.ForumFeedListAdapter;
import app.forum.feed.BlurTransformation;
import f.r.e.image.RequestBuilder;
import app.media.playback.ListVideoPlayback;
import app.packages.CommonUtils;
import util.text.StringFormatter;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.uc.vidchat.model.entity.ForumEntity;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ForumEntityObserver<T> implements Observer {

    public final ForumFeedFragment fragment;


    @Override
    public void onChanged(Object obj) {
        ForumEntity forumEntity = (ForumEntity) obj;
        this.fragment.setCurrentEntity(forumEntity);
        Intrinsics.checkExpressionValueIsNotNull(forumEntity, "it");
        // The background is loaded as a 100-pixel square and blurred, then drawn into the root
        // layout through ForumBackgroundTarget.
        RequestBuilder backgroundRequest = CommonUtils
                .getComponentForFragment(this.fragment)
                .loadDrawable(forumEntity.getLogo())
                .overrideSquare(100)
                .cloneCurrent()
                .applyOptions(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(10, 3)));

        backgroundRequest.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.fade_in));
        backgroundRequest.into(new ForumBackgroundTarget(fragment.getBinding().rootLayout, this, forumEntity));

        RequestBuilder avatarRequest = CommonUtils
                .getComponentForFragment(this.fragment)
                .loadDrawable(forumEntity.getLogo())
                .cloneCurrent();
        avatarRequest.transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.fade_in));
        avatarRequest.into(fragment.getBinding().avatar);

        TextView textView = fragment.getBinding().forumBrief;
        Intrinsics.checkExpressionValueIsNotNull(textView, "binding.forumBrief");
        String format = this.fragment.getString(R.string.forum_video_detail);
        Intrinsics.checkExpressionValueIsNotNull(format, "getString(R.string.forum_video_detail)");
        // The second argument wraps the recent count in HTML, so 5 recent videos give "<font
        // >(+5)". This is why the formatted text goes through Html.fromHtml.
        Object[] args = {
                forumEntity.getTotalOfVideos(),
                StringFormatter.newBuilder("<font >(+").append(forumEntity.getTotalOfRecentVideos()).append(')').toString()
        };
        String text = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(text, "java.lang.String.format(format, *args)");
        // Android N and later take a flags argument. Older versions only have the single-argument
        // call.
        Spanned brief = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html
                .fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
        textView.setText(brief);

        this.fragment.updateJoinButtons(forumEntity);

        TextView descriptionText = fragment.getBinding().forumDescription;
        Intrinsics.checkExpressionValueIsNotNull(descriptionText, "binding.forumDescription");
        descriptionText.setText(forumEntity.getDesc());

        CollapsingToolbarLayout collapsingToolbarLayout = fragment.getBinding().forumCollapsingToolbar;
        Intrinsics.checkExpressionValueIsNotNull(collapsingToolbarLayout, "binding.forumCollapsingToolbar");
        collapsingToolbarLayout.setTitle(forumEntity.getName());
        // reset position
        fragment.getTargetFinderListener().lastTargetPosition = -1;
        // reset playback
        ListVideoPlayback listVideoPlayback = fragment.getListVideoPlayback();
        // If a holder is currently playing, it is passed playback info 103 before the position is
        // cleared.
        ListVideoPlayback.VideoHolder videoHolder = listVideoPlayback.currentHolder;
        if (videoHolder != null) {
            CommonUtils.onPlaybackInfo(videoHolder, 103);
        }
        // -1 marks no row as current, matching the -1 reset of the target finder above;
        // playWhenReady is set back to true.
        listVideoPlayback.currentPosition = -1;
        listVideoPlayback.playerManager.setPlayWhenReady(true);
        // clear adapter
        ForumFeedListAdapter forumFeedListAdapter = fragment.getAdapter();
        // Clearing the list and sending a full refresh drops the old forum's rows before any new
        // list arrives.
        forumFeedListAdapter.products.clear();
        forumFeedListAdapter.notifyDataSetChanged();
        // ForumVideoListObserver appends a result only when its forum id equals this value, so
        // lists still arriving for an earlier forum are ignored.
        forumFeedListAdapter.lastPlayedId = forumEntity.getId();
        fragment.getBinding().appBar.setExpanded(true);
        // The count goes to 0 along with the empty list; ForumVideoListObserver later sets it to
        // the item count.
        fragment.getViewModel().getLikeCountLive().setValue(0);
    }

    public ForumEntityObserver(ForumFeedFragment forumFeedFragment) {
        this.fragment = forumFeedFragment;
    }
}
