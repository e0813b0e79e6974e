package app.forum.adapter;

import android.view.View;

import com.uc.vidchat.common.widget.FollowButton;

import app.feed.recommend.VideoFeedViewHolder;

/**
 * One listener per clickable view of a page-feed item; the code tells the views apart: 0 quick
 * share, 1 forum button, 2 join button, 3 double-like view, 4 and 5 like, 6 and 7 download,
 * 8 the share sheet.
 */
public final class FeedItemClickListener implements View.OnClickListener {
    public final int code;
    public final VideoFeedViewHolder holder;

    public FeedItemClickListener(int code, VideoFeedViewHolder holder) {
        this.code = code;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 0:
                holder.onShareClick();
                break;
            case 1:
                holder.onChatClick();
                break;
            case 2:
                holder.onFollowClick((FollowButton) view);
                break;
            case 3:
                holder.onDoubleTapLike();
                break;
            case 4:
            case 5:
                holder.onLikeClick();
                break;
            case 6:
            case 7:
                holder.onDownloadClick();
                break;
            case 8:
                holder.onProductClick();
                break;
            default:
                break;
        }
    }
}
