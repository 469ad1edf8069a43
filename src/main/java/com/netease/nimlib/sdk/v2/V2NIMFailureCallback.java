/*
 * Hears that a V2 call failed, with the error.
 */
package com.netease.nimlib.sdk.v2;

public interface V2NIMFailureCallback {

    void onFailure(V2NIMError error);
}
