/*
 * The options the SDK is started with. A new instance holds the defaults.
 */
package com.netease.nimlib.sdk;

public class SDKOptions {
}
