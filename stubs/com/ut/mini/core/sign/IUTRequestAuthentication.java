package com.ut.mini.core.sign;

/**
 * Stand-in for the analytics SDK's request signer type (not served).
 */
public interface IUTRequestAuthentication {
}
