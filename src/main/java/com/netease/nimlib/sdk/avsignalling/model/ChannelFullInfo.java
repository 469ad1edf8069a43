/*
 * A signalling channel with its members.
 */
package com.netease.nimlib.sdk.avsignalling.model;

import java.util.ArrayList;

public class ChannelFullInfo {

    private final ChannelBaseInfo baseInfo;
    private final ArrayList<MemberInfo> members;

    public ChannelFullInfo(ChannelBaseInfo baseInfo, ArrayList<MemberInfo> members) {
        this.baseInfo = baseInfo;
        // A null member list becomes an empty one, so getMembers never returns null; a given list
        // is kept, not copied, so the caller's later changes show here.
        this.members = members == null ? new ArrayList<>() : members;
    }

    public ChannelBaseInfo getChannelBaseInfo() {
        return baseInfo;
    }

    /**
     * Throws NullPointerException when the instance was built with a null baseInfo.
     */
    public String getChannelId() {
        return baseInfo.getChannelId();
    }

    public ArrayList<MemberInfo> getMembers() {
        return members;
    }
}
