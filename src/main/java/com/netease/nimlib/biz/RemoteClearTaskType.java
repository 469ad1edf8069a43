package com.netease.nimlib.biz;

/**
 * What a remote clear task clears.
 */
public enum RemoteClearTaskType {
    HIGH_AVAILABLE
}
