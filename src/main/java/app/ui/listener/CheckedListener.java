/*
 * Forwards a CompoundButton's checked-state change, together with the position fixed at
 * construction, to a DebugFragmentBindingImpl's handleCheckedChange.
 */
package app.ui.listener;

import android.widget.CompoundButton;

import app.ui.binding.DebugFragmentBindingImpl;

public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {

   public final CheckedChangeTarget mListener;
   public final int position;

   public CheckedListener(CheckedChangeTarget target, int position) {
      this.mListener = target;
      this.position = position;
   }

   /**
    * The target must be a DebugFragmentBindingImpl: the cast throws ClassCastException for any
    * other CheckedChangeTarget.
    */
   public void onCheckedChanged(CompoundButton button, boolean checked) {
      ((DebugFragmentBindingImpl) this.mListener).handleCheckedChange(position, button, checked);
   }

   public interface CheckedChangeTarget {
   }
}
