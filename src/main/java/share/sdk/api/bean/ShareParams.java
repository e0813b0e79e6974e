/*
 * Mutable share content read by the intent senders: text fields, MIME type, local file path and
 * style.
 */
package share.sdk.api.bean;

import com.uc.base.share.bean.ShareType;

/**
 * 分享参数
 */
public class ShareParams {

    public String  title;
    @ShareType
    public String  mimeType;
    public String  text;
    public String  url;
    public String  summary;

    public String  filePath;
    /**
     * Value 1 makes GeneralIntentSender.buildExtras put the URL before the text.
     */
    @ShareType.StyleType
    public int     style;
}
