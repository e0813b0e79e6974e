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
    ZoneRecommendBinding b = DataBindingUtil.inflate(LayoutInflater.from(a), 2131492955, null, false);
    assertTrue(b instanceof ZoneRecommendBindingImpl);
    assertNotNull(b.zoneInteraction);
    assertNotNull(b.zoneInteraction.likeLottie);
    assertNotNull(b.doubleLikeView);
    assertNotNull(b.player);
    assertSame(b, DataBindingUtil.getBinding(b.getRoot()));
    assertTrue(b.hasPendingBindings());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(b.hasPendingBindings());
    assertFalse(b.zoneInteraction.hasPendingBindings());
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
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .setStyleAttribute("@style/FollowButtonStyle")
        .addAttribute(R.attr.fbFollowedText, "Joined")
        .addAttribute(R.attr.fbUnfollowText, "Join")
        .build();
    FollowButton f = new FollowButton(a, attrs);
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
}
