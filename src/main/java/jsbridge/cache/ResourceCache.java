/*
 * Adds nothing to BundleCache and takes over its behavior unchanged.
 */
package jsbridge.cache;

import app.cache2.BundleCache;

public class ResourceCache<R> extends BundleCache<R> {
}
