/*
 * The SDK's teams as the V2 API gives them.
 */
package com.netease.nimlib.v2.team.convert;

import com.netease.nimlib.sdk.v2.team.model.V2NIMTeam;
import com.netease.nimlib.superteam.SuperTeam;

public final class V2TeamConverter {

    private V2TeamConverter() {
    }

    /**
     * Null for no team.
     */
    public static V2NIMTeam convert(SuperTeam team) {
        if (team == null) {
            return null;
        }
        return new V2NIMTeam(team.getId(), team.getName(), team.getOwner(), team.getMemberCount(), team.isMyTeam());
    }
}
