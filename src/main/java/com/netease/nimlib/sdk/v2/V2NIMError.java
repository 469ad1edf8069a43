package com.netease.nimlib.sdk.v2;

/**
 * An error the V2 SDK reports to its callers and listeners (NIMErrorImpl is the SDK's own).
 */
public interface V2NIMError {

    int getCode();

    String getDesc();

    java.util.Map<String, Object> getDetail();
}
