/*
 * Smoke-tests generated data bindings under Robolectric: layouts inflate to their binding classes
 * with included and id-bound views filled in, pending bindings run when the main looper idles, the
 * follow and sign-in buttons read their custom attributes, and a two-way input field updates view
 * and model in both directions.
 */
package app.ui.binding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.R;
import com.uc.vidchat.common.widget.FollowButton;
import com.uc.vidchat.common.widget.SignInButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingSmokeTest {
  @Test
  public void includeAndIds() {
    Activity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The layout is named by its numeric id, and the result must be the generated implementation
    // class.
    ZoneRecommendBinding b = DataBindingUtil.inflate(LayoutInflater.from(a), 2131492955, null, false);
    assertTrue(b instanceof ZoneRecommendBindingImpl);
    assertNotNull(b.zoneInteraction);
    assertNotNull(b.zoneInteraction.likeLottie);
    assertNotNull(b.doubleLikeView);
    assertNotNull(b.player);
    assertSame(b, DataBindingUtil.getBinding(b.getRoot()));
    // A new binding has work pending until the main looper runs it; idling clears both the outer
    // and the included binding.
    assertTrue(b.hasPendingBindings());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(b.hasPendingBindings());
    assertFalse(b.zoneInteraction.hasPendingBindings());
    // Invalidating the included binding marks the outer one pending again, and another idle clears
    // it.
    b.zoneInteraction.invalidateAll();
    assertTrue(b.hasPendingBindings());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(b.hasPendingBindings());
  }

  @Test
  public void lottieTagged() {
    Activity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    LottieStateBaseBinding b = DataBindingUtil.inflate(LayoutInflater.from(a), R.layout.layout_base_lottie_state, null, false);
    assertNotNull(b.iconView);
    assertNotNull(b.animationView);
  }

  @Test
  public void followButton() {
    Activity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The attribute set gives the button style and the two texts the button shows for its
    // unfollowed and followed states.
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .setStyleAttribute("@style/FollowButtonStyle")
        .addAttribute(R.attr.fbFollowedText, "Joined")
        .addAttribute(R.attr.fbUnfollowText, "Join")
        .build();
    FollowButton f = new FollowButton(a, attrs);
    // State 0 shows the unfollowed text, state 1 shows loading with the progress view visible, and
    // state 2 shows the followed text and marks the button selected.
    f.setState(0);
    assertEquals("Join", f.textView.getText().toString());
    f.setState(1);
    assertTrue(f.isLoading());
    assertEquals(View.VISIBLE, f.progress.getVisibility());
    f.setState(2);
    assertEquals("Joined", f.textView.getText().toString());
    assertTrue(f.isSelected());
    AttributeSet attrs2 = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.sibTitle, "Sign in")
        .build();
    SignInButton s = new SignInButton(a, attrs2);
    assertNotNull(s.textView);
    assertNotNull(s.iconView);
  }

  /** The layout ids the code writes as numbers inflate the binding classes their callers cast to. */
  @Test
  public void numericLayoutIdsInflateTheirBindings() {
    LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    // Each row pairs a numeric layout id with the binding class its callers cast the inflated
    // result to.
    Object[][] table = {
        {2131492893, BasePageBinding.class}, {2131492903, WebViewBindingBase.class},
        {2131492915, CommentRegionBinding.class}, {2131492932, OfflinePageErrorBinding.class},
        {2131492943, ProgressBaseBinding.class}, {2131492944, ActionDialogBaseBinding.class},
        {2131492945, ActionDialogWideBaseBinding.class}, {2131492947, InputDialogBaseBinding.class},
        {2131492950, FormBaseBinding.class}, {2131492954, VideoPlayerBinding.class},
        {2131492956, VideoProductBinding.class}, {2131492958, VideoProductItemBinding.class}};
    for (Object[] row : table) {
      ViewDataBinding b = DataBindingUtil.inflate(inflater, (Integer) row[0], null, false);
      // The class in the message names the row that failed.
      assertTrue(row[1] + "", ((Class<?>) row[1]).isInstance(b));
    }
  }

  /** A two-way field rebinds only what its dirty flags name, and typing writes back to it. */
  @Test
  public void inputFieldRebindsFromItsDirtyFlags() {
    Activity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    InputDialogBinding b = DataBindingUtil.inflate(LayoutInflater.from(a), R.layout.input_dialog, null, false);
    // With no view model yet, the first execution leaves button3 disabled.
    b.executePendingBindings();
    assertFalse(b.button3.isEnabled());
    app.dialog.InputDialog model = new app.dialog.InputDialog(a);
    model.value.set("hi");
    b.setViewModel(model);
    // Setting the view model only marks the binding pending; the values reach the views after
    // executePendingBindings.
    assertTrue(b.hasPendingBindings());
    b.executePendingBindings();
    assertEquals("hi", b.inputText.getText().toString());
    assertTrue(b.button3.isEnabled());

    model.value.set("");
    // Changing an observable field schedules a rebind on the main looper, so idling applies the
    // emptied value and disables the button.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(b.button3.isEnabled());
    // Typing into the field writes the text back into the model's value.
    b.inputText.setText("typed");
    assertEquals("typed", model.value.get());
    model.placeHolder.set("Say something");
    shadowOf(Looper.getMainLooper()).idle();
    // Changing only the placeholder rebinds the hint and leaves the typed text in place.
    assertEquals("Say something", b.inputText.getHint().toString());
    assertEquals("typed", b.inputText.getText().toString());
  }
}
