/*
 * Tells the observers of the sessions' messages: a message whose send ended goes to the V1
 * observers of message status ("MsgServiceObserve/observeMsgStatus"); a session refreshed (its
 * team changed) goes out as a SessionInfo made from its latest kept message.
 */
package com.netease.nimlib.session.dispatch;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.task.RequestDispatcher;
import com.netease.nimlib.v2.message.common.MessageBase;
import com.netease.nimlib.v2.message.common.MessageConverterV2;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

public final class SessionDispatcher {

    private static final SessionDispatcher instance = new SessionDispatcher();

    private SessionDispatcher() {
    }

    public static SessionDispatcher getInstance() {
        return instance;
    }

    public void dispatch(MessageBase message) {
        IMMessageImpl v1 = message instanceof MessageConvertResult
                ? MessageConverterV2.convertToV1((MessageConvertResult) message) : (IMMessageImpl) message;
        RequestDispatcher.dispatch("MsgServiceObserve/observeMsgStatus", v1);
    }

    public void updateSession(String sessionId, SessionTypeEnum sessionType) {
        IMMessageImpl latest = MsgDBHelper.queryLatestSessionUpdateMessage(sessionId, sessionType.getValue());
        SessionInfo session;
        if (latest != null) {
            session = MessageIgnoreChecker.buildSessionInfo(latest, latest.getStatus(), latest.getTime());
        } else {
            session = new SessionInfo();
            session.setContactId(sessionId);
            session.setSessionType(sessionType);
        }
        EventDispatcher.dispatchSessionInfo(session);
    }
}
