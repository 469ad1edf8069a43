/*
 * Answers a team member query by reading up to two members from the local team database and
 * posting them, or by posting null. A failed response, a force-remote request and a request marked
 * as local all post null. The local list reaches the caller only for a successful request that is
 * neither forced remote nor marked local.
 */
package com.netease.nimlib.biz.handler.team;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.request.team.TeamMemberRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.team.TeamDBHelper;
import com.netease.nimlib.team.TeamMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员查询
 */
public class TeamMemberQueryHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent response) {
        if (!response.isSuccess()) {
            postResult(response, null);
            return;
        }

        TeamMemberRequest request = (TeamMemberRequest) findRequest(response);
        String teamId = request.getTeamId();
        String queryAccId = request.getAccount();
        boolean isForceRemote = request.isForceRemote();

        List<TeamMember> memberList = new ArrayList<>();
        // owner
        TeamMember member = TeamDBHelper.queryTeamMember(teamId, queryAccId);
        // The member found for the request's account is tagged Owner and the current account's
        // member is tagged Normal. If both accounts are the same, the list gets two entries.
        if (member != null) {
            member.setType(TeamMemberType.Owner);
            memberList.add(member);
        }

        // current account
        member = TeamDBHelper.queryTeamMember(teamId, AppConfig.getAccount());
        if (member != null) {
            member.setType(TeamMemberType.Normal);
            memberList.add(member);
        }

        if (isForceRemote) {
            postResult(response, null);
            return;
        }

        if (!request.isFromLocal()) {
            postResult(response, memberList);
        } else {
            postResult(response, null);
        }
    }
}
