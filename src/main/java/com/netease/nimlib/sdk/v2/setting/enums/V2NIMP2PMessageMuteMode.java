package com.netease.nimlib.sdk.v2.setting.enums;

/**
 * Whether one-to-one messages from an account are muted. The files here name no mode yet.
 */
public enum V2NIMP2PMessageMuteMode {
}
