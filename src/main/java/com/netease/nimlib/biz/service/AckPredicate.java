/*
 * The per-packet steps of a session ack's answer (see SessionAckHandler.AckBatchCallback): kind 0
 * holds for a session not among the acked ones it owns, kind 1 records the owner answer's ack
 * time.
 */
package com.netease.nimlib.biz.service;

import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.biz.response.session.SessionAckPacket;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.ArrayList;

final class AckPredicate implements CollectionUtils.Transformer<PushPacket, Boolean> {
    private final Object owner;
    private final int kind;

    AckPredicate(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Boolean transform(PushPacket packet) {
        if (kind == 0) {
            return SessionAckHandler.AckBatchCallback.isUnacked((ArrayList) owner, packet);
        }
        return SessionAckHandler.AckBatchCallback.recordAckTime((SessionAckPacket) owner, packet);
    }
}
