/*
 * Where to write the exported messages (empty: the SDK's file folder).
 */
package com.netease.nimlib.sdk.v2.utility.option;

public class V2NIMExportMessageOption {

    private final String path;

    public V2NIMExportMessageOption(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
