/*
 * Marks a session synced on the server (service 3, command 13): tag 1 the session id.
 */
package com.netease.nimlib.biz.request.user;

import com.netease.nimlib.biz.SessionRecord;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Sends only the record's session id, at tag 1, under service 3, command 13. The whole record is
 * kept and handed back through getSession, so later steps can use more of it than the body
 * carries.
 */
public class UserFlagRequest extends BaseRequest {

    private final SessionRecord session;

    public UserFlagRequest(SessionRecord session) {
        this.session = session;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 13;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, session.getSessionId());
    }

    public SessionRecord getSession() {
        return session;
    }
}
