/*
 * Where to read the messages to import from.
 */
package com.netease.nimlib.sdk.v2.utility.option;

public class V2NIMImportMessageOption {

    private final String path;

    public V2NIMImportMessageOption(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
