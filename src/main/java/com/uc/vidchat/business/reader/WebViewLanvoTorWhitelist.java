package com.uc.vidchat.business.reader;

import java.util.List;

/**
 * The CMS item "webview_ucparams_whitelist": the hosts whose links get the common parameters
 * written into them, as {"host_list": [{"host": "example.com"}, ...]}.
 */
public class WebViewLanvoTorWhitelist {
    public List<Host> host_list;

    public List<Host> getHost_list() {
        return host_list;
    }

    public static class Host {
        public String host;

        public String getHost() {
            return host;
        }
    }
}
