/*
 * Shows a view-only image gallery on top of the gallery preview screen. It hides the selection
 * controls and turns the serialized image list from the launching intent into pager items. It
 * opens at the requested index and hands page changes to a listener that holds this activity. When
 * the activity stops, it sends the pager's current index as a JS bridge event to the WebView
 * registered under the intent's webview index.
 */
package com.uc.vidchat.business.image;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.core.chat.common.gallery.MimeType;
import app.core.chat.common.gallery.internal.entity.SelectionSpec;
import app.reader.state.JsBridgeService;
import app.imagereader.listener.ImageEntity;
import app.imagereader.listener.ImageReaderPageListener;
import app.packages.CommonUtils;
import device.rom.StatusBarUtils;

import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.R;
import com.uc.vidchat.common.gallery.internal.entity.Item;
import com.uc.vidchat.common.gallery.internal.ui.BasePreviewActivity;
import com.ut.mini.UTAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImageReaderActivity extends BasePreviewActivity {

    // Reports the current index back to the WebView that opened the reader.
    public final void sendWebViewCallback(String keyName) {
        // The event name comes from the intent extra named by keyName; when it is missing or
        // empty, nothing is sent.
        String jsCallback = getIntent().getStringExtra(keyName);
        if (CommonUtils.isNotEmpty(jsCallback)) {
            // -1 is the default when no WebView index was passed, and any negative value skips the
            // event.
            int viewIndex = getIntent().getIntExtra("webview_index", -1);
            if (viewIndex >= 0) {
                // Locale.ROOT keeps the digits ASCII on every device locale, so the fourth page
                // (zero-based 3) yields {'index':3}.
                String data = String.format(Locale.ROOT, "{'index':%d}", mPager.getCurrentItem());
                WeakReference<WebView> reference = JsBridgeService.InstanceHolder.INSTANCE.webViews.get(viewIndex);
                // If no reference is stored at that index, or its WebView has been collected, null
                // is passed on as the target.
                JsBridgeService.emitEvent(reference != null ? reference.get() : null, jsCallback, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset the shared spec before the base class reads it.
        SelectionSpec spec = SelectionSpec.getCleanInstance();
        spec.orientation = 1;
        spec.selectionEnabled = false;

        super.onCreate(savedInstanceState);

        // The viewer is read-only, so the selection check, apply button and original-size toggle
        // are hidden after the base layout exists.
        mCheckView.setVisibility(View.GONE);
        mApplyButton.setVisibility(View.GONE);
        mOriginalLayout.setVisibility(View.GONE);

        List<ImageEntity> imageList;
        try {
            // A non-list extra fails the cast and lands in the catch, which logs and closes the
            // screen. Element types are not checked here.
            imageList = (List<ImageEntity>) getIntent().getSerializableExtra("image_list");
        } catch (Exception e) {
            LogInternal.e("ImageReaderActivity", "Input params <%s> error.", "image_list");
            finish();
            return;
        }

        List<Item> itemList = new ArrayList<>();
        // A null or empty list leaves the adapter empty, and the pager still opens.
        if (imageList != null && imageList.size() > 0) {
            for (ImageEntity e : imageList) {
                Uri uri = Uri.parse(e.getUrl());
                // Each entry is tagged JPEG with id -1 and zero size and duration; only the parsed
                // URI comes from the entity.
                itemList.add(new Item(-1L, MimeType.JPEG.toString(), 0L, 0L, uri));
            }
        }
        mAdapter.mItems.addAll(itemList);
        mAdapter.notifyDataSetChanged();
        // The bottom toolbar appears only for two or more images. With a navigation bar, its
        // margin grows by that bar's height so the toolbar sits above it.
        if (itemList.size() > 1) {
            View view = findViewById(R.id.bottom_toolbar);
            view.setVisibility(View.VISIBLE);
            if (StatusBarUtils.hasNavigationBar(this)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.bottomMargin += mNavigationBarHeight;
            }
        }

        // With no index extra, the reader starts at the first image.
        mPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        mPager.addOnPageChangeListener(new ImageReaderPageListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, "page_image_reader");
        Map<String, String> properties = new HashMap();
        properties.put("spm-cnt", CommonUtils.buildDefaultKey("image_reader"));
        properties.put("ev_ct", "article");
        UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, properties);
    }

    @Override
    public void onStop() {
        // Runs before super.onStop, so the WebView gets the index each time the reader leaves the
        // foreground, not only on close.
        sendWebViewCallback("webview_callback");
        super.onStop();
    }
}
