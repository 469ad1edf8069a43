/*
 * Acks sessions read up to their times (each a packet, see SessionHeader), BATCH_SIZE at a time
 * and one batch after another: each batch's answer goes to an AckBatchCallback, which gathers
 * the sessions acked, records their times and calls continueAck for the next batch. After the
 * last, the caller's context gets all the sessions acked.
 */
package com.netease.nimlib.biz.service;

import lambda.ArgSanitizerRule;

import com.netease.nimlib.abtest.ABTestSwitch;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.callback.ResponseCallback;
import com.netease.nimlib.biz.callback.ResponseContext;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.request.session.SessionRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.session.SessionAckPacket;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.SessionAckInfo;
import com.netease.nimlib.session.SessionHeader;
import com.netease.nimlib.session.SessionStore;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.argcheck.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionAckHandler {

    static final int BATCH_SIZE = 10;

    /**
     * The context (may be null) finishes with the SessionAckInfo list of the sessions acked.
     */
    public void ack(List<PushPacket> sessions, RequestContext context) {
        List<List<PushPacket>> batches = new ArrayList<>();
        // Splits the sessions into consecutive slices of at most BATCH_SIZE. For example, 23
        // sessions give i = 0, 10 and 20, so the batches hold 10, 10 and 3 packets. Each slice is
        // copied into its own ArrayList rather than kept as a view of the caller's list.
        for (int i = 0; i < sessions.size(); i += BATCH_SIZE) {
            batches.add(new ArrayList<>(sessions.subList(i, Math.min(i + BATCH_SIZE, sessions.size()))));
        }
        // Starts at batch 0 with one list that every AckBatchCallback in the chain appends to.
        // That list is what the context finally receives.
        continueAck(this, batches, context, 0, new ArrayList<SessionAckInfo>());
    }

    /**
     * Sends batch number count of the pending ones, or, when none is left, finishes the context
     * with the sessions acked.
     */
    static void continueAck(SessionAckHandler handler, List pendingList, RequestContext context, int count, ArrayList sessionInfos) {
        // When count reaches the number of batches, no batch is left to send. An empty session
        // list gives zero batches, so the context finishes at once with an empty list.
        if (count >= pendingList.size()) {
            if (context != null) {
                context.setSuccessResult(sessionInfos).finish();
            }
            return;
        }
        @SuppressWarnings("unchecked")
        SessionRequest request = new SessionRequest((List<PushPacket>) pendingList.get(count));
        // The callback carries count + 1, so its answer sends the next batch. Batches therefore go
        // out one at a time, each only after the previous answer arrives.
        BizManager.getInstance().sendWithCallback(new AckBatchCallback(handler, request,
                new ResponseContext(context), request, sessionInfos, pendingList, context, count + 1));
    }

    static class AckBatchCallback extends ResponseCallback {
        final SessionAckHandler sessionAckHandler;
        final SessionRequest request;
        final ArrayList sessionInfos;
        final List pendingList;
        final RequestContext requestContext;
        final int count;

        /**
         * The same SessionRequest arrives twice: once as the base request for ResponseCallback and
         * once as the request whose packets are read back in onResponse.
         */
        public AckBatchCallback(SessionAckHandler handler, BaseRequest baseRequest, ResponseContext responseContext, SessionRequest sessionRequest, ArrayList arrayList, List list, RequestContext requestContext, int i) {
            super(baseRequest, responseContext);
            this.sessionAckHandler = handler;
            this.request = sessionRequest;
            this.sessionInfos = arrayList;
            this.pendingList = list;
            this.requestContext = requestContext;
            this.count = i;
        }

        @Override
        public void onResponse(BaseEvent response) {
            if (response instanceof SessionAckPacket) {
                List packets = this.request.getPackets();
                SessionAckPacket ackPacket = (SessionAckPacket) response;
                // Codes 200 and 700 select the server's acked list; any other code falls back to
                // the packets this batch sent.
                int code = response.getResCode();
                // 成功（200/700）时使用服务端返回的列表，否则使用请求中的列表
                ArrayList ackInfos = CollectionUtils.map(code != 200 && code != 700 ? packets : ackPacket.getAckList(), new ArgSanitizerRule(18));
                this.sessionInfos.addAll(ackInfos);
                // Keeps the request's packets for which AckPredicate kind 0 holds, meaning their
                // session matches no entry of ackInfos. For each packet kept, kind 1 saves its
                // time, plus the answer's detail when that switch is on.
                CollectionUtils.forEach(CollectionUtils.filter(packets, new AckPredicate(ackInfos, 0)), new AckPredicate(ackPacket, 1));
            }
            // Runs for every answer, including one that is not a SessionAckPacket, so the chain
            // still advances. In that case this batch adds nothing to sessionInfos.
            SessionAckHandler.continueAck(this.sessionAckHandler, this.pendingList, this.requestContext, this.count, this.sessionInfos);
        }

        public static Boolean isUnacked(ArrayList arrayList, PushPacket packet) {
            return checkUnacked(arrayList, packet);
        }

        public static Boolean recordAckTime(SessionAckPacket ackPacket, PushPacket packet) {
            return applyAckTime(ackPacket, packet);
        }

        // 包为空时返回 null；否则当会话不在已确认列表中时返回 true
        private static Boolean checkUnacked(ArrayList<SessionAckInfo> arrayList, PushPacket packet) {
            // A null packet yields null rather than true or false.
            if (packet == null) {
                return null;
            }
            SessionHeader header = SessionHeader.from(packet);
            String sessionId = header.getSessionId();
            SessionTypeEnum sessionType = header.getSessionType();
            // A single matching SessionAckInfo is enough to count the session as acked.
            if (CollectionUtils.anyMatch(arrayList, info -> matchesSession(sessionId, sessionType, info))) {
                return false;
            }
            return true;
        }

        private static Boolean matchesSession(String str, SessionTypeEnum sessionTypeEnum, SessionAckInfo sessionAckInfo) {
            // A match needs a non-null info with the same session id and the same session type. An
            // equal id with a different type does not match.
            return (sessionAckInfo == null || !str.equals(sessionAckInfo.getSessionId()) || sessionTypeEnum != sessionAckInfo.getSessionType()) ? Boolean.FALSE : Boolean.TRUE;
        }

        // 记录会话的确认时间
        private static Boolean applyAckTime(SessionAckPacket ackPacket, PushPacket packet) {
            // Nothing is saved for a null packet, yet TRUE is still returned.
            if (packet == null) {
                return Boolean.TRUE;
            }
            SessionHeader header = SessionHeader.from(packet);
            String sessionId = header.getSessionId();
            SessionTypeEnum sessionType = header.getSessionType();
            long time = header.getTime();
            SessionStore.saveAckTime(sessionId, sessionType, time);
            // The detail stored here is tag 1 of the batch's answer, so every session of the batch
            // gets the same detail.
            if (ABTestSwitch.isAckDetailEnabled()) {
                SessionStore.saveAckDetail(sessionId, sessionType, time, ackPacket.getDetail());
            }
            return Boolean.TRUE;
        }
    }
}
