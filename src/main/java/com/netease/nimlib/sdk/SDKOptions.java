/*
 * The options the SDK is started with. A new instance holds the defaults.
 */
package com.netease.nimlib.sdk;

public class SDKOptions {

    /**
     * The shared default options, for callers that were given none.
     */
    public static final SDKOptions DEFAULT = new SDKOptions();

    /**
     * The server region whose endpoint tables the SDK uses; null means CN.
     */
    public NIMAppServiceRegion appServiceRegion;

    /**
     * The key of the encrypted databases; null or empty keeps them plain.
     */
    public String databaseEncryptKey;

    /**
     * In single-process mode, the UI and push config modes; null leaves them to the stored config.
     */
    public Integer singleProcessUiConfigMode;

    public Integer singleProcessPushConfigMode;
}
