/*
 * Declares no methods and serves only as a marker type.
 */
package net.zalrorix.config;

public interface FailureCallback {}
