/*
 * Persists NOS upload state in one SharedPreferences file per app key, device model and account.
 * The file holds three kinds of string entries: upload token lists keyed by scene name and expiry,
 * break-point upload tokens under "bo/" plus a file path, and upload context JSON under "fc/" plus
 * a path. Every public method opens the file through openPreferences and reads, writes or removes
 * entries, committing writes synchronously and returning the commit result. Queries return null
 * when a key is absent. Path-based methods return null or false for an empty path without touching
 * storage.
 */
package com.netease.nimlib.v2.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.nos.upload.model.BreakUploadToken;
import com.netease.nimlib.push.PushInfo;

/**
 * NOS 文件上传缓存管理类
 * <p>
 * 1. 统一前缀：断点上传 token bo/, 上下文缓存 fc/
 * 2. 凭证 Key 为 场景_tokens_过期时间，缓存文件名拼接机型与账号
 * 3. 存储实现：使用 SharedPreferences 同步保存
 */
public class NosUploadCache {
    /**
     * Last part of the preferences file name, so entries written under one account are not seen by
     * a cache built for another account.
     */
    private final String accountId;

    public NosUploadCache(String accountId) {
        this.accountId = accountId;
    }

    /**
     * 查询上传凭证列表
     */
    public String queryTokens(String sceneName, Long expireDay) {
        // Same key format as saveTokens and clearTokens, e.g. scene "img" with expireDay 7 gives
        // "img_tokens_7"; a null expireDay becomes the text "null" in the key.
        String key = sceneName + "_tokens_" + expireDay;
        String result = openPreferences().getString(key, null);
        Logger2.debug("V2NosUploadCache", "queryTokens: key=" + key + ", result=" + (result != null ? "found" : "not found"));
        return result;
    }

    /**
     * 清空指定的上传凭证缓存
     */
    public boolean clearTokens(String sceneName, Long expireDay) {
        SharedPreferences.Editor spe = openPreferences().edit();
        spe.remove(sceneName + "_tokens_" + expireDay);
        // commit() writes synchronously and reports whether the write succeeded, unlike apply(),
        // so the returned boolean reflects the stored state.
        boolean success = spe.commit();
        Logger2.error("V2NosUploadCache", "clearTokens sceneKey=" + sceneName + ", expireTime=" + expireDay + ", success=" + success);
        return success;
    }

    /**
     * 获取上传断点 token
     *
     * @param path 文件路径
     * @return 断点上传 token，如果不存在返回 null
     */
    public BreakUploadToken queryBreakUploadToken(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.error("V2NosUploadCache", "queryBreakUploadToken: path is empty, skip operation");
            return null;
        }

        // Break-point tokens share the file with context entries; the "bo/" prefix keeps one
        // path's token from colliding with its "fc/" context key.
        String key = "bo/" + path;
        String json = openPreferences().getString(key, null);
        BreakUploadToken result = null;
        if (json != null) {
            // BreakUploadToken.parse is the counterpart of the serialize call in
            // saveBreakUploadToken, which wrote this JSON.
            result = BreakUploadToken.parse(json);
        }
        Logger2.debug("V2NosUploadCache", "queryBreakUploadToken: path=" + path + ", token=" + (result != null ? "found" : "not found"));
        return result;
    }

    /**
     * 移除指定文件的断点上传信息
     *
     * @param path 文件路径
     * @return 是否移除成功
     */
    public boolean removeBreakUploadToken(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.error("V2NosUploadCache", "removeBreakUploadToken: path is empty, skip operation");
            return false;
        }

        String key = "bo/" + path;
        Logger2.error("V2NosUploadCache", "removeBreakUploadToken: path=" + path);

        SharedPreferences.Editor spe = openPreferences().edit();
        spe.remove(key);
        boolean commit = spe.commit();
        Logger2.error("V2NosUploadCache", "removeBreakUploadToken: commit result=" + commit);
        return commit;
    }

    /**
     * 移除指定文件的上下文缓存
     *
     * @param path 文件路径
     * @return 是否移除成功
     */
    public boolean removeFileContext(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.error("V2NosUploadCache", "removeFileContext: path is empty, skip operation");
            return false;
        }

        String key = "fc/" + path;
        Logger2.error("V2NosUploadCache", "removeFileContext: path=" + path);

        SharedPreferences.Editor spe = openPreferences().edit();
        spe.remove(key);
        boolean commit = spe.commit();
        Logger2.error("V2NosUploadCache", "removeFileContext: commit result=" + commit);
        return commit;
    }

    /**
     * 保存上传凭证列表
     *
     * @param sceneName  授权场景
     * @param expireDay  tokens 过期时间
     * @param jsonString tokens 列表
     * @return 是否保存成功
     */
    public boolean saveTokens(String sceneName, Long expireDay, String jsonString) {
        String key = sceneName + "_tokens_" + expireDay;
        Logger2.debug("V2NosUploadCache", "saveTokens: key=" + key + ", tokens=" + (jsonString != null ? "non-null" : "null"));

        SharedPreferences.Editor spe = openPreferences().edit();
        // Overwrites any earlier list stored for the same scene and expiry.
        spe.putString(key, jsonString);
        boolean commit = spe.commit();
        Logger2.error("V2NosUploadCache", "saveTokens: commit result=" + commit);
        return commit;
    }

    /**
     * 保存上传上下文
     *
     * @param path    文件路径
     * @param context 持久化的上下文 JSON 字符串
     * @return 是否保存成功
     */
    public boolean saveFileContext(String path, String context) {
        if (TextUtils.isEmpty(path)) {
            Logger2.error("V2NosUploadCache", "saveFileContext: path is empty, skip operation");
            return false;
        }

        String key = "fc/" + path;
        Logger2.debug("V2NosUploadCache", "saveFileContext: path=" + path + ", context=" + (context != null ? "non-null" : "null"));

        SharedPreferences.Editor spe = openPreferences().edit();
        spe.putString(key, context);
        boolean commit = spe.commit();
        Logger2.error("V2NosUploadCache", "saveFileContext: commit result=" + commit);
        return commit;
    }

    /**
     * 获取上传上下文
     *
     * @param path 文件路径
     * @return 上传上下文 JSON 字符串，如果不存在返回 null
     */
    public String queryFileContext(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.error("V2NosUploadCache", "queryFileContext: path is empty, skip operation");
            return null;
        }

        String key = "fc/" + path;
        String result = openPreferences().getString(key, null);
        Logger2.debug("V2NosUploadCache", "queryFileContext: path=" + path + ", result=" + (result != null ? "found" : "not found"));
        return result;
    }

    /**
     * 保存上传断点信息
     *
     * @param path  文件路径
     * @param token 断点上传 token
     * @return 是否保存成功
     */
    public boolean saveBreakUploadToken(String path, BreakUploadToken token) {
        if (TextUtils.isEmpty(path)) {
            Logger2.error("V2NosUploadCache", "saveBreakUploadToken: path is empty, skip operation");
            return false;
        }

        String key = "bo/" + path;
        // Serialized before writing so queryBreakUploadToken can rebuild the token with
        // BreakUploadToken.parse.
        String json = BreakUploadToken.serialize(token);

        Logger2.debug("V2NosUploadCache", "saveBreakUploadToken: path=" + path + ", token=" + (token != null ? "non-null" : "null"));

        SharedPreferences.Editor spe = openPreferences().edit();
        spe.putString(key, json);
        boolean commit = spe.commit();
        Logger2.error("V2NosUploadCache", "saveBreakUploadToken: commit result=" + commit);
        return commit;
    }

    /**
     * 缓存文件按 PushContext key、机型与账号隔离
     */
    private SharedPreferences openPreferences() {
        // NOS_Upload_Tk_<key>_<机型>_<账号>
        String name = "NOS_Upload_Tk_" +
                PushInfo.getAppKey() + "_" +
                StringUtils.sanitize(Build.MODEL) + "_" +
                this.accountId;
        // The name is rebuilt on every call, so each operation opens whichever file matches the
        // current app key, device model and account.
        Logger2.debug("V2NosUploadCache", "getSp: " + name);
        // MODE_PRIVATE makes the file private to this app, and Android returns the same cached
        // instance for the same name within a process, so reopening on every call does not reload
        // the file each time.
        return SdkConfig.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 清理所有缓存
     */
    public boolean clearAll(){
        SharedPreferences preferences = openPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        // clear() removes every key in this account's file, covering token lists and both "bo/"
        // and "fc/" entries, and commit() reports whether that was written.
        return edit.clear().commit();
    }
}
