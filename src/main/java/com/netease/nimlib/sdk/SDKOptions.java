/*
 * The options the SDK is started with. A new instance holds the defaults.
 */
package com.netease.nimlib.sdk;

public class SDKOptions {

    /**
     * Where the SDK finds its servers.
     */
    public ServerAddresses serverConfig = new ServerAddresses();

    /**
     * When true, the link is not reconnected while the app is in the background.
     */
    public boolean disableReconnectInBackground;

    /**
     * Stores files through the high-availability FCS component where it is available.
     */
    public boolean enableFcs;

    /**
     * Keeps the conversations on the server (the V2 cloud conversation service).
     */
    public boolean enableV2CloudConversation;

    public ServerAddresses getServerAddresses() {
        return serverConfig;
    }

    /**
     * The primary, secondary and backup endpoint URLs.
     */
    public String primaryUrl;

    public String secondaryUrl;

    public String backupUrl;

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    /**
     * The folder the SDK keeps its files in; its logs go to the "log" folder in it. Null keeps
     * them in the app's cacheDir/nim/log.
     */
    public String sdkStorageRootPath;

    /**
     * Echoes SDK log lines to the Android log, unmasked.
     */
    public boolean consoleLogEnabled;

    /**
     * QChat: logged in together with IM (true) or through its own link and login (false).
     */
    public boolean qchatBoundToIm;

    /**
     * QChat: subscribe to the logged-in account's servers after each login.
     */
    public boolean qchatAutoSubscribe;

    /**
     * QChat: keep the newest messages of each channel in a database cache.
     */
    public boolean enabledQChatMessageCache;

    /**
     * Download the thumbnails of received image and video messages at once.
     */
    public boolean preloadAttach = true;

    /**
     * The side of downloaded thumbnails in pixels; 0 is half the screen's shorter side.
     */
    public int thumbnailSize;

    /**
     * How long the answer to a message send is still matched to its request after it came (a
     * repeated answer); null or 0 keeps no request.
     */
    public SecondTimeoutConfig secondTimeoutForSendMessage;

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
