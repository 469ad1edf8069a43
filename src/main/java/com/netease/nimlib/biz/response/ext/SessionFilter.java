/*
 * Whether a message belongs to one of the sessions of a set (of session ids).
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.session.IMMessageImpl;

import java.util.Set;

final class SessionFilter {

    private SessionFilter() {
    }

    static Boolean matches(Set set, IMMessageImpl message) {
        return set.contains(message.getSessionId());
    }
}
