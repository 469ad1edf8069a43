/*
 * Where a message's attachment stands: not moved yet, moving, moved, failed, cancelled.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def,
    transferring,
    transferred,
    fail,
    cancel
}
