/*
 * Plugs SessionAckInfoConverter.convert into the untyped CollectionUtils.Transformer callback;
 * elements that are not SessionAckInfo fail the cast with ClassCastException.
 */
package com.netease.nimlib.superteam.observer;

import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.sdk.msg.model.SessionAckInfo;

/**
 * 消息回执转换器
 */

public final class SessionAckInfoTransformer implements CollectionUtils.Transformer {

    @Override
    public final Object transform(Object o) {
        SessionAckInfo ackInfo = (SessionAckInfo) o;
        return SessionAckInfoConverter.convert(ackInfo);
    }
}
