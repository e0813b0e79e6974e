/*
 * Turns a string resource with underlined parts into clickable links. The first underline opens
 * the privacy policy and the second the terms of service. Each link switches between the two
 * colors when pressed.
 */
package app.feed.usercenter;

import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.widget.span.ClickableLinkMovement;

import com.uc.vidchat.R;

public final class LinkTextHelper {

    /** 设置原始文本的字串的点击事件 */
    public static final void applyLinkText(TextView textView, @StringRes int resId) {
        int normalTextColor = textView.getResources().getColor(R.color.color_F6F6F6);
        int pressTextColor = textView.getResources().getColor(R.color.color_833FFF);
        // One ClickableLinkMovement instance is created lazily and shared by every TextView set up
        // here.
        if (ClickableLinkMovement.sInstance == null) {
            ClickableLinkMovement.sInstance = new ClickableLinkMovement();
        }
        textView.setMovementMethod(ClickableLinkMovement.sInstance);
        Resources resources = textView.getResources();
        // Html.fromHtml turns <u> tags into UnderlineSpans, which mark where the links go.
        Spanned text = Html.fromHtml(resources.getString(resId));
        // The string must have at least two underlined parts, or indexing spans throws. For "Agree
        // to <u>Privacy</u> and <u>Terms</u>", spans[0] covers "Privacy" and spans[1] covers
        // "Terms".
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        // Copying into a SpannableString makes the text mutable. The underline spans are kept, so
        // the links stay underlined.
        SpannableString builder = new SpannableString(text);
        PrivacyPolicyLinkSpan privateSpan = new PrivacyPolicyLinkSpan(normalTextColor, pressTextColor, normalTextColor, pressTextColor);
        TermsOfServiceLinkSpan serviceSpan = new TermsOfServiceLinkSpan(normalTextColor, pressTextColor, normalTextColor, pressTextColor);
        builder.setSpan(privateSpan, text.getSpanStart(spans[0]),
                text.getSpanEnd(spans[0]), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(serviceSpan, text.getSpanStart(spans[1]),
                text.getSpanEnd(spans[1]), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }
}
