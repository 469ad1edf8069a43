/*
 * A message's file: where it is on this device (a path or a content Uri), its size, MD5 and
 * extension, and its URL once uploaded. Downloads are saved under the SDK's storage folder, named
 * by the URL's hash. JSON keys: url, name, size, md5, ext (and path, kept on this device only).
 */
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {

    private String path;
    /**
     * Content Uri of the local file; neither toJson nor the JSON constructor touches it, so it
     * exists only in memory.
     */
    private Uri uri;
    private long size;
    private String md5;
    private String url;
    private String displayName;
    private String extension;
    /**
     * Also memory-only, like uri: no JSON key carries it.
     */
    private String nosTokenSceneKey;

    public FileAttachment() {
    }

    /**
     * Reads the keys that toJson writes: a missing key gives null for the strings and 0 for size,
     * and text that is not a JSON object leaves all fields unset.
     */
    public FileAttachment(String json) {
        try {
            JSONObject object = new JSONObject(json);
            url = object.optString("url", null);
            displayName = object.optString("name", null);
            size = object.optLong("size");
            md5 = object.optString("md5", null);
            extension = object.optString("ext", null);
            // Only the local form written by toJson(false) has path, so an attachment parsed from
            // the sent form gets null here.
            path = object.optString("path", null);
        } catch (JSONException ignored) {
            // not an attachment's JSON: left empty
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNosTokenSceneKey() {
        return nosTokenSceneKey;
    }

    public void setNosTokenSceneKey(String nosTokenSceneKey) {
        this.nosTokenSceneKey = nosTokenSceneKey;
    }

    public String getPathForSave() {
        return savePath("file");
    }

    public String getThumbPathForSave() {
        return savePath("thumb");
    }

    /**
     * The name is the hex of the url's hashCode, or of md5's when url is null, and a null md5
     * hashes as the text "null". For example, url "a" hashes to 97 and gives the name "61", or
     * "61.mp3" with extension mp3; a negative hash gives eight hex digits.
     */
    private String savePath(String folder) {
        String name = Integer.toHexString((url == null ? String.valueOf(md5) : url).hashCode());
        // The extension is added only when it is non-empty and has neither kind of slash, so it
        // stays a suffix and never adds a folder level.
        if (!TextUtils.isEmpty(extension) && extension.indexOf('/') < 0 && extension.indexOf('\\') < 0) {
            name += "." + extension;
        }
        return new File(new File(SdkConfig.getStorageDir(), folder), name).getPath();
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key that is put with a null value, so an unset url, name, md5 or
            // ext is left out and reads back as null.
            object.put("url", url);
            object.put("name", displayName);
            object.put("size", size);
            object.put("md5", md5);
            object.put("ext", extension);
            if (!send) {
                object.put("path", path);
            }
        } catch (JSONException ignored) {
            // string and number values only
        }
        return object.toString();
    }
}
