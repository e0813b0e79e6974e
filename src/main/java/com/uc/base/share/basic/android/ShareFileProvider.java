/*
 * Subclasses FileProvider unchanged, giving the library its own provider class name.
 */
package com.uc.base.share.basic.android;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
