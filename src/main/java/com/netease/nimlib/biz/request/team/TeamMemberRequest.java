/*
 * Asks for a team's members as one account sees them: tag 1 the team, tag 3 the account.
 */
package com.netease.nimlib.biz.request.team;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Asks for one account's view of a team's members under service 8, command 14. forceRemote is
 * stored with the request but never written into the body; it only reaches code that reads
 * isForceRemote.
 */
public class TeamMemberRequest extends BaseRequest {

    private final String teamId;
    private final String account;
    private final boolean forceRemote;

    public TeamMemberRequest(String teamId, String account, boolean forceRemote) {
        this.teamId = teamId;
        this.account = account;
        this.forceRemote = forceRemote;
    }

    @Override
    public byte getServiceId() {
        return 8;
    }

    @Override
    public byte getCommandId() {
        return 14;
    }

    @Override
    public PushPacket packRequest() {
        // Only tags 1 and 3 are written; tag 2 is not used.
        return new PushPacket().put(1, teamId).put(3, account);
    }

    public String getTeamId() {
        return teamId;
    }

    public String getAccount() {
        return account;
    }

    public boolean isForceRemote() {
        return forceRemote;
    }
}
