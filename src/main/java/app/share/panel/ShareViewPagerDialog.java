/*
 * Paged share panel (panel type 2) that lays share targets out as grids of at most eight icons and
 * keeps a row of tab views in step with the current page. SharePagerAdapter builds every page up
 * front from the item list, skipping nulls and any package excluded by the filter set through
 * setEntity, and records the tallest page in pageHeight. Item clicks go through
 * ShareItemClickListener, which dismisses the dialog and reports the item. Page changes call
 * selectTab to mark the matching tab.
 */
package app.share.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.uc.base.share.R;
import com.uc.base.share.bean.QueryShareItem;
import com.uc.base.share.bean.ShareEntity;
import com.uc.base.share.core.view.GridLayout;
import com.uc.base.share.extend.resource.IResourceDelegate;
import com.uc.base.share.extend.resource.ShareResourceManager;

import app.share.task.ShareExclusionFilter;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareViewPagerDialog extends ShareDialogBase implements ViewPager.OnPageChangeListener {
    /**
     * Starts as WRAP_CONTENT (-2), so the first page with a positive measured height replaces it,
     * and after that only taller pages do. For example, pages measuring 300 and 180 pixels leave
     * it at 300.
     */
    public int pageHeight;

    /**
     * The tab currently marked selected. It is null until the first successful selectTab call.
     */
    public View selectedTab;
    public ShareExclusionFilter exclusionFilter;
    public LinearLayout tabContainer;

    public ShareViewPagerDialog(Context context) {
        super(context);
        panelType = 2;
        pageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    /**
     * Positions outside tabContainer's children are ignored, and nothing changes if the tab is
     * already selected. The old tab is cleared before the new one is set, so at most one tab is
     * marked. tabContainer must be set before any page is selected.
     */
    public final void selectTab(int position) {
        if (position < 0 || position >= tabContainer.getChildCount()) {
            return;
        }
        View newSelectedTab = tabContainer.getChildAt(position);
        if (selectedTab != newSelectedTab) {
            if (selectedTab != null) {
                selectedTab.setSelected(false);
            }
            newSelectedTab.setSelected(true);
            selectedTab = newSelectedTab;
        }
    }

    /**
     * Call this before creating the adapter, because the adapter reads exclusionFilter only while
     * it builds the pages.
     */
    public void setEntity(ShareEntity entity) {
        exclusionFilter = new ShareExclusionFilter(entity);
    }

    public class SharePagerAdapter extends PagerAdapter {
        // The owning dialog, used by the item click listeners.
        public final ShareViewPagerDialog dialog = ShareViewPagerDialog.this;
        public Context mContext;
        public int columnMargin;
        public int lineMargin;
        public int containerPadding;
        public int iconPadding;
        public int iconSize;
        public List<View> pageViews = new ArrayList<>();

        /**
         * Consumes data by removing items from the front until it is empty. The caller's list must
         * be mutable and ends up empty.
         */
        public SharePagerAdapter(Context context, List<QueryShareItem> data) {
            mContext = context;

            columnMargin = getDimensionPixelOffset(R.dimen.share_sdk_column_margin);
            lineMargin = getDimensionPixelOffset(R.dimen.share_sdk_line_margin);
            containerPadding = getDimensionPixelOffset(R.dimen.share_sdk_container_padding);
            iconPadding = getDimensionPixelOffset(R.dimen.share_sdk_item_drawable_padding);
            iconSize = getDimensionPixelOffset(R.dimen.share_sdk_item_icon_bigger_size);

            // An UNSPECIFIED spec of size 0 lets each grid report its natural height without any
            // parent limit.
            int spec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);

            // Each pass builds one page. For example, 11 usable items give pages of 8 and 3. If
            // every remaining entry is skipped, a page with no children is still added.
            while (!data.isEmpty()) {
                GridLayout gridLayout = new GridLayout(mContext);
                gridLayout.setPortraitLayout(2, 4);
                gridLayout.setLandscapeLayout(2, 4);
                gridLayout.setLineEnable(false);
                gridLayout.setColumnMargin(columnMargin);
                gridLayout.setLineMargin(lineMargin);
                gridLayout.setPadding(
                        containerPadding,
                        containerPadding,
                        containerPadding,
                        0);

                // Skipped entries do not count toward the eight, so a page keeps filling while
                // data remains.
                while (gridLayout.getChildCount() < 8 && !data.isEmpty()) {
                    QueryShareItem share = data.remove(0);
                    if (share == null) {
                        continue;
                    }
                    // Only packages in the filter's blacklist are dropped. Without a filter, every
                    // non-null item is kept.
                    if (exclusionFilter != null && exclusionFilter.packageBlacklist.contains(share.mPackageName)) {
                        continue;
                    }
                    TextView textView = new TextView(mContext);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextColor(CommonUtils.getColorByName(getContext(), "share_sdk_panel_text_color"));
                    textView.setTextAppearance(getContext(), R.style.share_sdk_panel_text_style);
                    textView.setLines(2);
                    textView.setCompoundDrawablePadding(iconPadding);

                    Drawable drawable = share.mIcon;
                    // The resource delegate, when present, may replace the icon. Whatever results
                    // is sized to an iconSize square and shown above the label.
                    IResourceDelegate transformer = ShareResourceManager.Holder.instance.getResourceDelegate();
                    if (transformer != null) {
                        drawable = transformer.transformDrawable(drawable);
                    }
                    if (drawable != null) {
                        drawable.setBounds(0, 0, iconSize, iconSize);
                    }
                    textView.setCompoundDrawables(null, drawable, null, null);
                    textView.setText(share.mLabel);
                    // The tag carries the item to ShareItemClickListener, which casts it back to
                    // QueryShareItem.
                    textView.setTag(share);
                    gridLayout.addView(textView);
                    textView.setOnClickListener(new ShareItemClickListener(this));
                }

                gridLayout.measure(spec, spec);
                int height = gridLayout.getMeasuredHeight();
                // The height > 0 check keeps a page that measures as zero from replacing the
                // initial WRAP_CONTENT value.
                if (height > 0 && pageHeight < height) {
                    pageHeight = height;
                }

                pageViews.add(gridLayout);
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged
            // and instantiate it again.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container,
                                int position,
                                @NonNull Object object) {
            // The view is removed from the pager but stays in pageViews, so instantiateItem can
            // add the same view back later.
            View page = pageViews.get(position);
            container.removeView(page);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // An out-of-range position returns null instead of throwing.
            if (position < 0 || position >= pageViews.size()) {
                return null;
            }
            View page = pageViews.get(position);
            container.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return page;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return object == view;
        }
    }
}
