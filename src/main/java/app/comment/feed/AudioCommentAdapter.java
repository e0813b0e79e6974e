/*
 * Shows a product's audio comments in a RecyclerView, one bound row per entry in the public
 * comments list. setProduct seeds the list and records the product, and appendComments adds later
 * pages only when they belong to that same product. onBindViewHolder fills each
 * AudioCommentViewHolder, wires its avatar, play and like clicks to the shared
 * CommentItemListener, and registers an exposure tag for server comments. Recycled holders are
 * reset, so a reused row starts stopped with its play and like listeners cleared.
 */
package app.comment.feed;

import com.uc.vidchat.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;

import util.text.StringFormatter;
import app.packages.CommonUtils;
import app.account.manager.AccountManager2;
import f.r.j.c.share.CountFormatter;
import app.ui.binding.VideoPlayerBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioCommentAdapter extends RecyclerView.Adapter {
    /**
     * Public and edited in place by other classes, such as AccountStatusObserver, which then call
     * notifyDataSetChanged. It must stay the same instance that getItemCount counts.
     */
    public List<AudioComment> comments = new ArrayList<>();
    /**
     * Set only by setProduct and null until a non-empty product arrives. While null,
     * appendComments ignores pages and bind skips exposure tracking.
     */
    public VideoProduct currentProduct;
    /**
     * The click lambdas capture this at bind time, so a later change reaches a row only when that
     * row is bound again.
     */
    public CommentItemListener itemClickListener;
    /**
     * Copied into every exposure map under "page".
     */
    public String page;
    public String sourceTag;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        VideoPlayerBinding binding = (VideoPlayerBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_audio_comment, parent, false);
        return new AudioCommentViewHolder(binding);
    }

    /**
     * The context argument is not stored; rows take their context from the parent view when they
     * are created.
     */
    public AudioCommentAdapter(Context context, String page, String sourceTag) {
        super();
        this.page = page;
        this.sourceTag = sourceTag;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudioCommentViewHolder viewHolder = (AudioCommentViewHolder) holder;
        if (comments == null) return;
        if (comments.size() <= 0) return;

        // position is the bind-time index, and the click lambdas below close over it, so they
        // report that index until the row is bound again.
        final AudioComment comment = comments.get(position);
        final CommentItemListener listener = itemClickListener;

        viewHolder.comment = comment;
        viewHolder.duration = comment.getDuration();

        // Loads the author avatar, resized to 50 by 50, into userLogo.
        CommonUtils.getComponentFromContext(viewHolder.itemView.getContext()).loadDrawable(comment.getFromUserLogo()).cloneCurrent().overrideSize(50, 50).into(viewHolder.binding.userLogo);
        viewHolder.binding.getRoot().setId(position);
        // The title shows the full duration in seconds through the audio_comment_duration format;
        // CommentCountDownTimer rewrites it while playing.
        viewHolder.binding.titleText.setText(String.format(viewHolder.itemView.getContext().getString(R.string.audio_comment_duration), viewHolder.duration));
        viewHolder.binding.province.setText(comment.getProvince());
        viewHolder.showUnplayed.set(!comment.isPlayed());
        viewHolder.showPlayed.set(comment.isPlayed());
        // Marks the row as the viewer's own when the signed-in user id equals the author id;
        // getUserId must not return null here.
        viewHolder.isOwnComment.set(AccountManager2.getInstance().getUserId().equals(viewHolder.comment.getFromUserId()));
        viewHolder.liked.set(viewHolder.comment.getHasLiked());
        // Like counts under 1 show nothing. Otherwise a leading space precedes the formatted
        // count, so a count of 3 shows as a space followed by formatCount(3).
        viewHolder.binding.downloadText.setText(comment.getLikeCount() < 1 ? "" : StringFormatter.newBuilder(" ").append(CountFormatter.formatCount(comment.getLikeCount())).toString());

        viewHolder.binding.userLogo.setOnClickListener(view -> viewHolder.onAvatarClick(listener, position, view));
        viewHolder.binding.playerContainer.setOnClickListener(view -> AudioCommentViewHolder.dispatchItemClick(listener, position, view));
        viewHolder.binding.downloadText.setOnClickListener(view -> viewHolder.onLikeClick(comment, listener, position, view));

        // Exposure tags go only to comments that are not local, and only after setProduct has
        // supplied the product whose ids fill the map.
        if (!comment.isLocal() && (currentProduct != null)) {
            String page = this.page;
            View itemView = viewHolder.itemView;
            String commentIdText = String.valueOf(comment.getCommentId());
            // The spm key joins sourceTag with the fixed parts "video" and "ll1".
            String spm = CommonUtils.buildVidchatKey(sourceTag, "video", "ll1");
            String recoId = currentProduct.getRecoId();
            long itemId = currentProduct.getItemId();
            int itemType = currentProduct.getItemType();
            String province = comment.getProvince();
            long forumId = currentProduct.getForumEntity().getId();
            int commentId = comment.getCommentId();
            // Voice time is reported in milliseconds, so a 7-second comment sends voice_tm "7000".
            int voiceTime = comment.getDuration() * 1000;
            Map map = StringFormatter.newMap("ev_ct", "feed", "spm", spm);
            map.put("reco_id", String.valueOf(recoId));
            map.put("item_type", String.valueOf(itemType));
            map.put("item_id", String.valueOf(itemId));
            map.put("pos", String.valueOf(position));
            map.put("location", province);
            map.put("chat_id", String.valueOf(forumId));
            // type and reply_id are always sent as "0".
            map.put("type", "0");
            map.put("comment_id", String.valueOf(commentId));
            map.put("reply_id", String.valueOf(0));
            map.put("voice_tm", String.valueOf(voiceTime));
            map.put("page", page);
            UTAnalytics.s_instance.getDefaultTracker().setExposureTag(itemView, "comment", commentIdText, map);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void setProduct(VideoProduct product) {
        // Ignores null products and products with no comments, keeping the previous product and
        // list. Otherwise it appends to the existing list rather than replacing it.
        if(product == null || product.getAudioComment() == null || product.getAudioComment().getCommentList().size() == 0)
            return;
        currentProduct = product;
        List<AudioComment> comments = product.getAudioComment().getCommentList();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void setItemClickListener(CommentItemListener listener){
        itemClickListener = listener;
    }

    public void appendComments(long productId, List<AudioComment> commentList){
        // Drops pages whose productId differs from the current product, so a page fetched for
        // another product is not mixed in.
        if(currentProduct == null || productId != currentProduct.getItemId())
            return;
        // Inserting at the old size notifies only the new tail. For example, 10 existing comments
        // plus 5 new ones notifies positions 10 to 14.
        int oldNum = comments.size();
        comments.addAll(commentList);
        notifyItemRangeInserted(oldNum, commentList.size());
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((AudioCommentViewHolder) holder).reset();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        AudioCommentViewHolder viewHolder = (AudioCommentViewHolder) holder;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        AudioCommentViewHolder viewHolder = (AudioCommentViewHolder) holder;
    }
}
