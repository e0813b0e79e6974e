/*
 * Smoke-tests five dialog fragments under Robolectric. Each test builds a bare FragmentActivity,
 * sets the dialog's arguments and mListener directly, shows it through the support
 * FragmentManager, and idles the main looper so queued work runs before the assertions. Listeners
 * append to one StringBuilder, so a single string comparison checks both which callbacks fire and
 * their order. Clicks go through the view binding's performClick, the same path a user tap takes.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogSmokeTest {
  @Test
  public void confirmDialog() {
    FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    ConfirmDialogFragment d = new ConfirmDialogFragment();
    Bundle b = new Bundle();
    b.putString("title", "T");
    b.putString("content", "C");
    b.putString("confirm_button_text", "Yes");
    d.setArguments(b);
    final StringBuilder log = new StringBuilder();
    // The anonymous adapter overrides only the callbacks this test logs; any other callback the
    // dialog makes goes to DialogListenerAdapter's own body and leaves nothing in log.
    d.mListener = new BaseDialogFragment.DialogListenerAdapter<Void>() {
      public void onConfirm() { log.append("confirm;"); }
      public void onCancel() { log.append("cancel;"); }
      public void onDismiss() { log.append("dismiss;"); }
    };
    d.show(a.getSupportFragmentManager());
    // show commits its fragment transaction asynchronously, so binding is only filled once the
    // main looper has run the queued work.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Yes", d.binding.confirmButton.getText().toString());
    assertEquals("C", d.binding.titleText.getText().toString());
    assertEquals(View.VISIBLE, d.binding.messageText.getVisibility());
    d.binding.confirmButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Confirm is logged before dismiss and cancel never appears, so a confirm click must not also
    // report a cancel.
    assertEquals("confirm;dismiss;", log.toString());
  }

  @Test
  public void inputDialogResult() {
    FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    InputDialogFragment d = new InputDialogFragment();
    Bundle b = new Bundle();
    b.putString("default_text", "abc");
    d.setArguments(b);
    final StringBuilder log = new StringBuilder();
    // Typed with String so the dialog's result reaches onResult as the text itself.
    d.mListener = new BaseDialogFragment.DialogListenerAdapter<String>() {
      public void onConfirm() { log.append("confirm;"); }
      public void onCancel() { log.append("cancel;"); }
      public void onResult(String v) { log.append("result=" + v + ";"); }
    };
    d.show(a.getSupportFragmentManager());
    shadowOf(Looper.getMainLooper()).idle();
    // Checks that the edit field was prefilled from the default_text argument before the test
    // overwrites it.
    InputDialogBaseBindingHolder.check(d);
    d.binding.edit.setText("hello");
    d.binding.confirmButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The typed text, not the default abc, is what onResult receives, and it arrives after
    // onConfirm.
    assertEquals("confirm;result=hello;", log.toString());
  }

  static class InputDialogBaseBindingHolder {
    static void check(InputDialogFragment d) {
      assertEquals("abc", d.binding.edit.getText().toString());
    }
  }

  @Test
  public void allowDialog() {
    FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    AllowDialogFragment d = new AllowDialogFragment();
    Bundle b = new Bundle();
    b.putString("allow_button_text", "Allow");
    d.setArguments(b);
    final StringBuilder log = new StringBuilder();
    d.mListener = new AllowDialogFragment.AllowDialogListenerAdapter() {
      public void onConfirm() { log.append("confirm;"); }
      public void onCancel() { log.append("cancel;"); }
      public void onAllow() { log.append("allow;"); }
    };
    d.show(a.getSupportFragmentManager());
    shadowOf(Looper.getMainLooper()).idle();
    // With only allow_button_text set, the cancel button is hidden.
    assertEquals(View.GONE, d.binding.cancelButton.getVisibility());
    d.binding.actionText.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Tapping the action text reports onAllow alone, with neither onConfirm nor onCancel.
    assertEquals("allow;", log.toString());
  }

  @Test
  public void linkEditDialogReturnsItsFieldsByKey() {
    FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // newInstance gives the dialog without any caller-set arguments.
    LinkEditDialogFragment d = LinkEditDialogFragment.newInstance();
    final java.util.List<java.util.Map<String, String>> results = new java.util.ArrayList<>();
    d.mListener = new BaseDialogFragment.DialogListenerAdapter<java.util.Map<String, String>>() {
      public void onConfirm() { }
      public void onCancel() { }
      public void onResult(java.util.Map<String, String> v) { results.add(v); }
    };
    d.show(a.getSupportFragmentManager());
    shadowOf(Looper.getMainLooper()).idle();
    d.binding.linkUrl.setText("http://x.example/v");
    d.binding.linkContent.setText("Body");
    d.binding.linkItemId.setText("42");
    d.binding.confirmButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // One confirm click yields exactly one result: a map keyed url, content and item_id holding
    // the field texts unchanged, so 42 stays the string "42".
    assertEquals(1, results.size());
    assertEquals("http://x.example/v", results.get(0).get("url"));
    assertEquals("Body", results.get(0).get("content"));
    assertEquals("42", results.get(0).get("item_id"));
  }

  @Test
  public void messageDialogCannotBeCancelled() {
    FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    MessageDialogFragment d = new MessageDialogFragment();
    // An empty Bundle: the dialog must show with none of its optional arguments set.
    d.setArguments(new Bundle());
    d.show(a.getSupportFragmentManager());
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(d.isCancelable());
    // A back press on the dialog must leave it showing, because the fragment reports itself not
    // cancelable.
    d.getDialog().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(d.getDialog().isShowing());
  }
}
