/*
 * Scroll listener that picks the list item to act as the playback target and forwards changes to
 * the forum fragment's playback controller. At the bottom of the list the last visible item wins;
 * otherwise each visible item's window-space center is compared with targetOffset. onScrolled
 * casts itself to ForumScrollListener to reach that fragment.
 */
package app.widget;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.forum.ui.ForumFeedFragment;
import app.forum.ui.ForumScrollListener;

import kotlin.jvm.internal.Intrinsics;

public abstract class ScrollTargetFinder extends RecyclerView.OnScrollListener {

  /**
   * Position last sent to selectTarget; it starts at -1, so the first valid target is always
   * forwarded.
   */
  public int lastTargetPosition;
  public final LinearLayoutManager layoutManager;
  public final int targetOffset;

  public ScrollTargetFinder(int targetOffset, LinearLayoutManager layoutManager) {
    if (layoutManager == null) {
      Intrinsics.checkNotNullParameter(layoutManager, "linearLayoutManager");
      throw null;
    } else {
      this.targetOffset = targetOffset;
      this.layoutManager = layoutManager;
      this.lastTargetPosition = -1;
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    int currentTargetPosition;
    if (recyclerView == null) {
      Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
      throw null;
    } else {
      // When the list cannot scroll further down, the target comes from
      // findLastVisibleItemPosition() and the center search is skipped.
      if (!recyclerView.canScrollVertically(1)) {
        currentTargetPosition = this.layoutManager.findLastVisibleItemPosition();
      } else {

        int firstVisible = this.layoutManager.findFirstVisibleItemPosition();
        int lastVisible = this.layoutManager.findLastVisibleItemPosition();
        if (firstVisible <= lastVisible) {


          currentTargetPosition = -1;

          int diff = -1;

          // Pick the visible item whose vertical center lies closest to targetOffset
          while (true) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForLayoutPosition(firstVisible);
            // A visible position without a bound view holder ends this scroll event with no
            // selection and no log.
            if (vh == null) {
              return;
            }

            View itemView = vh.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "vh.itemView");
            // Half the item height, truncated to an int when used as the center offset.
            float halfHeight = (float) itemView.getHeight() * 0.5F;
            int centerOffset = (int) halfHeight;

            int[] location = new int[2];
            vh.itemView.getLocationInWindow(location);
            int locY = location[1];

            // Items whose top is at or above the window top (y <= 0) are skipped, so a partly
            // scrolled-off first item never becomes the target.
            if (locY > 0) {
              int center = locY + centerOffset;
              // diff -1 means no candidate yet, and strict < keeps the earlier item on ties.
              // Example: with targetOffset 800, a top of 300 and height 400 give center 500 and
              // diff 300; a next top of 700 gives center 900 and diff 100, so it wins.
              if (center > 0 && (diff == -1 || Math.abs(targetOffset - center) < diff)) {
                diff = Math.abs(targetOffset - center);
                currentTargetPosition = firstVisible;
              }
            }

            // The loop covers firstVisible through lastVisible inclusive.
            if (firstVisible == lastVisible) {
              break;
            }

            ++firstVisible;
          }

        } else {
          currentTargetPosition = -1;
        }
      }

      // -1 comes from the bottom branch when nothing is visible, or when no visible item passed
      // the position checks.
      if (currentTargetPosition == -1) {
        Log.w("TargetFinderRecycler", "Can't find target position (-1)");
      } else {
        // Only changed positions are forwarded, which avoids repeated selectTarget calls.
        if (lastTargetPosition != currentTargetPosition) {
          ForumScrollListener listener = (ForumScrollListener) this;
          listener.fragment.getListVideoPlayback().selectTarget(currentTargetPosition);
          lastTargetPosition = currentTargetPosition;
        }

      }
    }
  }

}
