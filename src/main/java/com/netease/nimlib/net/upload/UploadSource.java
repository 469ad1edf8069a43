package com.netease.nimlib.net.upload;

/**
 * Where an upload address came from.
 */
public enum UploadSource {
    IM_NOS_LBS
}
