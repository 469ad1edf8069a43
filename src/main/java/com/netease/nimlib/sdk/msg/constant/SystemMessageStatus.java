/*
 * Where a system message that asks something stands: not answered yet, passed, declined, expired,
 * or a friend added directly with no application.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageStatus {
    init,
    passed,
    declined,
    expired,
    directAdd
}
