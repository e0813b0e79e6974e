/*
 * Holds a debug push outcome: a success flag and optional task id.
 */
package com.uc.vidchat.business.debug

import com.uc.base.annotation.KeepNotProguard

@KeepNotProguard
data class DebugPushResponse(var success: Boolean = false, var taskId: String? = null)
