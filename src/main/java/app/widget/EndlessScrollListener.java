/*
 * Scroll listener for a linear list that asks its subclass to load more items once the first
 * visible position comes within threshold items of the end. It does nothing while the subclass
 * reports a load in progress. Subclasses supply isLoading and onLoadMore.
 */
package app.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

  public final LinearLayoutManager linearLayoutManager;
  public final int threshold;

  public abstract boolean isLoading();

  public abstract void onLoadMore();

  public EndlessScrollListener(int threshold, LinearLayoutManager linearLayoutManager) {
    // A null layout manager throws from the Intrinsics check, so both fields are always set when
    // construction succeeds.
    if (linearLayoutManager == null) {
      Intrinsics.checkNotNullParameter(linearLayoutManager, "linearLayoutManager");
      throw null;
    } else {
      this.threshold = threshold;
      this.linearLayoutManager = linearLayoutManager;
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    if (recyclerView == null) {
      Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
      throw null;
    } else {
      int visibleItemCount = recyclerView.getChildCount();
      int totalItemCount = this.linearLayoutManager.getItemCount();
      int pastVisibleItems = this.linearLayoutManager.findFirstVisibleItemPosition();

      // Example: 50 items, 8 attached children, first visible 40 and threshold 3 give 42 <= 43, so
      // onLoadMore runs; it fires on every scroll event until isLoading turns true.
      if (!this.isLoading() && totalItemCount - visibleItemCount <= pastVisibleItems + this.threshold) {
        this.onLoadMore();
      }

    }
  }
}
