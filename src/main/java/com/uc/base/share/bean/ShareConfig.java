/*
 * Display and short-link settings for the share panel: title and cancel visibility, column count,
 * item spacing style and size, and package rows per line.
 */
package com.uc.base.share.bean;

import java.util.ArrayList;

public class ShareConfig {

  /**
   * Values for itemChainStyle; the field's default of 0 selects AVERAGE.
   */
  public static class ItemChainStyle {
    public static final int AVERAGE = 0;
    public static final int SPREAD = 1;
  }

  // 是否显示标题
  public boolean showTitle = true;
  // 是否显示Cancel 按钮
  public boolean showCancelButton = true;
  public boolean enableMore = true;
  // 展示列数
  public int visibleCount = 4;
  // 项间样式 默认为等间隔样式
  public int itemChainStyle;
  // 控制分享菜单在某些情景能显示的条目
  @Deprecated
  public String[] packageList;

  public ArrayList<String[]> multilinePackageList;

  /**
   * Creates the row list on first use. Each call appends one row in order, and duplicates are
   * kept.
   */
  public void addPanelItemRow(String[] packageArray) {
    if (multilinePackageList == null) {
      multilinePackageList = new ArrayList<>();
    }
    multilinePackageList.add(packageArray);
  }

  /**
   * Returns the live list, or null if no row was ever added.
   */
  public ArrayList<String[]> getMultilinePackageList() {
    return multilinePackageList;
  }

  /**
   * 每一个条目的宽度
   */
  public int itemWidth;

  /**
   * item Margin
   */
  public int itemMargin;

  // 分享短域名 平台key
  public String requestUrlForShortLink;
  public String appKeyForShortLink;
  public String signKeyForShortLink;
}
