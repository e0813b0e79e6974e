/*
 * MIME type strings used as share intent types, plus style values for customizable share content.
 */
package com.uc.base.share.bean;

public @interface ShareType {
  /**
   * 纯文本格式
   */
  String Text = "text/plain";
  /**
   * 图片
   */
  String Image = "image/*";
  /**
   * 音频
   */
  String Audio = "audio/*";
  /**
   * 视频
   */
  String Video = "video/*";
  /**
   * 所有文件类型
   */
  String All = "*/*";


  @interface StyleType {
    int Normal = 0;
    int Fashion = 1;
  }
}
