// Stand-in for the older vendor security SDK (not served): the input of a signature request.
package com.taobao.wireless.security.sdk;

import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
