/*
 * Read-side view exposing an int code, a description string and a ResponseBody.
 */
package net.talletra.api;

import net.talletra.data.ResponseBody;

public interface NetworkInfo2 {
    int getCode();
    String getDesc();
    ResponseBody getError();
}
