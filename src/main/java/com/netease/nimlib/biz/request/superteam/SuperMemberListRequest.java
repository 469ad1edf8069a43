/*
 * Asks for a super team's members changed since the time tag.
 */
package com.netease.nimlib.biz.request.superteam;

import com.netease.nimlib.biz.request.team.BaseRequest;

public class SuperMemberListRequest extends BaseRequest {

    public static final byte SERVICE_ID = 21;

    @Override
    public byte getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return 14;
    }
}
