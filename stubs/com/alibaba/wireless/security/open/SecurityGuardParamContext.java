/*
 * Stand-in for the vendor security SDK (not served by any registry): the input of a signature
 * request, the app key that names the signing key and the values to sign.
 */
package com.alibaba.wireless.security.open;

import java.util.HashMap;
import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap = new HashMap<>();
    public int requestType;
}
