/*
 * Persists upload state in per-account SharedPreferences: storage tokens keyed by scene and
 * expiry, resumable-upload tokens under "bo/" keys, and file progress contexts under "fc/" keys.
 * Every instance method resolves the current account's preference file on each call, so results
 * follow whichever account is current at that moment, while the static clearPreferences wipes a
 * named account's file. Writes use commit, so they block until persisted and hand its success flag
 * back to the caller. An empty upload key is rejected before storage is touched, yielding null or
 * false.
 */
package com.netease.nimlib.net.upload2;

import util.BuilderUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.nos.upload.model.BreakUploadToken;
import com.netease.nimlib.push.PushInfo;
import text.MessageFormatter;

/**
 * 上传相关数据的本地缓存
 */

public class UploadCache {

    // preferences 名字规则
    // NimSDK_NOS_1234567_NEM-TL10_myAccount
    // NimSDK_NOS_{app_key}_{device_info}_{account}
    private static SharedPreferences getPrefs(String account) {
        String spPrefix = "NimSDK_NOS";
        String deviceInfo = StringUtils.sanitize(Build.MODEL);
        // Any difference in app key, sanitized device model or account yields a separate file, so
        // cached data never carries across them.
        String spName = spPrefix + '_' + PushInfo.getAppKey() + '_' + deviceInfo + '_' + account;

        Logger2.debug("UploadCache", "getSp: " + spName);
        // MODE_PRIVATE keeps the file readable only by this app.
        return SdkConfig.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * The account is read on every call rather than cached, so after an account switch the next
     * operation goes to the new account's file.
     */
    private static SharedPreferences getCurrentPrefs() {
        String account = SdkConfig.getAccount();
        return getPrefs(account);
    }

    // 上传凭证
    //---------------------------------------
    public String queryTokens(String scene, Long expireTime) {
        // The expiry is part of the key: scene "img" with expiry 3600 reads "img_tokens_3600", and
        // tokens saved under any other expiry are not found. A null expireTime becomes the text
        // "null" in the key through string concatenation.
        String key = scene + "_tokens_" + expireTime;
        String result = getCurrentPrefs().getString(key, null);
        // Only presence is logged, never the token text.
        HandlerUtils
                .appendAndLogDebug(HandlerUtils.newBuilderWithStrings("queryTokens: key=", key, ", result="),
                        result != null ? "found" : "not found", "UploadCache");
        return result;
    }

    public boolean saveTokens(String scene, Long expireTime, String tokensSerializedStr) {
        // Must build the key exactly as queryTokens and clearTokens do, or the entry can never be
        // read back or removed.
        String key = scene + "_tokens_" + expireTime;
        String tokensStr = tokensSerializedStr != null ? "non-null" : "null";
        HandlerUtils.appendAndLogDebug(
                HandlerUtils.newBuilderWithStrings("saveTokens: key=", key, ", tokens="), tokensStr,
                "UploadCache");

        SharedPreferences.Editor editor = getCurrentPrefs().edit();
        // Per the SharedPreferences contract, putting a null string removes the key, so saving
        // null tokens deletes the entry.
        editor.putString(key, tokensSerializedStr);
        // commit writes synchronously and returns false if the write fails, which is passed
        // straight to the caller.
        boolean commitResult = editor.commit();
        BuilderUtil.logFlag("saveTokens: commit result=", "UploadCache", commitResult);

        return commitResult;
    }

    public boolean clearTokens(String scene, Long expireTime) {
        SharedPreferences.Editor editor = getCurrentPrefs().edit();
        editor.remove(scene + "_tokens_" + expireTime);
        boolean commitResult = editor.commit();
        HandlerUtils
                .appendBooleanAndLog(new StringBuilder("clearTokens sceneKey=").append(scene)
                        .append(", expireTime=").append(expireTime).append(", success="),
                        commitResult, "UploadCache");
        return commitResult;
    }
    //---------------------------------------

    // 断点续传凭证
    //---------------------------------------
    public BreakUploadToken queryBreakUploadToken(String uploadKey) {
        // An empty key is logged and answered with null, the same result as a missing token.
        if (TextUtils.isEmpty(uploadKey)) {
            Logger2.error("UploadCache", "queryBreakUploadToken: uploadKey is empty, skip operation");
            return null;
        }

        // The "bo/" prefix keeps break-upload tokens apart from file contexts stored under "fc/"
        // for the same upload key.
        String key = MessageFormatter.join("bo/", uploadKey);
        String result = getCurrentPrefs().getString(key, null);
        // If the stored text is present but parse yields null, the outcome is logged and returned
        // exactly like a missing entry.
        BreakUploadToken parsedToken = result != null ? BreakUploadToken.parse(result) : null;
        String tokenStatus = parsedToken != null ? "found" : "not found";
        HandlerUtils.appendAndLogDebug(
                HandlerUtils.newBuilderWithStrings("queryBreakUploadToken: uploadKey=", uploadKey, ", token="),
                tokenStatus, "UploadCache");
        return parsedToken;
    }

    public boolean saveBreakUploadToken(String uploadKey, BreakUploadToken token) {
        if (TextUtils.isEmpty(uploadKey)) {
            Logger2.error("UploadCache", "saveBreakUploadToken: uploadKey is empty, skip operation");
            return false;
        }

        String key = MessageFormatter.join("bo/", uploadKey);
        // Serialization runs before the editor opens; only whether the token is null reaches the
        // log.
        String serializedToken = BreakUploadToken.serialize(token);
        HandlerUtils.appendAndLogDebug(
                HandlerUtils.newBuilderWithStrings("saveBreakUploadToken: uploadKey=", uploadKey, ", token="),
                token != null ? "non-null" : "null", "UploadCache");

        SharedPreferences.Editor editor = getCurrentPrefs().edit();
        // A null serialized string removes the key rather than storing a value.
        editor.putString(key, serializedToken);
        boolean commitResult = editor.commit();
        BuilderUtil.logFlag("saveBreakUploadToken: commit result=", "UploadCache", commitResult);

        return commitResult;
    }

    public boolean removeBreakUploadToken(String uploadKey) {
        if (TextUtils.isEmpty(uploadKey)) {
            Logger2.error("UploadCache",
                    "removeBreakUploadToken: uploadKey is empty, skip operation");
            return false;
        }

        String key = MessageFormatter.join("bo/", uploadKey);
        BuilderUtil.logMessage("removeBreakUploadToken: uploadKey=", uploadKey, "UploadCache");

        SharedPreferences.Editor editor = getCurrentPrefs().edit();
        editor.remove(key);
        boolean commitResult = editor.commit();
        BuilderUtil.logFlag("removeBreakUploadToken: commit result=", "UploadCache", commitResult);

        return commitResult;
    }
    //---------------------------------------

    // 断点续传，记录文件上传到哪里了
    //---------------------------------------
    //Returns the serialized file context string, or null if not found.
    public String queryFileContext(String uploadKey) {

        if (TextUtils.isEmpty(uploadKey)) {
            Logger2.error("UploadCache", "queryFileContext: uploadKey is empty, skip operation");
            return null;
        }

        // Same upload key as the break token, but the "fc/" prefix gives a distinct entry.
        String key = MessageFormatter.join("fc/", uploadKey);
        String result = getCurrentPrefs().getString(key, null);
        String resultStatus = result != null ? "found" : "not found";
        HandlerUtils.appendAndLogDebug(
                HandlerUtils.newBuilderWithStrings("queryFileContext: uploadKey=", uploadKey, ", result="),
                resultStatus, "UploadCache");
        return result;
    }

    // Returns whether the commit succeeded.
    public boolean saveFileContext(String uploadKey, String fileContext) {
        if (TextUtils.isEmpty(uploadKey)) {
            Logger2.error("UploadCache", "saveFileContext: uploadKey is empty, skip operation");
            return false;
        }

        String key = MessageFormatter.join("fc/", uploadKey);
        String contextStatus = fileContext != null ? "non-null" : "null";
        HandlerUtils.appendAndLogDebug(
                HandlerUtils.newBuilderWithStrings("saveFileContext: uploadKey=", uploadKey, ", context="),
                contextStatus, "UploadCache");

        SharedPreferences.Editor editor = getCurrentPrefs().edit();
        // Passing a null fileContext deletes the stored progress, since SharedPreferences treats a
        // null string as a removal.
        editor.putString(key, fileContext);
        boolean commitResult = editor.commit();
        BuilderUtil.logFlag("saveFileContext: commit result=", "UploadCache", commitResult);

        return commitResult;
    }

    public boolean removeFileContext(String uploadKey) {

        if (TextUtils.isEmpty(uploadKey)) {
            Logger2.error("UploadCache", "removeFileContext: uploadKey is empty, skip operation");
            return false;
        }

        String key = MessageFormatter.join("fc/", uploadKey);
        BuilderUtil.logMessage("removeFileContext: uploadKey=", uploadKey, "UploadCache");

        SharedPreferences.Editor editor = getCurrentPrefs().edit();
        // Removing an absent key still commits and normally reports success.
        editor.remove(key);
        boolean commitResult = editor.commit();
        BuilderUtil.logFlag("removeFileContext: commit result=", "UploadCache", commitResult);

        return commitResult;
    }
    //---------------------------------------

    public static boolean clearPreferences(String account) {
        // Operates on the named account, not the current one, and drops tokens, break tokens and
        // file contexts together in one synchronous commit.
        return getPrefs(account).edit().clear().commit();
    }
}
