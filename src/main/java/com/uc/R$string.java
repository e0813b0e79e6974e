package com.uc;

/**
 * Class: com.uc.R$string,
 *
 * String resources.
 */
public final class R$string {

    /**
     * Integer id of a string resource, not the text itself.
     */
    public static final int quake_module_name = 2131886332;

}
