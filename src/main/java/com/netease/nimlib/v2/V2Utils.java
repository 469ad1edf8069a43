/*
 * Small helpers of the V2 calls.
 */
package com.netease.nimlib.v2;

import com.netease.nimlib.sdk.v2.V2NIMErrorCode;

public final class V2Utils {

    private V2Utils() {
    }

    /**
     * The packet belongs to a V2 call: its header says so.
     */
    public static boolean isV2(com.netease.nimlib.push.packet.PacketHeader header) {
        return header != null && header.isV2();
    }

    /**
     * The result code of a call that ended with a throwable: the SDK's own code threw (internal
     * error), or a throwable the server side gave (unknown error).
     */
    public static int resultCode(boolean isServerThrowable) {
        return isServerThrowable ? V2NIMErrorCode.V2NIM_ERROR_CODE_UNKNOWN.getCode() : V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode();
    }
}
