/*
 * Acks sessions read up to their times (each a packet, see SessionHeader), BATCH_SIZE at a time
 * and one batch after another: each batch's answer goes to a SessionAckHandler$6, which gathers
 * the sessions acked, records their times and calls continueAck for the next batch. After the
 * last, the caller's context gets all the sessions acked. (No anonymous classes here: the
 * callback's class file takes the name of a sixth.)
 */
package com.netease.nimlib.biz.service;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.callback.ResponseContext;
import com.netease.nimlib.biz.request.session.SessionRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.model.SessionAckInfo;
import com.netease.nimlib.task.RequestContext;

import java.util.ArrayList;
import java.util.List;

public class SessionAckHandler {

    static final int BATCH_SIZE = 10;

    /**
     * The context (may be null) finishes with the SessionAckInfo list of the sessions acked.
     */
    public void ack(List<PushPacket> sessions, RequestContext context) {
        List<List<PushPacket>> batches = new ArrayList<>();
        for (int i = 0; i < sessions.size(); i += BATCH_SIZE) {
            batches.add(new ArrayList<>(sessions.subList(i, Math.min(i + BATCH_SIZE, sessions.size()))));
        }
        continueAck(this, batches, context, 0, new ArrayList<SessionAckInfo>());
    }

    /**
     * Sends batch number count of the pending ones, or, when none is left, finishes the context
     * with the sessions acked.
     */
    static void continueAck(SessionAckHandler handler, List pendingList, RequestContext context, int count, ArrayList sessionInfos) {
        if (count >= pendingList.size()) {
            if (context != null) {
                context.setSuccessResult(sessionInfos).finish();
            }
            return;
        }
        @SuppressWarnings("unchecked")
        SessionRequest request = new SessionRequest((List<PushPacket>) pendingList.get(count));
        BizManager.getInstance().sendWithCallback(new SessionAckHandler$6(handler, request,
                new ResponseContext(context), request, sessionInfos, pendingList, context, count + 1));
    }
}
