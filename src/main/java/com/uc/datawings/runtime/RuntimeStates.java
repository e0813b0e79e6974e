/*
 * Plain holder of two public fields, kept intact under code shrinking by @Keep.
 */
package com.uc.datawings.runtime;

import androidx.annotation.Keep;

@Keep
public class RuntimeStates {

    @Keep
    public boolean mIsNetworkConnected;

    @Keep
    public int mNetworkType;
}
