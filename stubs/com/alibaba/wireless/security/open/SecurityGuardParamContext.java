// Stand-in for the vendor security SDK (not served): the input of a signature request.
package com.alibaba.wireless.security.open;

import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
