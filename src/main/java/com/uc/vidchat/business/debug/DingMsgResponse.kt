/*
 * Holds a reply's integer code and optional message, both mutable.
 */
package com.uc.vidchat.business.debug

import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class DingMsgResponse(var code: Int = 0, var message: String? = null)
