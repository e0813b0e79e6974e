/*
 * Maps a layout resource id to a new binding for the given root view through a chain of equality
 * tests. Since layout ids differ, at most one test matches, so the order of the tests does not
 * change the result. The view is handed to the binding's constructor unchecked. That constructor
 * finds the child views and keeps them. An id that no test matches gets null.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.R;

/**
 * The app's table from a bound layout to its binding class, which DataBindingUtil reads. Each
 * layout's root is tagged "layout/name_0", so an including layout finds it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each call builds a new binding, so two calls for the same view give two bindings.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_detail) return new CommentPageBinding(component, view);
    if (layoutId == R.layout.activity_forum_video_collasping) return new ProductListBinding(component, view);
    if (layoutId == R.layout.recommend_feed_activity) return new RecommendBindingImpl(component, view);
    if (layoutId == R.layout.comment_region) return new CommentListBindingImpl(component, view);
    if (layoutId == R.layout.zone_user_comment) return new CommentsBindingImpl(component, view);
    if (layoutId == R.layout.video_player_item) return new PlayerItemBinding(component, view);
    if (layoutId == R.layout.zone_interaction_in_recommend) return new VideoActionsBindingImpl(component, view);
    if (layoutId == R.layout.video_description_layout) return new PostCardBinding(component, view);
    if (layoutId == R.layout.item_video_product) return new VideoProductBindingImpl(component, view);
    if (layoutId == R.layout.item_video_product_detail) return new VideoProductDetailBinding(component, view);
    if (layoutId == R.layout.item_zone_recommend) return new ZoneRecommendBindingImpl(component, view);
    if (layoutId == R.layout.item_audio_comment) return new VideoPlayerBindingImpl(component, view);
    if (layoutId == R.layout.activity_main) return new OfflinePagerBinding(component, view);
    if (layoutId == R.layout.loading_offline_error_state_dark) return new ProductPanelBinding(component, view);
    if (layoutId == R.layout.error_offline_page_dark) return new OfflinePageErrorBinding(component, view);
    if (layoutId == R.layout.activity_reader) return new WebViewBindingImpl(component, view);
    if (layoutId == R.layout.activity_profile_edit) return new ProfileEditBindingImpl(component, view);
    if (layoutId == R.layout.activity_login) return new SignInBinding(component, view);
    if (layoutId == R.layout.layout_like_dlg) return new CountersBindingImpl(component, view);
    if (layoutId == R.layout.debug_fragment) return new DebugFragmentBindingImpl(component, view);
    if (layoutId == R.layout.input_dialog) return new InputDialogBindingImpl(component, view);
    // Two layouts share one binding class, so both must hold the views that class looks up.
    if (layoutId == R.layout.layout_base_lottie_state || layoutId == R.layout.layout_popup_record) {
      return new LottieOverlayBinding(component, view);
    }
    if (layoutId == R.layout.fragment_forum_feed) return new FragmentForumFeedBinding(component, view);
    if (layoutId == R.layout.profile_header_base) return new ProfileHeaderBaseBinding(component, view);
    // Written with its full package name because this binding class lives outside this package.
    if (layoutId == R.layout.fragment_debug_info) return new com.platform.app.databinding.FragmentDebugInfoBinding(component, view);
    if (layoutId == R.layout.fragment_home_pager) return new HomePagerBinding(component, view);
    if (layoutId == R.layout.context_menu) return new ContextMenuBindingImpl(component, view);
    if (layoutId == R.layout.dialog_message) return new ProgressBaseBinding(component, view);
    // Its constructor looks up the title, message, ok and cancel views by id, so dialog_confirm
    // must contain them.
    if (layoutId == R.layout.dialog_confirm) return new ActionDialogBaseBinding(component, view);
    // This binding extends the confirm dialog's, so dialog_allow must also hold the confirm
    // dialog's four views.
    if (layoutId == R.layout.dialog_allow) return new ActionDialogWideBaseBinding(component, view);
    if (layoutId == R.layout.dialog_input) return new InputDialogBaseBinding(component, view);
    if (layoutId == R.layout.dialog_link_edit) return new FormBaseBinding(component, view);
    // Reached for any layout id not listed above, including layouts with no binding.
    return null;
  }
}
