/*
 * Holds one integer resource id constant for the transparent color.
 */
package cn.uc.com.pushchannel.core;

public final class R$color {
   public static final int transparent = 2131099933;
}
