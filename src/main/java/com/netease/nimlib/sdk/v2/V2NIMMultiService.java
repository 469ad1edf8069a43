package com.netease.nimlib.sdk.v2;

/**
 * The root of the V2 services whose methods without callbacks answer at once.
 */
public interface V2NIMMultiService {
}
