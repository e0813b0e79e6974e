/*
 * Drives the app's custom widgets under Robolectric. Each test inflates or builds a view on a
 * fresh activity, then gives it a size with layOut or attaches it as content. It then feeds the
 * view touches, clicks, attribute sets or binding updates, and checks the heights, text, colours,
 * visibility or drawn pixels that result. The Rows adapter supplies blank rows of one fixed
 * height, so the comment list's height is always a multiple of one row pitch. Tests that read
 * glyph positions or pixels run in native graphics mode, so text layout and drawing produce real
 * values.
 */
package com.uc.vidchat.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.feed.usercenter.LinkTextHelper;
import app.ui.binding.CommentRegionBinding;
import app.ui.binding.PlayerItemBinding;
import app.ui.binding.PostCardBinding;
import app.ui.binding.ProductPanelBinding;
import app.ui.binding.RecommendBindingBase;
import app.widget.span.ColorToggleSpan;

import com.uc.vidchat.R;
import com.uc.vidchat.business.comment.LimitedRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's own widgets in the layouts that hold them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Every layOut call forces this width. The pager test drags by half of it, which leaves the
     * pager exactly halfway between its first two pages.
     */
    private static final int WIDTH = 1080;

    /**
     * setup() creates, starts and resumes a new AppCompatActivity on each call, so no test shares
     * a context or window with another.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Measures with EXACTLY specs on both sides and lays the view out at the origin, so the view
     * ends up WIDTH by height whatever its layout params ask. The comment test calls this again
     * after each expand or collapse because a new height only shows after a fresh measure pass.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, height);
    }

    /** Rows of a fixed height, as the comment list holds them. */
    static final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Left mutable so the comment test can cut the list from five rows to two and then call
         * notifyDataSetChanged.
         */
        int count;
        final int height;

        Rows(int count, int height) {
            this.count = count;
            this.height = height;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Each row is a blank view whose only property of note is its fixed height, which
            // makes the list's height an exact multiple of it. The holder is an empty anonymous
            // subclass because RecyclerView.ViewHolder is abstract.
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(row) { };
        }

        /**
         * Nothing to bind: the rows carry no data, only their height.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /** The comment list shows one row, grows to at most three, tells how much it grew, and folds back. */
    @Test
    public void commentListGrowsToThreeRowsAndFoldsBack() {
        CommentRegionBinding region = DataBindingUtil.inflate(LayoutInflater.from(activity()), R.layout.comment_region, null, false);
        LimitedRecyclerView list = region.commentList;
        // itemSpacing is the pitch of one row. The check below pins it to the item height plus the
        // spacing dimension, summed as floats and then truncated to int.
        int row = list.itemSpacing;
        assertEquals(row, (int) (list.getResources().getDimension(R.dimen.comment_item_height)
                + list.getResources().getDimension(R.dimen.comment_item_spacing)));
        // Five rows is more than the three the expanded list may show, so the cap, not the item
        // count, sets the expanded height.
        list.setAdapter(new Rows(5, row));
        List<int[]> growth = new ArrayList<>();
        // Each callback is stored as a pair of its height and its state for the checks below.
        list.setOnExpandedItemListener((height, state) -> growth.add(new int[]{height, state}));
        View root = region.getRoot();

        // Folded, the list shows exactly one row.
        layOut(root, 1920);
        assertEquals(row, list.getHeight());
        list.expand();
        layOut(root, 1920);
        assertEquals(3 * row, list.getHeight());
        // The single expand reports how far the list grew: two extra rows, so 2 * row, with a
        // state of 2.
        assertEquals(1, growth.size());
        assertEquals(2 * row, growth.get(0)[0]);
        assertEquals(2, growth.get(0)[1]);
        // A second expand while already at three rows changes nothing and reports nothing, so
        // growth keeps a single entry.
        list.expand();
        layOut(root, 1920);
        assertEquals(1, growth.size());

        list.collapse();
        layOut(root, 1920);
        assertEquals(row, list.getHeight());
        ((Rows) list.getAdapter()).count = 2;
        list.getAdapter().notifyDataSetChanged();
        list.expand();
        layOut(root, 1920);
        assertEquals(2 * row, list.getHeight());
        assertEquals(1, growth.get(1)[1]);
    }

    /**
     * Down time and event time are both the current uptime and the meta state is 0, so each event
     * looks freshly started.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Dispatches straight to the given view, skipping any interception by its parents.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(event(action, x, y));
    }

    /** The feed page takes a mostly leftward swipe from its pager and reports it once released. */
    @Test
    public void feedPageReportsALeftSwipeOnly() {
        RecommendBindingBase page = DataBindingUtil.inflate(LayoutInflater.from(activity()), R.layout.recommend_feed_activity, null, false);
        layOut(page.getRoot(), 1920);
        // A one-element array gives the lambda a counter it can change, since a captured local
        // must be effectively final.
        int[] slides = {0};
        page.slideLayout.setCallback(() -> slides[0]++);

        // First swipe, from (500, 1500) to (300, 900): 200 px left but 600 px up. It is mostly
        // vertical, so it must not be reported.
        touch(page.slideLayout, MotionEvent.ACTION_DOWN, 500, 1500);
        touch(page.slideLayout, MotionEvent.ACTION_MOVE, 480, 1200);
        touch(page.slideLayout, MotionEvent.ACTION_MOVE, 300, 900);
        touch(page.slideLayout, MotionEvent.ACTION_UP, 300, 900);
        assertEquals(0, slides[0]);

        // Second swipe, from (800, 1500) to (300, 1510): 500 px left and only 10 px down. After
        // ACTION_UP the callback has run exactly once.
        touch(page.slideLayout, MotionEvent.ACTION_DOWN, 800, 1500);
        touch(page.slideLayout, MotionEvent.ACTION_MOVE, 700, 1505);
        touch(page.slideLayout, MotionEvent.ACTION_MOVE, 300, 1510);
        touch(page.slideLayout, MotionEvent.ACTION_UP, 300, 1510);
        assertEquals(1, slides[0]);
    }

    /** The sign-in button takes its title, signed-in text and colour from the layout's attributes. */
    @Test
    public void signInButtonReadsItsAttributes() {
        // Attribute values are given as strings and resolved as the framework would resolve them.
        // #FF0000FF is opaque blue, which is why the colour check compares with Color.BLUE.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sibTitle, "Sign in")
                .addAttribute(R.attr.sibSignedText, "Signed in")
                .addAttribute(R.attr.sibTitleColor, "#FF0000FF")
                .build();
        SignInButton button = new SignInButton(activity(), attrs);
        // No inflater runs for a view built in code, so onFinishInflate, which an inflater would
        // call, is called by hand before the text view is read.
        button.onFinishInflate();
        assertEquals("Sign in", button.textView.getText().toString());
        assertEquals(Color.BLUE, button.textView.getCurrentTextColor());
        // Switching to signed in swaps the title for the signed-in text taken from the attributes.
        button.setSignedIn(true);
        assertEquals("Signed in", button.textView.getText().toString());
    }

    /** A link pressed in a linked text takes the pressed colour until it is released. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkTextShowsThePressedLink() {
        // Native graphics mode gives the text a real layout, so getPrimaryHorizontal below returns
        // a usable glyph position.
        TextView text = new TextView(activity());
        text.setLayoutParams(new ViewGroup.LayoutParams(WIDTH, 400));
        LinkTextHelper.applyLinkText(text, R.string.privacy_alt);
        layOut(text, 400);
        Spannable spannable = (Spannable) text.getText();
        ColorToggleSpan[] links = spannable.getSpans(0, spannable.length(), ColorToggleSpan.class);
        assertEquals(2, links.length);
        ColorToggleSpan first = links[0];
        // Takes the x of the first link's second character, so a touch there lands inside the link
        // rather than on its edge. y = 5 puts the touch on the top line, where the first link has
        // to start for this check to hold.
        float x = text.getLayout().getPrimaryHorizontal(spannable.getSpanStart(first) + 1);
        TextPaint paint = new TextPaint();

        // Touches go to the movement method directly. The same paint is reused each time, and
        // updateDrawState overwrites its colour on every call.
        text.getMovementMethod().onTouchEvent(text, spannable, event(MotionEvent.ACTION_DOWN, x, 5));
        first.updateDrawState(paint);
        assertEquals(text.getResources().getColor(R.color.color_833FFF), paint.getColor());
        assertTrue(first.pressed);
        // Releasing clears the pressed state, so the span paints its normal colour again.
        text.getMovementMethod().onTouchEvent(text, spannable, event(MotionEvent.ACTION_UP, x, 5));
        first.updateDrawState(paint);
        assertEquals(first.normalColor, paint.getColor());
    }

    /** A post's long description shows its first two lines with the mark; clicks open and close it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postDescriptionFoldsToTwoLines() {
        Activity activity = activity();
        PostCardBinding card = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.video_description_layout, null, false);
        // Setting the card as content attaches it and lays it out at the window's size, which
        // gives the description a width to break its lines against.
        activity.setContentView(card.getRoot());
        // Sixty short words are far more than two lines hold at the window width, so the text has
        // to be cut.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("word").append(i).append(' ');
        }
        card.setTitle(text.toString());
        // Pushes the title into the views now rather than at the next frame. Idling the main
        // looper then runs layout and any posted work that builds the folded text.
        card.executePendingBindings();
        shadowOf(Looper.getMainLooper()).idle();
        ReadMoreTextView description = card.descriptionText;

        assertTrue(description.getText().toString().endsWith(ReadMoreTextView.MORE));
        assertTrue(description.getText().length() < text.length());
        // One click shows the full title; a second click folds it back to the marked two-line
        // form.
        description.performClick();
        assertEquals(text.toString(), description.getText().toString());
        description.performClick();
        assertTrue(description.getText().toString().endsWith(ReadMoreTextView.MORE));
    }

    /** A double tap on a video shows a heart, calls the like back once, and the hearts run out. */
    @Test
    public void doubleTapOnAVideoLikesIt() {
        PlayerItemBinding item = DataBindingUtil.inflate(LayoutInflater.from(activity()), R.layout.video_player_item, null, false);
        DoubleLikeView likeView = item.likeView;
        int[] likes = {0};
        likeView.setDoubleLikeListener(() -> likes[0]++);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point, each released 20 ms after its press. The pair
        // counts as one double tap, so the like listener runs once.
        for (long at : new long[]{t, t + 100}) {
            likeView.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 200, 300, 0));
            likeView.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 200, 300, 0));
        }
        assertEquals(1, likes[0]);
        // The heart animation is running right after the double tap. Three seconds of looper time
        // carry it to its end.
        assertTrue(DoubleLikeView.getAnimator(likeView).isStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(DoubleLikeView.getAnimator(likeView).isStarted());
    }

    /** The icon takes its drawable and size from the layout's attributes; one side alone keeps the intrinsic size. */
    @Test
    public void iconViewSizesItsIcon() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ivIcon, "@android:drawable/ic_delete")
                .addAttribute(R.attr.ivIconWidth, "30px")
                .addAttribute(R.attr.ivIconHeight, "20px")
                .build();
        IconView icon = new IconView(activity(), attrs);
        // The sizes of 30px by 20px set the bounds directly, anchored at the origin.
        assertEquals(new Rect(0, 0, 30, 20), icon.iconDrawable.getBounds());
        // Once the height is 0, only the 30px width remains set. Yet the bounds width returns to
        // the drawable's intrinsic width, so a lone side is not applied.
        icon.setIconHeight(0);
        assertEquals(icon.iconDrawable.getIntrinsicWidth(), icon.iconDrawable.getBounds().width());
    }

    /** A product panel without shares shows its button and hides the loading bar: the binding adapter sets visible or gone. */
    @Test
    public void productPanelShowsItsButton() {
        ProductPanelBinding panel = DataBindingUtil.inflate(LayoutInflater.from(activity()), R.layout.loading_offline_error_state_dark, null, false);
        // The opposite states are set first, so the checks below only pass if
        // executePendingBindings really writes both visibilities.
        panel.actionButton.setVisibility(View.INVISIBLE);
        panel.loadingBar.setVisibility(View.VISIBLE);
        panel.executePendingBindings();
        assertEquals(View.VISIBLE, panel.actionButton.getVisibility());
        assertEquals(View.GONE, panel.loadingBar.getVisibility());
    }

    /**
     * Draws the whole view into an ARGB_8888 bitmap and reads one pixel at x on the vertical
     * middle. An undrawn pixel reads 0, fully transparent. Real drawing needs native graphics
     * mode.
     */
    private static int pixel(View view, int x) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, view.getHeight() / 2);
    }

    /** The dots follow the pager named in the layout as it is dragged, and are rebuilt when its pages change. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagerIndicatorFollowsThePager() {
        Activity activity = activity();
        ViewPager pager = new ViewPager(activity);
        // The indicator finds the pager through this id, which its spiViewPager attribute names as
        // @id/pager.
        pager.setId(R.id.pager);
        // Three plain pages. instantiateItem adds each page view to the container and returns the
        // view itself as the key, which isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }
        });
        // Selected dots are 20px and the others 10px, with 10px between them; selected dots are
        // red and the others grey.
        SimplePagerIndicator indicator = new SimplePagerIndicator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.spiViewPager, "@id/pager")
                .addAttribute(R.attr.spiSelectedSize, "20px")
                .addAttribute(R.attr.spiUnselectedSize, "10px")
                .addAttribute(R.attr.spiDotSpacing, "10px")
                .addAttribute(R.attr.spiSelectedColor, "#FFFF0000")
                .addAttribute(R.attr.spiNormalColor, "#FF888888")
                .build());
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(pager, new LinearLayout.LayoutParams(WIDTH, 400));
        // The indicator is a sibling of the pager under one parent. Idling after setContentView
        // lets it look the pager up and lay itself out.
        page.addView(indicator);
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        // 80 matches three slots of the selected size (60px) plus two 10px gaps. x = 10 is the
        // middle of the first slot (red) and x = 40 the middle of the second (grey). x = 33 lies
        // in the second slot but outside a 10px dot centred at 40, so it is transparent.
        assertEquals(80, indicator.getWidth());
        assertEquals(Color.RED, pixel(indicator, 10));
        assertEquals(Color.GRAY, pixel(indicator, 40));
        assertEquals(0, pixel(indicator, 33));

        // Dragging left by half a page leaves the pager halfway to page 1. Both dots take the 50%
        // mix of red and grey, and the second dot has grown enough to cover x = 33.
        pager.beginFakeDrag();
        pager.fakeDragBy(-WIDTH / 2f);
        int mixed = (Integer) new ArgbEvaluator().evaluate(0.5f, Color.RED, Color.GRAY);
        assertEquals(mixed, pixel(indicator, 10));
        assertEquals(mixed, pixel(indicator, 40));
        assertTrue(pixel(indicator, 33) != 0);
        pager.endFakeDrag();

        // Jumping to page 1 without animation and then notifying the adapter makes the indicator
        // rebuild, so red and grey swap places.
        pager.setCurrentItem(1, false);
        pager.getAdapter().notifyDataSetChanged();
        assertEquals(Color.GRAY, pixel(indicator, 10));
        assertEquals(Color.RED, pixel(indicator, 40));
    }
}
