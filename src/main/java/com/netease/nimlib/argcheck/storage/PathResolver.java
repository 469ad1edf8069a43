/*
 * Resolves the SDK's folders. With SDKOptions.sdkStorageRootPath set, a folder is that root plus
 * its type's folder name; otherwise the log folder is the app's cacheDir/nim/log.
 */
package com.netease.nimlib.argcheck.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

public final class PathResolver {

    private PathResolver() {
    }

    /**
     * The path of the file named name in the type's folder; null before the SDK has started.
     */
    public static String resolve(String name, PathType type) {
        String folder = resolvePath(type);
        return folder == null ? null : new File(folder, name).getAbsolutePath();
    }

    /**
     * Null before the SDK has started.
     */
    public static String resolvePath(PathType type) {
        SDKOptions options = SdkConfig.getOptions();
        if (options != null && !TextUtils.isEmpty(options.sdkStorageRootPath)) {
            return new File(options.sdkStorageRootPath, type.getFolder()).getAbsolutePath();
        }
        Context context = SdkConfig.getContext();
        if (context == null || context.getCacheDir() == null) {
            return null;
        }
        return new File(context.getCacheDir(), "nim/" + type.getFolder()).getAbsolutePath();
    }
}
