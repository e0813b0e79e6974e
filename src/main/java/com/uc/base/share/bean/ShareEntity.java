package com.uc.base.share.bean;

public class ShareEntity {
  public String id;

  /**
   * {@link ShareType#Text}, {@link ShareType#Image}，
   * {@link ShareType#Video}, {@link ShareType#All}
   * {@link ShareType#Audio}
   */
  @ShareType
  public String shareType = ShareType.Text;

  // 可以被定制化的分享内容格式
  @ShareType.StyleType
  public int style;

  public String title;
  public String text;

  // 分享卡片副标题
  public String summary;

  // 渲染卡片缩略图
  public String thumbnailUrl;

  // 分享卡片渲染 点击跳转url
  public String url;

  // 本地文件路径
  public String filePath;

  // 是否支持短链转化
  public boolean supportShortLink = true;

  public String sourceFrom;

  // 方便拓展分享下游信息
  public Object extObj;

  public String streamUrl;
}
