/*
 * Normalizes a URL by sanitizing it and writing its query parameters back in sorted order, so URLs
 * that differ only in parameter order give the same string.
 */
package jsbridge.cache;

import app.cache2.PreloadCache;
import app.net.params.UrlSanitizer;

import java.util.Arrays;

public class SortedQueryKeyFactory extends PreloadCache {
    @Override
    public String processUrl(String originUrl) {
        String url = UrlSanitizer.sanitizeUrl(originUrl);
        int flag = url.indexOf("?");
        // When there is no '?', or the '?' is at index 0, the whole URL is kept as the path and
        // nothing is sorted.
        if (flag <= 0) {
            flag = url.length();
        }
        StringBuffer stringBuffer = new StringBuffer(url.substring(0, flag));
        if (flag < url.length()) {
            String end = url.substring(flag + 1);
            String split = "?";
            boolean needAppend = true;
            // Query parameters are written back in sorted order
            String[] params = end.split("&");
            Arrays.sort(params);
            for (String param : params) {
                stringBuffer.append(split);
                stringBuffer.append(param);
                // The first parameter follows '?' and every later one follows '&', so b=2&a=1
                // becomes ?a=1&b=2 in plain string order.
                if (needAppend) {
                    split = "&";
                }
                needAppend = false;
            }
        }
        return stringBuffer.toString();
    }
}
