/*
 * The kinds of folders the SDK keeps under its storage root.
 */
package com.netease.nimlib.argcheck.storage;

public enum PathType {
    TYPE_LOG("log"),
    TYPE_FILE("file"),
    TYPE_AUDIO("audio"),
    TYPE_IMAGE("image"),
    TYPE_VIDEO("video");

    private final String folder;

    PathType(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
