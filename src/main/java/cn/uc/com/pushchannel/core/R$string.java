/*
 * Holds one integer resource id constant for the app_name string in this package.
 */
package cn.uc.com.pushchannel.core;

public final class R$string {
   public static final int app_name = 2131886110;
}
