/*
 * The first line of a message export file: the format version and how many messages follow.
 */
package com.netease.nimlib.migration.model;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexInfo {

    private static final int VERSION = 1;

    private final int version;
    private final int totalCount;

    public IndexInfo(int totalCount) {
        this.version = VERSION;
        this.totalCount = totalCount;
    }

    /**
     * Read from an index line; a line that is no index gives an invalid one.
     */
    public IndexInfo(String line) {
        int v = 0;
        int count = 0;
        try {
            JSONObject json = new JSONObject(line);
            v = json.optInt("version");
            count = json.optInt("count");
        } catch (JSONException e) {
            // invalid
        }
        this.version = v;
        this.totalCount = count;
    }

    /** A version this reader does not know, or no message count. */
    public boolean isInvalid() {
        return version != VERSION || totalCount <= 0;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String toIndexLine() {
        try {
            return new JSONObject().put("version", version).put("count", totalCount).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
