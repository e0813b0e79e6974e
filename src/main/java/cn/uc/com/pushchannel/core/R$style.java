/*
 * Holds one integer resource id constant for the trans style.
 */
package cn.uc.com.pushchannel.core;

public final class R$style {
   public static final int trans = 2131952383;
}
