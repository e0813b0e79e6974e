/*
 * Forwards a view click, together with the position fixed at construction, to an ItemClickHandler,
 * so one handler can serve many items.
 */
package app.ui.listener;

import android.view.View;

public final class ClickListener implements View.OnClickListener {

   public final ItemClickHandler mListener;
   public final int position;

   public ClickListener(ItemClickHandler target, int position) {
      this.mListener = target;
      this.position = position;
   }

   public void onClick(View view) {
      this.mListener.onItemClick(position, view);
   }

   public interface ItemClickHandler {
      void onItemClick(int position, View view);
   }
}
