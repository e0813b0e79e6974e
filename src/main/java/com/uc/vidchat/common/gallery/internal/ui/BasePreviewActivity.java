/*
 * Builds its screen in code: a black root that holds a full-size ViewPager with a toolbar aligned
 * to the bottom edge. The adapter turns each Item in mItems into one ImageView page and loads its
 * uri through the spec's image engine. The toolbar starts hidden, and its apply button closes the
 * activity.
 */
package com.uc.vidchat.common.gallery.internal.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.uc.vidchat.R;
import com.uc.vidchat.common.gallery.internal.entity.Item;

import java.util.ArrayList;

import app.core.chat.common.gallery.engine.impl.GlideEngine;
import app.core.chat.common.gallery.internal.entity.SelectionSpec;

/**
 * Pages through pictures full screen. Below them sits a bar (R.id.bottom_toolbar, hidden at
 * first) with the check box, the original-size switch and the apply button, which a subclass may
 * hide.
 */
public class BasePreviewActivity extends AppCompatActivity {
    public ViewPager mPager;
    public PreviewPagerAdapter mAdapter;
    public CheckBox mCheckView;
    public TextView mApplyButton;
    public LinearLayout mOriginalLayout;
    public int mNavigationBarHeight;
    public SelectionSpec mSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpec = SelectionSpec.getInstance();
        // Reads the platform's navigation_bar_height dimension by name; when the system does not
        // have it, the height stays 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        mNavigationBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;

        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(0xFF000000);
        mPager = new ViewPager(this);
        // ViewPager needs a unique id to save and restore its state.
        mPager.setId(View.generateViewId());
        mAdapter = new PreviewPagerAdapter();
        mPager.setAdapter(mAdapter);
        root.addView(mPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bottomToolbar = new LinearLayout(this);
        bottomToolbar.setId(R.id.bottom_toolbar);
        bottomToolbar.setVisibility(View.GONE);
        bottomToolbar.setBackgroundColor(0xCC333333);
        mCheckView = new CheckBox(this);
        // The check box is enabled only when the shared SelectionSpec allows selection.
        mCheckView.setEnabled(mSpec.selectionEnabled);
        bottomToolbar.addView(mCheckView);
        mOriginalLayout = new LinearLayout(this);
        bottomToolbar.addView(mOriginalLayout);
        mApplyButton = new TextView(this);
        mApplyButton.setText(android.R.string.ok);
        mApplyButton.setTextColor(0xFFFFFFFF);
        mApplyButton.setOnClickListener(v -> finish());
        bottomToolbar.addView(mApplyButton);
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottomToolbar, toolbarParams);
        setContentView(root);
    }

    /**
     * One full-screen picture per page, loaded through the spec's image engine or Glide.
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        /**
         * Empty at creation; getCount and instantiateItem both read this list, so a page exists
         * for each Item in it.
         */
        public final ArrayList<Item> mItems = new ArrayList<>();

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page's view itself, so the key and the view are the same
            // object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Falls back to a new GlideEngine for each page when the spec has no engine.
            GlideEngine engine = mSpec.imageEngine != null ? mSpec.imageEngine : new GlideEngine();
            engine.loadImage(container.getContext(), imageView, mItems.get(position).uri);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
