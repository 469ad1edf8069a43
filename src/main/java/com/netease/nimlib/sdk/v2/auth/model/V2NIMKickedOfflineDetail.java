/*
 * Why this client was kicked offline.
 */
package com.netease.nimlib.sdk.v2.auth.model;

public interface V2NIMKickedOfflineDetail {
}
