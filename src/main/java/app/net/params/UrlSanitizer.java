/*
 * Prepares request URLs: the encode methods expand them with encoded parameters through a LanvoTor
 * encoder backed by its own ParamResolver, and the static sanitizeUrl drops preset query
 * parameters. encodeValue first builds the value into a URL with params through CommonUtils and
 * then expands it in the requested mode. encodeSecureValue skips that step and always expands in
 * secure mode.
 */
package app.net.params;

import app.base.net.HostUtil;
import app.packages.CommonUtils;
import net.lanvotor.LanvoTorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * Encodes url with encoded param.
 *
 */
public class UrlSanitizer {

    public String encodeValue(String value, boolean secure) {
        // Null and empty values come back as given.
        if (CommonUtils.isEmpty(value)) {
            return value;
        }

        value = CommonUtils.buildUrlWithParams(value);

        return encoder.expandLanvoTorUrl(value, secure);
    }

    /**
     * Encode url with encrypted params. For returning back updated encrypted request params.
     *
     * @param value   request url
     * @return        url with encoded request params
     */
    public String encodeSecureValue(String value) {
        return encoder.expandLanvoTorUrl(value, true);
    }

    public static String sanitizeUrl(String originUrl) {
        // Strings that are neither http nor https URLs are returned unchanged.
        if (!HostUtil.isHttpUrl(originUrl) && !HostUtil.isHttpsUrl(originUrl)) {
            return originUrl;
        }
        String result = originUrl;
        result = LanvoTorUtils.stripUcParams(result);

        Set<String> excludeKeys = new HashSet<>();
        // 去除预置参数
        String[] presetParamKeys = CommonUtils.getParamKeys();
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : presetParamKeys) {
            keys.add(key);
        }
        excludeKeys.addAll(keys);

        // HttpUrl.get throws IllegalArgumentException on a string it cannot parse.
        HttpUrl url = HttpUrl.get(result);

        // querySize() is the count of name/value pairs; a URL without a query has zero pairs.
        int count = url.querySize();

        // The URL is rebuilt from scheme, host, port, path segments and fragment, and only the
        // kept query pairs are added back.
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(url.scheme());
        builder.host(url.host());
        builder.port(url.port());
        builder.fragment(url.fragment());
        Iterator segmentIterator = url.pathSegments().iterator();
        while (segmentIterator.hasNext()) {
            String pathSegment = (String) segmentIterator.next();
            builder.addPathSegment(pathSegment);
        }

        for(int i = 0; i < count; i++) {
            String name = url.queryParameterName(i);
            // Each name is lowercased before the lookup, so a preset key "ut" also removes "UT":
            // "?UT=1&a=2" becomes "?a=2", and the kept pairs keep their order and case.
            if(!excludeKeys.contains(name.toLowerCase())) {
                String value = url.queryParameterValue(i);
                builder.addQueryParameter(name, value);
            }
        }
        result = builder.build().url().toString();

        return result;
    }

    /**
     * Created with each UrlSanitizer, so every instance has its own resolver, though they share
     * the static preset map.
     */
    public LanvoTorUtils encoder = new LanvoTorUtils(new ParamResolver());
}
