/*
 * Reports each page selection in the image reader's ViewPager back to its activity by sending the
 * fixed callback name "webview_callback_2". Scroll progress and scroll-state changes are ignored,
 * and their methods are left empty.
 */
package app.imagereader.listener;

import androidx.viewpager.widget.ViewPager;

import com.uc.vidchat.business.image.ImageReaderActivity;

public class ImageReaderPageListener implements ViewPager.OnPageChangeListener {
    public final ImageReaderActivity activity;

    public ImageReaderPageListener(ImageReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.sendWebViewCallback("webview_callback_2");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
