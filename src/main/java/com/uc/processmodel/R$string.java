/*
 * Holds the generated integer resource id of the app_name string.
 */
package com.uc.processmodel;

public final class R$string {
	public static final int app_name = 2131886110;
}
