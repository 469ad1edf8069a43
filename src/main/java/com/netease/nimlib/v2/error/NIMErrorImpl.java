/*
 * Immutable V2NIMError holding a code, a description and an optional detail map. If no description
 * is given, the constructor takes the description of the matching V2NIMErrorCode, or an empty
 * string when the code is not in that table.
 */
package com.netease.nimlib.v2.error;

import android.text.TextUtils;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;

import java.util.HashMap;
import java.util.Map;

public class NIMErrorImpl implements V2NIMError {

    private final int code;

    private final String desc;

    private final Map<String, Object> detail;

    public NIMErrorImpl(final int code) {
        // No detail map; getDetail() returns null for errors built this way.
        this(code, "", null);
    }

    public NIMErrorImpl(final int code, final String reason) {
        // The reason text becomes the "reason" entry of the detail map, not the description, so
        // the description still comes from the code table. For example, a reason of "timeout"
        // gives detail {reason=timeout}.
        this(code, "", detailFromReason(reason));
    }

    public NIMErrorImpl(final int code, final String desc, final Map<String, Object> detail) {
        this.code = code;
        this.detail = detail;
        // Both null and "" count as empty and trigger the lookup.
        if (TextUtils.isEmpty(desc)) {
            final V2NIMErrorCode errorCode = V2NIMErrorCode.fromCode(code);
            if (errorCode != null) {
                this.desc = errorCode.getDescription();
            } else {
                this.desc = "";
            }
        } else {
            this.desc = desc;
        }
    }

    private static Map<String, Object> detailFromReason(final String reason) {
        final Map<String, Object> map = new HashMap<>();
        map.put("reason", reason);
        return map;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public Map<String, Object> getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "V2NIMError{" +
                ", code=" + code +
                ", desc='" + desc + '\'' +
                ", detail=" + detail +
                '}';
    }
}
