package app.net.params;

import app.base.net.HostUtil;
import app.packages.CommonUtils;
import net.urlparam.UrlParamUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import p.D;

/**
 * Encodes url with encoded param.
 *
 */
public class UrlSanitizer {

    public String encodeValue(String value, boolean secure) {
        if (CommonUtils.isEmpty(value)) {
            return value;
        }

        value = CommonUtils.buildUrlWithParams(value);

        return encoder.expandParamUrl(value, secure);
    }

    /**
     * Encode url with encrypted params. For returning back updated encrypted request params.
     *
     * @param value   request url
     * @return        url with encoded request params
     */
    public String encodeSecureValue(String value) {
        return encoder.expandParamUrl(value, true);
    }

    public static String sanitizeUrl(String originUrl) {
        // Only http and https URLs are rebuilt; any other input is returned exactly as given.
        if (!HostUtil.isHttpUrl(originUrl) && !HostUtil.isHttpsUrl(originUrl)) {
            return originUrl;
        }
        String result = originUrl;
        result = UrlParamUtils.stripParams(result);

        // Preset parameter keys are dropped from the rebuilt URL. Names are lower-cased before the
        // lookup, so a preset key only matches if it is stored in lower case.
        Set<String> excludeKeys = new HashSet<>();
        // 去除预置参数
        String[] presetParamKeys = CommonUtils.getParamKeys();
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : presetParamKeys) {
            keys.add(key);
        }
        excludeKeys.addAll(keys);

        D url = D.get(result);

        List<String> params = url.apd;
        // apd holds names and values alternately, so the pair count is size / 2. For example, 5
        // entries give 2 pairs and the trailing name is ignored. A null list counts as zero pairs.
        int count = (params == null ? 0 : params.size()) / 2;

        D.a_2 builder = new D.a_2();
        builder.scheme(url.scheme);
        builder.Zg(url.host);
        builder.Xh(url.port);
        builder.fragment(url.fragment);
        Iterator segmentIterator = url._od.iterator();
        while (segmentIterator.hasNext()) {
            String pathSegment = (String) segmentIterator.next();
            builder.Yg(pathSegment);
        }

        // Kept pairs are re-added in their original order. Only the query is filtered; the other
        // parts are copied above.
        for(int i = 0; i < count; i++) {
            if (url.apd == null) {
                throw new IndexOutOfBoundsException();
            }
            String name = url.apd.get(i * 2);
            if(!excludeKeys.contains(name.toLowerCase())) {
                if (url.apd == null) {
                    throw new IndexOutOfBoundsException();
                }
                String value = url.apd.get(i * 2 + 1);
                builder.Va(name, value);
            }
        }
        result = builder.build().OS().toString();

        return result;
    }

    public UrlParamUtils encoder = new UrlParamUtils(new ParamResolver());
}
