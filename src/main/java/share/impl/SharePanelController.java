/*
 * Builds the list of share targets for a panel, lays them out as horizontal rows in a dialog, and
 * routes the user's choice to a share action. A call to share runs ShareQueryTask, whose
 * background step sets the exclusion filter and calls queryTargets; queryTargets then uses
 * buildShareItem and addMoreItem to fill the list from ShareConfigStore. onPostExecute either
 * falls back to queryAndShow, which asks ShareHelper for every supporting app, or builds the
 * dialog and attaches a ShareItemListener. Item type codes tie the steps together: 1 is More, 2 is
 * copy link, 3 is a custom entry and 4 is a row break.
 */
package share.impl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.base.share.R;
import com.uc.base.share.ShareCallback;
import com.uc.base.share.ShareHelper;
import com.uc.base.share.bean.QueryShareItem;
import com.uc.base.share.bean.ShareEntity;
import com.uc.base.share.bean.ShareType;
import com.uc.base.share.extend.resource.IResourceDelegate;
import com.uc.base.share.extend.resource.ShareResourceManager;

import app.util.CommonUtils;
import app.share.ShareFilter;
import share.sdk.api.bean.DefaultShareTargets;
import share.sdk.api.bean.ShareItemWrapper;
import app.share.result.ShareConfigStore;
import app.share.panel.ShareDialog;
import app.share.panel.ShareDialogBase;
import app.share.panel.ShareTargetInfo;
import app.share.task.AsyncShareTask;
import app.share.task.ShareExclusionFilter;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SharePanelController extends ShareBase {

    /**
     * The dialog now on screen; it is replaced on each new panel and dismissed by cancel.
     */
    public ShareDialog dialog;

    /**
     * Set per query in ShareQueryTask.doInBackground and read by buildShareItem to drop
     * blacklisted packages.
     */
    public ShareExclusionFilter filter;

    public final List<ShareItemWrapper> queryTargets(
            Context context, @ShareType String shareType) {
        ShareConfigStore configStore = ShareConfigStore.SingletonHolder.instance;
        // When More is enabled one slot is held back for it: with visibleCount 5 the first row
        // gets at most 4 targets, and addMoreItem then makes the fifth.
        int max = configStore.enableMore ? configStore.visibleCount - 1 : configStore.visibleCount;
        // With no multiline config, a single row is filled from the default packages in order
        // until max non-null items are found.
        if (configStore.multilinePackageList == null
                || configStore.multilinePackageList.size() <= 0) {
            List<ShareItemWrapper> items = new ArrayList<>();
            for (String packageName : DefaultShareTargets.defaultPackages) {
                ShareItemWrapper item = buildShareItem(context, shareType,
                        packageName);
                if (item != null) {
                    items.add(item);
                    if (items.size() >= max) {
                        break;
                    }
                }
            }
            addMoreItem(configStore, items);
            return items;
        } else {
            List<ShareItemWrapper> items = new ArrayList<>();
            int line = 0;
            for (String[] pkgs : configStore.multilinePackageList) {
                // Only the first row is capped by visibleCount; each later row may hold as many
                // items as its config entry lists.
                if (line > 0) {
                    max = pkgs.length;
                }

                List<ShareItemWrapper> lineItems = new ArrayList<ShareItemWrapper>();
                List<String> packages = new ArrayList<String>();
                // i indexes defaultPackages and is shared by the "?" substitution and the fill
                // loop below, so filling resumes after the defaults that placeholders already
                // used.
                int i = 0;
                boolean full = false;
                for (String pkg : pkgs) {
                    // "?" takes the next default target
                    if ("?".equals(pkg)) {
                        pkg = DefaultShareTargets.defaultPackages[i++];
                    }
                    // Duplicates are skipped after "?" is resolved, so a placeholder that resolves
                    // to a package already listed in the row adds nothing.
                    if (packages.contains(pkg)) {
                        continue;
                    }
                    packages.add(pkg);

                    ShareItemWrapper item;
                    // custom entries are written as ~label@iconRes
                    if (pkg.startsWith("~")) {
                        QueryShareItem queryItem = new QueryShareItem();
                        queryItem.mItemType = 3;
                        queryItem.mPackageName = pkg;
                        // For "~Save@42" the label becomes "Save" and mIconRes 42; custom entries
                        // skip buildShareItem, so the blacklist is not applied and itemInfo stays
                        // unset.
                        queryItem.mLabel = pkg.substring(1, pkg.indexOf("@"));
                        queryItem.mIconRes = Integer.parseInt(pkg.substring(pkg
                                .indexOf("@") + 1));
                        item = new ShareItemWrapper(queryItem);
                    } else {
                        item = buildShareItem(context, shareType, pkg);
                    }

                    if (item != null) {
                        lineItems.add(item);
                        // full is only updated when a non-null item is added; packages that fail
                        // to resolve do not count toward max.
                        full = lineItems.size() >= max;
                        if (full)
                            break;
                    }
                }

                // A row that ran out of configured entries is topped up with unused defaults,
                // starting where the placeholders stopped: for ["?", "com.a"], the fill starts at
                // defaultPackages[1].
                if (!full) {
                    for (; i < DefaultShareTargets.defaultPackages.length; i++) {
                        String pkg = DefaultShareTargets.defaultPackages[i];
                        if (packages.contains(pkg)) {
                            continue;
                        }
                        packages.add(pkg);
                        ShareItemWrapper item = buildShareItem(context, shareType, pkg);
                        if (item != null) {
                            lineItems.add(item);
                            if (lineItems.size() >= max) {
                                break;
                            }
                        }
                    }
                }
                items.addAll(lineItems);
                // More is appended only after the first row, so it sits at the end of that row.
                if (line == 0) {
                    addMoreItem(configStore, items);
                }
                // A type 4 marker goes between rows only, never after the last, which the layout
                // loop relies on to start a new row.
                if (line < configStore.multilinePackageList.size() - 1) {
                    // line break between rows
                    QueryShareItem queryShareItem = new QueryShareItem();
                    queryShareItem.mItemType = 4;
                    items.add(new ShareItemWrapper(queryShareItem));
                }
                line++;
            }
            return items;
        }

    }

    /**
     * Static entry used by ShareQueryTask to fall back to the full app query when the configured
     * list yields nothing usable.
     */
    public static void startShare(SharePanelController controller, Context context, ShareEntity entity, ShareCallback callback) {
        controller.queryAndShow(context, entity, callback);
    }

    /**
     * Queries all apps that support the share type asynchronously and hands the result to
     * AppsQueryCallback with a DialogShare that carries this controller's interceptor; it is also
     * the path taken when More is tapped.
     */
    public final void queryAndShow(Context context, ShareEntity entity, ShareCallback callback) {
        final DialogShare share = new DialogShare();
        share.shareInterceptor = shareInterceptor;

        CommonUtils.checkActivityContext(context);
        ShareHelper.queryAllSupportAppsAsync(
                context,
                entity.shareType,
                new AppsQueryCallback(share, context, entity, callback));
    }

    @Override
    public void share(final Context context, final ShareEntity entity, ShareCallback callback) {
        CommonUtils.checkActivityContext(context);

        // The query runs on AsyncShareTask so that package lookups happen off the calling thread
        // and the dialog is built in onPostExecute.
        final AsyncShareTask query = new ShareQueryTask(context, entity, callback);
        query.execute();

    }

    public final ShareItemWrapper buildShareItem(
            Context context, String shareType, String packageName) {
        // filter is null until the first query task runs, in which case nothing is excluded.
        if (filter != null && filter.packageBlacklist.contains(packageName)) {
            return null;
        }

        QueryShareItem queryShareItem;
        // CopyLink is a pseudo package: it gets a type 2 item without any package query.
        if ("CopyLink".equals(packageName)) {
            queryShareItem = new QueryShareItem();
            queryShareItem.mPackageName = packageName;
            queryShareItem.mItemType = 2;
        } else {
            List<QueryShareItem> queryShareItems = CommonUtils.queryShareItems(context, shareType,
                    packageName);
            if (queryShareItems == null || queryShareItems.isEmpty()) {
                return null;
            }
            queryShareItem = queryShareItems.get(0);
            // When a package offers several matching activities, the class name is cleared so the
            // item does not name only the first one.
            if (queryShareItems.size() > 1) {
                queryShareItem.mClassName = null;
            }
        }

        ShareItemWrapper shareItem = new ShareItemWrapper(queryShareItem);
        shareItem.itemInfo = ShareTargetInfo.getByPackage(packageName);
        return shareItem;
    }

    /**
     * Adds the More entry (type 1) with its ShareTargetInfo only when enableMore is set; otherwise
     * the list is left unchanged.
     */
    public final void addMoreItem(ShareConfigStore store, List<ShareItemWrapper> items) {
        if (store.enableMore) {
            QueryShareItem queryShareItem = new QueryShareItem();
            queryShareItem.mPackageName = "More";
            queryShareItem.mItemType = 1;
            ShareItemWrapper shareItem = new ShareItemWrapper(queryShareItem);
            shareItem.itemInfo = ShareTargetInfo.getByPackage("More");
            items.add(shareItem);
        }
    }

    @Override
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Forwards panel events to the caller's ShareCallback and turns a selected item into the
     * matching share action.
     */
    private class ShareItemListener implements ShareDialogBase.ShareDialogListener {
        public Context mContext;
        public ShareEntity entity;
        public ShareCallback callback;
        public ShareFilter env;

        public ShareItemListener(Context context, ShareEntity entity,
                                 ShareCallback callback, ShareFilter env) {
            this.mContext = context;
            this.entity = entity;
            this.callback = callback;
            this.env = env;
        }

        @Override
        public void onPanelCancel(int type) {
            if (callback != null) {
                callback.onShareCancel(type, null, null);
            }
        }

        @Override
        public void onPanelShow(int type) {
            if (callback != null) {
                // Event code 2 reports that the panel was shown.
                callback.onShareEvent(2, type, null, null);
            }
        }

        @Override
        public void onItemSelected(int panelType, QueryShareItem item) {
            // Each branch matches a type code from queryTargets; type 3 custom entries start no
            // share here and only the event below is reported.
            if (item.mItemType == 1) {
                queryAndShow(mContext, entity, callback);
            } else if (item.mItemType == 2) {
                final IntentShare intentShare = new IntentShare(item.mPackageName, item.mClassName);
                intentShare.index = panelType;
                IntentShare.ClipboardCallback shareCallback = intentShare.new ClipboardCallback(mContext, callback);
                // When generateShortLink reports false, no short link is pending, so the clipboard
                // callback is run at once with a null value.
                if (!CommonUtils.generateShortLink(entity, shareCallback)) {
                    shareCallback.onSuccess(entity, null);
                }
            } else if (item.mItemType != 3) {
                final IntentShare intentShare = new IntentShare(item.mPackageName, item.mClassName, env);
                intentShare.index = panelType;
                intentShare.doShare(mContext, entity, callback);
            }
            // Event code 3 is sent for every selection, More and custom entries included, after
            // the action has started.
            if (callback != null) {
                callback.onShareEvent(3, panelType, item.mPackageName, item.mClassName);
            }
        }
    }

    private class ShareQueryTask extends AsyncShareTask {

        public ShareEntity entity;
        public Context mContext;
        public ShareCallback mCallback;

        public ShareQueryTask(Context context, ShareEntity entity, ShareCallback callback) {
            this.mContext = context;
            this.entity = entity;
            this.mCallback = callback;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Each query sets its own entity's filter under the lock, so buildShareItem sees
            // this entity's exclusions even when another share starts meanwhile.
            synchronized (SharePanelController.this) {
                filter = new ShareExclusionFilter(entity);
                return queryTargets(mContext, entity.shareType);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object data) {
            List<ShareItemWrapper> result = (List<ShareItemWrapper>) data;
            // A list holding nothing, or only the More item when enableMore is set (size 1), falls
            // back to the full app query instead of showing a near-empty panel.
            if (result == null || result.size() <= (ShareConfigStore.SingletonHolder.instance.enableMore ? 1 : 0)) {
                startShare(SharePanelController.this, mContext, entity, mCallback);
                return;
            }

            // The activity may have finished while the query ran; no dialog is built for it then.
            if (CommonUtils.isActivityGone(mContext)) {
                return;
            }

            // A panel from an earlier query is closed first so only one dialog is kept in the
            // dialog field.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new ShareDialog(mContext);
            dialog.setListener(new ShareItemListener(mContext,
                    entity, mCallback, shareInterceptor));
            ShareDialog shareDialog = dialog;
            shareDialog.addTitleView();

            View contentView;
            if (result.isEmpty()) {
                contentView = shareDialog.createEmptyView();
            } else {
                ShareConfigStore configStore = ShareConfigStore.SingletonHolder.instance;
                int iconSize = shareDialog.getDimensionPixelOffset(R.dimen.share_sdk_item_icon_size);
                HorizontalScrollView scrollView = null;
                contentView = null;
                LinearLayout linesLayout = null;
                boolean firstInLine = true;
                LinearLayout lineLayout = null;
                // contentView null means a new row must start; a type 4 item closes the row, and
                // every other item is added as a TextView to the current lineLayout.
                for (int index = 0; index < result.size(); index++) {
                    ShareItemWrapper wrapper = result.get(index);
                    QueryShareItem item = wrapper.queryItem;
                    // start a new row
                    if (contentView == null) {
                        scrollView = new HorizontalScrollView(shareDialog.getContext());
                        contentView = scrollView;
                        scrollView.setHorizontalScrollBarEnabled(false);
                        scrollView.setFillViewport(true);
                        lineLayout = new LinearLayout(shareDialog.getContext());
                        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                        int padding = shareDialog.getDimensionPixelOffset(R.dimen.share_sdk_container_padding);
                        lineLayout.setPadding(padding, padding, padding, padding);
                        // With the default chain style and no fixed item width, items use weight 1
                        // against a weight sum of visibleCount, so each takes 1/visibleCount of
                        // the row even when the row is short.
                        if (configStore.itemChainStyle == 0 && configStore.itemWidth == 0) {
                            lineLayout.setWeightSum(shareDialog.config.visibleCount);
                        }
                        scrollView.addView(lineLayout, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Rows after the first are appended to the vertical container here; the
                        // first row is added when the first break creates that container.
                        if (linesLayout != null) {
                            linesLayout.addView(contentView);
                        }
                    }
                    if (item.mItemType == 4) {
                        // The vertical container is created lazily, so a single-row panel stays a
                        // bare HorizontalScrollView.
                        if (linesLayout == null) {
                            linesLayout = new LinearLayout(shareDialog.getContext());
                            linesLayout.setOrientation(LinearLayout.VERTICAL);
                            linesLayout.addView(scrollView);
                        }
                        scrollView = null;
                        contentView = null;
                        firstInLine = true;
                        lineLayout = null;
                    } else {
                        ShareTargetInfo itemInfo = wrapper.itemInfo;
                        TextView itemView = new TextView(shareDialog.getContext());
                        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
                        itemView.setCompoundDrawablePadding(
                                shareDialog.getDimensionPixelOffset(R.dimen.share_sdk_item_drawable_padding));
                        itemView.setTextColor(shareDialog.getTextColor());
                        itemView.setLines(1);
                        itemView.setTextAppearance(shareDialog.getContext(), R.style.share_sdk_panel_text_style);
                        itemView.setTag(item);
                        Drawable drawable;
                        String label;
                        if (itemInfo != null) {
                            Context context = shareDialog.getContext();
                            Drawable icon = item.mIcon;
                            Resources resources = context.getResources();
                            TypedValue value = new TypedValue();
                            // itemInfo.iconRes is a resource name, resolved to an id in the app's
                            // package; id 0 means no such drawable, and the item's own icon is
                            // used.
                            int identifier = resources.getIdentifier(itemInfo.iconRes, "drawable",
                                    context.getPackageName());
                            if (identifier != 0) {
                                resources.getValue(identifier, value, true);
                                CharSequence file = value.string;
                                // The resolved file name tells XML drawables apart from bitmaps;
                                // XML ones are parsed and inflated into a VectorDrawable by hand.
                                if (file != null && file.toString().endsWith(".xml")) {
                                    // xml drawables are inflated as vectors
                                    XmlResourceParser parser = null;
                                    try {
                                        parser = resources.getXml(identifier);
                                        AttributeSet attrs = Xml.asAttributeSet(parser);
                                        int type;
                                        // Skips to the first start tag, the root element that
                                        // inflate expects the parser to be positioned on.
                                        do {
                                            type = parser.next();
                                        } while (type != XmlPullParser.START_TAG
                                                && type != XmlPullParser.END_DOCUMENT);
                                        if (type != XmlPullParser.START_TAG) {
                                            throw new XmlPullParserException("No start tag found");
                                        }
                                        VectorDrawable vectorDrawable = new VectorDrawable();
                                        vectorDrawable.inflate(resources, parser, attrs);
                                        drawable = vectorDrawable;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        drawable = null;
                                    } finally {
                                        if (parser != null) {
                                            parser.close();
                                        }
                                    }
                                } else {
                                    String iconName = itemInfo.iconRes;
                                    IResourceDelegate delegate =
                                            ShareResourceManager.Holder.instance.getResourceDelegate();
                                    // For non-XML icons the resource delegate is asked first, then
                                    // the app's resources by the same name.
                                    if (delegate != null) {
                                        drawable = delegate.getDrawable(iconName);
                                    } else {
                                        drawable = null;
                                    }
                                    if (drawable == null) {
                                        Resources appResources = context.getResources();
                                        int iconId = appResources.getIdentifier(iconName, "drawable",
                                                context.getPackageName());
                                        if (iconId != 0) {
                                            drawable = appResources.getDrawable(iconId);
                                        } else {
                                            drawable = null;
                                        }
                                    }
                                }
                                if (drawable == null) {
                                    drawable = icon;
                                }
                            } else {
                                drawable = icon;
                            }
                            label = item.mLabel;
                            String localizedLabel = CommonUtils.getStringResource(shareDialog.getContext(),
                                    itemInfo.labelRes);
                            // A non-empty localized string replaces the label from the package
                            // query.
                            if (!TextUtils.isEmpty(localizedLabel)) {
                                label = localizedLabel;
                            }
                        } else {
                            // Without itemInfo, as with custom entries, the icon comes from mIcon
                            // or else from the mIconRes id.
                            drawable = item.mIcon;
                            if (drawable == null) {
                                drawable = shareDialog.getContext().getResources().getDrawable(item.mIconRes);
                            }
                            label = item.mLabel;
                        }
                        itemView.setText(label);
                        if (drawable != null) {
                            // setCompoundDrawables uses the bounds as set, so every icon is forced
                            // to iconSize square here.
                            drawable.setBounds(0, 0, iconSize, iconSize);
                        }
                        itemView.setCompoundDrawables(null, drawable, null, null);
                        // Clicks go to the dialog, which can find the item through the tag set
                        // above.
                        itemView.setOnClickListener(shareDialog);
                        LinearLayout.LayoutParams params;
                        // Chain style 1 sizes items to their content; otherwise a positive
                        // itemWidth fixes the width, and with neither each item takes weight 1.
                        if (configStore.itemChainStyle == 1) {
                            params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            int itemWidth = configStore.itemWidth;
                            if (itemWidth > 0) {
                                params = new LinearLayout.LayoutParams(itemWidth,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else {
                                params = new LinearLayout.LayoutParams(0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                            }
                        }
                        int itemMargin = configStore.itemMargin;
                        // A non-positive configured margin falls back to the dimension resource.
                        if (itemMargin <= 0) {
                            itemMargin = shareDialog.getDimensionPixelOffset(R.dimen.share_sdk_item_padding);
                        }
                        // The first item in each row gets no left margin, so the row starts at its
                        // own padding.
                        if (firstInLine) {
                            itemMargin = 0;
                        }
                        params.leftMargin = itemMargin;
                        lineLayout.addView(itemView, params);
                        contentView = scrollView;
                        firstInLine = false;
                    }
                }
                // With several rows the vertical container becomes the content; with one row
                // contentView is still the single scroll view.
                if (linesLayout != null) {
                    contentView = linesLayout;
                }
            }
            // Title, content and cancel button are added in that order before the dialog is shown.
            shareDialog.addContentView(contentView);
            shareDialog.addCancelButton();
            dialog.show();
        }
    }

}
