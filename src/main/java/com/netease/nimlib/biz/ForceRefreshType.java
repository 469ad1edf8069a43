package com.netease.nimlib.biz;

/**
 * What a forced refresh renews.
 */
public enum ForceRefreshType {
    FCS
}
